package com.melvivio.nfilter;

/** Decoder of the library's hidden strings; the decoding is not part of this build, so it hands back its input. */
public class AltStringCipher {

    public static String decode(String s) {
        return s;
    }
}
