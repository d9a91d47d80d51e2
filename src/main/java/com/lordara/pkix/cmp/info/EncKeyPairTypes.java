/*
 * Records which of three encryption key pair families, RSA, EC and DH, are offered. Decoding
 * matches each AlgorithmID name by substring. Encoding writes fixed AlgorithmID constants. The DER
 * form is cached in encoded; clear and every setter drop the cache, so the next getEncoded
 * rebuilds it.
 */
package com.lordara.pkix.cmp.info;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;

public final class EncKeyPairTypes implements InfoTypeAndValueContent {

	public static final String OID = "1.3.6.1.5.5.7.4.3";

	private byte[] encoded;
	private boolean hasRsa;
	private boolean hasEc;
	private boolean hasDh;

	public EncKeyPairTypes() {
	}

	public EncKeyPairTypes(byte[] val) {
		decode(new DERDecoder(val));
		// Keeps the input bytes as the cache, so getEncoded returns them as received, not a fresh
		// encoding in this class's fixed order.
		encoded = (byte[]) val.clone();
	}

	public final boolean DH() {
		return hasDh;
	}

	public final boolean EC() {
		return hasEc;
	}

	public final boolean RSA() {
		return hasRsa;
	}

	public final void clear() {
		hasRsa = false;
		hasEc = false;
		hasDh = false;
		encoded = null;
	}

	/**
	 * Flags are only ever set here, never cleared, so decoding into a used object merges with its
	 * earlier flags.
	 */
	public final void decode(ASN1Decoder dec) {
		int seq = dec.decodeSequence();
		AlgorithmID ai;
		String oid;

		while (!dec.endOf(seq)) {
			ai = new AlgorithmID();
			ai.decode(dec);
			oid = ai.getAlgName().toLowerCase();

			// Order matters: a name holding both "ec" and "dh" counts as EC only. Names that match
			// none of the three are skipped.
			if (oid.indexOf("rsa") >= 0)
				hasRsa = true;
			else if (oid.indexOf("ec") >= 0)
				hasEc = true;
			else if (oid.indexOf("dh") >= 0) hasDh = true;
		}
	}

	public final void encode(ASN1Encoder enc) {
		int seq = enc.encodeSequence();

		// Output order is always RSA, then EC, then DH, whatever order was decoded.
		if (hasRsa)
			AlgorithmID.rsaEncryption.encode(enc);
		if (hasEc)
			AlgorithmID.ecPublicKey.encode(enc);
		if (hasDh)
			AlgorithmID.dhPublicKey.encode(enc);

		enc.endOf(seq);
	}

	@Override
	public final byte[] getEncoded() {
		try {
			// Encodes lazily on the first call after a change. A failure returns null and leaves
			// the cache empty.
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

	public final void setDH(boolean set) {
		hasDh = set;
		encoded = null;
	}

	public final void setEC(boolean set) {
		hasEc = set;
		encoded = null;
	}

	public final void setRSA(boolean set) {
		hasRsa = set;
		encoded = null;
	}

}
