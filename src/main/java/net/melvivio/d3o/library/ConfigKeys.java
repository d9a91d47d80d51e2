/*
 * Package-wide constants: several string tokens, each produced at class initialisation by passing
 * a literal through StringDecoder.decode, plus one boolean and one int.
 */
package net.melvivio.d3o.library;

public final class ConfigKeys {
    public static final String falseToken = StringDecoder.decode("");
    public static final String breakToken = StringDecoder.decode("");
    public static final String superToken = StringDecoder.decode("");
    /**
     * A compile-time constant, so other classes inline its value and must be recompiled if it
     * changes.
     */
    public static final boolean shortFlag = false;
    public static final String byteToken = StringDecoder.decode("");
    public static final int classCode = 1;
    public static final String tryToken = StringDecoder.decode("");
    public static final String trueToken = StringDecoder.decode("");
    public static final String ifToken = StringDecoder.decode("");
}
