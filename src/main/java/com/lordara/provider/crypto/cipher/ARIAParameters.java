package com.lordara.provider.crypto.cipher;

/**
 * The IV of ARIA in a mode with chaining.
 */
public class ARIAParameters extends IvParameters {
}
