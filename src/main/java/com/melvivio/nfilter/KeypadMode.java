package com.melvivio.nfilter;

/** Keypad modes the PIN renderer tells apart by name. */
public enum KeypadMode {
    C
}
