package com.lordara.x509.extensions;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.math.BigInteger;

/**
 * This class represents an CRL number extension.  It is a
 * non-critical CRL extension that conveys a monotonically increasing
 * sequence number for a given CRL scope and CRL issuer.  This extension
 * allows users to determine when a particular CRL supersedes another CRL.
 * <pre>
 * Here is the ASN.1 syntax.
 *
 *			CRLNumber ::= INTEGER (0..MAX)
 *
 * </pre>
 *
 */
public class CRLNumber extends Extension {
	/**
	 * Uniquely identifies the CRLNumber X509 Certificate extension.
	 */
	public static final String OID = "2.5.29.20";

	/**
	 * The CRL number.
	 */
	private BigInteger crlNumber;

	/**
	 * Constructs an non-critical empty CRL Number extension.
	 */
	public CRLNumber() {
		// A null number means the extension is absent and is not encoded.
		crlNumber = null;

		setExtensionID(OID);
		setCritical(false);
	}

	/**
	 * Constructs a new non-critical CRLNumber extension with a the given
	 * CRL number.
	 *
	 * @param crlNumIn
	 *		The CRL number.
	 */
	public CRLNumber(BigInteger crlNumIn) {
		this();
		crlNumber = crlNumIn;
	}

	/**
	 * Constructs a CRLNumber extension from the given CRL number DER
	 * encoded byte array.
	 *
	 * @param valueIn
	 *		The DER encoded CRL number.
	 *
	 * @exception CloneNotSupportedException
	 *		The byte array could not be cloned.
	 */
	public CRLNumber(byte[] valueIn) throws CloneNotSupportedException {
		this();

		extensionValue = (byte[]) valueIn.clone();

		stripHeader();
	}

	/**
	 * {@inheritDoc}
	 */
	protected void decodeContent() {
		DERDecoder d;

		d = new DERDecoder(extensionValue);
		// The value is a bare INTEGER, with no SEQUENCE around it.
		crlNumber = d.decodeInteger();
	}

	/**
	 * {@inheritDoc}
	 */
	protected void prepareEncode() {
		DEREncoder e;

		e = new DEREncoder();

		e.encodeInteger(crlNumber);

		extensionValue = e.toByteArray();
	}

	/**
	 * {@inheritDoc}
	 */
	protected boolean skipEncoding() {
		// Only a null number is left out. Zero is a valid CRL number and is still encoded.
		return crlNumber == null;
	}

	/**
	 * Retrieves the CRL number for this CRL.
	 *
	 * @return The monotonically increasing CRL number.
	 */
	public BigInteger getCRLNumber() {
		return crlNumber;
	}

	/**
	 * Sets the CRL number of this extension.
	 *
	 * @param crlNumIn
	 *		The CRL number.
	 */
	public void setCRLNumber(BigInteger crlNumIn) {
		dirty = true;
		crlNumber = crlNumIn;
	}

	/**
	 * {@inheritDoc}
	 */
	public void toString(StringBuffer buf, int indent) {
		appendIndent(buf, indent);
		buf.append("X509v3 CRL Number:");
		if (critical)
			buf.append(" critical");
		buf.append('\n');

		appendIndent(buf, ++indent);

		// Printed in hex, so a CRL number of 255 shows as "0xff".
		if (skipEncoding()) {
			buf.append("<empty>\n");
		} else {
			buf.append("0x");
			buf.append(crlNumber.toString(16));
			buf.append('\n');
		}
	}
}
