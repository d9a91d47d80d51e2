package com.lordara.provider.crypto.rsa;

import com.lordara.asn1.OIDDictionary;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.Signature;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.NonHashedSignatureSpec;

import java.io.ByteArrayOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

/**
 * RSA PKCS#1 v1.5 signature of a hash value computed by the caller: the data fed is the hash,
 * put into a DigestInfo for the hash named by a NonHashedSignatureSpec. Without a spec the data
 * is signed as given.
 */
public class NonHashedRSASignature extends Signature {
	private RSAPublicKey publicKey;
	private RSAPrivateKey privateKey;
	private String hashName;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public NonHashedRSASignature() {
		super("NonHashedRSASignature");
	}

	protected void setParameterSpec(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
		if (!(params instanceof NonHashedSignatureSpec))
			throw new InvalidAlgorithmParameterException("NonHashedSignatureSpec needed");
		hashName = ((NonHashedSignatureSpec) params).getHashAlgorithm();
	}

	private byte[] encodedData() {
		byte[] data = buffer.toByteArray();
		buffer.reset();
		if (hashName == null)
			return data;
		return new DigestInfo(OIDDictionary.getOIDbyName(hashName), data).getEncoded();
	}

	protected Object readParameter(String name) {
		throw new InvalidParameterException("this is deprecated method");
	}

	protected void applyParameter(String name, Object value) {
	}

	protected void updateByte(byte b) {
		buffer.write(b);
	}

	protected void updateBytes(byte[] b, int off, int len) {
		buffer.write(b, off, len);
	}

	protected void initSignKey(PrivateKey key) throws InvalidKeyException {
		if (!(key instanceof RSAPrivateKey))
			throw new InvalidKeyException("Not an RSA private key");
		privateKey = (RSAPrivateKey) key;
		buffer.reset();
	}

	protected void initVerifyKey(PublicKey key) throws InvalidKeyException {
		if (!(key instanceof RSAPublicKey))
			throw new InvalidKeyException("Not an RSA public key");
		publicKey = (RSAPublicKey) key;
		buffer.reset();
	}

	protected byte[] signFinal() throws SignatureException {
		byte[] data = encodedData();
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", LordaraProvider.NAME);
			cipher.init(Cipher.ENCRYPT_MODE, privateKey, this.appRandom);
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new SignatureException(e.toString());
		}
	}

	protected boolean verifySignature(byte[] signature) {
		byte[] data = encodedData();
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", LordaraProvider.NAME);
			cipher.init(Cipher.DECRYPT_MODE, publicKey, this.appRandom);
			byte[] plain = cipher.doFinal(signature);
			int offset = plain.length > 0 && plain[0] == 0 ? 1 : 0;
			byte[] recovered = new byte[plain.length - offset];
			System.arraycopy(plain, offset, recovered, 0, recovered.length);
			return MessageDigest.isEqual(recovered, data);
		} catch (Exception e) {
			return false;
		}
	}
}
