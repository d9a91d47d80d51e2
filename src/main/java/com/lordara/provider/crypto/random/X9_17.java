package com.lordara.provider.crypto.random;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.DESedeKeySpec;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * DESede (Triple DES) PRNG (ANSI X9.17)
 */

public class X9_17 extends SecureRandomSpi {
    /**
     * DESede Secret Key Seed
     */
    protected byte[] seed = null;

    /**
     * Previous 8 bytes of output
     */
    protected byte[] lastOutput = new byte[8];

    /**
     * 8 bytes of time
     */
    protected byte[] timeBlock = new byte[8];

    /**
     * Output block
     */
    protected byte[] outputBlock = new byte[8];

    /**
     * Low level TDES cipher
     */
    protected Cipher cipher;

    /**
     * Construct a X9_17 instance
     */
    public X9_17() {
        // Any exception from HashDRBG falls back to java.security.SecureRandom for the 24 key
        // bytes.
        seed = new byte[24];
        try {
            HashDRBG r = new HashDRBG("SHA224");
            r.nextBytes(seed);
        } catch (Exception e) {
            SecureRandom s = new SecureRandom();
            s.nextBytes(seed);
        }
        // Bytes 16..23 are overwritten with bytes 0..7, so the third DES key part always equals
        // the first.
        System.arraycopy(seed, 0, seed, 16, 8);

        // If this setup fails, the exception is only printed, cipher stays null, and generateBlock
        // takes its null branch.
        try {
            cipher = Cipher.getInstance("DESede/ECB/NoPadding", LordaraProvider.NAME);

            SecretKeyFactory skf = SecretKeyFactory.getInstance("DESede", LordaraProvider.NAME);
            SecretKey key = skf.generateSecret(new DESedeKeySpec(seed));

            cipher.init(Cipher.ENCRYPT_MODE, (Key) key, (SecureRandom)null);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Generate a 8 byte pseudo Random output block and place it at offset of <code>b</code>.
     */
    protected void generateBlock(byte[] b, int offset) {
        // Timestamp bytes are stored low byte first. For example, 0x0102 ms gives
        // timeBlock[0]=0x02, timeBlock[1]=0x01 and the rest 0.
        long temp = System.currentTimeMillis();
        timeBlock[0] = (byte)(0x00000000000000ffL&temp);
        timeBlock[1] = (byte)((0x000000000000ff00L&temp)>>>8);
        timeBlock[2] = (byte)((0x0000000000ff0000L&temp)>>>16);
        timeBlock[3] = (byte)((0x00000000ff000000L&temp)>>>24);
        timeBlock[4] = (byte)((0x000000ff00000000L&temp)>>>32);
        timeBlock[5] = (byte)((0x0000ff0000000000L&temp)>>>40);
        timeBlock[6] = (byte)((0x00ff000000000000L&temp)>>>48);
        timeBlock[7] = (byte)((0xff00000000000000L&temp)>>>56);
        try {
            if( cipher != null ){
                // The encrypted time is kept in timeBlock and reused by both later steps.
                cipher.doFinal(timeBlock,0,8,timeBlock,0);
                for(int i=0;i<8;i++)
                    outputBlock[i] = (byte)(timeBlock[i] ^ lastOutput[i]);
                cipher.doFinal(outputBlock,0,8,b,offset);
                for(int i=0;i<8;i++)
                    outputBlock[i] = (byte)(timeBlock[i] ^ b[i+offset]);
                // The chaining value for the next block. Each call depends on lastOutput from the
                // one before.
                cipher.doFinal(outputBlock,0,8,lastOutput);
            } else {
                throw new NullPointerException("cipher is null");
            }
        } catch (BadPaddingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalBlockSizeException e) {
            throw new IllegalStateException(e);
        } catch (ShortBufferException e) {
            throw new IllegalStateException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Generate a userDefined number of seed bytes
     *
     * @param size User defined number of seed bytes
     */
    protected byte[] engineGenerateSeed(int size) {
        byte[] seed = new byte[size];
        engineNextBytes(seed);
        for(int i=0;i<seed.length;i++)
            seed[i]^=lastOutput[i%8];
        return seed;
    }

    /**
     * Generate random bytes into <code>bytes</code>
     */
    protected void engineNextBytes(byte[] bytes) {
        int total = bytes.length;
        while( total > 0 ){
            if( total >= 8 ){
                // Whole blocks are written straight into the array at its current position, 0, 8,
                // 16 and so on.
                generateBlock(bytes,bytes.length-total);
                total -= 8;
            } else {
                // With fewer than 8 bytes left, a full block goes through a temporary buffer and only the
                // first total bytes are copied. For example, length 20 gives blocks at 0 and 8,
                // then 4 bytes at 16.
                byte[] tail = new byte[8];
                generateBlock(tail,0);
                System.arraycopy(tail,0,bytes,bytes.length-total,total);
                total = 0;
            }
        }
    }

    /**
     * Seed this X9.17 object with <code>bytes</code>
     */
    protected void engineSetSeed(byte[] bytes) {
        // Reseeding resets only the chaining value. The DESede key from the constructor is kept.
        for(int i=0;i<lastOutput.length;i++)
            lastOutput[i]=0;
        // Seed bytes fold in by XOR modulo 8. For example, a 10-byte seed XORs bytes 8 and 9 into
        // positions 0 and 1.
        for(int i=0;i<bytes.length;i++)
            lastOutput[i%8]^=bytes[i];
    }

}
