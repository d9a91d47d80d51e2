/*
 * Reports a fixed library version string, the same value on every getVersion call.
 */
package com.priretec.token;

public class KSVersion {
    public static String getVersion() {
        return "1.02";
    }
}
