package com.lordara.x509.extensions;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.security.cert.X509Certificate;

/**
 * This class represents the basic constraints X509 certificate extension.
 * <p>
 * Here is the grammar.
 * <pre>
 *
 *			BasicConstraints ::= SEQUENCE {
 *				cA BOOLEAN DEFAULT FALSE,
 *				pathLenConstraint INTEGER (0..MAX) OPTIONAL
 *			}
 *
 * </pre>
 *
 */
public class BasicConstraints extends Extension implements SettableExtension {
	/**
	 * Uniquely identifies the id-ce-basicConstraints X509 Certificate
	 * extension.
	 */
	public static final String OID = "2.5.29.19";

	/**
	 * True if the BasicConstraints extension represents a certificate that is
	 * a certificate authority, otherwise false.
	 */
	private boolean certificateAuthority;

	/**
	 * The maximum number of certificates that can occur below this
	 * certificate.  -1 represents infinite.
	 */
	private int pathLen;

	/**
	 * True if this extension is encoded even when it only holds default
	 * values, otherwise false.
	 */
	private boolean invalidEncodingAllowed;

	/**
	 * Constructs an empty, non-CA, infinite path length, critical
	 * BasicConstraints extension.
	 */
	public BasicConstraints() {
		// Starts as a non-CA with no path limit (-1), so the extension is encoded even though it
		// holds only defaults.
		certificateAuthority = false;
		pathLen = -1;
		invalidEncodingAllowed = true;

		setExtensionID(OID);
		setCritical(true);
		// The setters mark the extension dirty, so the first encode builds the value from these
		// fields.
		setCA(certificateAuthority);
		setPathLen(pathLen);
	}

	/**
	 * Loads a BasicConstraints extension from the given DER encoded bytes.
	 *
	 * @param valueIn
	 *		The DER encoded bytes of the basic constraints extension.
	 *
	 * @exception CloneNotSupportedException
	 *		The given byte array could not be cloned.
	 */
	public BasicConstraints(byte[] valueIn)
	throws CloneNotSupportedException {
		this();

		// The extension keeps its own copy, so later changes to the caller's array do not affect
		// it.
		extensionValue = (byte[]) valueIn.clone();

		stripHeader();
	}

	/**
	 * Constructs a new BasicConstraints extension that is either a critical
	 * or a noncritical CA certificate.
	 *
	 * @param criticalIn
	 *		Sets criticality.
	 *
	 * @param CAIn
	 *		True if this certificate is an CA, otherwise false.
	 *
	 * @param pathLenIn
	 *		The maximum subtree certificate path length or -1 for infinite.
	 */
	public BasicConstraints(boolean criticalIn, boolean CAIn, int pathLenIn) {
		certificateAuthority = false;
		pathLen = -1;
		invalidEncodingAllowed = true;

		setExtensionID(OID);
		setCritical(criticalIn);
		setCA(CAIn);
		setPathLen(pathLenIn);
	}

	/**
	 * {@inheritDoc}
	 */
	protected void decodeContent() {
		int seq;
		DERDecoder d;

		d = new DERDecoder(extensionValue);

		seq = d.decodeSequence();

		// cA
		if (d.nextIsDefault(1))
			certificateAuthority = false;
		else
			certificateAuthority = d.decodeBoolean();

		// pathLenConstraint
		if (d.nextIsOptional(2))
			pathLen = -1;
		else
			pathLen = d.decodeIntegerAsInt();

		d.endOf(seq);
	}

	/**
	 * Allows this extension to be issued on a certificate with invalid
	 * encoding according to PKIX X509.v3.
	 */
	public void allowInvalidEncoding() {
		invalidEncodingAllowed = true;
	}

	/**
	 * {@inheritDoc}
	 */
	protected void prepareEncode() {
		DEREncoder e;
		int seq;

		e = new DEREncoder();

		seq = e.encodeSequence();

		// certificate authority ?
		if (certificateAuthority)
			e.encodeBoolean(certificateAuthority);

		// infinite path length ?
		if (pathLen >= 0)
			e.encodeInteger(pathLen);

		e.endOf(seq);

		extensionValue = e.toByteArray();
	}

	/**
	 * Skips encoding this extension when it only holds default values
	 * (non-CA and infinite path length).
	 */
	public void disallowInvalidEncoding() {
		invalidEncodingAllowed = false;
	}

	/**
	 * {@inheritDoc}
	 */
	protected boolean skipEncoding() {
		// When invalid encoding is disallowed, a non-CA extension with no path limit is left out
		// entirely.
		if (invalidEncodingAllowed)
			return false;
		else
			return !certificateAuthority && (pathLen < 0);
	}

	/**
	 * Returns the maximum length of a certificate path subordinate to this
	 * one.  Returns Integer.MAX_VALUE for infinite length and 0 for only a
	 * subject certificate.
	 *
	 * @return The path length of this extension.
	 */
	public int getPathLen() {
		// Only a CA with no limit reports Integer.MAX_VALUE; a non-CA with no limit still returns
		// -1.
		if (certificateAuthority && (pathLen < 0))
			return Integer.MAX_VALUE;
		else
			return pathLen;
	}

	/**
	 * Determines if this basic constraints represents a CA certificate.
	 *
	 * @return True if this is a certificate authority, otherwise false.
	 */
	public boolean isCA() {
		return certificateAuthority;
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public boolean loadExtension(boolean isCritical, String extParam,
	X509Certificate caCert) {
		String param;
		int indx;

		setCritical(isCritical);

		param = extParam.toLowerCase();

		// Matched anywhere in the lowercased text, so "CA:TRUE" also counts; without it the CA
		// flag is left as it was.
		if (param.indexOf("ca:true") >= 0)
			certificateAuthority = true;

		indx = param.indexOf("pathlen:");
		if (indx >= 0) {
			// Skips the 8 characters of "pathlen:". The rest of the string must be just the
			// number: "pathlen:2" gives 2, while "pathlen:2,ca:true" fails to parse and gives -1.
			indx += 8;
			try {
				pathLen = Integer.parseInt(param.substring(indx));
			} catch(Exception e) {
				// no path length
				pathLen = -1;
			}
		}

		return true;
	}

	/**
	 * Sets whether this certificate should represent a certificate
	 * authority.
	 *
	 * @param state
	 *		If true, this certificate will be a certificate authority,
	 *		otherwise false.
	 */
	public void setCA(boolean state) {
		dirty = true;
		certificateAuthority = state;
	}

	/**
	 * Sets the maximum certificate subordinate path length of this
	 * extension.
	 *
	 * @param length
	 *		The subordinate path leangth or -1 for an infinite length path.
	 */
	public void setPathLen(int length) {
		dirty = true;
		pathLen = length;
	}

	/**
	 * {@inheritDoc}
	 */
	public void toString(StringBuffer buf, int indent) {
		appendIndent(buf, indent);
		buf.append("X509v3 Basic Constraints:");
		if (critical)
			buf.append(" critical");
		buf.append('\n');

		indent++;
		appendIndent(buf, indent);

		buf.append("CA : ");
		if (certificateAuthority)
			buf.append("TRUE\n");
		else
			buf.append("FALSE\n");

		if (certificateAuthority) {
			appendIndent(buf, indent);
			buf.append("PATHLEN : ");

			// Path length is printed only for a CA, and -1 shows as INFINITE.
			if (pathLen < 0)
				buf.append("INFINITE");
			else
				buf.append(pathLen);
			buf.append('\n');
		}
	}
}
