package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.x509.X509CertImpl;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.crypto.spec.PBEKeySpec;

/**
 * Key manager holding one party's private key and certificate. The empty one holds nothing:
 * verification then relies on the certificates carried in the message.
 */
public class PKCS7RSAKey implements PKCS7KeyManager
{
    private PrivateKey privateKey;
    private X509Certificate certificate;

    public PKCS7RSAKey() { }

    public PKCS7RSAKey(PrivateKey privateKey, X509Certificate certificate)
    {
        this.privateKey = privateKey;
        this.certificate = certificate;
    }

    /**
     * Reads an encrypted PKCS #8 key file, opened with the password, and a DER certificate file.
     */
    public PKCS7RSAKey(String privKeyFile, String password, String certPath)
    {
        try
        {
            privateKey = new EncryptedPrivateKeyInfo(readFile(privKeyFile))
                .decrypt(new PBEKeySpec(password.toCharArray()));
            InputStream in = new FileInputStream(certPath);
            try { certificate = new X509CertImpl(in); }
            finally { in.close(); }
        }
        catch (PKCS7Exception e) { throw e; }
        catch (Exception e) { throw new PKCS7Exception(e.toString()); }
    }

    private static byte[] readFile(String path) throws java.io.IOException
    {
        return java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
    }

    private boolean matches(IssuerAndSerialNumber isn)
    {
        if (certificate == null || isn == null) return false;
        IssuerAndSerialNumber own = new IssuerAndSerialNumber();
        own.set(certificate);
        return own.equals(isn);
    }

    /** The key when its certificate matches, or when no certificate is known. */
    public PrivateKey getPrivateKey(IssuerAndSerialNumber isn)
    {
        if (certificate == null || matches(isn)) return privateKey;
        return null;
    }

    public X509Certificate getCertificate(IssuerAndSerialNumber isn)
    {
        return matches(isn) ? certificate : null;
    }
}
