/*
 * Holds a PKCS #7 signed data value and converts it between objects, BER/DER bytes and signatures.
 * The value is made of a version, a digest algorithm set, the wrapped content, optional
 * certificate and CRL sets, and signer infos. Content is supplied through setContent or
 * setContentType, and a sign method then digests the DER content octets once per listed digest
 * algorithm and has each SigningSigner produce its signature. encode writes the fields back out,
 * sorting each SET OF when the encoder is a DEREncoder. decode fills the same fields from a
 * stream, and verify rebuilds the content octets and checks each stored signer info through a
 * VerifyingSigner. When the wrapped content is itself signed data, signing merges its algorithms,
 * certificates, CRLs and signer infos into this object and adopts its inner content, so old and
 * new signers sit side by side.
 */
package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pki.util.ArrayComparator;
import com.lordara.x509.X509CRLImpl;
import com.lordara.x509.X509CertImpl;

import java.security.MessageDigest;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements PKCS7Type, so getType reports PKCS7Factory.signedData; version starts at 1, and a
 * version of 0 switches signing and verification to the simple schemes that work on the raw
 * content octets.
 */
public class SignedData implements PKCS7Type {

	/* Data members */
    private int version = 1;
    /**
     * Digest algorithm identifiers; entries added through addMessageDigestAlgorithm are distinct
     * by algorithm OID, while decode fills it straight from the stream.
     */
    private Vector digestAlgorithms;
    /**
     * Certificates, each held as an X509CertImpl because encode casts to that type; null until the
     * first certificate is added or when decode finds the field absent.
     */
    private Vector certificates;
    /**
     * CRLs, each held as an X509CRLImpl for the same cast in encode; null until the first CRL is
     * added or when decode finds the field absent.
     */
    private Vector crls;
    /**
     * Signer infos in insertion order until a DER encode sorts them; each sign method replaces
     * this vector before building it again.
     */
    private Vector signerInfos;
    /**
     * Wrapped content and its type; the sign methods may replace it with the ContentInfo of an
     * inner signed data value.
     */
    private ContentInfo contentInfo;

    /* Constructors */
    public SignedData ()
    {
        // The certificate and CRL vectors stay null here and are created lazily by addCertificate
        // and addCRL.
        digestAlgorithms = new Vector();
        signerInfos = new Vector();
        contentInfo = new ContentInfo ();
    }

    /**
     * Returns how many bytes of an encoding precede its contents, assuming a one-byte tag at index
     * 0 and the first length byte at index 1, so the array needs at least two bytes. Short-form
     * lengths (high bit clear) and the indefinite marker 0x80 take one length byte, giving 2; a
     * long form 0x8N adds N more length bytes. Example: 0x82 at index 1 gives 2 + 2 = 4, so a
     * 304-byte encoding has 300 content bytes.
     */
    private int contentHeaderLength (
        byte[] contentBytes )
    {
        if ( (contentBytes[1] == (byte) 0x80) || (
            (contentBytes[1] & 0x80) == 0) )
        {
            return 2;
        } else {
            return 2 + (contentBytes[1] & 0x7F);
        }
    } // end contentHeaderLength()

    /* Methods */
    private void addSignerInfos (Enumeration enume)
    {
        // Appends the signer infos as they come, without registering their digest algorithms; the
        // sign methods add those separately through addDigestAlgorithms first.
        while (enume.hasMoreElements ())
        {
            signerInfos.add ((SignerInfo) enume.nextElement());
        }
    }

    /**
     * Merges each identifier through addMessageDigestAlgorithm, so algorithms already listed by
     * OID are skipped and duplicates inside v collapse to their first entry.
     */
    private void addDigestAlgorithms (Vector v)
    {
        AlgorithmID algorithmID;
        Enumeration enume = v.elements();
        while (enume.hasMoreElements ())
        {
            algorithmID = (AlgorithmID) enume.nextElement ();
            addMessageDigestAlgorithm (algorithmID);
        }
    }

    /**
     * Copies every certificate from v through addCertificate, converting entries that are not
     * X509CertImpl; a null vector adds nothing.
     */
    private void addCertificates (Vector v)
    {
        X509Certificate certificate = null;
        if (v != null)
        {
            Enumeration enume = v.elements();
            while (enume.hasMoreElements ())
            {
                certificate = (X509Certificate) enume.nextElement ();
                addCertificate (certificate);
            }
        }
    }

    /**
     * Copies every CRL from v through addCRL, converting entries that are not X509CRLImpl; a null
     * vector adds nothing.
     */
    private void addCRLs (Vector v)
    {
        X509CRL crl;
        if (v != null)
        {
            Enumeration enume = v.elements();
            while (enume.hasMoreElements ())
            {
                crl = (X509CRL) enume.nextElement ();
                addCRL (crl);
            }
        }
    }

    /**
     * Puts the elements of a SET OF into the order DER requires, ascending by their DER encodings
     * as ranked by ArrayComparator.compare; with isDER false the vector is left untouched. The
     * vector is reordered in place, so encoding with a DEREncoder changes the order later seen
     * through the getters.
     */
    public static void sortDERSet (
        Vector asn1Data,
        boolean isDER)
    {
        if (isDER)
        {


            // Encodes each element once up front so comparisons reuse the bytes instead of
            // re-encoding on every swap; every element must be an ASN1Type or the cast throws.
            byte[][] asn1Enc = new byte[asn1Data.size()][];
            for (int i=0; i<asn1Data.size(); i++)
            {
                DEREncoder enc = new DEREncoder();
                ((ASN1Type)asn1Data.elementAt(i)).encode(enc);
                asn1Enc[i] = enc.toByteArray();
            }
            // Exchange sort in which position i ends up holding the smallest remaining encoding,
            // costing O(n squared) comparisons. Example: encodings ranked C, A, B become A, C, B
            // after i = 0 and A, B, C after i = 1.
            for (int i=0; i<asn1Data.size()-1; i++)
            {
                for (int j=i+1; j<asn1Data.size(); j++)
                {
                    if (ArrayComparator.compare(asn1Enc[i], asn1Enc[j]) >
                        0)
                    {
                        // Swaps the encodings and the vector elements together so asn1Enc[k]
                        // always stays the encoding of element k.
                        byte[] enc = asn1Enc[i];
                        asn1Enc[i] = asn1Enc[j];
                        asn1Enc[j] = enc;
                        Object appData = asn1Data.elementAt(i);
                        asn1Data.setElementAt(asn1Data.elementAt(j), i);
                        asn1Data.setElementAt(appData, j);
                    }
                }
            }
        }
    }

    /* Accessors */
    protected Vector getDigestAlgorithmsAsVector ()
    {
        // Returns the live vector rather than a copy, so a caller's changes show up here; the sign
        // methods use it to merge an inner value's algorithms.
        return digestAlgorithms;
    }

    /**
     * Creates the vector on first use and stores CRLs as X509CRLImpl, re-parsing any other X509CRL
     * from its getEncoded bytes; a CRLException becomes an ASN1Exception carrying its text.
     */
    public void addCRL (X509CRL crl)
    {
        if (crls == null)
        {
            crls = new Vector ();
        }
        if ( !(crl instanceof X509CRLImpl) )
        {
            try
            {
                X509CRLImpl xCrl = new X509CRLImpl (crl.getEncoded());
                crls.add (xCrl);
            }
            catch (CRLException ce)
            {
                throw new ASN1Exception (ce.toString());
            }
        } else
        {
            crls.add (crl);
        }
    }

    /**
     * Creates the vector on first use and stores certificates as X509CertImpl, re-parsing any
     * other X509Certificate from its getEncoded bytes; encoding and parsing failures both become
     * an ASN1Exception carrying the original text.
     */
    public void addCertificate (X509Certificate certificate)
    {
        if (certificates == null)
        {
            certificates = new Vector ();
        }
        if ( !(certificate instanceof X509CertImpl) )
        {
            try
            {
                X509CertImpl cert = new X509CertImpl (certificate.getEncoded());
                certificates.add (cert);
            }
            catch (CertificateEncodingException ce)
            {
                throw new ASN1Exception (ce.toString());
            }
            catch (CertificateException ce)
            {
                throw new ASN1Exception (ce.toString());
            }
        }
        else
        {
            certificates.add (certificate);
        }
    }

    /**
     * Adds algID unless an entry with the same getAlg() value is already present, so the first
     * identifier for an OID wins and any different parameters on a later one are dropped. A null
     * algID prints a message to standard output and adds nothing.
     */
    public void addMessageDigestAlgorithm (AlgorithmID algID)
    {
        if (algID == null)
        {
            System.out.println
                ("SignedData.addMessageDigestAlgorithm [algID == null]");
            return;
        }
        if (digestAlgorithms.size() < 0)
        {
            digestAlgorithms = new Vector ();
            digestAlgorithms.add (algID);
        } else
        {
            // Linear scan over the current list; with three distinct algorithms listed, a fourth
            // call compares against all three before appending.
            for (int i = 0; i < digestAlgorithms.size(); i++)
            {
                AlgorithmID debugID =
                    (AlgorithmID) (digestAlgorithms.elementAt (i));
                if (debugID.getAlg().equals (algID.getAlg()))
                {
                    return;
                }
            }
            digestAlgorithms.add (algID);
        }
    }

    /**
     * Registers the signer's digest algorithm before appending the signer info, so
     * digestAlgorithms covers every algorithm the sign methods will look up for their signers.
     */
    public void addSignerInfo (SignerInfo info)
    {
        AlgorithmID algID = info.getDigestAlgorithm ();
        addMessageDigestAlgorithm (algID);
        signerInfos.add (info);
    }

    /**
     * Decodes a PKCS #7 signed data content value from an ASN.1 stream.
     *
     * @param decoder The ASN.1 decoder to use.
     */
    public void decode (ASN1Decoder decoder)
    {
        // Fields are read in SEQUENCE order: version, digest algorithm SET OF, content info,
        // optional [0] certificates, optional [1] CRLs, then signer infos.
        decoder.decodeSequence ();
        version = decoder.decodeIntegerAsInt ();
        // Clears the old algorithms and stores each one as found, without the duplicate check of
        // addMessageDigestAlgorithm.
        digestAlgorithms.removeAllElements ();
        int seqBounds = decoder.decodeSetOf ();
        while (!decoder.endOf (seqBounds))
        {
            AlgorithmID algID = new AlgorithmID ();
            algID.decode (decoder);
            digestAlgorithms.add (algID);
        }
        contentInfo.decode (decoder);
        // The true branch treats the [0] field as absent and sets certificates to null; otherwise
        // the implicit [0] tag stands in for the SET OF tag and each certificate goes through
        // addCertificate, appending to any vector already held.
        if (decoder.nextIsOptional (ASN1Tag.makeContextTag (0)))
        {
            certificates = null;
        }
        else
        {
            decoder.nextIsImplicit (ASN1Tag.makeContextTag (0));
            seqBounds = decoder.decodeSetOf ();
            while (!decoder.endOf (seqBounds))
            {
                X509CertImpl cert = new X509CertImpl ();
                cert.decode (decoder);
                addCertificate (cert);
            }
        }
        // Same handling for CRLs under the implicit [1] tag, with each entry going through addCRL.
        if (decoder.nextIsOptional (ASN1Tag.makeContextTag (1)))
        {
            crls = null;
        }
        else
        {
            decoder.nextIsImplicit (ASN1Tag.makeContextTag (1));
            seqBounds = decoder.decodeSetOf ();
            while (!decoder.endOf (seqBounds))
            {
                X509CRLImpl crl = new X509CRLImpl ();
                crl.decode (decoder);
                addCRL (crl);
            }
        }
        // Each signer info goes through addSignerInfo, which also adds its digest algorithm to the
        // list read above when that OID is not there yet.
        seqBounds = decoder.decodeSetOf ();
        while (!decoder.endOf (seqBounds))
        {
            SignerInfo sigInf = new SignerInfo ();
            sigInf.decode (decoder);
            addSignerInfo (sigInf);
        }
    }

    /**
     * Encodes with verreql false.
     */
    public void encode (ASN1Encoder encoder)
    {
        encode (encoder, false);
    } // end encode

    /**
     * Writes the fields in SEQUENCE order; isDER decides whether each SET OF is sorted by encoding
     * first, and verreql is passed unchanged to every SignerInfo.encode.
     */
    public void encode (ASN1Encoder encoder, boolean verreql)
    {
        boolean isDER = false;
        if (encoder instanceof DEREncoder)
        {
            isDER = true;
        }
        int seqBounds = encoder.encodeSequence (true);
        encoder.encodeInteger (version);
        // Sorting happens before encodeSetOf and mutates the vector itself; BER encoders keep
        // insertion order.
        sortDERSet (this.digestAlgorithms, isDER);
        int setBounds = encoder.encodeSetOf ();
        for (int i = 0; i < digestAlgorithms.size(); i++)
        {
            AlgorithmID algID = (AlgorithmID) digestAlgorithms.elementAt (i);
            algID.encode (encoder);
        }
        encoder.endOf (setBounds);
        contentInfo.encode (encoder);
        // Certificates and CRLs are written only when non-empty, under implicit [0] and [1] tags,
        // so an empty vector encodes the same as null. Elements are cast to X509CertImpl, which
        // addCertificate ensures.
        if (certificates != null && certificates.size() != 0)
        {
            sortDERSet (this.certificates, isDER);
            encoder.nextIsImplicit (ASN1Tag.makeContextTag (0));
            setBounds = encoder.encodeSetOf ();
            for (int i = 0; i < certificates.size(); i++)
            {
                X509CertImpl cert =
                    (X509CertImpl) (certificates.elementAt (i));
                cert.encode (encoder);
            }
            encoder.endOf (setBounds);
        }
        if (crls != null && crls.size() != 0)
        {
            sortDERSet (this.crls, isDER);
            encoder.nextIsImplicit (ASN1Tag.makeContextTag (1));
            setBounds = encoder.encodeSetOf ();
            for (int i = 0; i < crls.size(); i++)
            {
                X509CRLImpl crl = (X509CRLImpl) (crls.elementAt (i));
                crl.encode (encoder);
            }
            encoder.endOf (setBounds);
        }
        sortDERSet (signerInfos, isDER);
        setBounds = encoder.encodeSetOf ();
        {
            for (int i = 0; i < signerInfos.size(); i++)
            {
                SignerInfo signerInfo =
                    (SignerInfo) (signerInfos.elementAt (i));
                // Each signer info takes the SignedData version just before encoding, overriding
                // whatever version it held.
                signerInfo.setVersion (this.version);
                signerInfo.encode (encoder, verreql);
            }
        }
        encoder.endOf (setBounds);
        encoder.endOf (seqBounds);
    } // end encode

    /**
     * crls is null until a CRL is added and is set back to null by decode when the field is
     * absent, so this call needs a non-null vector.
     */
    public Enumeration getCRLs ()
    {
        return crls.elements();
    }

    public Vector getCRLsAsVector()
    {
        return crls;
    }

    /**
     * certificates is null until a certificate is added and is set back to null by decode when the
     * field is absent, so this call needs a non-null vector.
     */
    public Enumeration getCertificates ()
    {
        return certificates.elements();
    }

    /**
     * Returns the live vector or null; the sign methods pass it to addCertificates, which accepts
     * null.
     */
    public Vector getCertificatesAsVector ()
    {
        return certificates;
    }

    /**
     * Delegates to contentInfo; after a sign call on nested signed data this is the inner value's
     * content.
     */
    public PKCS7Type getContent ()
    {
        return contentInfo.getContent();
    }

    public ContentInfo getContentInfo ()
    {
        return contentInfo;
    }

    public ASN1OID getContentType ()
    {
        return contentInfo.getContentType();
    }

    public Enumeration getMessageDigestAlgorithm ()
    {
        return digestAlgorithms.elements();
    }

    public Enumeration getSignerInfos ()
    {
        return signerInfos.elements();
    }

    public ASN1OID getType ()
    {
        return PKCS7Factory.signedData;
    }

    public int getVersion ()
    {
        return version;
    }

    public void setContent (PKCS7Type content)
    {
        contentInfo.setContent(content);
    }

    public void setContent (byte[] encoded)
    {
        // Try to read the bytes as a ContentInfo; if that fails,
        // wrap them as plain Data.
        BERDecoder decoder = new BERDecoder (encoded);

        // An ASN1Exception thrown by decode or by either setter sends the bytes to the Data
        // fallback, which sets the Data content type and then the content.
        ContentInfo content = new ContentInfo ();
        try
        {
            content.decode (decoder);
            setContentType (content.getContentType());
            setContent (content.getContent());
        }
        catch (ASN1Exception e)
        {

            // The whole encoded array becomes the Data content, so bytes that do not parse as a
            // ContentInfo are kept exactly as given.
            Data data = new Data ();
            data.setContent (encoded);
            setContentType (data.getContentType());
            setContent (data);
        }
    }

    public void setContentType (ASN1OID contentType)
    {
        contentInfo.setContentType (contentType);
    }

    /**
     * Sets the version that encode copies into every signer info and that sign and verify check,
     * where 0 selects the simple schemes.
     */
    public void setVersion (int version)
    {
        this.version = version;
    }

    /**
     * Signs the current content with each signer. It builds the DER content octets and registers
     * each signer's info and algorithm. It then computes one digest per listed algorithm with a
     * fixed provider name and hands each signer the digest for its own algorithm, or the raw
     * octets when version is 0. Signer certificates join the certificate set. PKCS7Exception
     * passes through, and any other exception is printed and rethrown as PKCS7Exception.
     */
    public void sign (SigningSigner[] signingSigners)
    {
        MessageDigest md;
        try
        {
            DEREncoder encoder = new DEREncoder ();
            Vector newDigestAlgorithms;
            contentInfo.encode (encoder);
            Hashtable digestBytes;
            // Signer infos start empty on every call, so signing again replaces earlier signers
            // unless they come from an inner signed data value.
            signerInfos = new Vector ();
            byte[] content;
            int contentLengthOffset;

            // When the content type matches this OID, the content is cast to SignedData and its
            // algorithms, certificates, CRLs and signer infos are merged in. Its own content is
            // encoded and its ContentInfo adopted, flattening one level of nesting so existing and
            // new signers cover the same bytes.
            if (contentInfo.getContentType().get().equals
                ("1.2.840.113549.1.7.2"))
            {
                SignedData oldSignedData =
                    (SignedData) contentInfo.getContent();
                newDigestAlgorithms =
                    oldSignedData.getDigestAlgorithmsAsVector();
                addDigestAlgorithms (newDigestAlgorithms);
                addCertificates (oldSignedData.getCertificatesAsVector());
                addCRLs (oldSignedData.getCRLsAsVector());
                addSignerInfos (oldSignedData.getSignerInfos());
                DEREncoder contentEncoder = new DEREncoder ();
                oldSignedData.getContent().encode (contentEncoder);
                content = contentEncoder.toByteArray ();
                contentInfo = oldSignedData.getContentInfo ();
                // The offset skips the tag and length header, so digests and signatures cover only
                // the content octets. Example: a header of tag, 0x81, 0x20 gives offset 3 and 32
                // content bytes.
                contentLengthOffset = contentHeaderLength (content);
            }
            else
            {
                DEREncoder contentEncoder = new DEREncoder ();
                contentInfo.getContent().encode (contentEncoder);
                content = contentEncoder.toByteArray ();
                contentLengthOffset = contentHeaderLength (content);
            }
            for (int i = 0; i < signingSigners.length; i++)
            {
                // Registered before digesting so each signer's algorithm is already in
                // digestAlgorithms when the digest loop runs.
                addSignerInfo (signingSigners[i].getSignerInfo());
            }

            byte[] bytes;
            // Keyed by algorithm name, with one entry per listed algorithm, including algorithms
            // inherited from an inner value that no new signer uses.
            digestBytes = new Hashtable ();
            for (int i = 0; i < digestAlgorithms.size(); i++)
            {
                AlgorithmID algID = (AlgorithmID) (digestAlgorithms.elementAt (i));
                // getInstance failures such as an unknown algorithm or provider name land in the
                // generic catch and come back as PKCS7Exception.
                md = MessageDigest.getInstance(algID.getAlgName(), "Lordara");
                md.update (content, contentLengthOffset,
                    content.length - contentLengthOffset);

                bytes = md.digest();

                digestBytes.put (algID.getAlgName(), bytes);
            }
            for (int i = 0; i < signingSigners.length; i++)
            {
                // Each signer gets the content type of the content actually signed, which is the
                // inner one after flattening.
                signingSigners[i].setContentType (contentInfo.getContentType());
                // Version 0 signs the raw content instead of its digest.
                if(this.version == 0) {
                    byte[] contentOctets = new byte[content.length - contentLengthOffset];
                    System.arraycopy(content, contentLengthOffset, contentOctets, 0, content.length - contentLengthOffset);

                    signingSigners[i].Simple_sign(contentOctets);
                } else {
                    // Looks up the digest stored under the name of this signer's own digest
                    // algorithm.
                    signingSigners[i].sign
                        ( (byte[]) (
                        digestBytes.get (
                        signingSigners[i].getDigestAlgorithm().getAlgName())));

                }

                // Signer certificates are stored through addCertificate, which converts them to
                // X509CertImpl.
                if (signingSigners[i].getCertificate () != null)
                {
                    addCertificate (signingSigners[i].getCertificate ());
                }
            }
        }
        catch (PKCS7Exception e)
        {
            throw e;
        }
        catch (Exception e)
        {
            e.printStackTrace ();
            throw new PKCS7Exception (e.toString ());
        }
    }

    /**
     * Works like sign(SigningSigner[]) but computes no digests here: every signer receives the
     * version, the raw content octets and the adapter and does its own work through them. Every
     * exception, PKCS7Exception included, is printed and wrapped in a new PKCS7Exception.
     */
    public void sign (SigningSigner[] signingSigners, PKCS7SignAdapter signAdapter)
    {
        try
        {
            DEREncoder encoder = new DEREncoder ();
            Vector newDigestAlgorithms;
            contentInfo.encode (encoder);
            byte[] content = null;
            int contentLengthOffset;

            signerInfos = new Vector ();

            if (contentInfo.getContentType().get().equals ("1.2.840.113549.1.7.2"))
            {
                SignedData oldSignedData =
                    (SignedData) contentInfo.getContent();
                newDigestAlgorithms =
                    oldSignedData.getDigestAlgorithmsAsVector();
                addDigestAlgorithms (newDigestAlgorithms);
                addCertificates (oldSignedData.getCertificatesAsVector());
                addCRLs (oldSignedData.getCRLsAsVector());
                addSignerInfos (oldSignedData.getSignerInfos());
                DEREncoder contentEncoder = new DEREncoder ();
                oldSignedData.getContent().encode (contentEncoder);
                content = contentEncoder.toByteArray ();
                contentInfo = oldSignedData.getContentInfo ();
                contentLengthOffset = contentHeaderLength (content);
            }
            else
            {
                DEREncoder contentEncoder = new DEREncoder ();
                contentInfo.getContent().encode (contentEncoder);
                content = contentEncoder.toByteArray ();
                contentLengthOffset = contentHeaderLength (content);
            }

            for (int i = 0; i < signingSigners.length; i++)
            {
                addSignerInfo (signingSigners[i].getSignerInfo());
                // A fresh copy for each signer, so a change one signer makes to its array cannot
                // reach the next.
                byte[] contentOctets = new byte[content.length - contentLengthOffset];
                System.arraycopy(content, contentLengthOffset, contentOctets, 0, content.length - contentLengthOffset);
                signingSigners[i].sign(version , contentOctets, signAdapter);
                if (signingSigners[i].getCertificate () != null)
                {
                    addCertificate (signingSigners[i].getCertificate ());
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace ();
            throw new PKCS7Exception (e.toString ());
        }
    }

    /**
     * Same as the three-argument form with verreql false.
     */
    public void sign (SigningSigner[] signingSigners, String provider)
    {
       sign(signingSigners, provider, false);
    }

    /**
     * Provider-aware sign: the provider name goes to each signer, while digests still use the
     * fixed provider name. With verreql true no digest is computed, and every algorithm name maps
     * to a copy of the raw content octets, so signers receive the content itself in place of a
     * digest.
     */
    public void sign (SigningSigner[] signingSigners, String provider, boolean verreql)
    {
        MessageDigest md;
        try
        {
            DEREncoder encoder = new DEREncoder ();
            Vector newDigestAlgorithms;
            contentInfo.encode (encoder);
            Hashtable digestBytes;
            signerInfos = new Vector ();
            byte[] content;
            int contentLengthOffset;

            if (contentInfo.getContentType().get().equals
                ("1.2.840.113549.1.7.2"))
            {
                SignedData oldSignedData =
                    (SignedData) contentInfo.getContent();
                newDigestAlgorithms =
                    oldSignedData.getDigestAlgorithmsAsVector();
                addDigestAlgorithms (newDigestAlgorithms);
                addCertificates (oldSignedData.getCertificatesAsVector());
                addCRLs (oldSignedData.getCRLsAsVector());
                addSignerInfos (oldSignedData.getSignerInfos());
                DEREncoder contentEncoder = new DEREncoder ();
                oldSignedData.getContent().encode (contentEncoder);
                content = contentEncoder.toByteArray ();
                contentInfo = oldSignedData.getContentInfo ();
                contentLengthOffset = contentHeaderLength (content);
            }
            else
            {
                DEREncoder contentEncoder = new DEREncoder ();
                contentInfo.getContent().encode (contentEncoder);
                content = contentEncoder.toByteArray ();
                contentLengthOffset = contentHeaderLength (content);
            }
            for (int i = 0; i < signingSigners.length; i++)
            {
                addSignerInfo (signingSigners[i].getSignerInfo());
            }

            byte[] bytes;
            digestBytes = new Hashtable ();
            for (int i = 0; i < digestAlgorithms.size(); i++)
            {
                AlgorithmID algID = (AlgorithmID) (digestAlgorithms.elementAt (i));
                // Example: with verreql true and 500 content bytes, every map entry is its own
                // 500-byte copy of the same octets, whatever the algorithm.
                if (verreql) {
                    byte[] contentOctets = new byte[content.length - contentLengthOffset];
                    System.arraycopy(content, contentLengthOffset, contentOctets, 0, content.length - contentLengthOffset);
                    digestBytes.put(algID.getAlgName(), contentOctets);
                } else {
                    md = MessageDigest.getInstance(algID.getAlgName(), "Lordara");
                    md.update(content, contentLengthOffset,
                            content.length - contentLengthOffset);

                    bytes = md.digest();

                    digestBytes.put(algID.getAlgName(), bytes);
                }
            }
            for (int i = 0; i < signingSigners.length; i++)
            {
                signingSigners[i].setContentType (contentInfo.getContentType());
                // Version 0 signs the raw content instead of its digest.
                if(this.version == 0) {
                    byte[] contentOctets = new byte[content.length - contentLengthOffset];
                    System.arraycopy(content, contentLengthOffset, contentOctets, 0, content.length - contentLengthOffset);

                    // Version 0 ignores the map and signs the raw octets, so verreql has no effect
                    // in that case.
                    signingSigners[i].Simple_sign(contentOctets, provider);
                } else {
                    signingSigners[i].sign
                        ( (byte[]) (
                            digestBytes.get (
                                signingSigners[i].getDigestAlgorithm().getAlgName()))
                        , provider);

                }

                if (signingSigners[i].getCertificate () != null)
                {
                    addCertificate (signingSigners[i].getCertificate ());
                }
            }
        }
        catch (PKCS7Exception e)
        {
            throw e;
        }
        catch (Exception e)
        {
            e.printStackTrace ();
            throw new PKCS7Exception (e.toString ());
        }
    }

    /**
     * Follows the same flow as sign(SigningSigner[], String, boolean), except for nested signed
     * data. There the first inner signer info's message digest replaces the inner content through
     * setContent(byte[]), so the new signatures cover that digest value rather than the original
     * data. The inner value must hold at least one signer info.
     */
    public void signWithOutPlainData (SigningSigner[] signingSigners, String provider, boolean verreql)
    {
        MessageDigest md;
        try
        {
            DEREncoder encoder = new DEREncoder ();
            Vector newDigestAlgorithms;
            contentInfo.encode (encoder);
            Hashtable digestBytes;
            signerInfos = new Vector ();
            byte[] content;
            int contentLengthOffset;
            if (contentInfo.getContentType().get().equals
                ("1.2.840.113549.1.7.2"))
            {
                SignedData oldSignedData =
                    (SignedData) contentInfo.getContent();
                newDigestAlgorithms =
                    oldSignedData.getDigestAlgorithmsAsVector();
                addDigestAlgorithms (newDigestAlgorithms);
                addCertificates (oldSignedData.getCertificatesAsVector());
                addCRLs (oldSignedData.getCRLsAsVector());
                addSignerInfos (oldSignedData.getSignerInfos());
                // A fresh enumeration, because addSignerInfos above used up the previous one.
                Enumeration e1 = oldSignedData.getSignerInfos();
                SignerInfo signerInfo = null;
                if (e1.hasMoreElements()) {
                    signerInfo = (SignerInfo) e1.nextElement();
                }
                byte[] messageDigest = signerInfo.getMessageDigest();
                oldSignedData = (SignedData) contentInfo.getContent();
                // setContent(byte[]) parses the digest as a ContentInfo and, failing that, wraps
                // it as Data, changing the inner value in place.
                oldSignedData.setContent(messageDigest);

                DEREncoder contentEncoder = new DEREncoder ();
                // The encoding now reflects the replaced content, and its header is stripped as in
                // the other sign methods.
                oldSignedData.getContent().encode (contentEncoder);
                content = contentEncoder.toByteArray ();
                contentInfo = oldSignedData.getContentInfo ();
                contentLengthOffset = contentHeaderLength (content);
            }
            else
            {
                DEREncoder contentEncoder = new DEREncoder ();
                contentInfo.getContent().encode (contentEncoder);
                content = contentEncoder.toByteArray ();
                contentLengthOffset = contentHeaderLength (content);
            }
            for (int i = 0; i < signingSigners.length; i++)
            {
                addSignerInfo (signingSigners[i].getSignerInfo());
            }

            byte[] bytes;
            digestBytes = new Hashtable ();
            for (int i = 0; i < digestAlgorithms.size(); i++)
            {
                AlgorithmID algID = (AlgorithmID) (digestAlgorithms.elementAt (i));
                if (verreql) {
                    byte[] contentOctets = new byte[content.length - contentLengthOffset];
                    System.arraycopy(content, contentLengthOffset, contentOctets, 0, content.length - contentLengthOffset);
                    digestBytes.put(algID.getAlgName(), contentOctets);
                } else {
                    md = MessageDigest.getInstance(algID.getAlgName(), "Lordara");
                    md.update(content, contentLengthOffset,
                            content.length - contentLengthOffset);

                    bytes = md.digest();

                    digestBytes.put(algID.getAlgName(), bytes);
                }
            }
            for (int i = 0; i < signingSigners.length; i++)
            {
                signingSigners[i].setContentType (contentInfo.getContentType());
                // Version 0 signs the raw content instead of its digest.
                if(this.version == 0) {
                    byte[] contentOctets = new byte[content.length - contentLengthOffset];
                    System.arraycopy(content, contentLengthOffset, contentOctets, 0, content.length - contentLengthOffset);

                    signingSigners[i].Simple_sign(contentOctets, provider);
                } else {
                    signingSigners[i].sign
                        ( (byte[]) (
                            digestBytes.get (
                                signingSigners[i].getDigestAlgorithm().getAlgName()))
                        , provider);

                }

                if (signingSigners[i].getCertificate () != null)
                {
                    addCertificate (signingSigners[i].getCertificate ());
                }
            }
        }
        catch (PKCS7Exception e)
        {
            throw e;
        }
        catch (Exception e)
        {
            e.printStackTrace ();
            throw new PKCS7Exception (e.toString ());
        }
    }

    /**
     * Re-encodes the current content in DER, strips its header and checks every stored signer info
     * against those octets. Each check uses a VerifyingSigner set up from the key manager and this
     * object's certificates, with simpleVerify used when version is 0. The array holds one
     * VerifyingSigner per signer info in the same order; PKCS7Exception passes through and other
     * exceptions are printed and wrapped.
     */
    public VerifyingSigner[] verify (PKCS7KeyManager keyManager)
    {
        try{
            DEREncoder encoder = new DEREncoder ();
            contentInfo.getContent().encode (encoder);
            byte[] encoding = encoder.toByteArray ();
            int contentLengthOffset = contentHeaderLength (encoding);
            VerifyingSigner[] verifyingSigners =
                new VerifyingSigner[signerInfos.size ()];
            for (int i = 0; i < signerInfos.size (); i++)
            {
                SignerInfo signerInfo = (SignerInfo) (signerInfos.elementAt (i));
                verifyingSigners[i] = new VerifyingSigner (signerInfo);
                verifyingSigners[i].init
                    (keyManager, getCertificates ());
                verifyingSigners[i].setContentType (contentInfo.getContentType());
                // Copied for each signer from the same encoding, so every verifier gets its own
                // array.
                byte[] content = new byte[encoding.length - contentLengthOffset];
                System.arraycopy(encoding, contentLengthOffset, content, 0, encoding.length - contentLengthOffset);
                // Version 0 verifies the raw content with the simple scheme.
                if(this.version == 0) {
                    verifyingSigners[i].simpleVerify(content);
                } else {
                    verifyingSigners[i].verify(content);
                }
            }
            return verifyingSigners;
        }
        catch (PKCS7Exception e)
        {
            throw e;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new PKCS7Exception (e.toString());
        }
    }

    /**
     * Repeats the steps of verify(PKCS7KeyManager) with the same VerifyingSigner calls for each
     * signer info.
     */
    public VerifyingSigner[] verify (
        PKCS7KeyManager keyManager,
        String provider)
    {
        try
        {
            DEREncoder encoder = new DEREncoder ();
            contentInfo.getContent().encode (encoder);
            byte[] encoding = encoder.toByteArray ();
            // Same header stripping as in the sign methods, so for unchanged content the verifiers
            // see the octets that signing computed.
            int contentLengthOffset = contentHeaderLength (encoding);
            VerifyingSigner[] verifyingSigners =
                new VerifyingSigner[signerInfos.size ()];
            for (int i = 0; i < signerInfos.size (); i++)
            {
                SignerInfo signerInfo = (SignerInfo) (signerInfos.elementAt (i));
                verifyingSigners[i] = new VerifyingSigner (signerInfo);
                verifyingSigners[i].init
                    (keyManager, getCertificates ());
                verifyingSigners[i].setContentType (contentInfo.getContentType());
                byte[] content = new byte[encoding.length - contentLengthOffset];
                System.arraycopy(encoding, contentLengthOffset, content, 0, encoding.length - contentLengthOffset);
                // Version 0 verifies the raw content with the simple scheme.
                if(this.version == 0) {
                    verifyingSigners[i].simpleVerify(content);
                } else {
                    verifyingSigners[i].verify(content);
                }
            }
            return verifyingSigners;
        }
        catch (PKCS7Exception e)
        {
            throw e;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new PKCS7Exception (e.toString());
        }
    }

}
