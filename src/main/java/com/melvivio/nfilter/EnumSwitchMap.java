/*
 * Maps keyboard type ordinals to switch cases 1 and 2, leaving other types at 0; each guarded
 * assignment leaves its slot 0 rather than failing class initialization.
 */
package com.melvivio.nfilter;

public class EnumSwitchMap {
    public static final int[] keyboardTypeMap = new int[KeyboardType.values().length];

    static {
        try {
            keyboardTypeMap[KeyboardType.NFilterSecureKeypadCl.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            keyboardTypeMap[KeyboardType.NFilterNumPadCl.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }
    }
}
