package com.melvivio.nfilter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melvivio.NSaferJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Base64;

/** The keys behind the keypads: the local encryption of getLocalEncdata and the shuffled key order. */
@RunWith(RobolectricTestRunner.class)
public class KeyManagerTest {

    private static final String PROGRAM_KEY = "MDIwGhMABBYDANxV4UGSCyLQ47g+XplAMbzb7qvqBBTrRc/v7ZNI0PlgMhxyJmKn/VlvbA==";

    /** The steps of NFilter.getEncryptedData: the holder of the public key's private key reads the data back. */
    @Test
    public void localEncryptionIsReadWithThePrivateKey() {
        NSaferJNI jni = new NSaferJNI();
        byte[][] server = jni.N_GenerateKeypair(5, 2);
        KeyManager keys = new KeyManager(null);
        keys.setCurrentKey(Base64.getEncoder().encodeToString(server[0]));
        keys.refreshKeys();
        String header = keys.getFirstKey();
        String body = keys.encryptBytes("0413".getBytes());

        byte[] shared = jni.N_DeriveKey(5, 2, Base64.getDecoder().decode(header), server[1]);
        assertEquals("0413", new String(jni.N_Decrypt(5, shared, Base64.getDecoder().decode(body))));
        assertNull(jni.N_Decrypt(5, jni.N_DeriveKey(5, 2, server[0], server[1]), Base64.getDecoder().decode(body)));

        // the program's own (vendor) key is no EC key: the data is still sealed, with a key only the sender has
        keys.setCurrentKey(PROGRAM_KEY);
        keys.refreshKeys();
        assertEquals(PROGRAM_KEY, keys.getCurrentKey());
        assertEquals(32, Base64.getDecoder().decode(keys.encryptBytes("0413".getBytes())).length);
    }

    /** A keyed manager shuffles 0..9; an unkeyed one gives nothing, and the engines fall back to a fresh order. */
    @Test
    public void keyOrderIsAPermutation() {
        KeyManager keys = new KeyManager(null);
        assertNull(keys.getPermutation(10));
        assertEquals(10, sorted(keys.randomPermutation(10)).length);

        keys.setCurrentKey(PROGRAM_KEY);
        keys.refreshKeys();
        assertArrayEquals(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, sorted(keys.getPermutation(10)));
        byte[] pair = keys.randomPair(1, 10);
        assertEquals(10, pair[0]);
        assertEquals(true, pair[1] >= 0 && pair[1] < 10);
        assertEquals(2, keys.randomPositions(1, 11).length);
    }

    /** A manager released after generateKeys alone (its keys never refreshed) releases without a crash. */
    @Test
    public void releaseBeforeTheKeysAreRefreshed() {
        KeyManager keys = new KeyManager(null);
        assertEquals(true, keys.generateKeys());
        keys.release();
    }

    private static byte[] sorted(byte[] b) {
        byte[] c = b.clone();
        Arrays.sort(c);
        for (int i = 0; i < c.length; i++) assertEquals(i, c[i]);
        return c;
    }
}
