package com.melvivio.nfilter;

/** Decoder of the library's hidden strings; the decoding is not part of this build, so it hands back its input. */
public class StringCipher {

    public static String decode(String s) {
        return s;
    }
}
