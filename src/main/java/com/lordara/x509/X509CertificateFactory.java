/*
 * Builds certificates and CRLs from a stream, first reading it as binary ASN.1 and, if that fails,
 * rewinding it and reading PEM text with the matching label. Each method marks the stream on
 * entry, wrapping it in a BufferedInputStream when marks are unsupported, so a failed binary
 * attempt can be undone. Collections come from a PKCS#7 signed-data structure parsed by
 * dummyPKCS7, which keeps only the certificates or the CRLs asked for.
 */
package com.lordara.x509;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.BERDecoder;
import com.lordara.cryptox.util.PEMInputStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactorySpi;
import java.util.Collection;

/**
 * This class defines the functionality of an X509 certificate factory.
 *
 *
 * @see java.security.cert.CertificateFactorySpi
 *
 */
public class X509CertificateFactory extends CertificateFactorySpi {
    @Override
	public CRL engineGenerateCRL(InputStream stream)
            throws CRLException {
        if (!stream.markSupported()) {
            stream = new BufferedInputStream(stream);
        }

        // With the buffered wrapper, reset fails when the binary attempt read more than 30 bytes
        // before failing. That case ends with a CRLException instead of the PEM attempt.
        stream.mark(30);
        try {// decoding with DER
            return new X509CRLImpl(stream);
        } catch (Exception x) {
            try {
                stream.reset();
            } catch (IOException ix) {
                throw new CRLException(ix.toString());
            }
            PEMInputStream pis = null;
            try {// try to decoding with PEM
                pis = new PEMInputStream(stream, "X509 CRL");
                return new X509CRLImpl(pis);
            } catch (Exception pe) {// failed to decoding both
                throw new CRLException("X509CRLImpl.decode() :"
                        + pe.toString());
            }
        }
    }

    @Override
	public Collection engineGenerateCRLs(InputStream stream)
            throws CRLException {
        if (!stream.markSupported()) {
            stream = new BufferedInputStream(stream);
        }

        stream.mark(30);
        dummyPKCS7 pkcs7 = new dummyPKCS7();
        try {// decoding with DER
            // The argument 1 selects the CRL field.
            pkcs7.decode(new BERDecoder(stream), 1);
            return pkcs7.crls.getAsVector();
        } catch (ASN1Exception x) {
            try {
                stream.reset();
            } catch (IOException ix) {
                throw new CRLException(ix.toString());
            }
            PEMInputStream pis = null;
            try {// try to decoding with PEM
                pis = new PEMInputStream(stream, "PKCS7");
                pkcs7.decode(new BERDecoder(pis), 1);
            } catch (Exception pe) {// failed to decoding both
                throw new CRLException(pe.toString());
            }
            return pkcs7.crls.getAsVector();
        }
    }

    @Override
	public Certificate engineGenerateCertificate(
            InputStream stream) throws CertificateException {
        if (!stream.markSupported()) {
            stream = new BufferedInputStream(stream); // need peek ability
        }

        stream.mark(30); // reset here if DER decoding fails

        try {// decoding with DER
            return new X509CertImpl(stream);
        } catch (Exception x) {
            try {
                stream.reset();
            } catch (IOException ix) {
                throw new CertificateException(ix.toString());
            }
            PEMInputStream pis = null;

            try { // try to decoding with PEM
                pis = new PEMInputStream(stream, "CERTIFICATE");
                return new X509CertImpl(pis);
            } catch (Exception pe) {// failed to decoding both
                throw new CertificateException("X509CertImpl.decode() :"
                        + pe.toString());
            }
        } // catch
    }

    @Override
	public Collection engineGenerateCertificates(InputStream stream)
            throws CertificateException {
        if (!stream.markSupported()) {
            stream = new BufferedInputStream(stream);
        }

        stream.mark(30);
        dummyPKCS7 pkcs7 = new dummyPKCS7();
        try {// decoding with DER
            // The argument 0 selects the certificate field.
            pkcs7.decode(new BERDecoder(stream), 0);
            return pkcs7.certificates.getAsVector();
        } catch (ASN1Exception x) {
            // After a successful reset, control falls through to the PEM attempt below.
            try {
                stream.reset();
            } catch (IOException ix) {
                throw new CertificateException(ix.toString());
            }
        }
        PEMInputStream pis = null;

        try {// try to decoding with PEM
            pis = new PEMInputStream(stream, "PKCS7");
            pkcs7.decode(new BERDecoder(pis), 0);
        } catch (Exception pe) {// failed to decode both
            throw new CertificateException(pe.toString());
        }
        return pkcs7.certificates.getAsVector();
    }

    /**
     * Holds the results of one decode call. The certificates or the crls field is filled depending
     * on certOrCrl, and the other stays empty.
     */
    protected class dummyPKCS7 {
        Certificates certificates;
        CRLs crls;

        protected dummyPKCS7() {
            certificates = new Certificates();
            crls = new CRLs();
        }

        public void decode(ASN1Decoder decoder, int certOrCrl)
                throws ASN1Exception {
            int seqTag;
            seqTag = decoder.decodeSequence();
            String signedDataOID = decoder.decodeObjectIdentifier().get();
            // Input whose content type OID differs from this literal is rejected with an
            // ASN1Exception, which the callers treat as a failed format attempt.
            if (!"1.2.840.113549.1.7.2".equals(signedDataOID)) {
                throw new ASN1Exception("no Certificates, Crl found");
            }
            int contentTag = decoder.decodeExplicit(ASN1Tag
                    .makeContextTag(0));
            int signatureSeqTag = decoder.decodeSequence();
            // These three fields of the signed data are skipped unread.
            decoder.skipNextTag(); // version int
            decoder.skipNextTag(); // digestAlgorithm
            decoder.skipNextTag(); // contentInfo

            // [optional] Certificates
            if (!decoder.nextIsOptional(ASN1Tag
                    .makeExplicitTag(0))) {
                if (certOrCrl == 0) {// interest
                    decoder.nextIsImplicit(ASN1Tag
                            .makeContextTag(0));
                    certificates.decode(decoder);
                } else {// not interest
                    decoder.skipNextTag();
                }
            }

            // [optional] CRLs
            if (!decoder.nextIsOptional(ASN1Tag
                    .makeExplicitTag(1))) {
                if (certOrCrl == 1) {// interest
                    decoder.nextIsImplicit(ASN1Tag
                            .makeExplicitTag(1));
                    crls.decode(decoder);
                } else {// not interest
                    decoder.skipNextTag();
                }
            }

            // The signer information is skipped, so no signature in the container is checked.
            decoder.skipNextTag(); // signerInfos
            decoder.endOf(signatureSeqTag);
            decoder.endOf(contentTag);
            decoder.endOf(seqTag);
        }

    }

}
