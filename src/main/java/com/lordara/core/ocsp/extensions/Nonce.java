package com.lordara.core.ocsp.extensions;

import com.lordara.asn1.useful.Extension;

/**
 * A <code>Nonce</code> object represents the
 * <i>id-pkix-ocsp-nonce</i> extension.
 * This extension is used normally in the OCSP request.  If this
 * extension is present, an OCSP responder must return this extension
 * in responses.
 * And if a requester omits this extension in a request, a responder
 * should not return this extension.
 * <p>According to RFC2560:
 * <br><p><blockquote>
 * <pre>
 * Nonce ::= OCTET STRING
 * </pre>
 * </blockquote><p>
 *
 *@see 		Extension
 */
public class Nonce extends Extension
{

	/** OCSP Nonce extension OID value */
	public static final String OID = "1.3.6.1.5.5.7.48.1.2";

	/**
	 * Holds the raw octets; null means the extension is not used.
	 */
	private byte[]	nonce;

	/**
	 * Creates an empty non-critical <code>Nonce</code> extension using the
	 * default OID value.
	 *
	 */
	public Nonce()
	{
		setExtensionID(OID);
		setCritical(false);
	}

	/**
	 * Creates a non-critical <code>Nonce</code> extension using
	 * the default OID value.
	 *
	 * @param value		the DER encoded value of the extension.
	 */
	public Nonce(byte[] value)
	{
		this();
		extensionValue = (byte[])value.clone();
		stripHeader();
	}

	/**
	 * Decodes the content of the <code>Nonce</code> extension from
	 * the DER-encoded value.
	 */
	@Override
	protected void decodeContent()
	{
		// The value is taken as-is and shares the same array with extensionValue; no OCTET STRING
		// wrapper is decoded here.
		nonce = extensionValue;
	}

	/**
	 * Prepares to encode the <code>Nonce</code> extension
	 * values.
	 */
	@Override
	protected void prepareEncode()
	{
		// Written back unchanged, so the bytes given to setNonce are the bytes encoded.
		extensionValue = nonce;
	}

	/**
	 * Returns <code>true</code> if this extension is not used.
	 */
	@Override
	protected boolean skipEncoding()
	{
		// Only null leaves the extension out; an empty array is still encoded.
		return nonce == null;
	}

	/**
	 * Returns the octet string of the <code>Nonce</code> value.
	 *
	 * @return the byte array of <code>Nonce</code> octet string value
	 */
	public byte[] getNonce()
	{
		// Returns the internal array, so changes by the caller change the extension.
		return nonce;
	}

	/**
	 * Sets the nonce value using the supplied byte array.
	 *
	 * @param newNonce		an octet string intended to be used as
	 * 		<code>Nonce</code> (<code>null</code> is allowed for
	 * 		removing the extension)
	 */
	public void setNonce(byte[] newNonce)
	{
		// Stored without copying; later changes to the caller's array show up in the encoding.
		nonce = newNonce;
		dirty = true;
	}
}
