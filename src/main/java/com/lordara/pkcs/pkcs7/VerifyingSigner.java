package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.IssuerAndSerialNumber;

import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;

/**
 * Checks one SignerInfo of a SignedData against the content octets, with the public key of the
 * signer's certificate (found among the message's certificates or through the key manager).
 */
public class VerifyingSigner
{
    private SignerInfo signerInfo;
    private X509Certificate certificate;
    private ASN1OID contentType;
    private boolean verifyResult = false;
    private byte[] simpleSignatureData;

    public VerifyingSigner(SignerInfo signerInfo)
    {
        this.signerInfo = signerInfo;
    }

    public void init(PKCS7KeyManager keyManager, Enumeration certs)
    {
        IssuerAndSerialNumber isn = signerInfo.getIssuerAndSerialNumber();
        while (certs != null && certs.hasMoreElements() && certificate == null)
        {
            X509Certificate cert = (X509Certificate) certs.nextElement();
            IssuerAndSerialNumber own = new IssuerAndSerialNumber();
            own.set(cert);
            if (own.equals(isn)) certificate = cert;
        }
        if (certificate == null && keyManager != null)
            certificate = keyManager.getCertificate(isn);
        if (certificate == null)
            throw new PKCS7Exception("no certificate for the signer");
    }

    public void setContentType(ASN1OID contentType) { this.contentType = contentType; }

    private Signature signature() throws Exception
    {
        String keyAlg = certificate.getPublicKey().getAlgorithm();
        String digestAlg = signerInfo.getDigestAlgorithm().getAlgName();
        Signature sig = Signature.getInstance(digestAlg
            + (keyAlg.indexOf("KCDSA") >= 0 ? "withKCDSA" : "withRSA"), "Lordara");
        sig.initVerify(certificate.getPublicKey());
        return sig;
    }

    /**
     * Verifies the signature over the content octets; with authenticated attributes, their
     * message digest must match the content and the signature covers the attributes.
     */
    public boolean verify(byte[] content)
    {
        try
        {
            simpleSignatureData = content;
            Signature sig = signature();
            if (signerInfo.hasAuthenticatedAttributes())
            {
                MessageDigest md = MessageDigest.getInstance(
                    signerInfo.getDigestAlgorithm().getAlgName(), "Lordara");
                if (!Arrays.equals(md.digest(content), signerInfo.getMessageDigest()))
                    return verifyResult = false;
                ASN1OID signedType = signerInfo.getContentType();
                if (signedType != null && contentType != null && !signedType.equals(contentType))
                    return verifyResult = false;
                sig.update(signerInfo.getDERAuthAttrs());
            }
            else
            {
                sig.update(content);
            }
            verifyResult = sig.verify(signerInfo.getEncryptedDigest());
            return verifyResult;
        }
        catch (PKCS7Exception e) { throw e; }
        catch (Exception e) { throw new PKCS7Exception(e.toString()); }
    }

    /** Verifies a simple (version 0) signature made directly over the content octets. */
    public boolean simpleVerify(byte[] content)
    {
        try
        {
            simpleSignatureData = content;
            Signature sig = signature();
            sig.update(content);
            verifyResult = sig.verify(signerInfo.getEncryptedDigest());
            return verifyResult;
        }
        catch (Exception e) { throw new PKCS7Exception(e.toString()); }
    }

    public boolean getVerifyResult() { return verifyResult; }

    public Date getSigningTime() { return signerInfo.getSigningTime(); }

    public byte[] getSignature() { return signerInfo.getEncryptedDigest(); }

    /** The content octets that the signature was checked against. */
    public byte[] getSimpleSignatureData() { return simpleSignatureData; }

    public SignerInfo getSignerInfo() { return signerInfo; }
}
