/*
 * Holds KCDSA domain parameters for AlgorithmParameters: p, q and g, optionally j with the seed
 * and its count, and a hash name. Values arrive from a KCDSAParameterSpec or from DER bytes and
 * leave in either form, and both overloads ignore the format string. The encoding is SEQUENCE { p,
 * q, g [, j, SEQUENCE { seed OCTET STRING, count INTEGER }] }. The hash name exists only in the
 * spec form, so a decoded instance keeps whatever hashName it already had, which is null by
 * default.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.cryptox.AlgorithmParametersSpi;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class KCDSAParameters extends AlgorithmParametersSpi {

	protected BigInteger p, q, g, j;
	protected byte[] seed;
	protected int count;
	protected String hashName=null;

	public KCDSAParameters() {
	}

	@Override
	protected AlgorithmParameterSpec getParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
		try {
			// The spec class is looked up by name on each call. The requested class must be
			// KCDSAParameterSpec or a subtype of it, and the returned spec carries every stored
			// field, including hashName.
			if (Class.forName("com.lordara.provider.crypto.spec.KCDSAParameterSpec").isAssignableFrom(paramSpec)) {
				return new KCDSAParameterSpec(p, q, g, j,seed,count,hashName);
			} else {
				throw new InvalidParameterSpecException("Inappropriate parameter Specification");
			}

		} catch (ClassNotFoundException e) {
			throw new InvalidParameterSpecException("Unsupported parameter specification: " + e.getMessage());
		}
	}

	@Override
	protected void initFromSpec(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		if (!(paramSpec instanceof KCDSAParameterSpec))
			throw new InvalidParameterSpecException("Inappropriate parameter specification");

		KCDSAParameterSpec spec = (KCDSAParameterSpec) paramSpec;
		p = spec.getP();
		q = spec.getQ();
		g = spec.getG();
		j = spec.getJ();
		seed = spec.getSeed();
		count = spec.getCount();
		hashName= spec.getHashName();
	}

	@Override
	protected void initFromEncoded(byte[] params) throws IOException {
		try {
			BERDecoder dec = new DERDecoder(params);
			int end = dec.decodeSequence();
			p = dec.decodeInteger();
			q = dec.decodeInteger();
			g = dec.decodeInteger();
			// The optional tail is read only when the outer sequence has not ended after g.
			// Otherwise j, seed and count keep their previous values.
			if (!dec.endOf(end)) {
				j = dec.decodeInteger();
				dec.decodeSequence();
				seed = dec.decodeOctetString();
				count = dec.decodeIntegerAsInt();
				dec.endOf(end);
			}
		} catch (ASN1Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	protected void initFromEncoded(byte[] params, String str) throws IOException {
		initFromEncoded(params);
	}

	@Override
	protected byte[] getEncodedParams() throws IOException {
		try {
			DEREncoder enc = new DEREncoder();
			int end = enc.encodeSequence();
			enc.encodeInteger(p);
			enc.encodeInteger(q);
			enc.encodeInteger(g);
			// The tail of j, seed and count is written only when both j and seed are set, matching
			// the optional tail that initFromEncoded reads.
			if (j != null && seed != null) {
				enc.encodeInteger(j);
				int seedEnd = enc.encodeSequence();
				enc.encodeOctetString(seed);
				enc.encodeInteger(count);
				enc.endOf(seedEnd);
			}
			enc.endOf(end);
			return enc.toByteArray();
		} catch (ASN1Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	protected byte[] getEncodedParams(String str) throws IOException {
		return getEncodedParams();
	}

	@Override
	protected String describe() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		sb.append("\tp: ").append(p.toString()).append("\n");
		sb.append("\tq: ").append(q.toString()).append("\n");
		sb.append("\tg: ").append(g.toString()).append("\n");

		return sb.toString();
	}
}
