/*
 * Null-safe string helpers: isNotEmpty is false for null and for "", and orEmpty turns both into
 * "".
 */
package com.melvivio.nfilter;

public class StringUtil {
    public static String orEmpty(String str) {
        return isNotEmpty(str) ? str : "";
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

}
