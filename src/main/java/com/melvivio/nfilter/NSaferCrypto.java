/*
 * Java wrapper around native NSaferJNI routines for key derivation, signing, encryption,
 * decryption, key pairs, permutations, pad strings and Base64. It keeps three pieces of state.
 * derivedKey is set by setKey or deriveKey. workingKey is a clone of it that incrementKeyByte and
 * decrementKeyByte alter. derivedState is a signature of saltBytes under workingKey. Call setKey,
 * refreshKeys or rederiveKey before any method that reads workingKey or derivedState. Several
 * wrappers log the native status code as a warning when the native call returns null.
 */
package com.melvivio.nfilter;

import android.util.Log;

import com.melvivio.NSaferJNI;

public class NSaferCrypto {

    /**
     * Cleared by release; no method in this class creates it again.
     */
    private NSaferJNI nSaferJNI = null;

    private byte[] workingKey = null;
    private byte[] derivedKey;
    private byte[] derivedState = null;
    private byte[] saltBytes = ViewUtils.decodeString("").getBytes();

    /**
     * Minimum level that log prints; it starts at levelDebug, so verbose messages are dropped
     * until setLogLevel lowers it.
     */
    private int logLevel = 20000;

    public final int levelError = 50000;
    public final int levelWarn = 40000;
    public final int levelInfo = 30000;
    public final int levelDebug = 20000;
    public final int levelVerbose = 10000;

    public NSaferCrypto() {
        this.nSaferJNI = new NSaferJNI();
    }

    // XORs characters from the end, alternating between 0x33 and 0x16
    public static String decodeString(String s) {
        int length = s.length();
        char[] chars = new char[length];
        // Walks from the last index down in pairs, so for length 3 the indexes 2, 1 and 0 are
        // XORed with 0x33, 0x16 and 0x33.
        int i = length - 1;
        while (i >= 0) {
            char current = s.charAt(i);
            int next = i - 1;
            chars[i] = (char) (current ^ 0x33);
            if (next < 0) {
                break;
            }
            i = next - 1;
            chars[next] = (char) (s.charAt(next) ^ 0x16);
        }
        return new String(chars);
    }

    public int verify(byte[] buffer1, byte[] buffer2, byte[] buffer3) {
        int ret;
        // Calls the native verify with the constant 7, logs the result code at verbose level and
        // returns it unchanged.
        ret = nSaferJNI.N_Verify(7, buffer1, buffer2, buffer3);
        log(levelVerbose,ActivityHelper.decode("") + ret);
        return ret;
    }

    public String base64Encode(byte[] src) {
        return nSaferJNI.N_Base64Encode(src);
    }

    public void release() {
        nSaferJNI = null;
    }

    public void setLogLevel(int level) {
        this.logLevel = level;
    }

    public void log(int level, String message) {
        if(level >= logLevel) {
            switch(logLevel) {
                case levelError:
                    Log.e(ViewUtils.decodeString(""), message);
                    break;
                case levelWarn:
                    Log.w(ActivityHelper.decode(""), message);
                    break;
                case levelInfo:
                    Log.i(ViewUtils.decodeString(""), message);
                    break;
                case levelDebug:
                    Log.d(ActivityHelper.decode(""), message);
                    break;
                case levelVerbose:
                    Log.v(ViewUtils.decodeString(""), message);
                    break;
            }
        }
    }

    /**
     * The caller's array becomes derivedKey without a copy, but workingKey gets its own clone, so
     * later byte tweaks leave the caller's key untouched; derivedState is then re-signed from that
     * clone.
     */
    public void setKey(byte[] key) {
        derivedKey = key;
        workingKey = derivedKey.clone();
        derivedState = sign(saltBytes, workingKey);
    }

    public void hexDump(byte[] buffer, String tag, String arrowStr) {
        nSaferJNI.N_FHexDump(buffer, tag, arrowStr);
    }

    /**
     * On native failure derivedKey is left null and only a warning with the status code is logged.
     */
    public void deriveKey(byte[] password, byte[] salt) {
        derivedKey = nSaferJNI.N_DeriveKey(5, 2, password, salt);
        if(derivedKey == null) {
            log(levelWarn, ViewUtils.decodeString("") + nSaferJNI.N_GetStatusCode());
        }
    }

    public byte[] getDerivedKey() {
        return derivedKey;
    }

    /**
     * Re-signs from workingKey on every call, so any increment or decrement since the last refresh
     * changes the permutation for the same seed.
     */
    public byte[] genPermutation(int seed) {
        derivedState = sign(saltBytes, workingKey);
        return nSaferJNI.N_GenPermutation(derivedState, seed);
    }

    /**
     * Bumps byte 17 % 7 = 3 of workingKey before each call, so successive pad strings come from
     * different keys; the change stays until refreshKeys or rederiveKey.
     */
    public byte[] genPadString(int padding, int length) {
        incrementKeyByte(17);
        return nSaferJNI.N_GenPadString(workingKey, padding, length);
    }

    public byte[] base64Decode(String src) {
        return nSaferJNI.N_Base64Decode(src);
    }

    public byte[] decrypt(byte[] alternateKey) {
        return decryptWithKey(derivedKey, alternateKey);
    }

    public byte[] decryptWithKey(byte[] ctx, byte[] decryptionKey) {
        byte[] result = nSaferJNI.N_Decrypt(5, ctx, decryptionKey);
        return result;
    }

    public byte[][] generateKeypair() {
        byte[][] keyPair = null;
        keyPair = nSaferJNI.N_GenerateKeypair(5, 2);

        // Returns null rather than a half-filled pair when either native element is missing.
        if(keyPair[0] == null || keyPair[1] == null) {
            log(levelWarn,ActivityHelper.decode("") + nSaferJNI.N_GetStatusCode());
            return null;
        }
        return keyPair;
    }

    /**
     * For a non-negative index the position wraps modulo 7, so only the first seven key bytes can
     * change, and byte arithmetic wraps, e.g. 0 minus 1 becomes -1.
     */
    public void decrementKeyByte(int index) {
        if(workingKey != null) {
            workingKey[index % 7] = (byte)(workingKey[index % 7] - 1);
        }
    }

    /**
     * Unlike genPermutation, this uses derivedKey directly and ignores workingKey and
     * derivedState.
     */
    public byte[] genPermutationFromKey(int length) {
        return nSaferJNI.N_GenPermutation(derivedKey, length);
    }

    /**
     * Uses the constant 4 with derivedKey, the same pairing as decryptWithDerivedKey;
     * encryptWithKey and decryptWithKey use 5 instead.
     */
    public byte[] encrypt(byte[] message) {
        return nSaferJNI.N_Encrypt(4, derivedKey, message);
    }

    public byte[] sign(byte[] keyBytes, byte[] message) {
        byte[] returnData = nSaferJNI.N_Sign(7, keyBytes, message);
        if(returnData == null) {
            log(levelWarn,ActivityHelper.decode("") + nSaferJNI.N_GetStatusCode());
        }
        return returnData;
    }

    public byte[] decryptWithDerivedKey(byte[] data) {
        return nSaferJNI.N_Decrypt(4, derivedKey, data);
    }

    /**
     * Discards all byte tweaks by cloning derivedKey again, then re-signs derivedState from the
     * fresh copy.
     */
    public void refreshKeys() {
        workingKey = derivedKey.clone();
        derivedState = sign(saltBytes, workingKey);
    }

    public void incrementKeyByte(int index) {
        if(workingKey != null) {
            workingKey[index % 7] = (byte)(workingKey[index % 7] + 1);
        }
    }

    /**
     * Clears the working state first, so nothing from the previous key remains while the new key
     * is derived.
     */
    public void rederiveKey(byte[] password, byte[] salt) {
        workingKey = null;
        derivedState = null;

        deriveKey(password, salt);
        workingKey = derivedKey.clone();
        derivedState = sign(saltBytes, workingKey);
    }

    public byte[] genRandomFromSeed(int seedKey) {
        return nSaferJNI.N_GenRandFromSeed(workingKey, seedKey);
    }

    /**
     * Chains the state: each call signs the previous derivedState and stores the result, so the
     * output depends on how many calls have run since derivedState was last reset. It calls N_Sign
     * directly, so a null from that step is not logged.
     */
    public byte[] genKeyGapString(int shift, int length) {
        derivedState = nSaferJNI.N_Sign(7, saltBytes, derivedState);
        byte[] result = nSaferJNI.N_GenKeyGapString(derivedState, shift, length);
        if(result == null) {
            log(levelWarn,ActivityHelper.decode("") + nSaferJNI.N_GetStatusCode());
        }
        return result;
    }

    public byte[] encryptWithDerivedKey(byte[] data) {
        return encryptWithKey(derivedKey, data);
    }

    public byte[] encryptWithKey(byte[] secret, byte[] iv) {
        byte[] result = nSaferJNI.N_Encrypt(5, secret, iv);
        return result;
    }
}
