/*
 * Wraps one NSaferCrypto instance and keeps a key pair and a current key beside it, offering key
 * setup, encryption to Base64 text, and random permutations, digits and bytes. refreshKeys makes a
 * new pair and rederives the crypto key from currentKey and the pair's second key, so currentKey
 * should be set through generateKeys, loadKey or setCurrentKey first. getFirstKey needs a prior
 * refreshKeys. After release, the crypto field is null and every method that uses it throws
 * NullPointerException.
 */
package com.melvivio.nfilter;

import android.app.Activity;

import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.SecurityHelper;

public class KeyManager {

    /**
     * Pair from the last refreshKeys: index 0 is exposed by getFirstKey, and index 1 feeds
     * rederiveKey.
     */
    private byte[][] keys;
    /**
     * Raw key bytes; null until generateKeys, loadKey or setCurrentKey assigns them.
     */
    private byte[] currentKey;
    private NSaferCrypto crypto = null;
    private Activity activity = null;

    public KeyManager(Activity activity) {
        currentKey = null;
        this.activity = activity;
        crypto = new NSaferCrypto();
    }

    public void refreshKeys() {
        NFilterLOG.i(BooleanFileStore.xorDecode(""), SecurityHelper.decode(""));
        keys = crypto.generateKeypair();
        crypto.rederiveKey(currentKey, keys[1]);
    }

    public void decrementKey() {
        crypto.decrementKeyByte(17);
    }

    /**
     * Throws NullPointerException if refreshKeys has not run, since keys is still null.
     */
    public String getFirstKey() {
        return crypto.base64Encode(keys[0]);
    }

    public void resetCrypto() {
        crypto.refreshKeys();
    }

    public void setKey(byte[] key) {
        crypto.setKey(key);
    }

    /**
     * A pair whose first element is null returns false and leaves currentKey unchanged; otherwise
     * only element 0 is kept.
     */
    public boolean generateKeys() {
        byte[][] k = crypto.generateKeypair();
        if (k[0] == null) {
            return false;
        }
        currentKey = k[0];
        return true;
    }

    /**
     * Starts a KeyRequestTask with the key and polls every 100 ms, blocking the caller until the
     * task's result is non-null. An empty result returns false and leaves currentKey unchanged.
     */
    public boolean loadKey(String key) {
        boolean r = false;
        KeyRequestTask task = new KeyRequestTask();
        task.execute(key);
        try {
            // wait until the task has delivered its result
            while (task.getResult() == null) {
                Thread.sleep(100L);
            }
            // A non-empty result is treated as Base64 and its decoded bytes become currentKey.
            if (!task.getResult().equals("")) {
                currentKey = crypto.base64Decode(task.getResult());
                r = true;
            }
        } catch (Exception e) {
            // An interruption or a decoding error lands here, and the method returns false.
            NFilterLOG.i(SecurityHelper.decode(""), "" + e);
        }
        return r;
    }

    public void setCurrentKey(String key) {
        currentKey = crypto.base64Decode(key);
    }

    public String getCurrentKey() {
        return crypto.base64Encode(currentKey);
    }

    /**
     * getBytes uses the platform default charset; the bytes are encrypted with the derived key and
     * returned as Base64.
     */
    public String encryptString(String msg) {
        return crypto.base64Encode(crypto.encryptWithDerivedKey(msg.getBytes()));
    }

    public String encryptBytes(byte[] msg) {
        return crypto.base64Encode(crypto.encryptWithDerivedKey(msg));
    }

    public byte[] getPermutation(int size) {
        return crypto.genPermutation(size);
    }

    public byte[] getPermutationFromKey(int size) {
        return crypto.genPermutationFromKey(size);
    }

    /**
     * refreshKeys runs first, so a new pair is made and the key rederived before the permutation
     * is drawn.
     */
    public byte[] getPermutationAfterRefresh(int size) {
        refreshKeys();
        return crypto.genPermutationFromKey(size);
    }

    /** size followed by count random positions below it: {size, p1, ..., pcount}. */
    public byte[] randomPair(int count, int size) {
        byte[] random = crypto.genKeyGapString(0, count);
        byte[] result = new byte[count + 1];
        result[0] = (byte) size;
        for (int i = 0; i < count; i++) {
            // & 0xff maps the byte into 0..255 before the modulus, so with size 10 a byte of 243
            // gives 3. A size of 0 throws ArithmeticException, and a size above 127 wraps when
            // stored in result[0].
            result[i + 1] = (byte) ((random[i] & 0xff) % size);
        }
        return result;
    }

    /** last+1 distinct random positions out of 0..max. */
    public byte[] randomPositions(int last, int max) {
        byte[] order = crypto.genPermutation(max + 1);
        byte[] result = new byte[last + 1];
        // If the permutation has fewer than last+1 entries, arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(order, 0, result, 0, result.length);
        return result;
    }

    /** A random order of 0..size-1 that needs no key of this manager. */
    public byte[] randomPermutation(int size) {
        // Seeds a separate NSaferCrypto from 32 SecureRandom bytes, so this manager's own key
        // state is not touched.
        byte[] seed = new byte[32];
        new java.security.SecureRandom().nextBytes(seed);
        NSaferCrypto fresh = new NSaferCrypto();
        fresh.setKey(seed);
        return fresh.genPermutationFromKey(size);
    }

    public byte[] randomBytes(int count) {
        return crypto.genRandomFromSeed(count);
    }

    public byte[] keyGapString(int size, int gap) {
        return crypto.genKeyGapString(size, gap);
    }

    public byte[] padString(int size, int gap) {
        return crypto.genPadString(size, gap);
    }

    public int[] randomDigits(int count) {
        byte[] bs = crypto.genRandomFromSeed(count);
        int[] result = new int[bs.length];
        for (int i = 0; i < bs.length; i++) {
            // & 0xff gives 0..255 and % 10 gives 0..9, so byte -1 becomes 255 and then 5; digits 0
            // to 5 each come from 26 of the 256 byte values, and 6 to 9 from 25.
            result[i] = (bs[i] & 0xff) % 10;
        }
        return result;
    }

    public int[] randomTwoDigits(int count) {
        byte[] bs = crypto.genRandomFromSeed(count);
        int[] result = new int[bs.length];
        for (int i = 0; i < bs.length; i++) {
            // % 100 maps 0..255 to 0..99, so 250 gives 50.
            result[i] = (bs[i] & 0xff) % 100;
        }
        return result;
    }

    public byte[] randomPrintable(int count) {
        byte[] random = crypto.genRandomFromSeed(count);
        for (int i = 0; i < random.length; i++) {
            // Maps each byte into 33..124: 0 gives 33 ('!') and 255 gives 255 % 92 = 71, plus 33,
            // which is 104 ('h').
            random[i] = (byte) (((random[i] & 0xff) % 92) + 33);
        }
        return random;
    }

    /**
     * release runs crypto.release() first, so a second call dereferences the null crypto field.
     */
    public void release() {
        crypto.release();
        if (keys != null) {
            keys[0] = null;
            keys[1] = null;
        }
        keys = null;
        currentKey = null;
        crypto = null;
    }

    // Decodes a string whose characters are XOR-ed with two alternating keys, starting from the end.
    public static String xorDecodeKey(String str) {
        int key1 = 0x5a;
        int key2 = 0x3e;

        int n = str.length();
        char[] k = new char[n];
        // Same walk as BooleanFileStore.xorDecode but with keys 0x5a and 0x3e: the last character
        // is XORed with 0x3e and the one before it with 0x5a.
        while (--n >= 0) {
            char c = str.charAt(n);
            k[n] = (char) ((int) c ^ key2);
            if (--n < 0) {
                break;
            }
            char c2 = str.charAt(n);
            k[n] = (char) ((int) c2 ^ key1);
        }
        return new String(k);
    }

    /** The keypad's code calls the decoder by this name too. */
    public static String decodeText(String str) {
        return xorDecodeKey(str);
    }

    /**
     * Has no effect; the level is ignored.
     */
    public void setLogLevel(int level) {
    }
}
