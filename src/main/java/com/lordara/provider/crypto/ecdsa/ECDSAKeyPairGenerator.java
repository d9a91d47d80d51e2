package com.lordara.provider.crypto.ecdsa;

import com.lordara.cryptox.KeyPairGenerator;
import com.lordara.provider.crypto.spec.ECDSA_Fp_ParameterSpec;
import com.lordara.provider.crypto.spec.LordaraECDSACurve;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;

/**
 * ECDSA key pairs on a named prime curve: secp256r1 unless a size (224, 256, 384, 521) or an
 * ECGenParameterSpec names another.
 */
public class ECDSAKeyPairGenerator extends KeyPairGenerator {
	private String curve = "secp256r1";
	private SecureRandom random;

	public ECDSAKeyPairGenerator() {
		super("ECDSA");
	}

	protected KeyPair generateKeyPairImpl() {
		LordaraECDSACurve cv = new LordaraECDSACurve(curve);
		ECDSA_Fp_ParameterSpec spec = cv.make_Fp_ParameterSpec();
		if (random == null)
			random = new SecureRandom();
		BigInteger n = spec.getOrder();
		BigInteger d;
		do {
			d = new BigInteger(n.bitLength(), random);
		} while (d.signum() == 0 || d.compareTo(n) >= 0);
		ECPoint q = new ECPoint(spec.getGx(), spec.getGy()).scalarMultiply(d, spec.getPrime(), spec.getA());
		return new KeyPair(new ECDSA_Fp_PublicKeyImpl(q.getX(), q.getY(), cv.getOID()),
				new ECDSA_Fp_PrivateKeyImpl(d, cv.getOID()));
	}

	protected void initWithSize(int keysize, SecureRandom random) {
		if (keysize != 224 && keysize != 256 && keysize != 384 && keysize != 521)
			throw new IllegalArgumentException("Unsupported key size " + keysize);
		this.curve = "secp" + keysize + "r1";
		this.random = random;
	}

	protected void initWithParams(AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		if (!(params instanceof ECGenParameterSpec))
			throw new InvalidAlgorithmParameterException("ECGenParameterSpec needed");
		try {
			new LordaraECDSACurve(((ECGenParameterSpec) params).getName());
		} catch (IllegalArgumentException e) {
			throw new InvalidAlgorithmParameterException(e.getMessage());
		}
		this.curve = ((ECGenParameterSpec) params).getName();
		this.random = random;
	}
}
