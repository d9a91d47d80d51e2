package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.x509.X509CRLImpl;
import com.lordara.x509.X509CertImpl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * <pre>
 * SignedAndEnvelopedData ::= SEQUENCE {
 *      version               Version,
 *      recipientInfos        RecipientInfos,
 *      digestAlgorithms      DigestAlgorithmIdentifiers,
 *      encryptedContentInfo  EncryptedContentInfo,
 *      certificates          [0] IMPLICIT ExtendedCertificatesAndCertificates OPTIONAL,
 *      crls                  [1] IMPLICIT CertificateRevocationLists OPTIONAL,
 *      signerInfos           SignerInfos }
 * </pre>
 */
public class SignedAndEnvelopedData implements PKCS7Type
{
    private int version = 1;
    private Vector recipientInfos = new Vector();
    private Vector digestAlgorithms = new Vector();
    private EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo();
    private Vector certificates = new Vector();
    private Vector crls = new Vector();
    private Vector signerInfos = new Vector();

    public SignedAndEnvelopedData() { }

    public void decode(ASN1Decoder decoder)
    {
        int seq = decoder.decodeSequence();
        version = decoder.decodeIntegerAsInt();
        recipientInfos.removeAllElements();
        int set = decoder.decodeSetOf();
        while (!decoder.endOf(set))
        {
            RecipientInfo ri = new RecipientInfo();
            ri.decode(decoder);
            recipientInfos.addElement(ri);
        }
        digestAlgorithms.removeAllElements();
        set = decoder.decodeSetOf();
        while (!decoder.endOf(set))
        {
            AlgorithmID alg = new AlgorithmID();
            alg.decode(decoder);
            digestAlgorithms.addElement(alg);
        }
        encryptedContentInfo = new EncryptedContentInfo();
        encryptedContentInfo.decode(decoder);
        certificates.removeAllElements();
        if (!decoder.nextIsOptional(ASN1Tag.makeExplicitTag(0)))
        {
            decoder.nextIsImplicit(ASN1Tag.makeContextTag(0));
            set = decoder.decodeSetOf();
            while (!decoder.endOf(set))
            {
                X509CertImpl cert = new X509CertImpl();
                cert.decode(decoder);
                certificates.addElement(cert);
            }
        }
        crls.removeAllElements();
        if (!decoder.nextIsOptional(ASN1Tag.makeExplicitTag(1)))
        {
            decoder.nextIsImplicit(ASN1Tag.makeContextTag(1));
            set = decoder.decodeSetOf();
            while (!decoder.endOf(set))
            {
                X509CRLImpl crl = new X509CRLImpl();
                crl.decode(decoder);
                crls.addElement(crl);
            }
        }
        signerInfos.removeAllElements();
        set = decoder.decodeSetOf();
        while (!decoder.endOf(set))
        {
            SignerInfo si = new SignerInfo();
            si.decode(decoder);
            signerInfos.addElement(si);
        }
        decoder.endOf(seq);
    }

    public void encode(ASN1Encoder encoder)
    {
        int seq = encoder.encodeSequence();
        encoder.encodeInteger(version);
        int set = encoder.encodeSetOf();
        for (int i = 0; i < recipientInfos.size(); i++)
            ((RecipientInfo) recipientInfos.elementAt(i)).encode(encoder);
        encoder.endOf(set);
        set = encoder.encodeSetOf();
        for (int i = 0; i < digestAlgorithms.size(); i++)
            ((AlgorithmID) digestAlgorithms.elementAt(i)).encode(encoder);
        encoder.endOf(set);
        encryptedContentInfo.encode(encoder);
        if (certificates.size() > 0)
        {
            encoder.nextIsImplicit(ASN1Tag.makeContextTag(0));
            set = encoder.encodeSetOf();
            for (int i = 0; i < certificates.size(); i++)
                ((X509CertImpl) certificates.elementAt(i)).encode(encoder);
            encoder.endOf(set);
        }
        if (crls.size() > 0)
        {
            encoder.nextIsImplicit(ASN1Tag.makeContextTag(1));
            set = encoder.encodeSetOf();
            for (int i = 0; i < crls.size(); i++)
                ((X509CRLImpl) crls.elementAt(i)).encode(encoder);
            encoder.endOf(set);
        }
        set = encoder.encodeSetOf();
        for (int i = 0; i < signerInfos.size(); i++)
            ((SignerInfo) signerInfos.elementAt(i)).encode(encoder);
        encoder.endOf(set);
        encoder.endOf(seq);
    }

    public void addCertificate(X509Certificate certificate)
    {
        try
        {
            certificates.addElement(certificate instanceof X509CertImpl ? certificate
                : new X509CertImpl(certificate.getEncoded()));
        }
        catch (CertificateException e)
        {
            throw new PKCS7Exception(e.toString());
        }
    }

    public Vector getCertificatesAsVector() { return certificates; }

    public ASN1OID getType() { return PKCS7Factory.signedAndEnvelopedData; }

    public ASN1OID getContentType() { return encryptedContentInfo.getContentType(); }

    /** The content stays encrypted here; it is not exposed as a PKCS #7 type. */
    public PKCS7Type getContent() { return null; }

    public void setContent(PKCS7Type content)
    {
        encryptedContentInfo.setContentType(content.getType());
    }
}
