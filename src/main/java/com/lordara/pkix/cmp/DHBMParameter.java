/*
 * Holds two algorithm identifiers, a one-way function and a MAC, encoded as an ASN.1 SEQUENCE of
 * two AlgorithmIDs and usable as an AlgorithmParameterSpec. The default constructor fills in fixed
 * identifiers, and the byte constructor decodes its input. Every setter sets the inherited dirty
 * flag, so a cached encoding is known to be out of date.
 */
package com.lordara.pkix.cmp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;

import java.security.spec.AlgorithmParameterSpec;

public class DHBMParameter extends ASN1Object implements AlgorithmParameterSpec {
	private AlgorithmID owfAlgorithm = new AlgorithmID();
	private AlgorithmID macAlgorithm = new AlgorithmID();

	public DHBMParameter() {
		owfAlgorithm.setAlgorithm("1.3.14.3.2.26");
		macAlgorithm.setParameter(null);

		macAlgorithm.setAlgorithm("1.3.6.1.5.5.8.1.2");
		macAlgorithm.setParameter(null);
	}

	/**
	 * Decodes first, then keeps a copy of the input as the cached encoding and clears dirty, since
	 * those bytes match the fields just read.
	 */
	public DHBMParameter(byte[] data) {
		decode(new DERDecoder(data));
		encoded = (byte[]) data.clone();
		dirty = false;
	}

	/**
	 * Reads the OWF identifier before the MAC identifier, the same order encode writes them, into
	 * the existing AlgorithmID objects.
	 */
	public void decode(ASN1Decoder d) {
		int pos = d.decodeSequence();

		owfAlgorithm.decode(d);
		macAlgorithm.decode(d);

		d.endOf(pos);
	}

	public void encode(ASN1Encoder e) {
		int pos = e.encodeSequence();

		owfAlgorithm.encode(e);
		macAlgorithm.encode(e);

		e.endOf(pos);
	}

	/**
	 * Returns a clone rather than the held instance; use setMAC to change the stored identifier.
	 */
	public AlgorithmID getMAC() {
		return (AlgorithmID) macAlgorithm.clone();
	}

	public String getMACAlg() {
		return macAlgorithm.getAlg();
	}

	public String getMACAlgName() {
		return macAlgorithm.getAlgName();
	}

	public AlgorithmID getOWF() {
		return (AlgorithmID) owfAlgorithm.clone();
	}

	public String getOWFAlg() {
		return owfAlgorithm.getAlg();
	}

	public String getOWFAlgName() {
		return owfAlgorithm.getAlgName();
	}

	/**
	 * Stores a clone of aid instead of aid itself.
	 */
	public void setMAC(AlgorithmID aid) {
		dirty = true;
		macAlgorithm = (AlgorithmID) aid.clone();
	}

	/**
	 * Changes only the algorithm of the existing MAC identifier and leaves its parameter as it is.
	 */
	public void setMAC(String algorithm) {
		dirty = true;
		macAlgorithm.setAlgorithm(algorithm);
	}

	public void setOWF(AlgorithmID aid) {
		dirty = true;
		owfAlgorithm = (AlgorithmID) aid.clone();
	}

	public void setOWF(String algorithm) {
		dirty = true;
		owfAlgorithm.setAlgorithm(algorithm);
	}
}
