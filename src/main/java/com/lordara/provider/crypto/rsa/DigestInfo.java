package com.lordara.provider.crypto.rsa;

import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;

/**
 * The DigestInfo of PKCS#1 v1.5 signatures:
 * SEQUENCE { AlgorithmIdentifier { digest OID, NULL }, OCTET STRING hash }.
 */
public class DigestInfo {
	private final AlgorithmID digestAlgorithm;
	private final byte[] digest;

	public DigestInfo(String digestOid, byte[] digest) {
		this.digestAlgorithm = new AlgorithmID(digestOid, null);
		this.digest = (byte[]) digest.clone();
	}

	public byte[] getEncoded() {
		DEREncoder enc = new DEREncoder();
		int seq = enc.encodeSequence();
		digestAlgorithm.encode(enc);
		enc.encodeOctetString(digest);
		enc.endOf(seq);
		return enc.toByteArray();
	}
}
