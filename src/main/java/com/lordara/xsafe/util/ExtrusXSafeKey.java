/*
 * Recovers a password from a hex-encoded SEED-CBC ciphertext, using a key derived from two
 * statically configured byte arrays. setSeedOptionPassword and setSeedOptionSalt store those
 * arrays; getDecryptedForExtrus then Base64-encodes both, stretches them with iterated SHA256 in
 * getPasswordExp, turns the result into a PKCS5 PBE key, and decrypts with a fixed IV. Most
 * failures print a stack trace and give back null or an empty string instead of throwing. The
 * configuration is static state shared by all callers.
 */
package com.lordara.xsafe.util;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.cryptox.util.Base64Util;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

public class ExtrusXSafeKey {
    private static byte[] seedPassword;
    private static byte[] seedSalt;

    public ExtrusXSafeKey() {
    }

    /**
     * A NoSuchProviderException is printed and null is returned; the other two exceptions
     * propagate.
     */
    private static SecretKey deriveSeedKey(char[] pass) throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKey seedKey = null;

        try {
            PBEKeySpec keySpec = new PBEKeySpec(pass);
            SecretKeyFactory skeyFactory = SecretKeyFactory.getInstance("PKCS5", LordaraProvider.NAME);
            seedKey = skeyFactory.generateSecret(keySpec);
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }

        return seedKey;
    }

    /**
     * Trims whitespace from the encoder output; on IOException it prints the trace and returns
     * null.
     */
    private static String encodeBase64(byte[] src) {
        try {
            return (new String(Base64Util.encode(src))).trim();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * password is hex ciphertext decoded with hexToBytes; any exception is printed and null is
     * returned.
     */
    private static byte[] decryptSeed(SecretKey seedKey, String password) {
        byte[] resultData = null;

        try {
            String ivHex = "61b92ed53581089d2f1b7fb774f29386";
            byte[] iv = hexToBytes(ivHex);
            IvParameterSpec spec = new IvParameterSpec(iv);
            Cipher cpher = Cipher.getInstance("SEED/CBC/PKCS5Padding", LordaraProvider.NAME);
            boolean useIV = true;
            if (useIV) {
                cpher.init(2, seedKey, spec);
            } else {
                cpher.init(2, seedKey);
            }

            resultData = cpher.doFinal(hexToBytes(password));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultData;
    }

    private static byte[] decryptPassword(String encryptedPass) throws InvalidKeySpecException {
        byte[] resultData = null;

        try {
            // Reads both static seed arrays, so the two setters are expected to have run first;
            // their Base64 forms feed 1000 extra hash rounds.
            String passwordExp = getPasswordExp(new String(encodeBase64(seedPassword)), new String(encodeBase64(seedSalt)), 1000);
            char[] pass = passwordExp.toCharArray();
            SecretKey seedKey = deriveSeedKey(pass);
            resultData = decryptSeed(seedKey, encryptedPass);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return resultData;
    }

    /**
     * Each pair of hex digits becomes one byte, so "ab12" gives {0xAB, 0x12}; an odd trailing
     * digit is dropped, and an invalid pair leaves 0 in that slot.
     */
    private static byte[] hexToBytes(String source) {
        byte[] sourceBytes = new byte[source.length() / 2];

        for (int i = 0; i < sourceBytes.length; ++i) {
            try {
                sourceBytes[i] = (byte) Integer.parseInt(source.substring(i * 2, i * 2 + 2), 16);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return sourceBytes;
    }

    public static char[] getDecryptedForExtrus(String encryptedPass) {
        char[] returnPass = null;

        try {
            byte[] data = decryptPassword(encryptedPass);
            if (data == null) {
                return null;
            }
            // Counts non-zero bytes across the whole buffer, then copies that many leading bytes
            // as chars and zeroes them, so {0x41, 0x42, 0, 0} yields "AB".
            int cnt = 0;

            for (int i = 0; i < data.length; ++i) {
                if (data[i] != 0) {
                    ++cnt;
                }
            }

            returnPass = new char[cnt];

            for (int i = 0; i < cnt; ++i) {
                returnPass[i] = (char) data[i];
                data[i] = 0;
            }
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }

        return returnPass;
    }

    /**
     * Hashes seed bytes followed by UTF-8 password bytes, then re-hashes the digest loop times, so
     * loop 1000 means 1001 digests in all; the result is Base64 and becomes "" on any exception.
     */
    public static String getPasswordExp(String password, String seed, int loop) {
        String result = "";

        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA256", LordaraProvider.NAME);
            sha256.reset();
            sha256.update(seed.getBytes());
            byte[] data = sha256.digest(password.getBytes("UTF-8"));

            for (int i = 0; i < loop; ++i) {
                sha256.reset();
                data = sha256.digest(data);
            }

            result = new String(encodeBase64(data));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void setSeedOptionPassword(byte[] key) {
        seedPassword = key;
    }

    public static void setSeedOptionSalt(byte[] key) {
        seedSalt = key;
    }
}
