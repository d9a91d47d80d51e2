package com.lordara.core.ocsp.extensions;

import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.util.Date;

/**
 * An <code>ArchiveCutoff</code> object represents the
 * <i>id-pkix-ocsp-archive-cutoff</i> extension.
 * This extension should be used if the responder is willing to provide
 * signed responses about certificates that have expired.
 * If the response is about a certificate that has expired, then the
 * producedAt time of the response is compared with notAfter
 * time of the certificate.
 * The responder must maintain the status of the certificate until
 * the producedAt time and this extension specifies the earliest time.
 * The response is considered invalid if it claims a certificate is
 * unknown and the producedAt time is later than the expiration time and
 * earlier than the ArchiveCutoff time.
 *
 * <p>
 * According to RFC2560:
 * <br><p><blockquote>
 * <pre>
 * ArchiveCutoff ::= GeneralizedTime
 * </pre>
 * </blockquote><p>
 *
 * @see 		Extension
 */
public class ArchiveCutoff extends Extension
{

	/** OCSP ArchiveCutoff extension OID value */
	public static final String OID = "1.3.6.1.5.5.7.48.1.6";

	/** Date specified by the responder for the cutoff of archive period */
	private Date	cutoff;

	/**
	 * Creates an empty non-critical <code>ArchiveCutoff</code> extension
	 * using the default OID value.
	 */
	public ArchiveCutoff()
	{
		setExtensionID(OID);
		setCritical(false);
		cutoff = null;
	}

	/**
	 * Creates a non-critical <code>ArchiveCutoff</code> extension using
	 * the default OID value.
	 *
	 * @param date		the date used to create <code>cutoff</code>
	 */
	public ArchiveCutoff(Date date)
	{
		this();
		// Copied so later changes to the caller's Date do not alter the extension; a null date
		// throws here.
		this.cutoff = (Date)date.clone();
	}

	/**
	 * Creates a non-critical <code>ArchiveCutoff</code> extension
	 * using the default OID value.
	 *
	 * @param value		the DER encoded value of the extension.
	 */
	public ArchiveCutoff(byte[] value)
	{
		this();
		extensionValue = (byte[])value.clone();
		stripHeader();
	}

	/**
	 * Decodes the content of the <code>ArchiveCutoff</code> extension from
	 * the DER-encoded value.
	 */
	@Override
	protected void decodeContent()
	{
		BERDecoder asn1 = new DERDecoder(extensionValue);
		cutoff = asn1.decodeGeneralizedTime();
	}

	/**
	 * Prepares to encode the <code>ArchiveCutoff</code> extension
	 * values.
	 */
	@Override
	protected void prepareEncode()
	{
		DEREncoder asn1 = new DEREncoder();
		asn1.encodeGeneralizedTime(cutoff);
		extensionValue = asn1.toByteArray();
	}

	/**
	 * Returns <code>true</code> if this extension is not used.
	 */
	@Override
	protected boolean skipEncoding()
	{
		// No cutoff means the extension is left out of the encoding.
		return cutoff == null;
	}

	/**
	 * Returns a copy of the value stored in the extension.
	 */
	public Date getCutoff()
	{
		// Returns a copy, or null if no cutoff is set.
		return cutoff == null ? null : new Date(cutoff.getTime());
	}

	/**
	 * Sets the date of the cutoff.
	 *
	 * @param newCutoff		the new value of the cutoff of archives
	 * 		(<code>null</code> is allowed for removing the extension)
	 */
	public void setCutoff(Date newCutoff)
	{
		// Stored without copying, unlike the Date constructor; dirty marks the encoding for
		// rebuilding.
		cutoff = newCutoff;
		dirty = true;
	}
}
