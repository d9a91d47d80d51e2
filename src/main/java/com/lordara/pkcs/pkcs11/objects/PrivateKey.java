/*
 * Models a PKCS#11 private-key object as a set of typed attribute holders, one per private-key
 * property, on top of the inherited key attributes. The public constructor builds an empty
 * instance that serves as a search or creation template, and its holders are filled only through
 * the setters. The protected constructor instead reads every holder's value from a token object,
 * given a module, a session and a handle. The static factories choose the RSA, DSA or DH subclass,
 * either from the key type stored on the token or from the interface of a JCA key. getCkAttributes
 * turns whichever holders are present into the attribute list.
 */
package com.lordara.pkcs.pkcs11.objects;

import java.security.InvalidKeyException;

public class PrivateKey extends com.lordara.pkcs.pkcs11.objects.Key {
	//
	// Data
	//
	protected ByteArrayAttribute subject;
	/**
	 * Each field wraps one attribute type, and getCkAttributes sends a holder only when it reports
	 * itself present.
	 */
	protected BooleanAttribute sensitive;
	protected BooleanAttribute secondaryAuth;
	protected LongAttribute authPINFlags;
	protected BooleanAttribute decrypt;
	protected BooleanAttribute sign;
	protected BooleanAttribute signRecover;
	protected BooleanAttribute unwrap;
	protected BooleanAttribute extractable;
	protected BooleanAttribute alwaysSensitive;
	protected BooleanAttribute neverExtractable;
	//
	// Constructor
	//

	/**
	 * Constructs an empty PrivateKey object. This empty object can be
	 * used to search for and load actual objects.
	 */
	public PrivateKey() {
		// The class is set before anything else, so a template is marked as a private key even
		// when no other attribute is filled in.
		setObjectClass(com.lordara.pkcs.pkcs11.PKCS11Constants.CKO_PRIVATE_KEY);

		subject = new ByteArrayAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_SUBJECT);
		sensitive = new BooleanAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_SENSITIVE);
		// Unlike its neighbours, this holder is created from the literal type code 512 rather than
		// a named constant, and the protected constructor must use the same code.
		secondaryAuth = new BooleanAttribute(512L);
		authPINFlags = new LongAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_AUTH_PIN_FLAGS);
		decrypt = new BooleanAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_DECRYPT);
		sign = new BooleanAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_SIGN);
		signRecover = new BooleanAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_SIGN_RECOVER);
		unwrap = new BooleanAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_UNWRAP);
		extractable = new BooleanAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_EXTRACTABLE);
		alwaysSensitive = new BooleanAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_ALWAYS_SENSITIVE);
		neverExtractable = new BooleanAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_NEVER_EXTRACTABLE);
	}

	/**
	 * Internal constructor.
	 *
	 */
	protected PrivateKey(com.lordara.pkcs.pkcs11.PKCS11 _pk, long _session, long _oh)
			throws com.lordara.pkcs.pkcs11.PKCS11Exception {
		// The parent constructor runs first with the same module, session and handle. The holders
		// are created only afterwards, so each one exists before its loadAttribute call.
		super(_pk, _session, _oh);

		setObjectClass(com.lordara.pkcs.pkcs11.PKCS11Constants.CKO_PRIVATE_KEY);

		subject = new ByteArrayAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_SUBJECT);
		sensitive = new BooleanAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_SENSITIVE);
		secondaryAuth = new BooleanAttribute(512L);
		authPINFlags = new LongAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_AUTH_PIN_FLAGS);
		decrypt = new BooleanAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_DECRYPT);
		sign = new BooleanAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_SIGN);
		signRecover = new BooleanAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_SIGN_RECOVER);
		unwrap = new BooleanAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_UNWRAP);
		extractable = new BooleanAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_EXTRACTABLE);
		alwaysSensitive = new BooleanAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_ALWAYS_SENSITIVE);
		neverExtractable = new BooleanAttribute(com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_NEVER_EXTRACTABLE);

		// Each holder is filled by its own loadAttribute call against the same session and handle,
		// which means eleven separate calls for one private-key object.
		PKCS11Object.loadAttribute(_pk, _session, _oh, subject);
		PKCS11Object.loadAttribute(_pk, _session, _oh, sensitive);
		PKCS11Object.loadAttribute(_pk, _session, _oh, secondaryAuth);
		PKCS11Object.loadAttribute(_pk, _session, _oh, authPINFlags);
		PKCS11Object.loadAttribute(_pk, _session, _oh, decrypt);
		PKCS11Object.loadAttribute(_pk, _session, _oh, sign);
		PKCS11Object.loadAttribute(_pk, _session, _oh, signRecover);
		PKCS11Object.loadAttribute(_pk, _session, _oh, unwrap);
		PKCS11Object.loadAttribute(_pk, _session, _oh, extractable);
		PKCS11Object.loadAttribute(_pk, _session, _oh, alwaysSensitive);
		PKCS11Object.loadAttribute(_pk, _session, _oh, neverExtractable);
	}

	//
	// Methods
	//
	public static PKCS11Object getInstance(com.lordara.pkcs.pkcs11.PKCS11 _pk, long _session, long _oh)
			throws com.lordara.pkcs.pkcs11.PKCS11Exception {
		// Only CKA_KEY_TYPE is requested, and the long value of the first returned attribute picks
		// the subclass factory.
		long kt = _pk.C_GetAttributeValue(_session, _oh, new long[]{com.lordara.pkcs.pkcs11.PKCS11Constants.CKA_KEY_TYPE})[0].getLong();

		if (kt == com.lordara.pkcs.pkcs11.PKCS11Constants.CKK_RSA) {
			return RSAPrivateKey.getInstance(_pk, _session, _oh);
		} else if (kt == com.lordara.pkcs.pkcs11.PKCS11Constants.CKK_DSA) {
			return DSAPrivateKey.getInstance(_pk, _session, _oh);
		} else if (kt == com.lordara.pkcs.pkcs11.PKCS11Constants.CKK_DH) {
			return DHPrivateKey.getInstance(_pk, _session, _oh);
		} else {
			// Any other key type yields null rather than an exception, so callers must check the
			// result.
			return null;
		}
	}

	/**
	 * Converts a JCA private key into a template of the matching subclass by testing its
	 * interface. Only RSA, DSA and DH are accepted; any other class ends in a PKCS11Exception
	 * naming that class. A null key reaches the else branch and fails with NullPointerException on
	 * getClass. InvalidKeyException from the RSA and DH constructors is rewrapped with its
	 * message. Unlike the public-key factory, this method sets no key ID and no usage flags.
	 */
	public static PKCS11Object getInstance(java.security.PrivateKey _key)
			throws com.lordara.pkcs.pkcs11.PKCS11Exception {
		com.lordara.pkcs.pkcs11.objects.PrivateKey r;

		if (_key instanceof java.security.interfaces.RSAPrivateKey) {
			try {
				r = new RSAPrivateKey(_key);
			} catch (InvalidKeyException e) {
				throw new com.lordara.pkcs.pkcs11.PKCS11Exception("Invalid RSA Private Key : " + e.getMessage());
			}
		} else if (_key instanceof java.security.interfaces.DSAPrivateKey) {
			r = new DSAPrivateKey((java.security.interfaces.DSAPrivateKey) _key);
		} else if (_key instanceof javax.crypto.interfaces.DHPrivateKey) {
			try {
				r = new DHPrivateKey(_key);
			} catch (InvalidKeyException e) {
				throw new com.lordara.pkcs.pkcs11.PKCS11Exception("Invalid DH Private Key : " + e.getMessage());
			}
		} else {
			// Unsupported Key.
			throw new com.lordara.pkcs.pkcs11.PKCS11Exception("Unsupported Key Type : " + _key.getClass());
		}

		return r;
	}

	/**
	 * The getters return the field holders themselves, so a caller who changes a returned holder
	 * changes this object's template.
	 */
	public LongAttribute getAuthPINFlags() {
		return authPINFlags;
	}

	/**
	 * Starts from the parent's list and appends only the present holders, in field order. For a
	 * default-constructed key where only setSign(true) was called, the private-key part adds just
	 * the CKA_SIGN entry after the parent's entries.
	 */
	public java.util.Vector getCkAttributes() {
		java.util.Vector attrs = super.getCkAttributes();

		if (subject.isPresent()) {
			attrs.addElement(subject.getCkAttribute());
		}
		if (sensitive.isPresent()) {
			attrs.addElement(sensitive.getCkAttribute());
		}
		if (secondaryAuth.isPresent()) {
			attrs.addElement(secondaryAuth.getCkAttribute());
		}
		if (authPINFlags.isPresent()) {
			attrs.addElement(authPINFlags.getCkAttribute());
		}
		if (decrypt.isPresent()) {
			attrs.addElement(decrypt.getCkAttribute());
		}
		if (sign.isPresent()) {
			attrs.addElement(sign.getCkAttribute());
		}
		if (signRecover.isPresent()) {
			attrs.addElement(signRecover.getCkAttribute());
		}
		if (unwrap.isPresent()) {
			attrs.addElement(unwrap.getCkAttribute());
		}
		if (extractable.isPresent()) {
			attrs.addElement(extractable.getCkAttribute());
		}
		if (alwaysSensitive.isPresent()) {
			attrs.addElement(alwaysSensitive.getCkAttribute());
		}
		if (neverExtractable.isPresent()) {
			attrs.addElement(neverExtractable.getCkAttribute());
		}

		return attrs;
	}

	public ByteArrayAttribute getSubject() {
		return subject;
	}

	public BooleanAttribute isAlwaysSensitive() {
		return alwaysSensitive;
	}

	public BooleanAttribute isExtractable() {
		return extractable;
	}

	public BooleanAttribute isNeverExtractable() {
		return neverExtractable;
	}

	public BooleanAttribute isSensitive() {
		return sensitive;
	}

	public BooleanAttribute requireSecondaryAuth() {
		return secondaryAuth;
	}

	/**
	 * The setters only store values in the holders. The values are sent onward through the list
	 * that getCkAttributes builds.
	 */
	public void setAlwaysSensitive(boolean _p) {
		alwaysSensitive.setBooleanValue(_p);
	}

	public void setAuthPINFlags(long _p) {
		authPINFlags.setLongValue(_p);
	}

	public void setDecrypt(boolean _p) {
		decrypt.setBooleanValue(_p);
	}

	public void setExtractable(boolean _p) {
		extractable.setBooleanValue(_p);
	}

	public void setNeverExtractable(boolean _p) {
		neverExtractable.setBooleanValue(_p);
	}

	public void setSecondaryAuth(boolean _p) {
		secondaryAuth.setBooleanValue(_p);
	}

	public void setSensitive(boolean _p) {
		sensitive.setBooleanValue(_p);
	}

	public void setSign(boolean _p) {
		sign.setBooleanValue(_p);
	}

	public void setSignRecover(boolean _p) {
		signRecover.setBooleanValue(_p);
	}

	/**
	 * The array goes to the holder as given, and no length or format check is made here.
	 */
	public void setSubject(byte[] _s) {
		subject.setBytes(_s);
	}

	public void setUnwrap(boolean _p) {
		unwrap.setBooleanValue(_p);
	}

	/**
	 * These accessors return the decrypt, sign, sign-recover and unwrap holders, none of which the
	 * factories in this class fill.
	 */
	public BooleanAttribute usageDecrypt() {
		return decrypt;
	}

	public BooleanAttribute usageSign() {
		return sign;
	}

	public BooleanAttribute usageSignRecover() {
		return signRecover;
	}

	public BooleanAttribute usageUnwrap() {
		return unwrap;
	}
}
