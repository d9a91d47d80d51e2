/*
 * Converts between DER bytes and a SEQUENCE of a PrintableString idn followed by a BIT STRING of
 * random bytes. The idn is stored through the inherited HashContent setter, and the random bytes
 * go in randomBits. The one-argument constructor decodes at once, and getEncoded writes the same
 * layout back.
 */
package com.lordara.pkix.cmp.client;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.HashContent;

/**
 * idn과 난수 비트열을 갖는 HashContent
 */
public class HashContentEx
		extends HashContent
		implements ASN1Type {
	private ASN1BitString randomBits;

	/**
	 * Decodes
	 * @param encodedBytes The encoded value
	 */
	public HashContentEx(byte[] encodedBytes) {
		decode(new DERDecoder(encodedBytes));
	}

	/**
	 * @param random The random bytes
	 * @param idn
	 */
	public HashContentEx(byte[] random, String idn) {
		super();
		setIdn(idn);
		randomBits = new ASN1BitString();
		randomBits.setByteArray(random);
	}

	public void decode(ASN1Decoder b2d) {
		int seq = b2d.decodeSequence();
		// Fields are read in the same order encode writes them, idn before the bit string;
		// swapping them would misparse.
		setIdn(b2d.decodePrintableString());
		randomBits = b2d.decodeBitString();
		b2d.endOf(seq);
	}

	public void encode(ASN1Encoder d2b) {
		int seq = d2b.encodeSequence();
		d2b.encodePrintableString(getIdn());
		d2b.encodeBitString(this.randomBits);
		d2b.endOf(seq);
	}

	/**
	 * 인코딩 한다. HashContentEx=SEQ{idn, randomnumber}
	 * @return 인코딩된 값
	 */
	public byte[] getEncoded() {
		DEREncoder enc = new DEREncoder();
		encode(enc);
		return enc.toByteArray();
	}

	public byte[] getRandom() {
		return randomBits.getAsByteArray();
	}

	public void setRandom(byte[] rannum) {
		// Overwrites the bytes inside the existing ASN1BitString instead of replacing the object.
		randomBits.setByteArray(rannum);
	}

}
