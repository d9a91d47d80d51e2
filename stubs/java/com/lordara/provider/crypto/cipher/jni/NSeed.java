/*
 * Stand-in: the native SEED engine of libinijce.so, which is not available. This replacement
 * runs SEED in Java (Bouncy Castle's engine through the provider's Seed class), in ECB mode
 * without padding like the other raw block engines.
 */
package com.lordara.provider.crypto.cipher.jni;

import com.lordara.provider.crypto.cipher.Seed;

public class NSeed extends Seed {
}
