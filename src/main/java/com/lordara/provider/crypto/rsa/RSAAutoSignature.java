package com.lordara.provider.crypto.rsa;

import com.lordara.provider.crypto.LordaraProvider;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;

/**
 * A one-shot PKCS#1 v1.5 RSA verification of data against a signature with the named hash
 * ("SHA256" verifies as "SHA256withRSA").
 */
public class RSAAutoSignature {
	private final PublicKey key;
	private final byte[] data;
	private final byte[] signature;
	private final String hashAlg;

	public RSAAutoSignature(PublicKey key, byte[] data, byte[] signature, String hashAlg) {
		this.key = key;
		this.data = data;
		this.signature = signature;
		this.hashAlg = hashAlg;
	}

	public boolean verify() {
		try {
			Signature sig = Signature.getInstance(hashAlg + "withRSA", LordaraProvider.NAME);
			sig.initVerify(key);
			sig.update(data);
			return sig.verify(signature);
		} catch (GeneralSecurityException e) {
			return false;
		}
	}
}
