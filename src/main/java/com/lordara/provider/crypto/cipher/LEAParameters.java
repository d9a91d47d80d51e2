package com.lordara.provider.crypto.cipher;

/**
 * The IV of LEA in a mode with chaining.
 */
public class LEAParameters extends IvParameters {
}
