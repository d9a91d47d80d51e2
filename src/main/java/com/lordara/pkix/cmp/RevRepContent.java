package com.lordara.pkix.cmp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.pkix.cmp.crmf.control.CertId;
import com.lordara.x509.CRLs;

import java.security.cert.X509CRL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The revocation response message for CMP.<p>
 * <pre>
 *     RevRepContent ::= SEQUENCE {
 *         status       SEQUENCE SIZE (1..MAX) OF PKIStatusInfo,
 *         -- in same order as was sent in RevReqContent
 *
 *         revCerts [0] SEQUENCE SIZE (1..MAX) OF CertId OPTIONAL,
 *         -- IDs for which revocation was requested
 *         -- (same order as status)
 *
 *         crls     [1] SEQUENCE SIZE (1..MAX) OF CertificateList  OPTIONAL
 *         -- the resulting CRLs (there may be more than one)
 *     }
 * </pre>
 */
public class RevRepContent implements ASN1Type
{

    /**
     * The status that is the revocation request has been granted or failed.
     */
    private Vector statuses;
    /**
     * The issuer and serial pairs of the certificates to be revoked.
     */
    private Vector certIds;
    /**
     * The CRLs including the requested certificates to be revoked.
     */
    private CRLs crls;

    /**
     * Empty Constructor.
     */
    public RevRepContent()
    {
	statuses = new Vector();
	certIds = new Vector();
	crls = new CRLs();
    }

    /**
     * Adds a new CRL to the CRLs property.
     *
     * @param crl CRL to add to CRLs field.
     */
    public void addCRL(X509CRL crl)
    {
	crls.add(crl);
    }

    /**
     * Adds a new CertId to this RevRepContent object.
     *
     * @param certId CertId will be added to CertId field.
     */
    public void addCertId(CertId certId)
    {
	certIds.addElement(certId);
    }

    /**
     * Adds a new PKIStatusInfo to this RevRepContent object.
     *
     * @param statusInfo PKIStatusInfo will be added to
     * StatusInfo field.
     */
    public void addStatus(PKIStatusInfo statusInfo)
    {
	statuses.addElement(statusInfo);
    }

    public void clearCRLs()
    {
	crls.clear();
    }

    public void clearCertId()
    {
	certIds.removeAllElements();
    }

    public void clearStatuses()
    {
	statuses.removeAllElements();
    }

    /**
     * This method implements ASN1Type.
     * @param decoder The ASN1Decoder.
     */
    public void decode(ASN1Decoder decoder)
    {
	// All three collections are reset first so that nothing from earlier content survives a
	// decode.
	statuses.removeAllElements();
	certIds.removeAllElements();
	crls.clear();
	PKIStatusInfo statusInfo;
	CertId certId;

	int nested = decoder.decodeSequence();
	int n = decoder.decodeSequenceOf();
	while(!decoder.endOf(n))
	{
	    statusInfo = new PKIStatusInfo();
	    statusInfo.decode(decoder);
	    statuses.addElement(statusInfo);
	}
	// revCerts is an explicit [0] wrapping a SEQUENCE OF CertId; when it is absent, certIds stays
	// empty.
	if(!decoder.nextIsOptional(ASN1Tag.makeExplicitTag(0)))
	{
	    n = decoder.decodeExplicit(ASN1Tag.makeContextTag(0));
	    int t = decoder.decodeSequenceOf();
	    while(!decoder.endOf(t))
	    {
		certId = new CertId();
		certId.decode(decoder);
		certIds.addElement(certId);
	    }
	    // Closes the explicit [0] wrapper after the inner SEQUENCE OF has ended.
	    decoder.endOf(n);
	}

	// crls is an explicit [1] wrapper; when it is absent, crls stays empty.
	if(!decoder.nextIsOptional(ASN1Tag.makeExplicitTag(1)))
	{
	    n = decoder.decodeExplicit(ASN1Tag.makeContextTag(1));
	    crls.decode(decoder);
	    decoder.endOf(n);
	}
	decoder.endOf(nested);

    }

    /**
     * This method implements ASN1Type.
     * @param encoder The ASN1Encoder.
     */
    public void encode(ASN1Encoder encoder)
    {
	int n = encoder.encodeSequence();
	// The status SEQUENCE OF is always written, even when no status has been added.
	int t = encoder.encodeSequenceOf();

	for(int i = 0; i < statuses.size(); i++)
	{
	    PKIStatusInfo si = (PKIStatusInfo)statuses.elementAt(i);
	    si.encode(encoder);
	}
	encoder.endOf(t);

	// revCerts is omitted when no CertId was added. Its count and order are not checked against
	// statuses, so callers must keep them aligned.
	if(certIds.size() > 0)
	{
	    t = encoder.encodeExplicit(ASN1Tag.makeContextTag(0));
	    int e = encoder.encodeSequenceOf();
	    for(int i = 0; i < certIds.size(); i++)
		encoder.encodeAny(
		((CertId)certIds.elementAt(i)).getEncoded());
	    encoder.endOf(e);
	    encoder.endOf(t);
	}

	// crls is omitted when it holds no CRL, mirroring the optional [1] in decode.
	if(crls.size() > 0)
	{
	    t = encoder.encodeExplicit(ASN1Tag.makeContextTag(1));
	    crls.encode(encoder);
	    encoder.endOf(t);
	}

	encoder.endOf(n);

    }

    /**
     * Returns CRLs property as an enumeration of X509CRL.
     * Each element is a X509CRL
     *
     * @return The CRLs enumeration
     */
    public Enumeration getCRLs()
    {
	return crls.elements();
    }

    /**
     * Returns CertId corresponding to specified index position.
     *
     * @param idx Specifies the index position. This parameter should be
     * a non-negative number less than the number returned by nOfCertId().
     * @return The CertId corresponding to the index position.
     * It returns null if the specified index position is out of range.
     */
    public CertId getCertIDAt(int idx)
    {
	if(idx < 0 || idx >= certIds.size())
	    return null;
	return (CertId)certIds.elementAt(idx);
    }

    /**
     * Returns the CertId field as an enumeration.
     * Each element is a CertId.
     *
     * @return The CertId enumeration.
     */
    public Enumeration getCertIds()
    {
	return certIds.elements();
    }

    /**
     * Returns the PKIStatusInfo corresponding to specified index position.
     *
     * @param idx Specifies the index position. This parameter should be
     * a non-negative number less than the number returned by nOfStatuses().
     * @return The PKIStatusInfo corresponding to the index position.
     * It returns null if the specified index position is out of range.
     */
    public PKIStatusInfo getStatusAt(int idx)
    {
	if(idx < 0 || idx >= statuses.size())
	    return null;
	return (PKIStatusInfo)statuses.elementAt(idx);
    }

    /**
     * Returns the Response Status as an enumeration.
     * Each element is a PKIStatusInfo.
     *
     * @return The status enumeration
     */
    public Enumeration getStatuses()
    {
	return statuses.elements();
    }

    /**
     * Returns the number of CRLs.
     *
     * @return the number of CRLs.
     */
    public int nOfCRLs()
    {
	return crls.size();
    }

    /**
     * Returns the number of CertIds.
     *
     * @return the number of CertIds.
     */
    public int nOfCertId()
    {
	return certIds.size();
    }

    /**
     * Returns the number of PKIStatusInfos.
     *
     * @return the number of PKIStatusInfos.
     */
    public int nOfStatuses()
    {
	return statuses.size();
    }
}
