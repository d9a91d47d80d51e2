/*
 * Holds a list of object identifiers as a CMP info value under a fixed OID, encoded as a DER
 * SEQUENCE of OIDs. Adding skips an OID equal to one already in the list. Decoding replaces the
 * list and keeps entries exactly as read.
 */
package com.lordara.pkix.cmp.info;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;

import java.util.Vector;

public final class UnsupportedOIDs implements InfoTypeAndValueContent {
	public static final String OID = "1.3.6.1.5.5.7.4.7";

	private Vector oids;

	public UnsupportedOIDs() {
		oids = new Vector(4);
	}

	public UnsupportedOIDs(byte[] val) {
		oids = new Vector(4);
		decode(new DERDecoder(val));
	}

	/**
	 * A linear scan with equals keeps the list free of repeats. Adding the same OID twice leaves
	 * size unchanged.
	 */
	public final void add(ASN1OID oid) {
		ASN1OID el = null;
		for (int i = 0;i < oids.size();i++) {
			el = (ASN1OID) oids.elementAt(i);
			if (el.equals(oid))
				return;
		}
		oids.addElement(oid);
	}

	public final void add(String oid) {
		add(new ASN1OID(oid));
	}

	public final void clear() {
		oids.removeAllElements();
	}

	public final void decode(ASN1Decoder dec) {
		ASN1OID oid = null;
		// Clears first, so decoding replaces rather than merges. Duplicates in the input are kept,
		// unlike with add.
		oids.removeAllElements();
		int seq = dec.decodeSequence();
		while (!dec.endOf(seq)) {
			oid = dec.decodeObjectIdentifier();
			oids.addElement(oid);
		}
	}

	public final void encode(ASN1Encoder enc) {
		int seq = enc.encodeSequence();
		for (int i = 0;i < oids.size();i++) {
			enc.encodeObjectIdentifier((ASN1OID) oids.elementAt(i));
		}
		enc.endOf(seq);
	}

	public final ASN1OID get(int idx) {
		// Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0..size()-1.
		return (ASN1OID) oids.elementAt(idx);
	}

	@Override
	public final byte[] getEncoded() {
		try {
			// Rebuilt on each call with no cache. An empty list encodes as an empty SEQUENCE, and
			// a failure returns null.
			DEREncoder enc = new DEREncoder();
			encode(enc);
			return enc.toByteArray();
		} catch (Exception ex) { return null; }
	}

	@Override
	public final String getOID() {
		return OID;
	}

	public final int size() {
		return oids.size();
	}

}
