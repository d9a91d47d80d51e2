package com.lordara.pkix.cmp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;
import com.lordara.pkix.cmp.info.InfoTypeAndValueContent;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A SEQUENCE OF InfoTypeAndValue entries kept in insertion order. Adding never checks for an
 * existing entry of the same type, so duplicates are kept and encoded.
 */
public class GeneralMessage implements ASN1Type {
	public static final ASN1OID CA_PROT_ENC_CERT = new ASN1OID("1.3.6.1.5.5.7.4.1");
	public static final ASN1OID SIGN_KEY_PAIR_TYPES = new ASN1OID("1.3.6.1.5.5.7.4.2");
	public static final ASN1OID ENC_KEY_PAIR_TYPES = new ASN1OID("1.3.6.1.5.5.7.4.3");
	public static final ASN1OID PREFERRED_SYMM_ALG = new ASN1OID("1.3.6.1.5.5.7.4.4");
	public static final ASN1OID CA_KEY_UPDATE_INFO = new ASN1OID("1.3.6.1.5.5.7.4.5");
	public static final ASN1OID CURRENT_CRL = new ASN1OID("1.3.6.1.5.5.7.4.6");
	public static final ASN1OID UNSUPPORTED_OIDS = new ASN1OID("1.3.6.1.5.5.7.4.7");
	public static final ASN1OID KEY_PAIR_PARAM_REQ = new ASN1OID("1.3.6.1.5.5.7.4.10");
	public static final ASN1OID KEY_PAIR_PARAM_REP = new ASN1OID("1.3.6.1.5.5.7.4.11");
	public static final ASN1OID REV_PASSPHRASE = new ASN1OID("1.3.6.1.5.5.7.4.12");
	public static final ASN1OID IMPLICIT_CONFIRM = new ASN1OID("1.3.6.1.5.5.7.4.13");
	public static final ASN1OID CONFIRM_WAIT_TIME = new ASN1OID("1.3.6.1.5.5.7.4.14");
	public static final ASN1OID ORIG_PKI_MESSAGE = new ASN1OID("1.3.6.1.5.5.7.4.15");
	public static final ASN1OID SUPP_LANG_TAGS = new ASN1OID("1.3.6.1.5.5.7.4.16");

	private Vector infoTypes = new Vector();

	public void add(ASN1OID oid) {
		infoTypes.addElement(new InfoTypeAndValue(oid));
	}

	public void add(ASN1OID type, String value) {
		infoTypes.addElement(new InfoTypeAndValue(type, value));
	}

	public void add(ASN1OID type, byte[] value) {
		infoTypes.addElement(new InfoTypeAndValue(type, value));
	}

	/**
	 * Adds specified info type.
	 * 
	 * @param itv
	 *            Info type to add
	 */
	public void add(InfoTypeAndValueContent itv) {
		infoTypes.addElement(new InfoTypeAndValue(itv));
	}

	/**
	 * Adds specified info type.
	 * 
	 * @param oid
	 *            Info type identifier in dotted number representation.
	 */
	public void add(String oid) {
		infoTypes.addElement(new InfoTypeAndValue(oid));
	}

	/**
	 * Adds specified info type with info value.
	 * 
	 * @param oid
	 *            Info type identifier in dotted number representation.
	 * @param value
	 *            Info type value in binary.
	 */
	public void add(String oid, byte[] value) {
		infoTypes.addElement(new InfoTypeAndValue(new ASN1OID(oid), value));
	}

	public void clear() {
		infoTypes.removeAllElements();
	}

	public void decode(ASN1Decoder d) {
		int pos = d.decodeSequenceOf();

		// A reused instance drops its earlier entries before decoding, so the result holds only
		// what was read.
		infoTypes.removeAllElements();

		while (!d.endOf(pos)) {
			InfoTypeAndValue itv = new InfoTypeAndValue();
			itv.decode(d);
			infoTypes.addElement(itv);
		}
	}

	public Enumeration elements() {
		return infoTypes.elements();
	}

	public void encode(ASN1Encoder e) {
		int pos = e.encodeSequenceOf();

		for (int i = 0; i < infoTypes.size(); i++) {
			InfoTypeAndValue a = (InfoTypeAndValue) infoTypes.elementAt(i);
			// Each entry is inserted from its own getEncoded output rather than being encoded
			// field by field.
			e.encodeAny(a.getEncoded());
		}

		e.endOf(pos);
	}

	/**
	 * Checks specified info type.
	 * 
	 * @param oid
	 *            Info type identifier in dotted number representation.
	 * @return true if info type exists, false otherwise
	 */
	public boolean exist(String oid) {
		// The argument is parsed into an ASN1OID and turned back into a string, so it compares in
		// the same form getType returns.
		String target = new ASN1OID(oid).get();

		Enumeration e = infoTypes.elements();
		while (e.hasMoreElements()) {
			if (target.equals(((InfoTypeAndValue) e.nextElement()).getType()))
				return true;
		}

		return false;
	}

	/**
	 * Get info value for specified info type.
	 * 
	 * @param oid
	 *            Info type identifier in dotted number representation.
	 * @return Info type value in binary. null is returned when there is no matching info type is found or the info
	 *         type has no value.
	 */
	public byte[] getInfoValue(String oid) {
		String target = new ASN1OID(oid).get();

		Enumeration e = infoTypes.elements();
		while (e.hasMoreElements()) {
			InfoTypeAndValue itv = (InfoTypeAndValue) e.nextElement();
			// With duplicate types the first entry added wins. An entry without a value also
			// yields null.
			if (target.equals(itv.getType()))
				return itv.getValueAsByteArray();
		}

		return null;
	}

	/**
	 * Get info type identifier at specified position.
	 * 
	 * @param position
	 *            position to retrieve the info type
	 * @return Info type identifier
	 */
	public ASN1OID getTypeIdAt(int position) {
		// Out-of-range positions give null rather than an exception, including on an empty
		// message.
		if (position < 0 || position >= infoTypes.size())
			return null;
		return ((InfoTypeAndValue) infoTypes.elementAt(position)).getTypeID();
	}

	/**
	 * Get info value at specified position.
	 * 
	 * @param position
	 *            position to retrieve info value
	 * @return Info value in binary. null is returned when the value is not exist.
	 */
	public byte[] getValueAt(int position) {
		if (position < 0 || position >= infoTypes.size())
			return null;
		return ((InfoTypeAndValue) infoTypes.elementAt(position)).getValueAsByteArray();
	}

	/**
	 * The number of info types in this instance.
	 * 
	 * @return The number of info type.
	 */
	public int size() {
		return infoTypes.size();
	}
}
