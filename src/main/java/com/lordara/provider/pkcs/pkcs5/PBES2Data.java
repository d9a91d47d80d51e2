package com.lordara.provider.pkcs.pkcs5;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.AlgorithmID;

/**
 * The PBES2 parameters of an AlgorithmIdentifier (PKCS#5 v2.0, A.4):
 * SEQUENCE { keyDerivationFunc {PBKDF2, SEQUENCE { salt OCTET STRING, iterationCount INTEGER,
 * keyLength INTEGER OPTIONAL, prf AlgorithmIdentifier DEFAULT hmacWithSHA1 }},
 * encryptionScheme AlgorithmIdentifier }.
 */
public class PBES2Data {
	private byte[] salt;
	private int iterationCount;
	private int keyLength = -1;
	private AlgorithmID prf = (AlgorithmID) AlgorithmID.HMACWithSHA1.clone();
	private AlgorithmID encryptionScheme = new AlgorithmID();

	public PBES2Data(byte[] encoded) {
		DERDecoder dec = new DERDecoder(encoded);
		int seq = dec.decodeSequence();
		int kdf = dec.decodeSequence();
		dec.decodeObjectIdentifier();
		int params = dec.decodeSequence();
		salt = dec.decodeOctetString();
		iterationCount = dec.decodeIntegerAsInt();
		if (!dec.nextIsOptional(2))
			keyLength = dec.decodeIntegerAsInt();
		if (!dec.nextIsOptional(16))
			prf.decode(dec);
		dec.endOf(params);
		dec.endOf(kdf);
		encryptionScheme.decode(dec);
		dec.endOf(seq);
	}

	public AlgorithmID getEncryptionScheme() {
		return encryptionScheme;
	}

	public byte[] getSalt() {
		return (byte[]) salt.clone();
	}

	public int getIterationCount() {
		return iterationCount;
	}

	/**
	 * The key length in bytes, or -1 when the parameters give none.
	 */
	public int getKeyLength() {
		return keyLength;
	}

	public AlgorithmID getPRFAlgorithm() {
		return prf;
	}
}
