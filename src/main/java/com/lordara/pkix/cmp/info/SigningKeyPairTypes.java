/*
 * Records which signing key pair families, RSA, DSA, EC and KCDSA, are offered. Decoding matches
 * AlgorithmID names by substring. Encoding writes fixed AlgorithmID constants. The DER form is
 * cached in encoded; clear and each setter reset it to null, so getEncoded rebuilds it on demand.
 */
package com.lordara.pkix.cmp.info;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;

public final class SigningKeyPairTypes implements InfoTypeAndValueContent {
	public static final String OID = "1.3.6.1.5.5.7.4.2";

	private byte[] encoded;
	private boolean hasRsa;
	private boolean hasDsa;
	private boolean hasEc;
	private boolean hasKcdsa;

	public SigningKeyPairTypes() {
	}

	public SigningKeyPairTypes(byte[] val) {
		decode(new DERDecoder(val));
		// Caches the received bytes verbatim, so getEncoded returns them until a setter or clear
		// runs.
		encoded = (byte[]) val.clone();
	}

	public final boolean DSA() {
		return hasDsa;
	}

	public final boolean EC() {
		return hasEc;
	}

	public final boolean KCDSA() {
		return hasKcdsa;
	}

	public final boolean RSA() {
		return hasRsa;
	}

	public final void clear() {
		hasRsa = false;
		hasDsa = false;
		hasEc = false;
		hasKcdsa = false;
		encoded = null;
	}

	/**
	 * Only sets flags and never clears them, so decoding into a reused object adds to its earlier
	 * state.
	 */
	public final void decode(ASN1Decoder dec) {
		int seq = dec.decodeSequence();
		AlgorithmID ai;
		String oid;

		while (!dec.endOf(seq)) {
			ai = new AlgorithmID();
			ai.decode(dec);
			oid = (ai.getAlgName()).toLowerCase();

			// "kcdsa" must be tested before "dsa". For example, the name "kcdsa1" contains both
			// and must set only hasKcdsa. Names matching nothing are ignored.
			if (oid.indexOf("rsa") >= 0) {
				hasRsa = true;
			} else if (oid.indexOf("kcdsa") >= 0) {
				hasKcdsa = true;
			} else if (oid.indexOf("dsa") >= 0) {
				hasDsa = true;
			} else if (oid.indexOf("ec") >= 0) {
				hasEc = true;
			}
		}
	}

	public final void encode(ASN1Encoder enc) {
		int seq = enc.encodeSequence();

		// Output order is fixed: RSA, DSA, EC, then KCDSA.
		if (hasRsa)
			AlgorithmID.rsaEncryption.encode(enc);
		if (hasDsa)
			AlgorithmID.dsa.encode(enc);
		if (hasEc)
			AlgorithmID.ecPublicKey.encode(enc);
		if (hasKcdsa)
			AlgorithmID.kcdsa1.encode(enc);
		enc.endOf(seq);
	}

	@Override
	public final byte[] getEncoded() {
		try {
			// Encodes lazily and caches the result. An exception yields null and leaves the cache
			// unset.
			if (encoded == null) {
				DEREncoder enc = new DEREncoder();
				encode(enc);
				encoded = enc.toByteArray();
			}
			return encoded;
		} catch (Exception ex) { return null; }
	}

	@Override
	public final String getOID() {
		return OID;
	}

	public final void setDSA(boolean set) {
		hasDsa = set;
		encoded = null;
	}

	public final void setEC(boolean set) {
		hasEc = set;
		encoded = null;
	}

	public final void setKCDSA(boolean set) {
		hasKcdsa = set;
		encoded = null;
	}

	public final void setRSA(boolean set) {
		hasRsa = set;
		encoded = null;
	}

}
