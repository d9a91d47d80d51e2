package com.lordara.core.crypto;

import java.security.MessageDigest;

import com.lordara.core.exception.INICoreException;
import com.lordara.provider.crypto.LordaraProvider;

/**
 * 해시 facade (SHA1, SHA256, MD5, HAS160 ...).
 */
public class INIMessageDigest extends CryptoVerification
{
	public byte[] doDigest(byte[] data, String alg)
	{
		try {
			return MessageDigest.getInstance(alg, LordaraProvider.NAME).digest(data);
		} catch (Exception e) {
			throw new INICoreException(e);
		}
	}
}
