/*
 * Represents a KCDSA signature as a DER SEQUENCE of a BIT STRING r and an INTEGER s, which decode
 * and encode handle in that order.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.math.BigInteger;

public class KCDSASignedData extends ASN1Object
{
    private ASN1BitString rBits;

    private BigInteger sValue;

    public KCDSASignedData(byte[] indata)
	throws CloneNotSupportedException
    {
	rBits = new ASN1BitString();
	decode (new DERDecoder(indata));
	// Keeps a copy of the input as the inherited encoded form and clears dirty, so later changes
	// to the caller's array have no effect.
	encoded = (byte[])indata.clone();
	dirty = false;
    }
    
    public KCDSASignedData(byte[] r, BigInteger s)
    	{
	rBits = new ASN1BitString();
	rBits.setByteArray(r);
	// With zero unused bits, every bit of r's bytes counts.
	rBits.setUnusedBits(0);
	sValue = s;
    }

    public void decode (ASN1Decoder d)
    {
	int seq = d.decodeSequence();
	rBits = d.decodeBitString();
	sValue = d.decodeInteger();
	d.endOf(seq);
    }

    public void encode (ASN1Encoder e)
    {
	int seq = e.encodeSequence();
	e.encodeBitString(rBits);
	e.encodeInteger(sValue);
	e.endOf(seq);
    }

    public byte[] getR()
    {
        return rBits.getAsByteArray();
    }

    public BigInteger getS()
    {
	return sValue;
    }
}
