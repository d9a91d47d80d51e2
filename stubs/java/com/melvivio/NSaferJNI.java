/*
 * Stand-in for the keypad's native crypto library (a JNI class whose .so is not part of this build), written in
 * plain Java from what NSaferCrypto calls:
 *   key pair        N_GenerateKeypair(5, 2): an EC P-256 pair, [0] = X.509 public key, [1] = PKCS#8 private key
 *   key derivation  N_DeriveKey(5, 2, peer, own): ECDH of the peer's public key and the own private key, then SHA-256
 *                   (32 bytes); a peer key that is no X.509 EC key is mixed in by HMAC-SHA256(own, peer) instead
 *   cipher          N_Encrypt / N_Decrypt: AES/CBC/PKCS5Padding, key = SHA-256(key) (alg 4: its first 16 bytes,
 *                   alg 5: all 32), a random IV put in front of the cipher text
 *   sign / verify   N_Sign / N_Verify (alg 7): HMAC-SHA256
 *   random          N_GenRandFromSeed, N_GenPermutation, N_GenPadString, N_GenKeyGapString: bytes of
 *                   HMAC-SHA256(seed, label || counter), the same seed gives the same bytes
 *   Base64          without line breaks
 * Nothing here is wire compatible with the original library.
 */
package com.melvivio;

import android.util.Log;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NSaferJNI {

    public static final int OK = 0;
    public static final int ERR_PARAM = -1;
    public static final int ERR_CRYPTO = -2;

    private int statusCode = OK;

    public NSaferJNI() {
    }

    public int N_GetStatusCode() {
        return statusCode;
    }

    public byte[][] N_GenerateKeypair(int alg, int param) {
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
            gen.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair pair = gen.generateKeyPair();
            statusCode = OK;
            return new byte[][]{pair.getPublic().getEncoded(), pair.getPrivate().getEncoded()};
        } catch (Exception e) {
            statusCode = ERR_CRYPTO;
            return new byte[2][];
        }
    }

    public byte[] N_DeriveKey(int alg, int param, byte[] peer, byte[] own) {
        if (peer == null || own == null) {
            statusCode = ERR_PARAM;
            return null;
        }
        statusCode = OK;
        try {
            KeyFactory factory = KeyFactory.getInstance("EC");
            PublicKey peerKey = factory.generatePublic(new X509EncodedKeySpec(peer));
            PrivateKey ownKey = factory.generatePrivate(new PKCS8EncodedKeySpec(own));
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(ownKey);
            agreement.doPhase(peerKey, true);
            return MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
        } catch (Exception e) {
            return hmac(own, peer);
        }
    }

    public byte[] N_Encrypt(int alg, byte[] key, byte[] data) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] body = cipher(Cipher.ENCRYPT_MODE, alg, key, iv).doFinal(data);
            byte[] out = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            statusCode = OK;
            return out;
        } catch (Exception e) {
            statusCode = ERR_CRYPTO;
            return null;
        }
    }

    public byte[] N_Decrypt(int alg, byte[] key, byte[] data) {
        try {
            byte[] iv = Arrays.copyOf(data, 16);
            byte[] out = cipher(Cipher.DECRYPT_MODE, alg, key, iv).doFinal(data, 16, data.length - 16);
            statusCode = OK;
            return out;
        } catch (Exception e) {
            statusCode = ERR_CRYPTO;
            return null;
        }
    }

    public byte[] N_Sign(int alg, byte[] key, byte[] msg) {
        if (key == null || msg == null) {
            statusCode = ERR_PARAM;
            return null;
        }
        statusCode = OK;
        return hmac(key, msg);
    }

    public int N_Verify(int alg, byte[] key, byte[] msg, byte[] signature) {
        byte[] expected = N_Sign(alg, key, msg);
        return expected != null && MessageDigest.isEqual(expected, signature) ? 1 : 0;
    }

    /** A permutation of 0..n-1 (n at most 256), drawn from the state. */
    public byte[] N_GenPermutation(byte[] state, int n) {
        byte[] random = stream(state, "perm", n * 4);
        if (random == null) return null;
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) out[i] = (byte) i;
        for (int i = n - 1; i > 0; i--) {
            int r = ((random[i * 4] & 0x7f) << 24 | (random[i * 4 + 1] & 0xff) << 16
                    | (random[i * 4 + 2] & 0xff) << 8 | (random[i * 4 + 3] & 0xff)) % (i + 1);
            byte t = out[i];
            out[i] = out[r];
            out[r] = t;
        }
        return out;
    }

    public byte[] N_GenRandFromSeed(byte[] key, int n) {
        return stream(key, "rand", n);
    }

    /** len printable characters (33..126) drawn from the key and the padding value. */
    public byte[] N_GenPadString(byte[] key, int pad, int len) {
        return printable(stream(key, "pad" + pad, len));
    }

    /** len printable characters drawn from the state and the shift. */
    public byte[] N_GenKeyGapString(byte[] state, int shift, int len) {
        return printable(stream(state, "gap" + shift, len));
    }

    public String N_Base64Encode(byte[] data) {
        return data == null ? null : Base64.getEncoder().encodeToString(data);
    }

    public byte[] N_Base64Decode(String data) {
        try {
            return Base64.getDecoder().decode(data.trim());
        } catch (RuntimeException e) {
            statusCode = ERR_PARAM;
            return null;
        }
    }

    public void N_FHexDump(byte[] data, String tag, String arrow) {
        StringBuilder sb = new StringBuilder(arrow == null ? "" : arrow);
        if (data != null) for (byte b : data) sb.append(String.format("%02x", b & 0xff));
        Log.d(tag, sb.toString());
    }

    private Cipher cipher(int mode, int alg, byte[] key, byte[] iv) throws Exception {
        byte[] k = MessageDigest.getInstance("SHA-256").digest(key);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, 0, alg == 4 ? 16 : 32, "AES"), new IvParameterSpec(iv));
        return c;
    }

    private static byte[] hmac(byte[] key, byte[] msg) {
        HMac mac = new HMac(new SHA256Digest());
        mac.init(new KeyParameter(key));
        mac.update(msg, 0, msg.length);
        byte[] out = new byte[32];
        mac.doFinal(out, 0);
        return out;
    }

    private byte[] stream(byte[] seed, String label, int n) {
        if (seed == null || n < 0) {
            statusCode = ERR_PARAM;
            return null;
        }
        statusCode = OK;
        byte[] out = new byte[n];
        for (int pos = 0, counter = 0; pos < n; counter++) {
            byte[] block = hmac(seed, (label + counter).getBytes());
            int len = Math.min(block.length, n - pos);
            System.arraycopy(block, 0, out, pos, len);
            pos += len;
        }
        return out;
    }

    private static byte[] printable(byte[] bytes) {
        if (bytes != null) for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) ((bytes[i] & 0xff) % 94 + 33);
        return bytes;
    }
}
