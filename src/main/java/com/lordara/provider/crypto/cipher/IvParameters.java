package com.lordara.provider.crypto.cipher;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.cryptox.AlgorithmParametersSpi;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.util.Hex;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * The parameters of a block cipher mode: the IV, encoded as an OCTET STRING.
 */
public class IvParameters extends AlgorithmParametersSpi {
	protected byte[] iv;

	protected AlgorithmParameterSpec getParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
		if (paramSpec.isAssignableFrom(IvParameterSpec.class))
			return new IvParameterSpec(iv);
		throw new InvalidParameterSpecException("Only IvParameterSpec is supported");
	}

	protected void initFromSpec(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		if (!(paramSpec instanceof javax.crypto.spec.IvParameterSpec))
			throw new InvalidParameterSpecException("IvParameterSpec needed");
		iv = ((javax.crypto.spec.IvParameterSpec) paramSpec).getIV();
	}

	protected void initFromEncoded(byte[] params) throws IOException {
		try {
			iv = new DERDecoder(params).decodeOctetString();
		} catch (ASN1Exception e) {
			throw new IOException(e.toString());
		}
	}

	protected void initFromEncoded(byte[] params, String format) throws IOException {
		initFromEncoded(params);
	}

	protected byte[] getEncodedParams() throws IOException {
		try {
			DEREncoder enc = new DEREncoder();
			enc.encodeOctetString(iv);
			return enc.toByteArray();
		} catch (ASN1Exception e) {
			throw new IOException(e.toString());
		}
	}

	protected byte[] getEncodedParams(String format) throws IOException {
		return getEncodedParams();
	}

	protected String describe() {
		return "IV: " + (iv == null ? "none" : Hex.dumpHex(iv));
	}
}
