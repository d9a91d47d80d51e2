package com.lordara.cryptox;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Base class for digital signature algorithm implementations.
 * Digital signatures are used for authentication and integrity assurance of
 * digital data. 
 * <p>
 * All the abstract methods in this class must be implemented by each
 * cryptographic service provider who wishes to supply the implementation
 * of a particular signature algorithm. Each engine method runs the KSX
 * self-test check before delegating to the corresponding protected method.
 */
public abstract class Signature extends java.security.Signature {

	/**
	 * The algorithm name is handed to java.security.Signature and reported by getAlgorithm.
	 */
	protected Signature(String algorithm) {
		super(algorithm);
	}

	/**
	 * Finishes this signature operation and stores the resulting signature
	 * bytes in the provided buffer outbuf, starting at outOffset. 
	 * <p>
	 * The format of the signature depends on the underlying signature scheme.
	 * 
	 * <p>The signature implementation is reset to its initial state 
	 * (the state it was in after a call to one of the init methods) 
	 * and can be reused to generate further signatures with the same public/private key pair.
	 *
	 * @param outbuf buffer for the signature result.
	 * @param outOffset offset into outbuf where the signature is stored.
	 * @param outLen number of bytes within outbuf allotted for the signature.
	 * @return the number of bytes placed into outbuf.
	 *	
	 */
	protected int signInto(byte[] outbuf, int outOffset, int outLen)
									throws SignatureException {
		// The inherited default calls engineSign() and copies its result into outbuf. On this path
		// the self-test check runs twice and signFinal does the work. An outLen shorter than the
		// signature raises SignatureException.
		return super.engineSign(outbuf,outOffset,outLen);
	}

	/**
	 * Returns the value of the given parameter.
	 *
	 * @param name the parameter name.
	 *
	 * @return the parameter value.
	 */
	protected abstract Object readParameter(String name);

	/**
	 * Returns the parameters used with this signature object.
	 *
	 * @return AlgorithmParameters object.
	 */
	protected AlgorithmParameters fetchParameters() {
		// The inherited default throws UnsupportedOperationException unless a subclass overrides
		// this method.
		return super.engineGetParameters();
	}

	/**
	 * Updates the data to be signed or verified by a byte.
	 *
	 * @param b the byte to use for the update.
	 */
	protected abstract void updateByte(byte b) throws SignatureException;

	/**
	 * Sets the value of the given parameter.
	 *
	 * @param name the parameter name.
	 * @param value the parameter value.
	 *
	 */
	protected abstract void applyParameter(String name, Object value);

	/**
	 * Initializes this object for signing. If this method is called again with a
	 * different argument, it negates the effect of this call.
	 *
	 * @param privateKey the private key of the identity whose signature will be generated.
	 *
	 * @exception InvalidKeyException if the key is improper or not initialized properly.
	 */
	protected abstract void initSignKey(PrivateKey privateKey)
										throws InvalidKeyException;

	/**
	 * Initializes this object for signing. If this method is called again with a
	 * different argument, it negates the effect of this call.
	 *
	 * @param privateKey the private key of the identity whose signature will be generated.
	 * @param random the source of randomness.
	 *
	 * @exception InvalidKeyException if the key is improper or not initialized properly.
	 */
	protected void initSignWithRandom(PrivateKey privateKey, SecureRandom random)
												throws InvalidKeyException {
		// The inherited default stores random and then calls engineInitSign(PrivateKey). The check
		// therefore runs again, and initSignKey does the work.
		super.engineInitSign(privateKey,random);
	}

	/**
	 * Initializes this object for verification. If this method is called again with a
	 * different argument, it negates the effect of this call.
	 *
	 * @param publicKey the publickey of the identity whose signature is going to be verified.
	 *
	 * @exception InvalidKeyException if the key is improper or not initialized properly.
	 */
	protected abstract void initVerifyKey(PublicKey publicKey)
										throws InvalidKeyException;

	/**
	 * Initializes this signature engine with the specified parameter set.
	 *
	 * @param params the parameters.
	 *
	 * @exception InvalidAlgorithmParameterException if the given parameters are inappropriate or not initialized properly.
	 */
	protected void setParameterSpec(AlgorithmParameterSpec params)
								throws InvalidAlgorithmParameterException {
		// The inherited default throws UnsupportedOperationException.
		super.engineSetParameter(params);
	}

	/**
	 * Verifies the passed-in signature.
	 *
	 * @param signature the signature bytes to be verified.
	 *
	 * @return true if the signature was verified, false if not.
	 */
	protected abstract boolean verifySignature(byte[] signature);

	/**
	 * Updates the data to be signed or verified, using the specified offset and length.
	 *
	 * @param data the data.
	 * @param offset the offset.
	 * @param length the number of bytes to use, starting at offset.
	 */
	protected abstract void updateBytes
		(byte[] data, int offset, int length);

	/**
	 * Returns the signature bytes of all the data updated so far.
	 *
	 * @return the signature bytes of all the data updated so far.
	 *
	 * @exception SignatureException if this signature object is not initialized properly or if this signature algorithm is unable to process the input data provided. 
	 */
	protected abstract byte[] signFinal() throws SignatureException;

	/**
	 * Verifies the passed-in signature in the specified array of bytes,
     * starting at the specified offset.
	 *
	 * @param signature the signature bytes to be verified.
	 * @param offset the offset to start from in the array of bytes.
	 * @param length the number of bytes to use, starting at offset.
	 *
	 * @return true if the signature was verified, false if not.
	 */
	protected boolean verifyPartial(byte[] signature, int offset, int length)
									throws SignatureException {
		// The inherited default copies the given range into a new array and calls
		// engineVerify(byte[]), so verifySignature sees only that range and the check runs twice.
		return super.engineVerify(signature,offset,length);
	}

	/**
	 * Returns the value of the given parameter.
	 *
	 * @param param the parameter name.
	 *
	 * @return the parameter value.
	 *
	 * @see com.lordara.cryptox.Signature#readParameter(String)
	 */
	protected Object engineGetParameter(String param) {
		// A failure in the self-test check stops the call before the subclass method runs or any
		// state changes.
		com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
		return readParameter(param);
	}
	
	/**
	 * Returns the parameters used with this signature object.
	 *
	 * @return AlgorithmParameters object.
	 *
	 * @see com.lordara.cryptox.Signature#fetchParameters()
	 */
	protected AlgorithmParameters engineGetParameters() {
		com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
		return fetchParameters();
	}
	
	/**
	 * Updates the data to be signed or verified by a byte.
	 *
	 * @param b the byte to use for the update.
	 *
	 * @see com.lordara.cryptox.Signature#updateByte(byte)
	 */
	protected void engineUpdate(byte b) throws SignatureException {
		com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
		updateByte(b);
	}

	/**
	 * Initializes this object for signing. If this method is called again with a
	 * different argument, it negates the effect of this call.
	 *
	 * @param privateKey the private key of the identity whose signature will be generated.
	 *
	 * @exception InvalidKeyException if the key is improper or not initialized properly.
	 *
	 * @see com.lordara.cryptox.Signature#initSignKey(PrivateKey)
	 */
	protected void engineInitSign(PrivateKey privateKey)
								throws InvalidKeyException {
		com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
		// Signing set up without a random source goes straight to initSignKey.
		initSignKey(privateKey);
	}

	/**
	 * Initializes this object for signing. If this method is called again with a
	 * different argument, it negates the effect of this call.
	 *
	 * @param privateKey the private key of the identity whose signature will be generated.
	 * @param random the source of randomness.
	 *
	 * @exception InvalidKeyException if the key is improper or not initialized properly.
	 *
	 * @see com.lordara.cryptox.Signature#initSignWithRandom(PrivateKey, SecureRandom)
	 */
	protected void engineInitSign(PrivateKey privateKey, SecureRandom random)
											throws InvalidKeyException {
		com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
		// With the default initSignWithRandom, this path re-enters engineInitSign(PrivateKey).
		initSignWithRandom(privateKey, random);
	}

	/**
	 * Initializes this object for verification. If this method is called again with a
	 * different argument, it negates the effect of this call.
	 *
	 * @param pubkey the publickey of the identity whose signature is going to be verified.
	 *
	 * @exception InvalidKeyException if the key is improper or not initialized properly.
	 *
	 * @see com.lordara.cryptox.Signature#initVerifyKey(PublicKey)
	 */
	protected void engineInitVerify(PublicKey pubkey) throws InvalidKeyException {
		com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
		initVerifyKey(pubkey);
	}
	
	/**
	 * Sets the value of the given parameter.
	 *
	 * @param param the parameter name.
	 * @param value the parameter value.
	 *
	 * @see com.lordara.cryptox.Signature#applyParameter(String, Object)
	 */
	protected void engineSetParameter(String param, Object value) {
		com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
		// The string form goes to applyParameter. The spec form below goes to setParameterSpec,
		// whose default is unsupported.
		applyParameter(param, value);
	}
	
	/**
	 * Initializes this signature engine with the specified parameter set.
	 *
	 * @param param the parameters.
	 *
	 * @exception InvalidAlgorithmParameterException if the given parameters are inappropriate or not initialized properly.
	 *
	 * @see com.lordara.cryptox.Signature#setParameterSpec(AlgorithmParameterSpec)
	 */
	protected void engineSetParameter(AlgorithmParameterSpec param)
									  throws InvalidAlgorithmParameterException {
		com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
		setParameterSpec(param);
	}

	/**
	 * Finishes this signature operation and stores the resulting signature
	 * bytes in the provided buffer outbuf, starting at outOffset. 
	 * <p>
	 * The format of the signature depends on the underlying signature scheme.
	 * 
	 * <p>The signature implementation is reset to its initial state 
	 * (the state it was in after a call to one of the init methods) 
	 * and can be reused to generate further signatures with the same public/private key pair.
	 *
	 * @param outbuf buffer for the signature result.
	 * @param outOffset offset into outbuf where the signature is stored.
	 * @param outLen number of bytes within outbuf allotted for the signature.
	 * @return the number of bytes placed into outbuf.
	 *	
	 * @see com.lordara.cryptox.Signature#signInto(byte[], int, int)
	 */
	protected int engineSign(byte[] outbuf, int outOffset, int outLen)
										throws SignatureException {
		com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
		// With the default signInto, this path reaches signFinal through engineSign().
		return signInto(outbuf, outOffset, outLen);
	}

	/**
	 * Returns the signature bytes of all the data updated so far.
	 *
	 * @return the signature bytes of all the data updated so far.
	 *
	 * @exception SignatureException if this signature object is not initialized properly or if this signature algorithm is unable to process the input data provided. 
	 *
	 * @see com.lordara.cryptox.Signature#signFinal()
	 */
	protected byte[] engineSign() throws SignatureException {
		com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
		// Callers rely on the object being back in its post-init state after this returns, per the
		// contract above.
		return signFinal();
	}

	/**
	 * Updates the data to be signed or verified, using the specified offset and length.
	 *
	 * @param data the data.
	 * @param offset the offset.
	 * @param length the number of bytes to use, starting at offset.
	 *
	 * @see com.lordara.cryptox.Signature#updateBytes(byte[], int, int)
	 */
	protected void engineUpdate(byte[] data, int offset, int length) {
		com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
		// This method is declared without SignatureException, so updateBytes has no checked way to
		// report errors.
		updateBytes(data, offset, length);	  
	}

	/**
	 * Verifies the passed-in signature.
	 *
	 * @param signature the signature bytes to be verified.
	 *
	 * @return true if the signature was verified, false if not.
	 *
	 * @see com.lordara.cryptox.Signature#verifySignature(byte[])
	 */
	protected boolean engineVerify(byte[] signature) {
		com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
		// verifySignature declares no checked exception, so a malformed signature must come back
		// as false or as an unchecked exception.
		return verifySignature(signature);
	}

	/**
	 * Verifies the passed-in signature in the specified array of bytes,
     * starting at the specified offset.
	 *
	 * @param signature the signature bytes to be verified.
	 * @param offset the offset to start from in the array of bytes.
	 * @param length the number of bytes to use, starting at offset.
	 *
	 * @return true if the signature was verified, false if not.
	 *
	 * @see com.lordara.cryptox.Signature#verifyPartial(byte[], int, int)
	 */
	protected boolean engineVerify(byte[] signature, int offset, int length)
									throws SignatureException {
		com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
		return verifyPartial(signature, offset, length);
	}
}
