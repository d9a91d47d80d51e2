package com.lordara.core.crypto;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

import com.lordara.core.exception.INICoreException;
import com.lordara.provider.crypto.LordaraProvider;

/**
 * 전자서명 facade (provider Lordara).
 */
public class INISignature extends CryptoVerification
{
	/**
	 * 서명 알고리즘 이름을 만든다. alg 가 "SHA256withRSA" 형식이면 그대로 쓰고, 아니면 alg 와 other 중
	 * 해시 이름("SHA256", "SHA-1", "MD5", "HAS160")과 키 알고리즘으로 "해시with키" 를 만든다.
	 * 둘 중 하나에 "PSS" 가 있으면 RSAPSS 서명이다.
	 */
	static String sigAlgorithm(String alg, String other, String keyAlg)
	{
		if (alg.toUpperCase().indexOf("WITH") >= 0)
			return alg;
		String hash = null;
		boolean pss = false;
		String[] parts = { alg, other };
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] == null)
				continue;
			String u = parts[i].toUpperCase().replace("-", "");
			if (u.indexOf("PSS") >= 0)
				pss = true;
			if (hash == null && (u.startsWith("SHA") || u.startsWith("MD5") || u.startsWith("HAS160")))
				hash = u;
		}
		if (hash == null)
			hash = "SHA1";
		return hash + "with" + (keyAlg == null ? "RSA" : keyAlg) + (pss ? "PSS" : "");
	}

	public byte[] doSign(PrivateKey key, byte[] data, String alg, String provider)
	{
		try {
			Signature sig = Signature.getInstance(sigAlgorithm(alg, null, key.getAlgorithm()), provider);
			sig.initSign(key);
			sig.update(data);
			return sig.sign();
		} catch (Exception e) {
			throw new INICoreException(e);
		}
	}

	public byte[] doSign(PrivateKey key, byte[] data, String alg)
	{
		return doSign(key, data, alg, LordaraProvider.NAME);
	}

	public byte[] doSign(PrivateKey key, String alg, byte[] data, String padding)
	{
		return doSign(key, data, sigAlgorithm(alg, padding, key.getAlgorithm()), LordaraProvider.NAME);
	}

	public boolean doVerify(PublicKey key, byte[] data, byte[] signature, String alg)
	{
		return doVerify(key, alg, data, null, signature);
	}

	public boolean doVerify(PublicKey key, String alg, byte[] data, String padding, byte[] signature)
	{
		try {
			Signature sig = Signature.getInstance(sigAlgorithm(alg, padding, key.getAlgorithm()), LordaraProvider.NAME);
			sig.initVerify(key);
			sig.update(data);
			return sig.verify(signature);
		} catch (Exception e) {
			throw new INICoreException(e);
		}
	}
}
