package net.melvivio.d3o.scan;

/**
 * Decoder of the library's hidden strings. Its literals are emptied, so by the owner's rule it hands back its input.
 */
public final class BundleKeys {
	public static String decode(String encoded) {
		return encoded;
	}
}
