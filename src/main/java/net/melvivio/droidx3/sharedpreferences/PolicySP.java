package net.melvivio.droidx3.sharedpreferences;

/**
 * Decoder of the library's hidden strings. Its literals are emptied, so by the owner's rule it hands back its input.
 */
public final class PolicySP {
	public static String decode(String encoded) {
		return encoded;
	}
}
