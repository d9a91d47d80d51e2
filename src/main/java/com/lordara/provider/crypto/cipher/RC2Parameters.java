package com.lordara.provider.crypto.cipher;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.cryptox.spec.RC2ParameterSpec;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * RC2-CBC parameters (RFC 8018): SEQUENCE { rc2ParameterVersion INTEGER, iv OCTET STRING }, where
 * the version codes the effective key bits (160: 40, 120: 64, 58: 128, else the bits
 * themselves when 256 or more). A bare OCTET STRING is read as 32 effective bits.
 */
public class RC2Parameters extends IvParameters {
	private static final int[][] VERSIONS = { { 40, 160 }, { 64, 120 }, { 128, 58 } };
	private int effectiveKeyBits = 32;

	protected AlgorithmParameterSpec getParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
		if (paramSpec.isAssignableFrom(RC2ParameterSpec.class))
			return new RC2ParameterSpec(effectiveKeyBits, iv);
		return super.getParameterSpec(paramSpec);
	}

	protected void initFromSpec(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		if (paramSpec instanceof javax.crypto.spec.RC2ParameterSpec) {
			effectiveKeyBits = ((javax.crypto.spec.RC2ParameterSpec) paramSpec).getEffectiveKeyBits();
			iv = ((javax.crypto.spec.RC2ParameterSpec) paramSpec).getIV();
		} else
			super.initFromSpec(paramSpec);
	}

	protected void initFromEncoded(byte[] params) throws IOException {
		if (params.length > 0 && params[0] == 0x04) {
			super.initFromEncoded(params);
			return;
		}
		try {
			DERDecoder dec = new DERDecoder(params);
			int seq = dec.decodeSequence();
			int version = dec.decodeIntegerAsInt();
			iv = dec.decodeOctetString();
			dec.endOf(seq);
			effectiveKeyBits = version;
			for (int i = 0; i < VERSIONS.length; i++)
				if (VERSIONS[i][1] == version)
					effectiveKeyBits = VERSIONS[i][0];
		} catch (ASN1Exception e) {
			throw new IOException(e.toString());
		}
	}

	protected byte[] getEncodedParams() throws IOException {
		int version = effectiveKeyBits;
		for (int i = 0; i < VERSIONS.length; i++)
			if (VERSIONS[i][0] == effectiveKeyBits)
				version = VERSIONS[i][1];
		try {
			DEREncoder enc = new DEREncoder();
			int seq = enc.encodeSequence();
			enc.encodeInteger(version);
			enc.encodeOctetString(iv);
			enc.endOf(seq);
			return enc.toByteArray();
		} catch (ASN1Exception e) {
			throw new IOException(e.toString());
		}
	}
}
