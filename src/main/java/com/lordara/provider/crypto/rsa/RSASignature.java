/*
 * Implements PKCS#1 v1.5 RSA signatures by hashing the message with a LordaraProvider digest and
 * wrapping the hash in a DigestInfo with the configured OID. That DigestInfo goes through an
 * "RSA/ECB/PKCS1Padding" cipher: encrypting with the private key signs, and decrypting with the
 * public key verifies. initSignKey or initVerifyKey must run first, because they store the key and
 * reset the digest. The update methods then feed the digest, and signFinal, signInto or
 * verifySignature consume it through buildDigestInfo.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.Signature;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/*
 * RSASSA-PKCS1-v1_5
 */

public class RSASignature extends Signature {
	RSAPublicKey publicKey;

	RSAPrivateKey privateKey;

	MessageDigest digest;
	
	/**
	 * OID placed beside the hash in every DigestInfo this class builds.
	 */
	String digestOid;
	String hashName;

	public RSASignature(String hashName, String digestOid) {
		// The algorithm name is built from the hash name, e.g. "SHA256" gives "SHA256withRSA". The
		// digest must come from LordaraProvider, and any lookup failure becomes a RuntimeException
		// without a cause.
		super(hashName + "withRSA");
		try {
			this.digest = MessageDigest.getInstance(hashName, LordaraProvider.NAME);
			this.hashName = hashName;
		} catch (Exception e) {
			throw new RuntimeException(hashName + " is not installed");
		}
		this.digestOid = digestOid;
	}

	/**
	 * MessageDigest.digest() completes the hash and resets the digest, so each call consumes all
	 * data fed since the last reset.
	 */
	private byte[] buildDigestInfo() {
		byte[] hashValue = digest.digest();
		DigestInfo info = new DigestInfo(this.digestOid, hashValue);
		return info.getEncoded();
	}

	/**
	 * Writes the signature into outbuf at outOffset and returns the byte count reported by the
	 * cipher.
	 */
	@Override
	protected int signInto(byte[] outbuf, int outOffset, int maxLength)
			throws SignatureException {
		byte[] encoded_digest_info = buildDigestInfo();
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding",LordaraProvider.NAME);
			cipher.init(Cipher.ENCRYPT_MODE, privateKey, this.appRandom);
			return cipher.doFinal(encoded_digest_info, 0,
					encoded_digest_info.length, outbuf, outOffset);
		} catch (Exception e) {
			throw new SignatureException();
		}
	}

	@Override
	protected Object readParameter(String paramName) {
		throw new InvalidParameterException("this is deprecated method");
	}

	@Override
	protected void updateByte(byte b) {
		digest.update(b);
	}

	@Override
	protected void applyParameter(String paramName, Object param) {
	}

	/**
	 * Storing the key and resetting the digest discards any data fed earlier; the null branch
	 * rebuilds the digest from hashName.
	 */
	@Override
	protected void initSignKey(PrivateKey key) throws InvalidKeyException {
		if (key instanceof RSAPrivateKey) {
			privateKey = (RSAPrivateKey) key;
			if(digest==null)
				try {
					digest = MessageDigest.getInstance(this.hashName, LordaraProvider.NAME);
				} catch (Exception e) {
					throw new RuntimeException(this.hashName + " is not installed");
				}
			digest.reset();
		} else {
			throw new InvalidKeyException();
		}
	}

	@Override
	protected void initVerifyKey(PublicKey key) throws InvalidKeyException {
		if (key instanceof RSAPublicKey) {
			publicKey = (RSAPublicKey) key;
			if(digest==null)
				try {
					digest = MessageDigest.getInstance(this.hashName, LordaraProvider.NAME);
				} catch (Exception e) {
					throw new RuntimeException(this.hashName + " is not installed");
				}
			digest.reset();
		} else {
			throw new InvalidKeyException();
		}
	}

	/**
	 * Decrypts the signature with the public key, then compares it byte for byte with a freshly
	 * built DigestInfo, allowing one leading zero byte. For example, a 52-byte result starting
	 * with 0 against a 51-byte DigestInfo gives offset 1 and 52 - 1 = 51, so plain[1..51] is
	 * compared. Any difference returns false, while a cipher error or an empty result (plain[0]
	 * fails) raises SignatureException.
	 */
	@Override
	protected boolean verifySignature(byte[] signature) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", LordaraProvider.NAME);
			cipher.init(Cipher.DECRYPT_MODE, publicKey, this.appRandom);
			byte[] plain = cipher.doFinal(signature);
			byte[] encoded_digest_info = buildDigestInfo();
			int offset = 0;
			if (plain[0] == 0) {
				offset = 1;
			}
			if (plain.length - offset != encoded_digest_info.length) {
				return false; // length mismatch
			}
			for (int i = 0; i < encoded_digest_info.length; i++) {
				if (plain[i + offset] != encoded_digest_info[i]) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			throw sneakyThrow(new SignatureException());
		}
	}

	@Override
	protected void updateBytes(byte[] b, int off, int len) {
		digest.update(b, off, len);
	}

	@Override
	protected byte[] signFinal() throws SignatureException {
		byte[] hashValue = buildDigestInfo();
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", LordaraProvider.NAME);
			cipher.init(Cipher.ENCRYPT_MODE, privateKey, this.appRandom);
			return cipher.doFinal(hashValue);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SignatureException();
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	// throws a checked exception from a method that does not declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original object is thrown. The
		// RuntimeException return type only lets callers write throw sneakyThrow(...); the method
		// never returns.
		throw (T) thrown;
	}

}
