package com.lordara.provider.crypto.cipher.jni;

import com.lordara.provider.crypto.cipher.SeedKeyGenerator;

/**
 * Key generator of the native SEED engine; its keys are SEED keys.
 */
public class NSeedKeyGenerator extends SeedKeyGenerator {
}
