package com.lordara.x509.extensions;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;

import java.util.Enumeration;

/**
 * This class represents a Certificate Issuer Extension.  This extension is
 * used to identify the certificate issuer with one or more names.  Here is
 * the ASN.1 definition.
 *
 * <pre>
 *
 *			CertificateIssuer ::= GeneralNames
 *
 * </pre>
 *
 * @see com.lordara.asn1.useful.GeneralNames
 * @see com.lordara.asn1.useful.GeneralName
 *
 */
public class CertificateIssuer extends Extension {
	/**
	 * Uniquely identifies the Certificate Issuer Extension.
	 */
	public static final String OID = "2.5.29.29";

	/**
	 * The issuer names.
	 */
	private GeneralNames issuer;

	/**
	 * Constructs an empty Certificate Issuer Extension.
	 */
	public CertificateIssuer() {
		setExtensionID(OID);
		setCritical(false);

		issuer = new GeneralNames();
	}

	/**
	 * Constructs a non-critical CertificateIssuer extension holding the
	 * given names.
	 *
	 * @param inGeneralNames
	 *		the GeneralNames of the issur
	 */
	public CertificateIssuer(GeneralNames inGeneralNames) {
		setExtensionID(OID);
		setCritical(false);

		// Holds the given GeneralNames object itself, so the caller and this extension share it.
		issuer = inGeneralNames;
	}

	/**
	 * Loads a CertificateIssuer extension from the given DER encoded
	 * bytes.
	 *
	 * @param valueIn
	 *		The DER encoded bytes of the CertificateIssuer
	 *		extension.
	 *
	 * @exception CloneNotSupportedException
	 *		The given byte array could not be cloned.
	 */
	public CertificateIssuer(byte[] valueIn)
	throws CloneNotSupportedException {
		this();

		// The extension keeps its own copy of the bytes.
		extensionValue = (byte[]) valueIn.clone();

		stripHeader();
	}

	/**
	 * {@inheritDoc}
	 */
	protected void decodeContent() {
		DERDecoder d;

		d = new DERDecoder(extensionValue);
		// Decodes into the names object already held. With the byte-array constructor, that is the
		// empty one made by this().
		issuer.decode(d);
	}

	/**
	 * Adds a general name with the given type.
	 *
	 * @param type
	 *		The general name type.
	 *
	 * @param value
	 *		The value.
	 */
	public void add(int type, String value) {
		GeneralName gn;

		dirty = true;

		gn = new GeneralName();
		gn.set(type, value);

		issuer.add(gn);
	}

	/**
	 * Adds a GeneralName to this extension.
	 *
	 * @param gn
	 *		The general name to add to this extension.
	 */
	public void add(GeneralName gn) {
		dirty = true;

		issuer.add(gn);
	}

	/**
	 * {@inheritDoc}
	 */
	protected void prepareEncode() {
		DEREncoder e;

		e = new DEREncoder();
		issuer.encode(e);

		extensionValue = e.toByteArray();
	}

	/**
	 * Removes all of the general names.
	 */
	public void clear() {
		issuer.clear();
	}

	/*
	 * {@inheritDoc}
	 */
	protected boolean skipEncoding() {
		// No names means no extension is written.
		return issuer.size() == 0;
	}

	/**
	 * Returns an enumeration of the general names containded in this
	 * extension.
	 *
	 * @return An enumeration of GeneralName objects.
	 */
	public Enumeration elements() {
		return issuer.elements();
	}

	/**
	 * Returns the number of GeneralName elements.
	 *
	 * @return The number of elements.
	 */
	public int size() {
		return issuer.size();
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public void toString(StringBuffer buf, int indent) {
		appendIndent(buf, indent);
		buf.append("X509v3 Certificate Issuer:");
		if (critical)
			buf.append(" critical");
		buf.append('\n');

		// The empty test matches the rule for skipping the encoding, so an extension that would
		// not be written prints "<empty>".
		if (skipEncoding()) {
			appendIndent(buf, indent + 1);
			buf.append("<empty>\n");
		} else {
			issuer.toString(buf, indent + 1, true);
		}
	}
}
