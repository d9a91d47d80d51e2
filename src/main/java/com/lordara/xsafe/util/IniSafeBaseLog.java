/*
 * Holds a static log threshold, INFO by default, that subclasses check through isLevelEnabled.
 */
package com.lordara.xsafe.util;

public class IniSafeBaseLog {
    public static final int OFF = -1;
    public static final int TRACE = 1;
    public static final int DEBUG = 2;
    public static final int INFO = 3;
    public static final int WARN = 4;
    public static final int ERROR = 5;
    public static final int FATAL = 6;
    private static int level;

    static {
        level = INFO;
    }

    public IniSafeBaseLog() {
    }

    /**
     * True only when the threshold is non-negative and l is at or above it; at INFO (3), ERROR (5)
     * passes and DEBUG (2) does not, and OFF disables everything.
     */
    protected static boolean isLevelEnabled(int l) {
        return level >= 0 && l - level >= 0;
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }
}
