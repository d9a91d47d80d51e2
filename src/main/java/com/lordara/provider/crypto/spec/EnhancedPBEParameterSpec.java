/*
 * Represents PBE parameters as the DER structure SEQUENCE { OCTET STRING salt, INTEGER
 * iterationCount }, built either by decoding bytes or from a salt and a count. The superclass is
 * given null and 0, and this class keeps its own salt and count fields, which the overridden
 * getters return.
 */
package com.lordara.provider.crypto.spec;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.cryptox.spec.PBEParameterSpec;

import java.security.InvalidParameterException;

public class EnhancedPBEParameterSpec extends PBEParameterSpec implements
		ASN1Type {
	protected byte[] salt;

	protected int iterationCount;

	/**
	 * An ASN1Exception from malformed input becomes InvalidParameterException, without the cause.
	 */
	public EnhancedPBEParameterSpec(byte[] encoded) {
		super(null,0);
		try {
			decode(new DERDecoder(encoded));
		} catch (ASN1Exception e) {
			throw new InvalidParameterException("Invalid PBE parameter");
		}
	}

	public EnhancedPBEParameterSpec(byte[] salt, int i)
	                                                       throws CloneNotSupportedException {
		super(null, 0);
		// Copied so that later changes to the caller's array do not alter the spec.
		this.salt = (byte[])salt.clone();
		this.iterationCount = i;
	}

	@Override
	public void decode(ASN1Decoder decoder) {
                // Salt is read before the count, in the same order that encode writes them.
                int iden = decoder.decodeSequence();
                this.salt = decoder.decodeOctetString();
                this.iterationCount = decoder.decodeIntegerAsInt();
                decoder.endOf(iden);
	}

	@Override
	public void encode(ASN1Encoder encoder) {
                int iden = encoder.encodeSequence();
                encoder.encodeOctetString(this.salt);
                encoder.encodeInteger(this.iterationCount);
                encoder.endOf(iden);

	}

	public byte[] getEncoded() {
		try {
			DEREncoder encoder = new DEREncoder();
			this.encode(encoder);
			return encoder.toByteArray();
		} catch (ASN1Exception e) {
			// Encoding errors come back as a null result, so callers must check for null.
			return null;
		}
	}

	@Override
	public int getIterationCount() {
		return this.iterationCount;
	}

	@Override
	public byte[] getSalt() {
		return (byte[])salt.clone();
	}
}
