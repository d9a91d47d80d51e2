package com.melvivio.nfilter;

/** Decoder of the library's hidden strings; the decoding is not part of this build, so it hands back its input. */
public class TextDecoder {

    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
