package com.lordara.core.ocsp.extensions;

import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.math.BigInteger;
import java.util.Date;

/**
 * An <code>CrlID</code> object represents the
 * <i>id-pkix-ocsp-crl</i> extension.
 * <p>According to RFC2560:
 * <br><p><blockquote>
 * <pre>
 * CrlID ::= SEQUENCE {
 *     crlUrl               [0]     EXPLICIT IA5String OPTIONAL,
 *     crlNum               [1]     EXPLICIT INTEGER OPTIONAL,
 *     crlTime              [2]     EXPLICIT GeneralizedTime OPTIONAL }
 * </pre>
 * </blockquote><p>
 *
 *@see 		Extension
 */
public class CrlID extends Extension
{

	/** OCSP CrlID extension OID value */
	public static final String OID = "1.3.6.1.5.5.7.48.1.3";

	/**
	 * Each field is optional; null means the matching tagged element is absent.
	 */
	protected String 	crlUrl;
	protected BigInteger	crlNumber;
	protected Date		crlTime;

	/**
	 * Creates an empty <code>CrlID</code> extension using the
	 * default OID value.
	 *
	 */
	public CrlID()
	{
		setExtensionID(OID);
		setCritical(false);
	}

	/**
	 * Creates a <code>CrlID</code> extension using
	 * the default OID value and the specified values.
	 *
	 * @param url		value for <code>crlUrl</code>.
	 * @param crlNum	value for <code>crlNumber</code>
	 * @param crlTime	value for <code>crlTime</code>
	 */
	public CrlID(String url, BigInteger crlNum, Date crlTime)
	{
		this();
		// Values are stored as given, and any of them may be null.
		this.crlUrl = url;
		this.crlNumber = crlNum;
		this.crlTime = crlTime;
	}

	/**
	 * Creates a <code>CrlID</code> extension using
	 * the default OID value.
	 *
	 * @param value		the DER encoded value of the extension.
	 */
	public CrlID(byte[] value)
	{
		this();
		extensionValue = (byte[])value.clone();
		stripHeader();
	}

	/**
	 * Decodes the content of the <code>CrlID</code> extension from
	 * the DER-encoded value.
	 */
	@Override
	protected void decodeContent()
	{
		BERDecoder asn1 = new DERDecoder(extensionValue);
		int crlIdSequence = asn1.decodeSequence();
		// Fields must appear in tag order [0], [1], [2]; a field whose tag is not next is taken as
		// absent and set to null.
		if (asn1.nextIsOptional(ASN1Tag.makeExplicitTag(0)))
			crlUrl = null;
		else {
			int crlUrlTag = asn1.decodeExplicit(ASN1Tag.makeContextTag(0));
			crlUrl = asn1.decodeIA5String();
			asn1.endOf(crlUrlTag);
		}

		if (asn1.nextIsOptional(ASN1Tag.makeExplicitTag(1)))
			crlNumber = null;
		else {
			int crlNumTag = asn1.decodeExplicit(ASN1Tag.makeContextTag(1));
			crlNumber = asn1.decodeInteger();
			asn1.endOf(crlNumTag);
		}

		if (asn1.nextIsOptional(ASN1Tag.makeExplicitTag(2)))
			crlTime = null;
		else {
			int crlTimeTag = asn1.decodeExplicit(ASN1Tag.makeContextTag(2));
			crlTime = asn1.decodeGeneralizedTime();
			asn1.endOf(crlTimeTag);
		}
		// The closing check runs after all three optional fields, so an element past [2] is not
		// consumed by them.
		asn1.endOf(crlIdSequence);
	}

	/**
	 * Prepares to encode the <code>CrlID</code> extension
	 * values.
	 */
	@Override
	protected void prepareEncode()
	{
		DEREncoder asn1 = new DEREncoder();

		int crlIdSequence = asn1.encodeSequence();
		// Only non-null fields are written, in tag order [0], [1], [2] as the definition lists
		// them.
		if (crlUrl != null) {
			int urlString = asn1.encodeExplicit(ASN1Tag.makeContextTag(0));
			asn1.encodeIA5String(crlUrl);
			asn1.endOf(urlString);
		}
		if (crlNumber != null) {
			int crlNumTag = asn1.encodeExplicit(ASN1Tag.makeContextTag(1));
			asn1.encodeInteger(crlNumber);
			asn1.endOf(crlNumTag);
		}
		if (crlTime != null) {
			int crlTimeTag = asn1.encodeExplicit(ASN1Tag.makeContextTag(2));
			asn1.encodeGeneralizedTime(crlTime);
			asn1.endOf(crlTimeTag);
		}
		asn1.endOf(crlIdSequence);
		extensionValue = asn1.toByteArray();
	}

	/**
	 * Returns <code>true</code> if this extension is not used.
	 */
	@Override
	protected boolean skipEncoding()
	{
		// Any single non-null field is enough for the extension to be encoded.
		return crlUrl == null && crlNumber == null && crlTime == null;
	}

	/**
	 * Returns the version number of the latest CRL version (optional).
	 *
	 * @return the number of the latest CRL version.
	 */
	public BigInteger getCRLNumber()
	{
		return crlNumber;
	}

	/**
	 * Returns the date specified in the <code>CrlID</code> extension.
	 *
	 * @return the date representing the date when the latest CRL was issued
	 *	 or <code>null</code> if <code>CRLTime</code> parameter is to be omitted
	 */
	public Date getCRLTime()
	{
		return crlTime;
	}

	/**
	 * Returns the URL of the most recent CRL.
	 *
	 * @return the URL of the most recent CRL
	 */
	public String getCRLUrl()
	{
		return crlUrl;
	}


	/**
	 * Sets the version number of the latest CRL version (optional).
	 *
	 * @param	newNumber	the BigInteger to be specified as
	 *	the number of the latest CRL version
	 */
	public void setCRLNum(BigInteger newNumber)
	{
		crlNumber = newNumber;
		// Setting null drops this field from the encoding; the extension stays while another field
		// is set.
		dirty = true;
	}

	/**
	 * Sets the date specified in the <code>CrlID</code> extension.
	 *
	 * @param	newTime		the date representing the date when the
	 *	latest CRL was issued; <code>null</code> is allowed for removing
	 *	<code>CRLTime</code> parameter
	 */
	public void setCRLTime(Date newTime)
	{
		crlTime = newTime;
		dirty = true;
	}


	/**
	 * Sets URL of the most recent CRL.
	 *
	 * @param newUrl	the new URL of most recent CRL
	 * 		(<code>null</code> is allowed for removing the extension)
	 */
	public void setCRLUrl(String newUrl)
	{
		crlUrl = newUrl;
		dirty = true;
	}
}
