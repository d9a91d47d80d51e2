/*
 * Exposes a lazily created delegate generator through the java.util.Random API; the first output
 * request or seeding builds it via SecureRandomFactory, applies any constructor seed, and every
 * later call is forwarded to it.
 */
package com.lordara.license.crypto;

import java.util.Random;

public class SecureRandom
    extends Random
{
    private SecureRandom delegate;
    private byte[] seed;

    /**
     * Creates a new SecureRandom object.
     */
    public SecureRandom()
    {
        this(null);
    }

    /**
     * Creates a new SecureRandom object.
     *
     * @param seed the seed; it is cleared once handed to the delegate
     */
    public SecureRandom(byte[] seed)
    {
        super(0);
        this.seed = seed;
    }

    private void ensureDelegate()
    {
        if (delegate == null) {
            delegate = SecureRandomFactory.ensureDelegate();

            // The constructor's seed is applied once and then zeroed in place, so the caller's own
            // array ends up cleared.
            if (seed != null) {
                delegate.setSeed(seed);
                for (int i = 0; i < seed.length; i++)
                    seed[i] = (byte) 0;
            }
        }
    }

    public static byte[] getSeed(int length)
    {
        byte[] seed = new byte[length];

        for (int i = 0; i < length; i++) {
            // Each byte keeps only the low eight bits of one genSeed() result.
            seed[i] = (byte) StrongSeedGenerator.genSeed();
        }

        return seed;
    }

    protected final int next(int bits)
    {
        byte[] temp = new byte[4];
        nextBytes(temp);

        int result = 0;

        for (int i = 0; i < 4; i++) {
            result <<= 8;
            result |= (temp[i] & 0xff);
        }
        // Keeps the low bits of the big-endian int packed above; for bits = 8 the mask is -1 >>>
        // 24 = 0xff.
        return result & (-1 >>> (32 - bits));
    }

    public void nextBytes(byte[] bytes)
    {
        ensureDelegate();
        delegate.nextBytes(bytes);
    }

    public void setSeed(long seed)
    {
        // Random's constructor calls setSeed on subclasses, so super(0) lands here; skipping zero
        // stops that call from creating the delegate before this.seed is assigned.
        if (seed != 0) {
            ensureDelegate();

            delegate.setSeed(seed);
        }
    }

    public void setSeed(byte[] seed)
    {
        ensureDelegate();
        delegate.setSeed(seed);
    }
}
