package com.melvivio.nfilter.util;

/** Decoder of hidden strings (hands back its input) and the system-service wrapper of the secure context. */
public class SecurityHelper {

    public static String decode(String s) {
        return s;
    }

    public static Object getWrappedSystemService(Object service, String name) {
        return getWrappedSystemService(service, name, true);
    }

    /** No service is hidden from the keypad's own code: the service is handed on unchanged. */
    public static Object getWrappedSystemService(Object service, String name, boolean secure) {
        return service;
    }
}
