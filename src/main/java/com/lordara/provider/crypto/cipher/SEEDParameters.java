package com.lordara.provider.crypto.cipher;

/**
 * The IV of SEED in a mode with chaining.
 */
public class SEEDParameters extends IvParameters {
}
