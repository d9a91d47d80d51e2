package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * This class represents a Certificate Policies Certificate extension.  The
 * Certificate Policies extension holds a list of Policy Information
 * entries.
 * <pre>
 *
 *			CertificatePolicies ::= SEQUENCE SIZE (1..MAX) OF PolicyInformation
 *
 * </pre>
 * <p>
 * When loaded from properties, each policy n = 1, 2, ... is read from the
 * key <i>baseKey</i><b>n.policyid</b>, with its qualifiers under
 * <i>baseKey</i><b>n.qualifier.</b>.  Loading stops at the first policy
 * without a policy identifier.
 *
 * @see com.lordara.x509.extensions.PolicyInfo
 *
 */
public class CertificatePolicies extends Extension
implements MultiValueExtension {
	/**
	 * Identifies the Certificate Policies certificate extension.
	 */
	public final static String OID = "2.5.29.32";

	/**
	 * The any policy attribute.
	 */
	public final static PolicyInfo anyPolicy
		= new PolicyInfo(PolicyInfo.anyPolicy);

	/**
	 * The list of policy information attributes.
	 */
	private Vector policies;

	/**
	 * Constructs a Certificate Policies Extension with an empty vector of
	 * PolicyInfo objects.
	 */
	public CertificatePolicies() {
		setExtensionID(OID);
		setCritical(false);

		policies = new Vector();
	}

	/**
	 * Loads a Certificate Policies Extension from a DER encoded byte array.
	 *
	 * @param valueIn
	 *		The Certificate Policies extension DER encoded value.
	 *
	 * @exception CloneNotSupportedException
	 *		The extension could not be cloned.
	 */
	public CertificatePolicies(byte[] valueIn)
	throws CloneNotSupportedException {
		this();

		extensionValue = (byte[]) valueIn.clone();

		stripHeader();
   }

	/**
	 * {@inheritDoc}
	 */
	protected void decodeContent() {
		int seq;
		BERDecoder d;
		PolicyInfo curItem;

		// Cleared first so decoding again does not add the policies a second time.
		policies.removeAllElements();

		d = new DERDecoder(extensionValue);

		seq = d.decodeSequenceOf();

		// Each PolicyInfo reads its own elements, so the loop ends only when the whole SEQUENCE OF
		// has been read.
		while (!d.endOf(seq)) {
			curItem = new PolicyInfo();
			curItem.decode(d);
			policies.addElement(curItem);
		}
	}

	/**
	 * Adds a policy information object to this extension.
	 *
	 * @param pay
	 *		The policy information.
	 */
	public void add(PolicyInfo pay) {
		dirty = true;
		policies.addElement(pay);
	}

	/**
	 * {@inheritDoc}
	 */
	protected void prepareEncode() {
		int seq;
		DEREncoder e = new DEREncoder();

		seq = e.encodeSequenceOf();

		for (int i = 0; i < policies.size(); i++)
			((PolicyInfo) policies.elementAt(i)).encode(e);

		e.endOf(seq);

		extensionValue = e.toByteArray();
	}

	/**
	 * Removes all of the elements in the Certificate Policies Extension.
	 */
	public void clear() {
		dirty = true;
		policies.removeAllElements();
	}

	/**
	 * Determines whether the any policy attribute is contained in this
	 * extension.
	 * @return True if the any policy attribute is contained in this
	 * @link{CertificatePolicies} extension, else return false.
	 */
	public boolean containsAnyPolicy() {
		for(int i = 0; i < policies.size(); i++) {
			// Depends on PolicyInfo.equals to match the any-policy entry.
			if (((PolicyInfo) policies.elementAt(i)).equals(anyPolicy))
				return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	protected boolean skipEncoding() {
		// No policies means nothing is written, which keeps the SIZE (1..MAX) rule.
		return policies.size() == 0;
	}

	/**
	 * Returns an enumeration over the policy information objects.
	 *
	 * @return The enumeration of PolicyInfo objects.
	 */
	public Enumeration elements() {
		return policies.elements();
	}

	/**
	 * Returns the policy information identified by this OID.
	 *
	 * @param oid
	 *		The identifier of the policy to find.
	 *
	 * @return The PolicyInfo object that matches the OID or null if
	 *	not matching.
	 */
	public PolicyInfo getPolicy(ASN1OID oid) {
		PolicyInfo pi;

		for (int i = 0; i < policies.size(); i++) {
			pi = (PolicyInfo) policies.elementAt(i);
			if (pi.equals(oid)) {
				return pi;
			}
		}

		return null;
	}

	/**
	 * Gets the list of policy IDs from the list of policies within this
	 * extension.
	 * @return The list of policy IDs.
	 */
	public ASN1OID[] getPolicyIDs() {
		// The IDs come back in the same order as the policies are held.
		ASN1OID[] ids = new ASN1OID[policies.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = policyAt(i).getPolicyID();
		}
		return ids;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean loadExtension(boolean isCritical, String extParam,
	X509Certificate caCert, String baseKey, Properties list) {
		int i;
		PolicyInfo pay;
		String key;
		String policyID;

		i = 1;

		for(;;){
			pay = new PolicyInfo();
			// With baseKey "pol." this reads "pol.1.policyid", "pol.2.policyid", ..., stopping at
			// the first missing number.
			key = baseKey + i + ".policyid";
			policyID = list.getProperty(key);
			if (policyID == null) {
				break;
			}
			pay.setPolicyID(policyID);
			// Qualifiers for policy n are read under the prefix "pol.n.qualifier.".
			pay.parseQualifiers(baseKey + i + ".qualifier.", list, pay);
			policies.addElement(pay);
			i++;
		}

		// Policies are appended to any already held, so the result also counts earlier ones.
		if (policies.size() <= 0)
			return false;

		return true;
	}

	/**
	 * Retrieves the policy information at the specified position in the
	 * Vector of the Certificate Policies extension.
	 *
	 * @param index
	 *		The index of the policy information to retrieve.
	 *
	 * @return The PolicyInfo object or null if the index is out of
	 *	bounds.
	 */
	public PolicyInfo policyAt(int index) {
		// Returns null for a bad index instead of letting Vector throw.
		if (index < 0 || index >= policies.size())
			return null;
		else
			return (PolicyInfo) policies.elementAt(index);
	}

	/**
	 * The number of policies contained within this extension.
	 * @return The number of policies within this Certificate Policies extension.
	 */
	public int size() {
		return policies.size();
	}

	/**
	 * {@inheritDoc}
	 */
	public void toString(StringBuffer buf, int indent) {
		PolicyInfo pe;

		appendIndent(buf, indent);
		buf.append("X509v3 Certificate Policies:");
		if (critical)
			buf.append(" critical");
		buf.append('\n');

		if (skipEncoding()) {
			appendIndent(buf, indent + 1);
			buf.append("<empty>\n");
		} else {
			for (int index = 0; index < policies.size(); index++) {
				pe = (PolicyInfo) policies.elementAt(index);
				appendIndent(buf, indent + 1);
				buf.append("Policy Information:\n");
				pe.toString(buf, (indent + 2));
			}
		}
	}
}
