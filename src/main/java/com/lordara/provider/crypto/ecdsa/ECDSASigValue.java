/*
 * Holds an ECDSA signature pair and converts it to and from DER as a SEQUENCE of two INTEGERs, r
 * then s, with decode and encode using the same order. The byte-array constructor keeps a copy of
 * its input as the stored encoding with dirty cleared, while the (r, s) constructor sets dirty and
 * stores no bytes.
 */
package com.lordara.provider.crypto.ecdsa;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.math.BigInteger;

public class ECDSASigValue extends ASN1Object{

	private BigInteger rValue = null;
	private BigInteger sValue = null;
	
	public ECDSASigValue(){}
	
	public ECDSASigValue(BigInteger r, BigInteger s){
		setR(r);
		setS(s);
		dirty = true;
	}
	
	/**
	 * Construct an ECDSASigValue Object from DER-encoded byte[]
	 * @param b byte[]
	 * @throws CloneNotSupportedException 
	 */
	public ECDSASigValue(byte[] b) throws CloneNotSupportedException{
		// Decoding runs before the copy, so malformed input throws here and no encoding is stored.
		decode(new DERDecoder(b));
		this.encoded = (byte[]) b.clone();
		dirty = false;
	}
	
	public void decode(ASN1Decoder ber) {
		int m = ber.decodeSequence();
		rValue = ber.decodeInteger();
		sValue = ber.decodeInteger();
		ber.endOf(m);
	}

	public void encode(ASN1Encoder der) {
		int m = der.encodeSequence();
		der.encodeInteger(rValue);
		der.encodeInteger(sValue);
		der.endOf(m);
	}
	
	public BigInteger getR(){
		return rValue;
	}
	
	public BigInteger getS(){
		return sValue;
	}
	
	public void setR(BigInteger r){
		rValue = r;
	}
	
	public void setS(BigInteger s){
		sValue = s;
	}
}
