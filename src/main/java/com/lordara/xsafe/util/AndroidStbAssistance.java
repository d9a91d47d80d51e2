/*
 * Wraps PKCS#7 enveloped-data encryption and decryption and symmetric cipher calls around a
 * per-instance table of 16-byte session keys and IVs. addData hashes a certificate with SHA1,
 * Base64-encodes the hash as an ID, and stores a supplied or random key/IV pair under it;
 * envelopedEncrypt, symmetricEncrypt and symmetricDecrypt look that pair up by the ID passed as
 * prefix, so addData must run first for that ID. Every envelopedDecrypt overload ends in the
 * char[] variant, which loads the encrypted private key and hands it to decryptEnvelope. getSkeyIv
 * reads key material from the shared PKCS7Manager instead of the table, and the table is a plain
 * HashMap with no locking.
 */
package com.lordara.xsafe.util;

import com.lordara.core.crypto.INICipher;
import com.lordara.core.crypto.INIHandlerKeyPair;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.crypto.INISecureRandom;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.wrapper.pkcs.pkcs7.PKCS7Manager;
import com.lordara.cryptox.util.Base64Util;
import com.lordara.xsafe.cert.INIXSAFEException;
import com.lordara.xsafe.cert.KeyPadCipher;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.SecretKey;

import lombok.SneakyThrows;

public class AndroidStbAssistance {
    /**
     * One manager is shared by every envelope call on this object, and getSkeyIv reads its session
     * key and IV back from it.
     */
    private PKCS7Manager pkcs7Manager = new PKCS7Manager();
    /**
     * Keys are the Base64 SHA1 certificate IDs built in addData; no method here removes entries,
     * so getHashTableSize only grows.
     */
    private HashMap<String, SkeyIv> skeyIvTable = new HashMap<>();

    /**
     * Holds the arrays as given, not copies, so later changes by the caller show up in the table
     * entry.
     */
    public class SkeyIv {
        public byte[] skey;
        public byte[] iv;

        public SkeyIv(byte[] skey, byte[] iv) {
            this.skey = skey;
            this.iv = iv;
        }
    }

    public AndroidStbAssistance() {}

    /**
     * Defaults the algorithm to SHA1 and goes through the String-algorithm overload, which turns
     * the password into chars with toCharArray.
     */
    public byte[] envelopedDecrypt(byte[] encryptedData, X509Certificate cert,
                                   byte[] encodedEncPri, String keyPass, boolean decodeb64) {
        return envelopedDecrypt(encryptedData, cert, encodedEncPri, keyPass, decodeb64, "SHA1");
    }

    /**
     * Defaults the algorithm to SHA1 and continues through the overload that takes a
     * key-pad-encrypted password.
     */
    public byte[] envelopedDecrypt(byte[] encryptedData, X509Certificate cert,
                                   byte[] encodedEncPri, String keyPass, boolean decodeb64, int RC2_KEY_LEN) {
        return envelopedDecrypt(encryptedData, cert, encodedEncPri, keyPass, decodeb64, "SHA1", RC2_KEY_LEN);
    }

    public byte[] envelopedDecrypt(byte[] encryptedData, X509Certificate cert,
                                   byte[] encodedEncPri, String keyPass, boolean decodeb64, String algorithm) {
        char[] nKeyPass = keyPass.toCharArray();
        return envelopedDecrypt(encryptedData, cert, encodedEncPri, nKeyPass, decodeb64, algorithm);
    }

    /**
     * 개인키 패스워드 보안 입력이 지원된다.
     */
    @SneakyThrows
    public byte[] envelopedDecrypt(byte[] encryptedData, X509Certificate cert,
                                   byte[] encodedEncPri, String keyPass, boolean decodeb64, String algorithm, int RC2_KEY_LEN) {
        // The password arrives key-pad encrypted; the finally block zeroes the decrypted chars
        // whether or not decryption throws.
        char[] nKeyPass = KeyPadCipher.decryptToChars(keyPass, 1);
        try {
            return envelopedDecrypt(encryptedData, cert, encodedEncPri, nKeyPass, decodeb64, algorithm);
        } finally {
            Arrays.fill(nKeyPass, '\0');
        }
    }

    /**
     * Passes keyPass through KeyPadCipher.decryptIfEnabled with the flag, then continues as a
     * plain String-password call with SHA1.
     */
    @Deprecated
    public byte[] envelopedDecrypt(byte[] encryptedData, X509Certificate cert,
                                   byte[] encodedEncPri, String keyPass, boolean decodeb64, boolean enableDecryption) {
        String nKeyPass = KeyPadCipher.decryptIfEnabled(keyPass, enableDecryption);
        return envelopedDecrypt(encryptedData, cert, encodedEncPri, nKeyPass, decodeb64);
    }

    /**
     * Same as the overload above, but with a caller-chosen algorithm.
     */
    @Deprecated
    public byte[] envelopedDecrypt(byte[] encryptedData, X509Certificate cert,
                                   byte[] encodedEncPri, String keyPass, boolean decodeb64, String algorithm, boolean enableDecryption) {
        String nKeyPass = KeyPadCipher.decryptIfEnabled(keyPass, enableDecryption);
        return envelopedDecrypt(encryptedData, cert, encodedEncPri, nKeyPass, decodeb64, algorithm);
    }

    @SneakyThrows
    public byte[] envelopedDecrypt(byte[] encryptedData, X509Certificate cert,
                                   byte[] encodedEncPri, char[] keyPass, boolean decodeb64, String algorithm) {
        PrivateKey privateKey;

        try {
            privateKey = INIHandlerKeyPair.loadPrivateKey(encodedEncPri, keyPass);
        } catch(Exception e) {
            throw new INIXSAFEException("개인키 로드 실패.", "4000");
        }
        return decryptEnvelope(encryptedData, cert, privateKey, decodeb64, algorithm);
    }

    private byte[] decryptEnvelope(byte[] encryptedData, X509Certificate cert,
                                    PrivateKey privateKey, boolean decodeb64, String Algorithm) throws INIXSAFEException {
        byte[] decrypted = null;
        byte[] data = null;

        try {
            // decodeb64 picks whether the input is Base64 text or raw envelope bytes; a decoding
            // IOException maps to code 4006.
            if (decodeb64) {
                data = Base64Util.decode(encryptedData);
            }
            else {
                data = encryptedData;
            }
        }
        catch (IOException e) {
            IniSafeLog.error("BASE64 디코딩 실패." + e.toString(), e);
            throw new INIXSAFEException("BASE64 디코딩 실패.", "4006");
        }

        // Exceptions thrown by the manager are not caught here and reach the caller as they are.
        decrypted = pkcs7Manager.envelop_decrypt(data, cert, privateKey, Algorithm);

        return decrypted;
    }

    public String addData(X509Certificate cert) throws INIXSAFEException {
        return addData(cert, null, null);
    }

    public String addData(X509Certificate cert, SkeyIv skeyIv) throws INIXSAFEException {
        return addData(cert, skeyIv.skey, skeyIv.iv);
    }

    public String addData(X509Certificate cert, byte[] skey, byte[] iv) throws INIXSAFEException {
        INIMessageDigest digest = new INIMessageDigest();
        String id = null;
        INISecureRandom random = new INISecureRandom();

        byte[] identifier = null;
        try {
            // The ID is the SHA1 of the certificate's DER encoding, so 20 digest bytes give a
            // 28-character Base64 string (7 groups of 4, one padding character).
            identifier = digest.doDigest(cert.getEncoded(), "SHA1");
        }
        catch (CertificateEncodingException e) {
            IniSafeLog.error("인증서 인코딩 중 오류가 발생하였습니다." + e.toString(), e);
            throw new INIXSAFEException("인증서 인코딩 중 오류가 발생하였습니다.", "1002");
        }
        catch (Exception e) {
            IniSafeLog.error("해쉬 생성 중 오류가 발생하였습니다." + e.toString(), e);
            throw new INIXSAFEException("해쉬 생성 중 오류가 발생하였습니다.", "3001");
        }

        try {
            id = new String(Base64Util.encode(identifier, false));
        }
        catch (IOException e) {
            IniSafeLog.error("BASE64 인코딩 실패." + e.toString(), e);
            throw new INIXSAFEException("BASE64 인코딩 실패.", "4005");
        }

        // Registering the same certificate twice fails with 3002, so each instance keeps at most
        // one key pair per certificate.
        if (skeyIvTable.get(id) != null) {
            throw new INIXSAFEException("내부 해쉬 테이블에 동일 ID 존재.", "3002");
        }

        // A null or empty key is replaced by 16 random bytes; any other length but 16, such as a
        // 32-byte key, is rejected with 3003.
        if (skey == null || skey.length <= 0) {
            try {
                skey = random.doSecureRandom(16);
            }
            catch (Exception e) {
                throw new INIXSAFEException("난수 생성 실패.", "3004");
            }
        }
        else {
            if (skey.length != 16) {
                throw new INIXSAFEException("SessionKey의 길이는 16bytes 입니다.", "3003");
            }
        }

        // The IV follows the same rule: generated when null or empty, otherwise it must be exactly
        // 16 bytes.
        if (iv == null || iv.length <= 0) {
            try {
                iv = random.doSecureRandom(16);
            }
            catch (Exception e) {
                throw new INIXSAFEException("난수 생성 실패.", "3004");
            }
        }
        else {
            if (iv.length != 16) {
                throw new INIXSAFEException("SessionKey의 길이는 16bytes 입니다.", "3003");
            }
        }

        SkeyIv skeyIv = new SkeyIv(skey, iv);
        skeyIvTable.put(id, skeyIv);

        return id;
    }

    public byte[] envelopedEncrypt(byte[] plainText, String prefix, X509Certificate x509cert, boolean useb64)
            throws INIXSAFEException {
        // Uses "/PKCS1Padding" as the padding and SHA1 as the algorithm.
        return envelopedEncrypt(plainText, prefix, x509cert, useb64, "/PKCS1Padding", "SHA1");
    }

    public byte[] envelopedEncrypt(byte[] plainText, String prefix, X509Certificate x509cert, boolean useb64,
                                   String padding, String algorithm) throws INIXSAFEException {
        // prefix must be an ID returned by addData; an unknown ID fails with 3005.
        SkeyIv skeyIv = skeyIvTable.get(prefix);
        if (skeyIv == null) {
            throw new INIXSAFEException("SessionKey ID에 해당하는 값이 없습니다.", "3005");
        }

        byte[] skey = skeyIv.skey;
        byte[] iv = skeyIv.iv;

        byte[] encrypted = null;
        try {
            // The stored key and IV are reused for every call made with this prefix.
            encrypted = pkcs7Manager.envelop_encrypt(plainText, x509cert, iv, skey, algorithm, padding);

            if (useb64) {
                encrypted = Base64Util.encode(encrypted, true);
            }
        }
        catch (INICoreException e) {
            IniSafeLog.error("EnvelopedData 암호화 실패." + e.toString(), e);
            throw new INIXSAFEException("EnvelopedData 암호화 실패.", "3006");
        }
        catch (IOException e) {
            IniSafeLog.error("BASE64 인코딩 실패." + e.toString(), e);
            throw new INIXSAFEException("BASE64 인코딩 실패.", "4005");
        }

        return encrypted;
    }

    public int getHashTableSize() {
        return skeyIvTable.size();
    }

    /**
     * Ignores the table and returns what the shared manager holds; if either the IV or the key is
     * null it fails with 3005, and the key is returned as its encoded bytes.
     */
    public SkeyIv getSkeyIv() throws INIXSAFEException {
        byte[] iv = pkcs7Manager.get_envelopedDataIVdata();
        SecretKey sk   = pkcs7Manager.get_envelopedDataSKdata();

        if (iv == null || sk == null) {
            throw new INIXSAFEException("SessionKey 혹은 IV 값이 없습니다.", "3005");
        }

        return new SkeyIv(sk.getEncoded(), iv);
    }

    /**
     * Uses the key and IV stored under prefix; any cipher exception collapses to code 1001 and its
     * cause is lost.
     */
    public byte[] symmetricDecrypt(String prefix, String algorithm, byte[] encrypted) throws INIXSAFEException {
        SkeyIv skeyIv = skeyIvTable.get(prefix);
        if (skeyIv == null) {
            throw new INIXSAFEException("SessionKey ID에 해당하는 값이 없습니다.", "3005");
        }

        byte[] skey = skeyIv.skey;
        byte[] iv = skeyIv.iv;

        com.lordara.core.crypto.INICipher cipher = new INICipher();
        byte[] decrypted = null;
        try {
            decrypted = cipher.Symmetric_decrypt(skey, iv, algorithm, encrypted);
        }
        catch (Exception e) {
            throw new INIXSAFEException("대칭키 복호화 연산 실패.", "1001");
        }

        return decrypted;
    }

    /**
     * Same lookup as symmetricDecrypt; any cipher exception becomes code 1000.
     */
    public byte[] symmetricEncrypt(String prefix, String algorithm, byte[] plainText) throws INIXSAFEException {
        SkeyIv skeyIv = skeyIvTable.get(prefix);
        if (skeyIv == null) {
            throw new INIXSAFEException("SessionKey ID에 해당하는 값이 없습니다.", "3005");
        }

        byte[] skey = skeyIv.skey;
        byte[] iv = skeyIv.iv;

        com.lordara.core.crypto.INICipher cipher = new INICipher();
        byte[] encrypted = null;
        try {
            encrypted = cipher.Symmetric_encrypt(skey, iv, algorithm, plainText);
        }
        catch (Exception e) {
            throw new INIXSAFEException("대칭키 암호화 연산 실패.", "1000");
        }

        return encrypted;
    }
}
