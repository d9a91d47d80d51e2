package com.lordara.provider.crypto.cipher;

/**
 * The IV of DESede in a mode with chaining.
 */
public class DESedeParameters extends IvParameters {
}
