/*
 * Wraps one AlgorithmID, the algorithm plus optional parameters, as a CMP info value under a fixed
 * OID. It decodes from and encodes to that AlgorithmID's DER. The setters and getters pass
 * straight through to the wrapped object.
 */
package com.lordara.pkix.cmp.info;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;

public final class KeyPairParamRep implements InfoTypeAndValueContent {

	public static final String OID = "1.3.6.1.5.5.7.4.11";

	private AlgorithmID algorithm;

	public KeyPairParamRep() {
		algorithm = new AlgorithmID();
	}

	public KeyPairParamRep(AlgorithmID ai) {
		// Cloned so later changes to ai do not affect this value.
		algorithm = (AlgorithmID) ai.clone();
	}

	/**
	 * The whole byte array is read as one AlgorithmID.
	 */
	public KeyPairParamRep(byte[] val) {
		DERDecoder dec = new DERDecoder(val);
		algorithm = new AlgorithmID();
		algorithm.decode(dec);
	}

	public final String getAlg() {
		return algorithm.getAlg();
	}

	public final String getAlgName() {
		return algorithm.getAlgName();
	}

	@Override
	public final byte[] getEncoded() {
		try {
			if (false) {
				throw (ASN1Exception) null;
			}
			// No cache is kept: each call encodes the current algorithm again, so the setters need
			// nothing to invalidate.
			DEREncoder enc = new DEREncoder();
			algorithm.encode(enc);
			return enc.toByteArray();
		} catch (ASN1Exception ex) { return null; }
	}

	@Override
	public final String getOID() {
		return OID;
	}

	public final byte[] getParameter() {
		return algorithm.getParameter();
	}

	public final void setAlgorithm(ASN1OID oid) {
		algorithm.setAlgorithm(oid);
	}

	public final void setAlgorithm(String name) {
		algorithm.setAlgorithm(name);
	}

	public final void setParameter(byte[] param) {
		algorithm.setParameter(param);
	}

}
