package com.lordara.x509.extensions;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.math.BigInteger;

/**
 * This class represents an delta CRL indicator CRL extension.  It
 * identifies a CRL as being a delta CRL, that is, a CRL that refers to a
 * base CRL by its {@linkplain CRLNumber}.
 * <pre>
 * Here is the ASN.1 syntax.
 *
 *			BaseCRLNumber ::= CRLNumber
 *
 * </pre>
 *
 */
public class DeltaCRLIndicator extends Extension {
	/**
	 * Uniquely identifies the DeltaCRLIndicator X509 Certificate extension.
	 */
	public static final String OID = "2.5.29.27";

	/**
	 * The delta CRL indicator value used.  This is the CRL number this CRL
	 * is the "delta" for.
	 */
	private BigInteger deltaCRLIndicator;

	/**
	 * Constructs an non-critical empty DeltaCRL Indicator extension.
	 */
	public DeltaCRLIndicator() {
		// A null value means the extension is absent and is not encoded.
		deltaCRLIndicator = null;

		setExtensionID(OID);
		setCritical(false);
	}

	/**
	 * Constructs a new non-critical DeltaCRLIndicator extension with the
	 * given base CRL number.
	 *
	 * @param deltaCRLNum
	 *		The delta CRL number.
	 */
	public DeltaCRLIndicator(BigInteger deltaCRLNum) {
		this();
		deltaCRLIndicator = deltaCRLNum;
	}

	/**
	 * Constructs a DeltaCRLIndicator extension from the given DER encoded
	 * CRL number byte array.
	 *
	 * @param valueIn
	 *		The DER encoded delta CRL number.
	 *
	 * @exception CloneNotSupportedException
	 *		The byte array could not be cloned.
	 */
	public DeltaCRLIndicator(byte[] valueIn)
	throws CloneNotSupportedException {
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
		// The value is a bare INTEGER, like CRLNumber, with no SEQUENCE around it.
		deltaCRLIndicator = d.decodeInteger();
	}

	/**
	 * {@inheritDoc}
	 */
	protected void prepareEncode() {
		DEREncoder e;

		e = new DEREncoder();

		e.encodeInteger(deltaCRLIndicator);

		extensionValue = e.toByteArray();
	}

	/**
	 * {@inheritDoc}
	 */
	protected boolean skipEncoding() {
		// Only a null value is left out. A base CRL number of zero is still encoded.
		return deltaCRLIndicator == null;
	}

	/**
	 * Retrieves the delta CRL indicator for this delta CRL.
	 *
	 * @return The delta CRL number based on CRLNumber.
	 */
	public BigInteger getDeltaCRLIndicator() {
		return deltaCRLIndicator;
	}

	/**
	 * Sets the delta CRL indicator (i.e., the CRL Number stamp this
	 * delta CRL immediately follows).
	 *
	 * @param deltaCRLNum
	 *		The monotonically increasing CRL number.
	 */
	public void setDeltaCRLIndicator(BigInteger deltaCRLNum) {
		dirty = true;
		deltaCRLIndicator = deltaCRLNum;
	}

	/**
	 * {@inheritDoc}
	 */
	public void toString(StringBuffer buf, int indent) {
		appendIndent(buf, indent);
		buf.append("X509v3 Delta CRL Indicator:");
		if (critical)
			buf.append(" critical");
		buf.append('\n');

		appendIndent(buf, ++indent);

		if (skipEncoding()) {
			buf.append("<empty>\n");
		} else {
			buf.append("0x");
			// Printed in hex, so a base CRL number of 16 shows as "0x10".
			buf.append(deltaCRLIndicator.toString(16));
			buf.append('\n');
		}
	}
}
