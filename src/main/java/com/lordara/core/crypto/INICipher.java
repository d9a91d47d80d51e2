package com.lordara.core.crypto;

import java.security.Key;
import java.security.PrivateKey;
import java.security.SecureRandom;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.core.exception.INICoreException;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.RSAOAEPParameterSpec;

/**
 * 대칭키(SEED 등) / 비대칭키(RSA) 암복호화 facade.
 * transform 예: "SEED/CBC/PKCS5Padding", "RSA/ECB/PKCS1Padding", "RSA/ECB/OAEP20Padding".
 */
public class INICipher extends CryptoVerification
{
	public static final int ENCRYPT = 1;
	public static final int DECRYPT = 2;

	/** 비밀키 바이트로 alg 의 SecretKey 를 만든다. */
	public SecretKey Symmetric_makeSessionKey(byte[] key, String alg)
	{
		try {
			SecretKeyFactory kf = SecretKeyFactory.getInstance(alg, LordaraProvider.NAME);
			return kf.generateSecret(new SecretKeySpec(key, alg));
		} catch (Exception e) {
			throw new INICoreException(e);
		}
	}

	/** 임의의 16바이트 세션키를 만든다. */
	public SecretKey Symmetric_makeSessionKey(String alg)
	{
		byte[] key = new byte[16];
		new SecureRandom().nextBytes(key);
		return Symmetric_makeSessionKey(key, alg);
	}

	public byte[] doSymmetric(int mode, javax.crypto.SecretKey key, byte[] iv, String transform, byte[] data)
	{
		try {
			Cipher cipher = Cipher.getInstance(transform, LordaraProvider.NAME);
			if (iv == null)
				cipher.init(mode, key);
			else
				cipher.init(mode, key, new IvParameterSpec(iv));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new INICoreException(e);
		}
	}

	private static String keyAlg(String transform)
	{
		int i = transform.indexOf('/');
		return i < 0 ? transform : transform.substring(0, i);
	}

	public byte[] Symmetric_encrypt(javax.crypto.SecretKey key, byte[] iv, String transform, byte[] data)
	{
		return doSymmetric(ENCRYPT, key, iv, transform, data);
	}

	public byte[] Symmetric_encrypt(byte[] key, byte[] iv, String transform, byte[] data)
	{
		return Symmetric_encrypt(key, iv, transform, keyAlg(transform), data);
	}

	public byte[] Symmetric_encrypt(byte[] key, byte[] iv, String transform, String keyAlg, byte[] data)
	{
		return doSymmetric(ENCRYPT, Symmetric_makeSessionKey(key, keyAlg), iv, transform, data);
	}

	public byte[] Symmetric_decrypt(javax.crypto.SecretKey key, byte[] iv, String transform, byte[] data)
	{
		return doSymmetric(DECRYPT, key, iv, transform, data);
	}

	public byte[] Symmetric_decrypt(byte[] key, byte[] iv, String transform, byte[] data)
	{
		return doSymmetric(DECRYPT, Symmetric_makeSessionKey(key, keyAlg(transform)), iv, transform, data);
	}

	private byte[] doAsymmetric(int mode, Key key, String transform, String oaepHash, byte[] data)
	{
		try {
			Cipher cipher = Cipher.getInstance(transform, LordaraProvider.NAME);
			if (oaepHash == null)
				cipher.init(mode, key);
			else
				cipher.init(mode, key, new RSAOAEPParameterSpec(oaepHash, null));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new INICoreException(e);
		}
	}

	public byte[] Asymmetric_encrypt(Key key, String transform, byte[] data)
	{
		return doAsymmetric(ENCRYPT, key, transform, null, data);
	}

	/** OAEP 의 해시 알고리즘(oaepHash)을 지정한다. */
	public byte[] Asymmetric_encrypt(Key key, String transform, String oaepHash, byte[] data)
	{
		return doAsymmetric(ENCRYPT, key, transform, oaepHash, data);
	}

	public byte[] Asymmetric_decrypt(PrivateKey key, String transform, byte[] data)
	{
		return doAsymmetric(DECRYPT, key, transform, null, data);
	}
}
