/*
 * Holds the EDI party alternative of a general name: a required party string and an optional
 * assigner string, written as a SEQUENCE with each string inside its own explicit tag.
 * GeneralName.decode builds it through the decoder constructor, the string constructors build it
 * for encoding, and the toString overloads render it for display.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Any;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Tag;

/**
 * ASN1 GeneralName choice of EDIPartyName.
 *
 */
public class EDIPartyName implements GeneralNameInterface
{
	String party;
	String assigner;

	/**
	 * GeneralName.decode calls this after marking its choice tag implicit, so decode starts
	 * reading at the SEQUENCE.
	 */
	EDIPartyName(ASN1Decoder decoder) {
		decode(decoder);
	}

	public EDIPartyName(String tpty) {
		party = tpty;
	}

	public EDIPartyName(String asgr, String tpty) {
		assigner = asgr;
		party = tpty;
	}

	/* Narrowing, widening and matching are not supported. */
	public int constrains(GeneralNameInterface rhs) {
		// Only an EDIPartyName argument throws. Every other argument, including null, gets -1.
		if ((rhs != null) && (rhs.getType() == GeneralName.ediPartyName))
			throw new UnsupportedOperationException(
					"Narrowing, widening and matching are not"
					+ " supported for EDIPartyName");
		return -1;
	}

	public void decode(ASN1Decoder decoder) {
		int pos = decoder.decodeSequence();
		int explicitPos;

		// An absent tag [0] means there is no assigner. A present one is opened, read as any
		// string type and closed with endOf before tag [1] is read.
		if (decoder.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
			assigner = null;
		} else {
			explicitPos = decoder.decodeExplicit(ASN1Tag.makeExplicitTag(0));
			assigner = ASN1Any.decodeAsString(decoder);
			decoder.endOf(explicitPos);
		}
		explicitPos = decoder.decodeExplicit(ASN1Tag.makeExplicitTag(1));
		party = ASN1Any.decodeAsString(decoder);
		decoder.endOf(explicitPos);

		decoder.endOf(pos);
	}

	public void encode(ASN1Encoder encoder) {
		int pos = encoder.encodeSequence();
		int explicitPos;

		// A null assigner leaves tag [0] out entirely, which matches the optional check in decode.
		if (assigner != null) {
			explicitPos = encoder.encodeExplicit(ASN1Tag.makeContextTag(0));
			ASN1Any.encodeAsString(encoder, assigner, -1);
			encoder.endOf(explicitPos);
		}
		explicitPos = encoder.encodeExplicit(ASN1Tag.makeContextTag(1));
		ASN1Any.encodeAsString(encoder, party, -1);
		encoder.endOf(explicitPos);

		encoder.endOf(pos);
	}

	/**
	 * Two null fields count as equal, and otherwise String.equals decides. For example, (null,
	 * "P") equals (null, "P") but not ("A", "P").
	 */
	public boolean equals(Object ediPartyName) {
		if (this == ediPartyName) return true;
		if (!(ediPartyName instanceof EDIPartyName)) return false;

		EDIPartyName epn = (EDIPartyName)ediPartyName;
		if (assigner == null) {
			if (epn.assigner != null) return false;
		} else {
			if (!assigner.equals(epn.assigner)) return false;
		}

		if (party == null) {
			if (epn.party != null) return false;
		} else {
			if (!party.equals(epn.party)) return false;
		}

		return true;
	}

	public String getAssigner() {
		return assigner;
	}

	public String getParty() {
		return party;
	}

	public int getType() {
		return GeneralName.ediPartyName;
	}

	/* Not defined for this name type */
	public int subtreeDepth() {
		throw new UnsupportedOperationException(
				"subtreeDepth() not defined for EDIPartyName");
	}

	public String toString() {
		return toString(false, false);
	}

	public String toString(boolean wantMultipleLines) {
		return toString(wantMultipleLines, false);
	}

	/**
	 * wantMultipleLines has no effect, and decodeOctets only adds a type prefix. With assigner "A"
	 * and party "P" the result is "Name Assigner: A, Party Name: P".
	 */
	public String toString(boolean wantMultipleLines, boolean decodeOctets) {
		StringBuffer sb = new StringBuffer(40);
		if (assigner != null)
			sb.append("Name Assigner: ").append(assigner).append(", ");
		sb.append("Party Name: ").append(party);
		String str = new String(sb);
		if (decodeOctets)
			str = "EDIPartyName: "+str;
		return str;
	}
}
