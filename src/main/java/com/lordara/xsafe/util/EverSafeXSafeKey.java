/*
 * Holds one process-wide key string in a static field that starts empty and is read and replaced
 * through static accessors.
 */
package com.lordara.xsafe.util;

public class EverSafeXSafeKey {
    private static String key = "";

    public EverSafeXSafeKey() {
    }

    public static String getKey() {
        return key;
    }

    public static void setKey(String key) {
        EverSafeXSafeKey.key = key;
    }
}
