/*
 * Keeps an ordered list of certificate extensions and reads or writes it as a SEQUENCE OF
 * Extension. decode first reads each entry as a plain Extension and, when a builder was given,
 * lets the builder swap in a more specific object. Lookups compare OIDs against each entry in list
 * order. add, forceAdd, remove and clear set dirty.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.OIDDictionary;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * ASN1 Extensions.
 *<pre>
 *      Extensions ::= SEQUENCE SIZE (1...MAX) OF Extension
 *
 *      Extension  ::= SEQUENCE {
 *           extnId         OBJECT IDENTIFIER,
 *           critical       BOOLEAN DEFAULT FALSE,
 *           extnValue      OCTET STRING
 *           }
 *</pre>
 *
 *
 * <code>add</code> replaces an extension with the same OID;
 * <code>forceAdd</code> appends without checking for duplicates.
 *
 */
public class Extensions extends ASN1Object
{
	private Vector extensionList = new Vector(8);
	private ExtensionBuilder builder;

	public Extensions() {
	}

	public Extensions(ExtensionBuilder builder) {
		this.builder = builder;
	}

	/**
	 * A replacement keeps the old position, so re-adding an OID never reorders the list. obj and
	 * its OID must be non-null.
	 */
	public void add(Extension obj) {
		dirty = true;
		String oid = obj.getExtOID();

		for (int i=0; i< extensionList.size() ; i++) {
			if (oid.equals(((Extension)extensionList.elementAt(i)).getExtOID())) {
				extensionList.setElementAt(obj, i);
				return;
			}
		}
		extensionList.addElement(obj);
	}

	public void clear() {
		extensionList.removeAllElements();
		dirty = true;
	}

	public void decode(ASN1Decoder d) {
		extensionList.removeAllElements();

		int endPos = d.decodeSequenceOf();

		// The loop runs until endOf reports the end position. Each entry is fully decoded before
		// the builder sees it, so builders receive a filled plain Extension.
		while (!d.endOf(endPos)) {
			Extension obj = new Extension();
			obj.decode(d);
			if (builder != null)
				obj = builder.build(obj);
			extensionList.addElement(obj);
		}
	}

	/**
	 * An out-of-range index returns null instead of throwing.
	 */
	public Extension elementAt(int index) {
		if (index >= 0 && index< extensionList.size())
			return (Extension)extensionList.elementAt(index);
		return null;
	}
	public Enumeration elements() {
		return extensionList.elements();
	}

	public void encode(ASN1Encoder e) {
		int pos = e.encodeSequenceOf();
		Enumeration en = extensionList.elements();
		while (en.hasMoreElements())
			e.encodeAny(((Extension)en.nextElement()).getEncoded());
		e.endOf(pos);
	}

	public void forceAdd(Extension obj) {
		dirty = true;
		extensionList.addElement(obj);
	}

	/**
	 * Collects the OID strings of critical entries. Duplicates added by forceAdd collapse to one
	 * element in the set.
	 */
	public Set getCriticalOIDs() {
		HashSet ret = new HashSet();

		Enumeration elen = extensionList.elements();
		while (elen.hasMoreElements()) {
			Extension ext = (Extension)elen.nextElement();
			if (ext.isCritical())
				ret.add(ext.getExtOID());
		}
		return ret;
	}

	public Extension getExtension(ASN1OID oid) {
		Enumeration en = extensionList.elements();
		while (en.hasMoreElements()) {
			Extension ext = (Extension)en.nextElement();
			if (oid.equals(ext.getExtOID()))
				return ext;
		}
		return null;
	}

	public Extension getExtension(String oid) {
		return getExtension(new ASN1OID(oid));
	}

	public byte[] getExtensionValue(ASN1OID oid) {
		Extension ext = getExtension(oid);
		if (ext != null)
			return ext.getExtValue();
		return null;
	}

	public byte[] getExtensionValue(String oid) {
		Extension ext = getExtension(oid);
		if (ext != null)
			return ext.getExtValue();
		return null;
	}

	public Set getNonCriticalOIDs() {
		HashSet ret = new HashSet();
		Enumeration elen = extensionList.elements();

		while (elen.hasMoreElements()) {
			Extension ext = (Extension)elen.nextElement();
			if (!ext.isCritical())
				ret.add(ext.getExtOID());
		}
		return ret;
	}

	/**
	 * Accepts a dotted OID or a name known to OIDDictionary, and an unknown name returns with no
	 * change. Only the first match is removed, and dirty is set even when nothing matched.
	 */
	public void remove(String oid) {
		if (!ASN1OID.isOID(oid)) {
			oid = OIDDictionary.getOIDbyName(oid);
			if (oid == null)
				return;
		}
		for (int i=0; i<extensionList.size() ; i++) {
			if (oid.equals(((Extension)extensionList.elementAt(i)).getExtOID())) {
				extensionList.removeElementAt(i);
				break;
			}
		}
		dirty = true;
	}

	public int size() {
		return extensionList.size();
	}

	/**
	 * True when a critical extension is a plain Extension that the builder can't turn into its
	 * class: it has no class for the OID, or the value does not decode.
	 */
	public boolean hasUnsupportedCritical(ExtensionBuilder builder) {
		Enumeration elen = extensionList.elements();
		while (elen.hasMoreElements()) {
			Extension ext = (Extension)elen.nextElement();
			if (ext.isCritical() && ext.getClass() == Extension.class && builder.build(ext) == ext)
				return true;
		}
		return false;
	}
}
