package com.melvivio.nfilter;

/** The two keypad kinds EnumSwitchMap maps. */
public enum KeyboardType {
    NFilterSecureKeypadCl, NFilterNumPadCl
}
