package com.lordara.core.x509;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.AlgorithmID;

/**
 * 가상 식별번호 (VID).
 * 인증서에 실린 형태 (decode):
 * <pre>
 * VID ::= SEQUENCE {
 *     hashAlg    [0] EXPLICIT AlgorithmIdentifier,
 *     virtualID  [1] EXPLICIT OCTET STRING }   -- H(H(DER(HashContent)))
 * </pre>
 * 확인할 때 만드는 형태 (setIDNAndRandom 후 encode): HashContent ::= SEQUENCE { idn PrintableString, random BIT STRING }.
 */
public class VID implements ASN1Type
{
	private AlgorithmID hashAlgorithmID;
	private byte[] hashedData;
	private String idn;
	private byte[] random;

	public void setIDNAndRandom(String idn, byte[] random)
	{
		this.idn = idn;
		this.random = random;
	}

	public AlgorithmID getHashAlgorithmID()
	{
		return hashAlgorithmID;
	}

	public byte[] getHashedData()
	{
		return hashedData;
	}

	public void decode(ASN1Decoder d)
	{
		int seq = d.decodeSequence();
		int t0 = d.decodeExplicit(ASN1Tag.makeContextTag(0));
		AlgorithmID alg = new AlgorithmID();
		alg.decode(d);
		d.endOf(t0);
		int t1 = d.decodeExplicit(ASN1Tag.makeContextTag(1));
		hashedData = d.decodeOctetString();
		d.endOf(t1);
		d.endOf(seq);
		hashAlgorithmID = alg;
	}

	public void encode(ASN1Encoder e)
	{
		int seq = e.encodeSequence();
		if (idn != null) {
			e.encodePrintableString(idn);
			ASN1BitString bits = new ASN1BitString();
			bits.setByteArray(random);
			e.encodeBitString(bits);
		} else {
			int t0 = e.encodeExplicit(ASN1Tag.makeContextTag(0));
			hashAlgorithmID.encode(e);
			e.endOf(t0);
			int t1 = e.encodeExplicit(ASN1Tag.makeContextTag(1));
			e.encodeOctetString(hashedData);
			e.endOf(t1);
		}
		e.endOf(seq);
	}
}
