/*
 * Pairs an object identifier with an optional ASN.1 value. It encodes as a SEQUENCE holding the
 * OID, followed by one ANY element only when value is non-null. A null value means the value is
 * absent. Constructors and setters set the inherited dirty flag.
 */
package com.lordara.pkix.cmp;

import com.lordara.asn1.ASN1Any;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.pkix.cmp.info.InfoTypeAndValueContent;

public class InfoTypeAndValue extends ASN1Object {
	private ASN1OID typeOid = new ASN1OID();
	private ASN1Any value = new ASN1Any();

	public InfoTypeAndValue() {}

	/**
	 * Builds a pair with only a type: value is null, so encode writes just the OID and
	 * getValueAsByteArray returns null.
	 */
	public InfoTypeAndValue(ASN1OID type) {
		typeOid = new ASN1OID();
		value = null;

		typeOid.set(type);
		dirty = true;
	}

	public InfoTypeAndValue(ASN1OID type, String value) {
		typeOid.set(type);
		this.value.setString(value);

		dirty = true;
	}

	/**
	 * value is cleared before setValue, so a null array leaves it absent and a non-null array gets
	 * a new ASN1Any.
	 */
	public InfoTypeAndValue(ASN1OID type, byte[] value) {
		typeOid.set(type);
		this.value = null;
		setValue(value);

		dirty = true;
	}

	/**
	 * The content's own encoding becomes the byte value, stored under the content's OID.
	 */
	public InfoTypeAndValue(InfoTypeAndValueContent itvc) {
		this(itvc.getOID(), itvc.getEncoded());
	}

	public InfoTypeAndValue(String oid) {
		this(new ASN1OID(oid));
	}

	public InfoTypeAndValue(String oid, String value) {
		this(new ASN1OID(oid), value);
	}

	public InfoTypeAndValue(String oid, byte[] value) {
		this(new ASN1OID(oid), value);
	}

	/**
	 * After the OID, endOf(pos) decides whether a value follows: if the sequence is already
	 * finished, value stays null; otherwise one ANY is read and the sequence is closed.
	 */
	public void decode(ASN1Decoder d) {
		int pos = d.decodeSequence();
		{
			typeOid = d.decodeObjectIdentifier();
			value = null;
			if (!d.endOf(pos)) {
				value = d.decodeAny();
				d.endOf(pos);
			}
		}
	}

	public void encode(ASN1Encoder e) {
		int pos = e.encodeSequence();
		{
			e.encodeObjectIdentifier(typeOid);
			if (value != null)
				e.encodeAny(value);
		}
		e.endOf(pos);
	}

	public String getType() {
		return typeOid.get();
	}

	/**
	 * Returns the held OID object itself, so changing it changes this pair without setting dirty.
	 */
	public ASN1OID getTypeID() {
		return typeOid;
	}

	public String getTypeName() {
		return typeOid.getName();
	}

	public byte[] getValueAsByteArray() {
		if (value == null)
			return null;

		return value.getValue();
	}

	public String getValueAsString() {
		if (value == null)
			return null;

		return value.getValueAsString();
	}

	public void setType(ASN1OID type) {
		dirty = true;
		typeOid.set(type);
	}

	public void setType(String oid) {
		dirty = true;
		typeOid.set(oid);
	}

	public void setValue(InfoTypeAndValueContent itvc) {
		setValue(itvc.getEncoded());
	}

	/**
	 * Null removes the value entirely; otherwise a missing ASN1Any is created before the string is
	 * stored.
	 */
	public void setValue(String val) {
		dirty = true;

		if (val == null) {
			value = null;
			return;
		}
		if (value == null)
			value = new ASN1Any();
		value.setString(val);
	}

	public void setValue(byte[] val) {
		dirty = true;

		if (val == null) {
			value = null;
			return;
		}
		if (value == null)
			value = new ASN1Any();
		value.setValue(val);
	}
}
