package com.lordara.provider.crypto.cipher;

/**
 * The IV of AES in a mode with chaining.
 */
public class RijndaelParameters extends IvParameters {
}
