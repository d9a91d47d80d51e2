/*
 * Pairs a PrintableString identifier with a 20-byte salt and converts the pair to and from a DER
 * SEQUENCE. The no-argument constructor fills the salt from a SHA-224 HashDRBG. The String
 * constructor also sets the identifier. The byte-array constructor takes both fields from an
 * encoding instead.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.provider.crypto.random.HashDRBG;

/**
 * An identifier encoded together with a random salt.
 *
 * <pre>
 * SEQUENCE {
 *     idn     PrintableString,
 *     random  BIT STRING
 * }
 * </pre>
 */
public class HashContent implements ASN1Type
{
/**
 * Salt length in bytes, set to 20 by the static block below.
 */
private static int	randomLength	;
private String		idn		;
private ASN1BitString	random		;

static
{
	randomLength	= 20	;
}

public HashContent()
{
        byte[] pad = new byte[randomLength];
        
        try {
        	HashDRBG random = new HashDRBG("SHA224");
        	random.nextBytes(pad);
        }catch(Exception e)
        {
        	// Any generator failure becomes an unchecked exception, so no object is built without
        	// a generated salt.
        	throw new RuntimeException("fail to generate salt");
        }
	this.random = new ASN1BitString();
	this.random.setByteArray(pad);
}

public HashContent(String id)
{
	this();
	setIdn(id);
}

public HashContent(byte[] encoded)
{
	// Both fields come only from the decoded bytes here; no salt is generated.
	DERDecoder	decoder = new DERDecoder(encoded);

	decode(decoder);
}

public void decode(ASN1Decoder decoder)
{
int	mark;

	mark		= decoder.decodeSequence();
	idn		= decoder.decodePrintableString();
	// The salt is kept as the decoded bit string, and getRandom returns its bytes.
	random		= decoder.decodeBitString();
	
	decoder.endOf(mark);
}

public void encode(ASN1Encoder encoder)
{
int	mark;

	mark = encoder.encodeSequence();
	encoder.encodePrintableString(idn);
	encoder.encodeBitString(random);
	
	encoder.endOf(mark);
}

public byte[] getEncoded()
{
DEREncoder	encoder = new DEREncoder();

	encode(encoder);
	return encoder.toByteArray();
}

public String getIdn()
{
	return idn;
}

public byte[] getRandom()
{
	return random.getAsByteArray(); 
}

public void setIdn(String id)
{
	idn = id;
}

}
