package com.lordara.provider.crypto.cipher;

/**
 * The IV of DES in a mode with chaining.
 */
public class DESParameters extends IvParameters {
}
