package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;

/**
 * A virtual identifier: the hash of an identification number and a random, as a certificate
 * carries it.
 * 
 * <pre>
 * VID ::= SEQUENCE {
 *     hashAlg      AlgorithmIdentifier,
 *     virtualID    OCTET STRING }
 * </pre>
 * 
 * Once setIDNAndRandom has given the number and the random, encode writes what is hashed
 * instead, in the form of HashContent:
 * 
 * <pre>
 * SEQUENCE {
 *     idn     PrintableString,
 *     random  BIT STRING }
 * </pre>
 */
public class VID implements ASN1Type
{
	private AlgorithmID hashAlgorithm;
	private byte[] hashedData;
	private String idn;
	private byte[] random;

	public void decode(ASN1Decoder d)
	{
		int seq = d.decodeSequence();
		hashAlgorithm = new AlgorithmID();
		hashAlgorithm.decode(d);
		hashedData = d.decodeOctetString();
		d.endOf(seq);
	}

	public void encode(ASN1Encoder e)
	{
		int seq = e.encodeSequence();
		if (idn != null) {
			e.encodePrintableString(idn);
			e.encodeBitString(new ASN1BitString(0, random));
		} else {
			hashAlgorithm.encode(e);
			e.encodeOctetString(hashedData);
		}
		e.endOf(seq);
	}

	public AlgorithmID getHashAlgorithmID()
	{
		return hashAlgorithm;
	}

	public byte[] getHashedData()
	{
		return hashedData;
	}

	public void setIDNAndRandom(String idn, byte[] random)
	{
		this.idn = idn;
		this.random = random;
	}
}
