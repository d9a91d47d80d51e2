/*
 * Computes HMAC-SHA1 of a string message under a byte key, returning SHA-1(outer pad + SHA-1(inner
 * pad + message)) as 20 bytes. One SSCrypto_SHA1 instance serves all three hashes, because each
 * digest restarts from its initial state.
 */
package com.quarira.transkey;

public class SSCrypto_HMACSHA1 {
    private static byte[] concat(byte[] first, byte[] second) {
        byte[] result = new byte[first.length + second.length];
        for (int i = 0; i < first.length; ++i) {
            result[i] = first[i];
        }

        for (int j = 0; j < second.length; ++j) {
            result[first.length + j] = second[j];
        }
        return result;
    }

    public static byte[] getHmacSHA1(String msg, byte[] key, int keyLen) {
        byte[] hash1 = new byte[64];
        byte[] hash2 = new byte[64];
        byte[] cipher = new byte[64];

        SSCrypto_SHA1 sha = new SSCrypto_SHA1();

        // Keys longer than one block are replaced by their 20-byte digest; the remaining bytes of
        // cipher stay zero from array creation, because the zeroing loop starts at keyLen.
        if (keyLen > 64) {
            byte[] keyDigest = sha.getDigestOfBytes(key);

            int i = keyDigest.length;
            for (int j = 0; j < i; ++j) {
                cipher[j] = keyDigest[j];
            }
        } else {
            for (int j = 0; j < keyLen; ++j) {
                cipher[j] = key[j];
            }
        }

        for (int j = keyLen; j < 64; ++j) {
            cipher[j] = 0;
        }


        for (int i = 0; i < 64; i++) {
            hash1[i] = (byte) (cipher[i] ^ 0x36);
            hash2[i] = (byte) (cipher[i] ^ 0x5C);
        }

        // getBytes uses the platform default charset, so the MAC of non-ASCII text depends on it.
        byte[] hash1Arr = concat(hash1, msg.getBytes());

        byte[] hash1ArrDigest = sha.getDigestOfBytes(hash1Arr);

        byte[] hash2Arr = concat(hash2, hash1ArrDigest);

        byte[] md = sha.getDigestOfBytes(hash2Arr);

        return md;
    }
}
