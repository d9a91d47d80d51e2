/*
 * Carries a VID followed by a random value held as a BIT STRING, read and written as one SEQUENCE.
 * The byte-array constructor and getEncoded use DER.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;

/**
 * EncryptContent ASN1 Type.
 * <pre>
 * EncryptContent ::= SEQUENCE {
 *      VID                     ,
 *      random      BIT STRING
 * }
 * </pre>
 *
 */
public class EncryptContent implements ASN1Type
{

	/**
	 * Starts as an empty VID so that decode can fill it in place. setVID replaces this instance.
	 */
	private VID vid = new VID();
	private ASN1BitString random;

	public EncryptContent() {
	}

	public EncryptContent(VID vid, byte[] random) {
		setVID(vid);
		setRandom(random);
	}

	public EncryptContent(byte[] benc) {
		decode(new DERDecoder(benc));
	}

	public void decode(ASN1Decoder d) {
		int pos = d.decodeSequence();
		vid.decode(d);
		random = d.decodeBitString();
		d.endOf(pos);
	}

	public void encode(ASN1Encoder e) {
		int pos = e.encodeSequence();
		vid.encode(e);
		e.encodeBitString(random);
		e.endOf(pos);
	}

	public byte[] getEncoded() {
		DEREncoder enc = new DEREncoder();
		encode(enc);
		return enc.toByteArray();
	}

	/**
	 * random starts null and is set only by decode, setRandom or set, so one of these must run
	 * first.
	 */
	public byte[] getRandom() {
		return random.getAsByteArray();
	}

	public VID getVID() {
		return vid;
	}

	public void set(VID vid, byte[] random) {
		setVID(vid);
		setRandom(random);
	}

	public void setRandom(byte[] random) {
		this.random = new ASN1BitString();
		this.random.setByteArray(random);
	}

	public void setVID(VID vid) {
		this.vid = vid;
	}
}
