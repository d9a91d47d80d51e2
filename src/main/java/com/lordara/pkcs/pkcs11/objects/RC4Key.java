/*
 * Represents a PKCS#11 RC4 secret key, with a value holder and a value-length holder beside the
 * inherited secret-key attributes. An instance can be an empty template, be loaded from a token
 * object, or wrap the encoded bytes of a JCA secret key. getAsSecretKey turns a present value back
 * into a SecretKeySpec.
 */
package com.lordara.pkcs.pkcs11.objects;

import java.security.InvalidKeyException;

import javax.crypto.spec.SecretKeySpec;

public class RC4Key extends com.lordara.pkcs.pkcs11.objects.SecretKey {
	//
	// Data
	//
	protected ByteArrayAttribute value;
	protected LongAttribute len;
	//
	// Constructor
	//

	/**
	 * Constructs an empty RC4 object. This empty object can be
	 * used to search for and load actual objects.
	 */
	public RC4Key() {
		setKeyType(com.lordara.pkcs.pkcs11.PKCS11Constants.CKK_RC4);

		value = new ByteArrayAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_VALUE);
		len = new LongAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_VALUE_LEN);
	}

	/**
	 * Internal constructor.
	 */
	protected RC4Key(com.lordara.pkcs.pkcs11.PKCS11 _p, long _session, long _oh)
			throws com.lordara.pkcs.pkcs11.PKCS11Exception {
		super(_p, _session, _oh);

		setKeyType(com.lordara.pkcs.pkcs11.PKCS11Constants.CKK_RC4);

		value = new ByteArrayAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_VALUE);
		len = new LongAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_VALUE_LEN);

		PKCS11Object.loadAttribute(_p, _session, _oh, value);
		PKCS11Object.loadAttribute(_p, _session, _oh, len);
	}

	/**
	 * setValue checks the encoded length first. len is then marked absent, so only the value is
	 * sent.
	 */
	public RC4Key(javax.crypto.SecretKey _key) throws InvalidKeyException {
		this();
		setValue(_key.getEncoded());
		len.setPresent(false);
	}

	//
	// Methods
	//
	public static PKCS11Object getInstance(com.lordara.pkcs.pkcs11.PKCS11 _p, long _session, long _oh)
			throws com.lordara.pkcs.pkcs11.PKCS11Exception {
		return new RC4Key(_p, _session, _oh);
	}

	public javax.crypto.SecretKey getAsSecretKey()
			throws InvalidKeyException {
		// Without a present value there is nothing to wrap, so the conversion throws
		// InvalidKeyException.
		if (value.isPresent()) {
			byte[] b = value.getBytes();
			return new SecretKeySpec(b, "RC4");
		} else {
			throw new InvalidKeyException("Can't convert to javax.crypto.SecretKey");
		}

	}

	/**
	 * Adds value and length after the parent's entries, each only when present. A key built from a
	 * JCA key therefore contributes only its value.
	 */
	public java.util.Vector getCkAttributes() {
		java.util.Vector attrs = super.getCkAttributes();

		if (value.isPresent()) {
			attrs.addElement(value.getCkAttribute());
		}
		if (len.isPresent()) {
			attrs.addElement(len.getCkAttribute());
		}

		return attrs;
	}

	public LongAttribute getLen() {
		return len;
	}

	public ByteArrayAttribute getValue() {
		return value;
	}

	public void setLen(long _v) {
		len.setLongValue(_v);
	}

	public void setValue(byte[] _v) throws InvalidKeyException {
		// Accepts 1 to 256 bytes. A 256-byte key is stored, while an empty array or a 257-byte one
		// throws InvalidKeyException before the holder changes.
		if ((_v.length > 256) || (_v.length <= 0)) {
			throw new InvalidKeyException();
		}

		value.setBytes(_v);
	}
}
