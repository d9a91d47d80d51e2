/*
 * Models a PKCS#11 public-key object, with holders for subject, encrypt, verify, verify-recover
 * and wrap on top of the inherited key attributes. As with private keys, an empty instance serves
 * as a template, and the protected constructor fills every holder from a token object. Three
 * factories produce the RSA, DSA or DH subclass: one from the key type stored on the token, one
 * from a JCA public key and one from an X.509 certificate. The two JCA-based factories also set a
 * key identifier and usage flags. getCkAttributes turns the present holders into the attribute
 * list.
 */
package com.lordara.pkcs.pkcs11.objects;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;

public class PublicKey extends com.lordara.pkcs.pkcs11.objects.Key {
	//
	// Data
	//
	protected ByteArrayAttribute subject;
	protected BooleanAttribute encrypt;
	protected BooleanAttribute verify;
	protected BooleanAttribute verifyRecover;
	protected BooleanAttribute wrap;
	//
	// Constructor
	//

	/**
	 * Constructs an empty PublicKey object. This empty object can be
	 * used to search for and load actual objects.
	 */
	public PublicKey() {
		setObjectClass(com.lordara.pkcs.pkcs11.PKCS11Constants.CKO_PUBLIC_KEY);

		subject = new ByteArrayAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_SUBJECT);
		encrypt = new BooleanAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_ENCRYPT);
		verify = new BooleanAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_VERIFY);
		verifyRecover = new BooleanAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_VERIFY_RECOVER);
		wrap = new BooleanAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_WRAP);
	}

	/**
	 * Internal constructor.
	 * @param _p The PKCS#11 module to use.
	 * @param _session The current session.
	 * @param _oh The object's handle.
	 */
	protected PublicKey(com.lordara.pkcs.pkcs11.PKCS11 _p, long _session, long _oh)
			throws com.lordara.pkcs.pkcs11.PKCS11Exception {
		// The parent constructor runs before the holders are created, and the five loadAttribute
		// calls come after, so each holder exists when it is filled.
		super(_p, _session, _oh);

		setObjectClass(com.lordara.pkcs.pkcs11.PKCS11Constants.CKO_PUBLIC_KEY);

		subject = new ByteArrayAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_SUBJECT);
		encrypt = new BooleanAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_ENCRYPT);
		verify = new BooleanAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_VERIFY);
		verifyRecover = new BooleanAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_VERIFY_RECOVER);
		wrap = new BooleanAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_WRAP);

		PKCS11Object.loadAttribute(_p, _session, _oh, subject);
		PKCS11Object.loadAttribute(_p, _session, _oh, encrypt);
		PKCS11Object.loadAttribute(_p, _session, _oh, verify);
		PKCS11Object.loadAttribute(_p, _session, _oh, verifyRecover);
		PKCS11Object.loadAttribute(_p, _session, _oh, wrap);
	}

	//
	// Methods
	//
	public static PKCS11Object getInstance(com.lordara.pkcs.pkcs11.PKCS11 _p, long _session, long _oh)
			throws com.lordara.pkcs.pkcs11.PKCS11Exception {
		// Only CKA_KEY_TYPE is fetched. The long value of the first returned attribute picks the
		// subclass, and an unrecognised type returns null.
		long kt = _p.C_GetAttributeValue(_session, _oh, new long[]{com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_KEY_TYPE})[0].getLong();

		if (kt == com.lordara.pkcs.pkcs11.PKCS11Constants.CKK_RSA) {
			return RSAPublicKey.getInstance(_p, _session, _oh);
		} else if (kt == com.lordara.pkcs.pkcs11.PKCS11Constants.CKK_DSA) {
			return DSAPublicKey.getInstance(_p, _session, _oh);
		} else if (kt == com.lordara.pkcs.pkcs11.PKCS11Constants.CKK_DH) {
			return DHPublicKey.getInstance(_p, _session, _oh);
		} else {
			return null;
		}

	}

	/**
	 * Builds a template from a JCA public key. RSA, DSA and DH keys are recognised, any other
	 * class raises PKCS11Exception, and InvalidKeyException from a subclass constructor is
	 * rewrapped with its message.
	 */
	public static PKCS11Object getInstance(java.security.PublicKey _key)
			throws com.lordara.pkcs.pkcs11.PKCS11Exception, CloneNotSupportedException {
		com.lordara.pkcs.pkcs11.objects.PublicKey r;

		if (_key instanceof java.security.interfaces.RSAPublicKey) {
			try {
				r = new RSAPublicKey(_key);
			} catch (InvalidKeyException e) {
				throw new com.lordara.pkcs.pkcs11.PKCS11Exception("Invalid RSA Public Key : " + e.getMessage());
			}
		} else if (_key instanceof java.security.interfaces.DSAPublicKey) {
			try {
				r = new DSAPublicKey(_key);
			} catch (InvalidKeyException e) {
				throw new com.lordara.pkcs.pkcs11.PKCS11Exception("Invalid DSA Public Key : " + e.getMessage());
			}
		} else if (_key instanceof javax.crypto.interfaces.DHPublicKey) {
			try {
				r = new DHPublicKey(_key);
			} catch (InvalidKeyException e) {
				throw new com.lordara.pkcs.pkcs11.PKCS11Exception("Invalid DH Public Key : " + e.getMessage());
			}
		} else {
			// Unsupported Key.
			throw new com.lordara.pkcs.pkcs11.PKCS11Exception("Unsupported Key Type : " + _key.getClass());
		}

		com.lordara.x509.extensions.SubjectKeyIdentifier keyID;
		try {
			// The key ID is computed from the key itself. Any exception here, checked or
			// unchecked, becomes a PKCS11Exception built from its toString.
			keyID = new com.lordara.x509.extensions.SubjectKeyIdentifier(_key);
		} catch (Exception e) {
			throw new com.lordara.pkcs.pkcs11.PKCS11Exception(e.toString());
		}

		// Every usage flag is set to true regardless of key type, together with derive; the
		// certificate factory instead sets these from the key-usage bits.
		r.setKeyID(keyID.getKID());
		r.setVerify(true);
		r.setVerifyRecover(true);
		r.setWrap(true);
		r.setEncrypt(true);
		r.setCanDerive(true);

		return r;
	}

	/**
	 * Builds a template from a certificate's public key. Only RSA and DSA keys are accepted, and
	 * any other key class, DH included, throws InvalidKeyException rather than PKCS11Exception.
	 */
	public static PublicKey getInstance(X509Certificate _p)
			throws CloneNotSupportedException, InvalidKeyException {
		java.security.PublicKey p = _p.getPublicKey();
		com.lordara.pkcs.pkcs11.objects.PublicKey r;

		if (p instanceof java.security.interfaces.RSAPublicKey) {
			r = new RSAPublicKey(p);
		} else if (p instanceof java.security.interfaces.DSAPublicKey) {
			r = new DSAPublicKey((java.security.interfaces.DSAPublicKey) p);
		} else {
			// Unsupported Key.
			throw new InvalidKeyException("Unsupported Key Type : " + p.getClass());
		}

		// subjectKeyIdentifier extension
		byte[] extval = _p.getExtensionValue("2.5.29.14");
		com.lordara.x509.extensions.SubjectKeyIdentifier keyid;

		// If the extension is absent, or its bytes fail to parse with an ASN1Exception, the
		// identifier is computed from the public key, so a returned template always has a key ID.
		if (extval == null) {
			keyid = new com.lordara.x509.extensions.SubjectKeyIdentifier(p);
		} else {
			try {

				keyid = new com.lordara.x509.extensions.SubjectKeyIdentifier(extval);

			} catch (com.lordara.asn1.ASN1Exception _attx) {
				keyid = new com.lordara.x509.extensions.SubjectKeyIdentifier(p);
			}

		}

		r.setKeyID(keyid.getKID());

		// getKeyUsage returns null when the certificate has no key-usage extension. Replacing null
		// with an empty array makes every length check below fail, which leaves all usage flags
		// unset.
		boolean[] kus = _p.getKeyUsage(); // get key usage from cert
		if (kus == null) {
			kus = new boolean[0];
		}

		// Each bit is read by position behind a length guard, so a short array never goes out of
		// bounds. For example, usage bits {true, false, true} set verify, verify-recover and wrap,
		// while encrypt and derive stay unset.
		if ((kus.length >= 1) && kus[0]) {// digitalSignature
			r.setVerify(true);
			r.setVerifyRecover(true);
		}
		if ((kus.length >= 2) && kus[1]) {// nonRepudiation
			r.setVerify(true);
			r.setVerifyRecover(true);
		}
		if ((kus.length >= 3) && kus[2]) {// keyEncipherment
			r.setWrap(true);
		}
		if ((kus.length >= 4) && kus[3]) {// dataEncipherment
			r.setEncrypt(true);
		}
		if ((kus.length >= 5) && kus[4]) {// keyAgreement
			r.setCanDerive(true);
		}
		if ((kus.length >= 6) && kus[5]) {// keyCertSign
			r.setVerify(true);
			r.setVerifyRecover(true);
		}
		if ((kus.length >= 7) && kus[6]) {// cRLSign
			r.setVerify(true);
			r.setVerifyRecover(true);
		}

		return r;
	}

	/**
	 * Returns null at this level, so callers must handle null rather than expect a key or an
	 * exception.
	 */
	public java.security.PublicKey getAsPublicKey()
			throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
		// No conversion is available at this level.
		return null;
	}

	/**
	 * Appends the present public-key holders after the parent's entries, in field order, and skips
	 * the absent ones.
	 */
	public java.util.Vector getCkAttributes() {
		java.util.Vector attrs = super.getCkAttributes();

		if (subject.isPresent()) {
			attrs.addElement(subject.getCkAttribute());
		}
		if (encrypt.isPresent()) {
			attrs.addElement(encrypt.getCkAttribute());
		}
		if (verify.isPresent()) {
			attrs.addElement(verify.getCkAttribute());
		}
		if (verifyRecover.isPresent()) {
			attrs.addElement(verifyRecover.getCkAttribute());
		}
		if (wrap.isPresent()) {
			attrs.addElement(wrap.getCkAttribute());
		}

		return attrs;
	}

	public ByteArrayAttribute getSubject() {
		return subject;
	}

	/**
	 * The factories above fill the usage holders through these setters. The setters only store
	 * values.
	 */
	public void setEncrypt(boolean _p) {
		encrypt.setBooleanValue(_p);
	}

	public void setSubject(byte[] _s) {
		subject.setBytes(_s);
	}

	public void setVerify(boolean _p2) {
		verify.setBooleanValue(_p2);
	}

	public void setVerifyRecover(boolean _p) {
		verifyRecover.setBooleanValue(_p);
	}

	public void setWrap(boolean _p) {
		wrap.setBooleanValue(_p);
	}

	public BooleanAttribute usageEncrypt() {
		return encrypt;
	}

	public BooleanAttribute usageVerify() {
		return verify;
	}

	public BooleanAttribute usageVerifyRecover() {
		return verifyRecover;
	}

	public BooleanAttribute usageWrap() {
		return wrap;
	}
}
