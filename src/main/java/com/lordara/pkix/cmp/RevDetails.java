/*
 * Carries one revocation request entry: a CertTemplate naming the certificate, plus an optional
 * reason, bad-since date and CRL entry extensions. decode reads each optional part if it is
 * present and otherwise resets the field to null or empty. encode writes only the parts that are
 * set. The setters mark the object dirty so that its inherited encoding is rebuilt.
 */
package com.lordara.pkix.cmp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;
import com.lordara.pkix.cmp.crmf.CertTemplate;
import com.lordara.x509.X509CertImpl;
import com.lordara.x509.extensions.ReasonFlags;

import java.math.BigInteger;
import java.util.Date;

/**
 * Provide information needed to process revocation request.<p>
 * <pre>
 *       RevReqContent ::= SEQUENCE OF RevDetails
 *
 *       RevDetails ::= SEQUENCE {
 *           certDetails         CertTemplate,
 *           revocationReason    ReasonFlags      OPTIONAL,
 *           badSinceDate        GeneralizedTime  OPTIONAL,
 *           crlEntryDetails     Extensions       OPTIONAL
 *       }
 * </pre>
 */
public class RevDetails extends ASN1Object
{

    private CertTemplate certTemplate;
    private ReasonFlags reasonFlags;
    private Date badSinceDate;

    private Extensions  extensions;
  
    public RevDetails()
    {
       certTemplate = new CertTemplate();
       // A null reason or date means the optional element is absent; the getters then return null,
       // 0 or false.
       reasonFlags = null;
       badSinceDate = null;
       extensions = new Extensions();
    }
  
    public void addExtension(Extension ext)
    {
	dirty = true;
       extensions.add( ext);
    }

    public void decode( ASN1Decoder decoder)
    {
	int nested = decoder.decodeSequence();
	certTemplate.decode( decoder);
	// When the reason is absent, reasonFlags is nulled so a value from an earlier decode does not
	// carry over.
	if( decoder.nextIsOptional( 3) )
	    reasonFlags = null;
	else
	{
	    // Reuses an existing flags object and creates one only when none exists.
	    if( reasonFlags == null) reasonFlags = new ReasonFlags();
	    reasonFlags.decode( decoder);
	}
	if( decoder.nextIsOptional( 24) ) badSinceDate = null;
	else badSinceDate = decoder.decodeGeneralizedTime();
	// Absent extensions clear the list, so encode then omits them because size is 0.
	if(decoder.nextIsOptional(16)) extensions.clear();
	else extensions.decode(decoder);
	decoder.endOf(nested);
    }

    public void encode( ASN1Encoder encoder)
    {
	int nested = encoder.encodeSequence();
	// The template goes in through its own getEncoded bytes, not through a direct encode call.
	encoder.encodeAny( certTemplate.getEncoded());
	if( reasonFlags != null) reasonFlags.encode( encoder);
	if( badSinceDate != null) encoder.encodeGeneralizedTime( badSinceDate);
	if(extensions.size() > 0) extensions.encode(encoder);
	encoder.endOf(nested);
    }

    public Date getBadSinceDate()
    {
	if( badSinceDate == null) return null;
	// Returns a copy so that callers cannot change the stored date.
	return new Date(badSinceDate.getTime());
    }

    public CertTemplate getDetail()
    {
	return certTemplate;
    }

    public byte[] getExtensionValue(String oid)
    {
	return extensions.getExtensionValue(oid);
    }

    public Extensions getExtensions()
    {
	return extensions;
    }

    /**
     * Returns 0 when no reason is set; getReasonAsInt does the same.
     */
    public int getFirstReason()
    {
	if( reasonFlags == null) return 0;
	return reasonFlags.getFirstReason();
    }

    public boolean[] getReason() throws CloneNotSupportedException
    {
	if( reasonFlags == null) return null;
	return reasonFlags.getReason();
    }

    public int getReasonAsInt()
    {
	if( reasonFlags == null) return 0;
	return reasonFlags.getReasonAsInt();
    }

    public BigInteger getSerial()
    {
	return certTemplate.getSerialNumber();
    }

    public boolean isAReason( int reason)
    {
	if( reasonFlags == null) return false;
	return reasonFlags.isAReason( reason);
    }

    public void setBadSinceDate( Date date)
    {
	dirty = true;
	// Stores a copy of the date; a null argument throws NullPointerException from getTime.
	badSinceDate = new Date(date.getTime());
    }

    public void setFromCertificate(X509CertImpl cert)
    {
	dirty = true;
	certTemplate.setFromCertificate(cert);
    }

    public void setReason( int reason)
    {
	dirty = true;
	// The first setReason creates the flags; later calls set further reasons on the same object.
	if( reasonFlags == null) reasonFlags = new ReasonFlags();
	reasonFlags.set( reason);
    }

    public void setSerial(BigInteger serial)
    {
	dirty = true;
	certTemplate.setSerialNumber(serial);
    }

}
