/*
 * Lets a bound binder return its ListenerBridge; LibraryConnection casts to it.
 */
package net.melvivio.d3o.library;

public interface ServiceBinder {
    public ListenerBridge getService();

}
