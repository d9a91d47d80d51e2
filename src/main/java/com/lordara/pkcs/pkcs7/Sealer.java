package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.cryptox.Cipher;
import com.lordara.provider.crypto.spec.RSAOAEPParameterSpec;

import java.security.cert.X509Certificate;

/**
 * Encrypts a content-encryption key for one recipient with the public key of its certificate,
 * giving that recipient's RecipientInfo.
 */
public class Sealer
{
    private X509Certificate certificate;
    private AlgorithmID keyEncryptionAlgorithm = AlgorithmID.rsaEncryption;
    private RecipientInfo recipientInfo;

    public Sealer() { }

    public void setCertificate(X509Certificate certificate) { this.certificate = certificate; }

    public void setKeyEncryptionAlgorithm(AlgorithmID alg) { this.keyEncryptionAlgorithm = alg; }

    public void encryptKey(byte[] rawKey)
    {
        encryptKey(rawKey, "SHA1", null);
    }

    /**
     * hashAlg is the OAEP hash; padding is a padding name ("PKCS1Padding", "OAEPPadding") or a
     * "/ECB/padding" suffix, PKCS1Padding when null.
     */
    public void encryptKey(byte[] rawKey, String hashAlg, String padding)
    {
        if (certificate == null)
            throw new PKCS7Exception("no recipient certificate");
        if (padding == null || padding.length() == 0) padding = "PKCS1Padding";
        if (!padding.startsWith("/")) padding = "/ECB/" + padding;
        try
        {
            Cipher c = Cipher.getInstance(keyEncryptionAlgorithm.getAlgName() + padding, "Lordara");
            c.init(1, certificate.getPublicKey(),
                new RSAOAEPParameterSpec(hashAlg == null ? "SHA1" : hashAlg, null));
            byte[] encryptedKey = c.doFinal(rawKey);
            IssuerAndSerialNumber isn = new IssuerAndSerialNumber();
            isn.set(certificate);
            recipientInfo = new RecipientInfo(isn, keyEncryptionAlgorithm, encryptedKey);
        }
        catch (PKCS7Exception e) { throw e; }
        catch (Exception e) { throw new PKCS7Exception(e.toString()); }
    }

    public RecipientInfo getRecipientInfo() { return recipientInfo; }
}
