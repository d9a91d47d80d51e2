package com.lordara.provider.crypto.cipher;

/**
 * The SSSS (SEEDX) ciphers share the SEED keys (see LordaraProvider), and run SEED.
 */
public class SSSS extends Seed {
}
