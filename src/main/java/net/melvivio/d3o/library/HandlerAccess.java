package net.melvivio.d3o.library;

/**
 * Marker handed to the {@link LibraryHandler} constructor.
 */
public final class HandlerAccess {
}
