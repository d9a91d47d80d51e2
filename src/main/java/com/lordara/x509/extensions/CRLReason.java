package com.lordara.x509.extensions;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

/**
 * CRLReason describes the reason a certificate is revoked.
 *
 * ASN.1 syntax:
 * <pre>
 *			CRLReason ::= ENUMERATED {
 *				unspecified (0),
 *				keyCompromise (1),
 *				cACompromise (2),
 *				affiliationChanged (3),
 *				superseded (4),
 *				cessationOfOperation (5),
 *				certificateHold (6),
 *				removeFromCRL (8),
 *				privilegeWithdrawn (9),
 *				aACompromise (10) }
 *
 * </pre>
 *
 */
public class CRLReason extends Extension {
	/**
	 * Uniquely identifies the CRLReason X509 CRL Extension.
	 */
	public static final String OID = "2.5.29.21";

	/**
	 * Unspecified.
	 */
	public static final int UNSPECIFIED         = 0;

	/**
	 * Key Compromise.
	 */
	public static final int KEY_COMPROMISE      = 1;

	/**
	 * CA Compromise.
	 */
	public static final int CA_COMPROMISE       = 2;

	/**
	 * Affiliation Changed.
	 */
	public static final int AFFILIATION_CHANGED = 3;

	/**
	 * Superseded.
	 */
	public static final int SUPERSEDED          = 4;

	/**
	 * Cessation Of Operation.
	 */
	public static final int CESSATION_OF_OPERATION = 5;

	/**
	 * Certificate Hold.
	 */
	public static final int CERTIFICATE_HOLD    = 6;

	/**
	 * Remove From CRL.
	 */
	public static final int REMOVE_FROM_CRL     = 8;

	/**
	 * Privilege Withdrawn.
	 */
	public static final int PRIVILEGE_WITHDRAWN = 9;

	/**
	 * Attribute Authority Compromise.
	 */
	public static final int AA_COMPROMISE	 	 	= 10;

	/**
	 * The CRL reason code for this extension.
	 */
	private int reason;

	/**
	 * Constructs a new non-critical empty CRL Reason extension.
	 */
	public CRLReason() {
		reason = UNSPECIFIED;

		setExtensionID(OID);
		setCritical(false);
	}

	/**
	 * Constructs a new CRLReason extension.
	 *
	 * @param reasonIn
	 *		The reason
	 */
	public CRLReason(int reasonIn) {
		this();
		reason = reasonIn;
	}

	/**
	 * Intiializes a DER encoded CRLReason from the array.
	 *
	 * @param valueIn
	 *		The DER encoded value of the CRLReason extension.
	 *
	 * @exception CloneNotSupportedException
	 *		The extension value could not be created.
	 */
	public CRLReason(byte[] valueIn) throws CloneNotSupportedException {
		this();

		extensionValue = (byte[]) valueIn.clone();

		stripHeader();
	}

	/**
	 * Converts a string to it's appropriate reason code value.
	 *
	 * @param reasonStr
	 *		The String representation of the reason (e.g.
	 *		"KeyCompromise", "RemoveFromCRL", etc.), case-insensitive.
	 *
	 * @return The numeric reason or 0 for Unknown (Unspecified).
	 */
	public static int getCRLReason(String reasonStr) {
		// Matches whole names without spaces, ignoring case. "Key Compromise" does not match and
		// gives UNSPECIFIED. A null string throws NullPointerException.
		if (reasonStr.equalsIgnoreCase("KEYCOMPROMISE"))
			return KEY_COMPROMISE;
		else if (reasonStr.equalsIgnoreCase("CACOMPROMISE"))
			return CA_COMPROMISE;
		else if (reasonStr.equalsIgnoreCase("AFFILIATIONCHANGED"))
			return AFFILIATION_CHANGED;
		else if (reasonStr.equalsIgnoreCase("SUPERSEDED"))
			return SUPERSEDED;
		else if (reasonStr.equalsIgnoreCase("CESSATIONOFOPERATION"))
			return CESSATION_OF_OPERATION;
		else if (reasonStr.equalsIgnoreCase("CERTIFICATEHOLD"))
			return CERTIFICATE_HOLD;
		else if (reasonStr.equalsIgnoreCase("REMOVEFROMCRL"))
			return REMOVE_FROM_CRL;
		else if (reasonStr.equalsIgnoreCase("PRIVILEGEWITHDRAWN"))
			return PRIVILEGE_WITHDRAWN;
		else if (reasonStr.equalsIgnoreCase("AACOMPROMISE"))
			return AA_COMPROMISE;
		else
			return UNSPECIFIED;
	}

	/**
	 * {@inheritDoc}
	 */
	protected void decodeContent() {
		DERDecoder d;

		d = new DERDecoder(extensionValue);

		// Read as ENUMERATED, not INTEGER, to follow the CRLReason grammar.
		reason = d.decodeEnumeration();
	}

	/**
	 * {@inheritDoc}
	 */
	protected void prepareEncode() {
		DEREncoder e = new DEREncoder();

		// set enumeration
		e.encodeEnumeration(reason);

		extensionValue = e.toByteArray();
	}

	/**
	 * {@inheritDoc}
	 */
	protected boolean skipEncoding() {
		// UNSPECIFIED is never written, so setting reason 0 removes the extension from the output.
		return reason == UNSPECIFIED;
	}

	/**
	 * Retrieves the revocation reason code.
	 *
	 * @return The revocation reason code.
	 */
	public int getCRLReason() {
		return reason;
	}

	/**
	 * Sets the revocation reason of this extension.
	 *
	 * @param reasonIn
	 *		The constant value that represents the extension.
	 */
	public void setCRLReason(int reasonIn) {
		dirty = true;
		reason = reasonIn;
	}

	/**
	 * {@inheritDoc}
	 */
	public void toString(StringBuffer buf, int indent) {
		appendIndent(buf, indent);
		buf.append("X509v3 CRL Reason:");
		if (critical)
			buf.append(" critical");
		buf.append('\n');

		appendIndent(buf, ++indent);
		switch(reason) {
		case UNSPECIFIED:
			buf.append("Unspecified\n");
			break;
		case KEY_COMPROMISE:
			buf.append("Key Compromise\n");
			break;
		case CA_COMPROMISE:
			buf.append("CA Compromise\n");
			break;
		case AFFILIATION_CHANGED:
			buf.append("Affiliation Changed\n");
			break;
		case SUPERSEDED:
			buf.append("Superseded\n");
			break;
		case CESSATION_OF_OPERATION:
			buf.append("Cessation Of Operation\n");
			break;
		case CERTIFICATE_HOLD:
			buf.append("Certificate Hold\n");
			break;
		case REMOVE_FROM_CRL:
			buf.append("Remove From CRL\n");
			break;
		case PRIVILEGE_WITHDRAWN:
			buf.append("Privilege Withdrawn\n");
			break;
		case AA_COMPROMISE:
			buf.append("AA Compromise\n");
			break;
		// Codes with no constant here, such as 7, print nothing after the indent.
		default:  break;
		}
	}
}
