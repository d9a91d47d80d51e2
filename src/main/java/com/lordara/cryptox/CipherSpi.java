package com.lordara.cryptox;

import com.lordara.provider.crypto.SelfTest;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * This class defines
 * the <i>Service Provider Interface</i> (<b>SPI</b>) for the
 * {@link javax.crypto.Cipher Cipher} class.
 * All the abstract methods in this class must be implemented by each
 * cryptographic service provider who wishes to supply the implementation
 * of a particular cipher algorithm.
 */
public abstract class CipherSpi extends javax.crypto.CipherSpi
{

	/**
	 * Performs the final operation in a multi-part encryption or
	 * decryption operation.
	 *
	 * @param input the input data to process.
	 * @param inputOffset the offset within <code>input</code> where the data starts.
	 * @param inputLen the number of bytes to process.
	 * @param output the output
	 * @param outputOffset the place within <code>output</code> where the result is stored.
	 * @return the number of bytes returned when the operation completes.
	 * @exception IllegalBlockSizeException when this Cipher is a block cipher, no padding
	 * has been requested, and the total input length of the data only is not a multiple
	 * of the block length.
	 * @exception ShortBufferException when the number of bytes required from <code>_engineGetOutputSize(int)</code>
	 * is greater than <code>output.length - outputOffset</code>.
	 */
	protected abstract int _engineDoFinal(byte[] input,
			int inputOffset,
			int inputLen,
			byte[] output,
			int outputOffset)
		throws IllegalBlockSizeException,
		ShortBufferException, BadPaddingException;

	/**
	 * Performs the final operation in a multi-part encryption or
	 * decryption operation.
	 * Any remaining input data is processed, and the result is returned.
	 * @param input the input data to process.
	 * @param inputOffset the offset in <code>input</code> where the input starts.
	 * @param inputLen the input length.
	 * @return the result.
	 */
	protected abstract byte[] _engineDoFinal(byte[] input,
			int inputOffset,
			int inputLen)
		throws IllegalBlockSizeException, BadPaddingException;

	/**
	 * Returns the block size (in bytes).
	 * If the algorithm is not a block cipher (e.g. a stream cipher or a
	 * public key cipher) then <code>0</code> is returned.
	 * @return the block size (in bytes).
	 */
	protected abstract int _engineGetBlockSize();

	/**
	 * Returns the initialization vector (IV) in a new buffer.
	 * If an IV was passed to <code>engineInit()</code> as a parameter
	 * then the same value must be returned.
	 * However, if this implementation does not need an IV then this
	 * method will always return <code>null</code>.
	 * If it needs an IV, but an IV has not been set yet, then this method may
	 * return <code>null</code> or some hardcoded value.
	 * @return the initialization vector or <code>null</code>.
	 */
	protected abstract byte[] _engineGetIV();

	/**
	 * Returns the key size of the given key in bits, computed from the length
	 * of its encoding.
	 * Throws <code>UnsupportedOperationException</code> when the key is null.
	 * @return the key size of this key.
	 * @exception InvalidKeyException when this key does not correspond to the cipher
	 * type and a key size cannot be determined.
	 */
	protected int _engineGetKeySize(Key k)
		throws InvalidKeyException
	{
		// A null key throws UnsupportedOperationException, not InvalidKeyException.
		if (k == null)
			throw new UnsupportedOperationException();
		// The size in bits is the encoded length times 8; a 16-byte encoding gives 128 and a
		// 24-byte one gives 192. Key.getEncoded returns null for a key without an encoding, which
		// ends here in NullPointerException. A subclass whose key size differs from its encoding
		// length overrides this method.
		return k.getEncoded().length * 8;
	}

	/**
	 * Returns the length in bytes required for an output buffer if
	 * <code>_engineUpdate(byte[],int,int,byte[],int)</code> or
	 * <code>_engineDoFinal(byte[],int,int,byte[],int)</code> is called with an
	 * input of the specified length.
	 * This is particularly useful when padding is used by this cipher type,
	 * because then the actual amount of data which will be output cannot be
	 * calculated from the cipher algorithm and mode.
	 * Note that this method takes into account any buffered data, padding,
	 * and so on.
	 * @param inLength the number of bytes in the input.
	 * @return the length in bytes required for an output buffer.
	 */
	protected abstract int _engineGetOutputSize(int inLength);

	/**
	 * Returns the parameters used with the underlying algorithm.
	 * If no parameters are used then this method returns <code>null</code>.
	 * @return the parameters used or <code>null</code>.
	 */
	protected abstract AlgorithmParameters _engineGetParameters();

	/**
	 * Initialises this Cipher S/W instance with the given key, operation mode,
	 * algorithm parameters and a source of randomness.
	 * @param opmode the operation mode of this cipher this is one of
	 * the following: {@link Cipher#ENCRYPT_MODE ENCRYPT_MODE},
	 * {@link Cipher#DECRYPT_MODE DECRYPT_MODE}, {@link Cipher#WRAP_MODE WRAP_MODE}, or
	 * {@link Cipher#UNWRAP_MODE UNWRAP_MODE}.
	 * @param key the crypto key used to initialize this cipher instance.
	 * @param params the algorithm parameters.
	 * @param secureRandom the source of randomness.
	 * @exception InvalidAlgorithmParameterException when the <code>params</code> is
	 * inappropriate for this cipher.
	 */
	protected abstract void _engineInit(int opmode,
			Key key,
			AlgorithmParameters params,
			SecureRandom secureRandom)
		throws InvalidKeyException, InvalidAlgorithmParameterException;

	/**
	 * Initialises this Cipher S/W instance with a key, operation mode and a
	 * source of randomness.
	 * @param opmode the operation mode of this cipher this is one of
	 * the following: {@link Cipher#ENCRYPT_MODE ENCRYPT_MODE},
	 * {@link Cipher#DECRYPT_MODE DECRYPT_MODE}, {@link Cipher#WRAP_MODE WRAP_MODE}, or
	 * {@link Cipher#UNWRAP_MODE UNWRAP_MODE}.
	 * @param key the crypto key used to initialize this cipher instance.
	 * @param random the source of randomness.
	 */
	protected abstract void _engineInit(int opmode, Key key, SecureRandom random)
		throws InvalidKeyException;

	/**
	 * Initialises this Cipher S/W instance with a key, operation mode,
	 * algorithm parameter specification and a source of randomness.
	 *
	 * @param opmode the operation mode of this cipher this is one of
	 * the following: {@link Cipher#ENCRYPT_MODE ENCRYPT_MODE},
	 * {@link Cipher#DECRYPT_MODE DECRYPT_MODE}, {@link Cipher#WRAP_MODE WRAP_MODE}, or
	 * {@link Cipher#UNWRAP_MODE UNWRAP_MODE}.
	 * @param key the crypto key used to initialize this cipher instance.
	 * @param params the algorithm parameters.
	 * @param secureRandom the source of randomness.
	 */
	protected abstract void _engineInit(int opmode,
			Key key,
			AlgorithmParameterSpec params,
			SecureRandom secureRandom)
		throws InvalidKeyException, InvalidAlgorithmParameterException;

	/**
	 * Sets the cipher feedback mode.
	 * <p>
	 *
	 * @param mode the feedback mode.
	 * @exception NoSuchAlgorithmException when the requested feedback mode is not
	 * available in the cipher algorithm in this instance.
	 */
	protected abstract void _engineSetMode(String mode)
		throws NoSuchAlgorithmException;

	/**
	 * Sets the padding mechanism of this cipher.
	 * @param padding the padding mechanism.
	 * @exception NoSuchPaddingException when the requested padding scheme is not
	 * available.
	 */
	protected abstract void _engineSetPadding(String padding)
		throws NoSuchPaddingException;

	/**
	 * Continues a mulit-part encryption or decryption
	 * operation in the byte array output.
	 * @param input the input buffer.
	 * @param inputOffset the offset within <code>input</code> where the input starts.
	 * @param inputLen the input length.
	 * @param output the buffer for the result.
	 * @param outputOffset the offset within <code>output</code> where the result is stored.
	 * @return the number of bytes of the result.
	 * @exception ShortBufferException when the output buffer is too small to hold the result.
	 */
	protected abstract int _engineUpdate(byte[] input,
			int inputOffset,
			int inputLen,
			byte[] output,
			int outputOffset)
		throws ShortBufferException;

	/**
	 * Continues a mulit-part encryption or decryption operation.
	 *
	 * @param input the input buffer.
	 * @param inputOffset the offset within <code>input</code> where the input starts.
	 * @param inputLen the input length.
	 * @return the buffer containing the result.
	 */
	protected abstract byte[] _engineUpdate(byte[] input,
			int inputOffset,
			int inputLen);

	/**
	 * Unwraps a key that was wrapped using this cipher.
	 * Default implementation throws <code>UnsupportedOperationException</code>.
	 * @param wrappedKey the wrapped key.
	 * @param wrappedAlgorithm the algorithm of the <code>wrappedKey</code>.
	 * @param type the type of the <code>wrappedKey</code>.
	 * @exception InvalidKeyException when the <code>key</code> is illegal.
	 * @exception NoSuchAlgorithmException when the <code>wrappedAlgorithm</code> is unavailable
	 * to this cipher.
	 */
	protected Key unwrapKey(byte[] wrappedKey,
			String wrappedAlgorithm,
			int type)
		throws InvalidKeyException,
		NoSuchAlgorithmException
	{
		// engineUnwrap and engineWrap call unwrapKey and wrapKey, not underscore methods. An
		// engine that supports key wrapping overrides these two.
		throw new UnsupportedOperationException();
	}

	/**
	 * Wraps a key.
	 * Default implementation throws <code>UnsupportedOperationException</code>.
	 * @param key the key to wrap.
	 * @exception InvalidKeyException when the <code>key</code> is illegal.
	 */
	protected byte[] wrapKey(Key key)
		throws InvalidKeyException
	{
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Performs the final operation in a multi-part encryption or
	 * decryption operation.
	 *
	 * @param input the input data to process.
	 * @param inputOffset the offset within input where the data starts.
	 * @param inputLen the number of bytes to process.
	 * @param output the output
	 * @param outputOffset the place within output where the result is stored.
	 * @return the number of bytes returned when the operation completes.
	 * @exception IllegalBlockSizeException when this Cipher is a block cipher, no padding
	 * has been requested, and the total input length of the data only is not a multiple
	 * of the block length.
	 * @exception ShortBufferException when the number of bytes required from {@link #engineGetOutputSize(int) engineGetOutputSize()}
	 * is greater than <code>output.length - outputOffset</code>.
	 */
	protected int engineDoFinal(byte[] input,
			int inputOffset,
			int inputLen,
			byte[] output,
			int outputOffset)
		throws IllegalBlockSizeException,
		ShortBufferException, BadPaddingException
	{
		// Every engine method in this class calls SelfTest.checkKSXRunnable and only then the
		// matching underscore method, so subclass algorithm code runs only after the check
		// returns. Subclasses implement the underscore methods; overriding an engine method itself
		// would skip the check for that call. When the check throws, the subclass method is not
		// called.
		SelfTest.checkKSXRunnable();
		return _engineDoFinal(input, inputOffset, inputLen, output, outputOffset);
	}

	/**
	 * Performs the final operation in a multi-part encryption or
	 * decryption operation.
	 * Any remaining input data is processed, and the result is returned.
	 * @param input the input data to process.
	 * @param inputOffset the offset in input where the input starts.
	 * @param inputLen the input length.
	 * @return the result.
	 */
	protected byte[] engineDoFinal(byte[] input,
			int inputOffset,
			int inputLen)
		throws IllegalBlockSizeException, BadPaddingException
	{
		// The result is the subclass's own array or null, and Cipher passes it on unchanged.
		SelfTest.checkKSXRunnable();
		return _engineDoFinal(input, inputOffset, inputLen);
	}

	/**
	 * Returns the block size (in bytes).
	 * If the algorithm is not a block cipher (e.g. a stream cipher or a
	 * public key cipher) then <code>0</code> is returned.
	 * @return the block size (in bytes).
	 */
	protected int engineGetBlockSize()
	{
		// Returns 0 for algorithms that are not block ciphers.
		SelfTest.checkKSXRunnable();
		return _engineGetBlockSize();
	}

	/**
	 * Returns the initialization vector (IV) in a new buffer.
	 * If an IV was passed to <code>engineInit()</code> as a parameter
	 * then the same value must be returned.
	 * However, if this implementation does not need an IV then this
	 * method will always return <code>null</code>.
	 * If it needs an IV, but one has not been set yet, then this method may
	 * return <code>null</code> or some hardcoded value.
	 * @return the initialization vector or <code>null</code>.
	 */
	protected byte[] engineGetIV()
	{
		// Depending on the subclass, this may be null before an IV is set, or a fixed value.
		SelfTest.checkKSXRunnable();
		return _engineGetIV();
	}

	/**
	 * Returns the key size of the given key object in bits.
	 * @return the key size of the given key object.
	 * @exception InvalidKeyException when this key does not correspond to the cipher
	 * type and a key size cannot be determined.
	 */
	protected int engineGetKeySize(Key k)
		throws InvalidKeyException
	{
		// Unlike the other hooks, _engineGetKeySize has a default body, so subclasses get the
		// encoding-based size unless they override it.
		SelfTest.checkKSXRunnable();
		return _engineGetKeySize(k);
	}

	/**
	 * Returns the length in bytes required for an output buffer if
	 * <code>engineUpdate(byte[],int,int,byte[],int)</code> or
	 * <code>engineDoFinal(byte[],int,int,byte[],int)</code> is called with an
	 * input of the specified length.
	 * This is particularly useful when padding is used by this cipher type,
	 * because then the actual amount of data which will be output cannot be
	 * calculated from the cipher algorithm and mode.
	 * Note that this method takes into account any buffered data, padding,
	 * and so on.
	 * @param inLength the number of bytes in the input.
	 * @return the length in bytes required for an output buffer.
	 */
	protected int engineGetOutputSize(int inLength)
	{
		// Cipher.getOutputSize calls this without checking isInit, and CipherInputStream's
		// constructor uses it to size its buffer. Subclasses can therefore be asked this before
		// init.
		SelfTest.checkKSXRunnable();
		return _engineGetOutputSize(inLength);
	}

	/**
	 * Returns the parameters used with the underlying algorithm.
	 * If no parameters are used then this method returns <code>null</code>.
	 * @return the parameters used or <code>null</code>.
	 */
	protected AlgorithmParameters engineGetParameters()
	{
		SelfTest.checkKSXRunnable();
		return _engineGetParameters();
	}

	/**
	 * Initialises this Cipher S/W instance with the given key, operation mode,
	 * algorithm parameters and a source of randomness.
	 * @param opmode the operation mode of this cipher this is one of
	 * the following: {@link Cipher#ENCRYPT_MODE ENCRYPT_MODE},
	 * {@link Cipher#DECRYPT_MODE DECRYPT_MODE}, {@link Cipher#WRAP_MODE WRAP_MODE}, or
	 * {@link Cipher#UNWRAP_MODE UNWRAP_MODE}.
	 * @param key the crypto key used to initialize this cipher instance.
	 * @param params the algorithm parameters.
	 * @param secureRandom the source of randomness.
	 * @exception InvalidAlgorithmParameterException when the parameters are
	 * are inappropriate for this cipher.
	 */
	protected void engineInit(int opmode,
			Key key,
			AlgorithmParameters params,
			SecureRandom secureRandom)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		SelfTest.checkKSXRunnable();
		// Cipher sets its own isInit and opMode only after this returns. An exception here leaves
		// those fields as they were.
		_engineInit(opmode, key, params, secureRandom);
	}

	/**
	 * Initialises this Cipher S/W instance with a key, operation mode and a
	 * source of randomness.
	 * @param opmode the operation mode of this cipher this is one of
	 * the following: {@link Cipher#ENCRYPT_MODE ENCRYPT_MODE},
	 * {@link Cipher#DECRYPT_MODE DECRYPT_MODE}, {@link Cipher#WRAP_MODE WRAP_MODE}, or
	 * {@link Cipher#UNWRAP_MODE UNWRAP_MODE}.
	 * @param key the crypto key used to initialize this cipher instance.
	 * @param secureRandom the source of randomness.
	 */
	protected void engineInit(int opmode, Key key, SecureRandom secureRandom)
		throws InvalidKeyException
	{
		SelfTest.checkKSXRunnable();
		_engineInit(opmode, key, secureRandom);
	}

	/**
	 * Initialises this Cipher S/W instance with a key, operation mode,
	 * algorithm parameter specification and a source of randomness.
	 *
	 * @param opmode the operation mode of this cipher this is one of
	 * the following: {@link Cipher#ENCRYPT_MODE ENCRYPT_MODE},
	 * {@link Cipher#DECRYPT_MODE DECRYPT_MODE}, {@link Cipher#WRAP_MODE WRAP_MODE}, or
	 * {@link Cipher#UNWRAP_MODE UNWRAP_MODE}.
	 * @param key the crypto key used to initialize this cipher instance.
	 * @param params the algorithm parameters.
	 * @param secureRandom the source of randomness.
	 */
	protected void engineInit(int opmode,
			Key key,
			AlgorithmParameterSpec params,
			SecureRandom secureRandom)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		SelfTest.checkKSXRunnable();
		_engineInit(opmode, key, params, secureRandom);
	}

	/**
	 * Sets the cipher feedback mode.
	 * <p>
	 * @param mode the cipher mode.
	 * @exception NoSuchAlgorithmException when the requested feedback mode is not
	 * available for this algorithm.
	 */
	protected void engineSetMode(String mode)
		throws NoSuchAlgorithmException
	{
		SelfTest.checkKSXRunnable();
		// createCipher calls this when the found engine's name lacked the mode part. The argument
		// is the mode text from the transformation and may be "".
		_engineSetMode(mode);
	}

	/**
	 * Sets the padding mechanism of this cipher.
	 * @param padding the padding mechanism.
	 * @exception NoSuchPaddingException when the requested padding scheme is not available.
	 */
	protected void engineSetPadding(String padding)
		throws NoSuchPaddingException
	{
		SelfTest.checkKSXRunnable();
		// createCipher calls this when the found engine's name lacked the padding part. With a
		// one-slash transformation such as "DES/CBC", the argument is "CBC".
		_engineSetPadding(padding);
	}

	/**
	 * Unwraps a key that was wrapped using this cipher.
	 * @param wrappedKey the wrapped key.
	 * @param wrappedAlgorithm the algorithm of the wrappedKey.
	 * @param type the type of the wrappedKey.
	 * @exception InvalidKeyException when the key is illegal.
	 * @exception NoSuchAlgorithmException when the wrappedAlgorithm is unavailable
	 * to this cipher.
	 */
	protected Key engineUnwrap(byte[] wrappedKey,
			String wrappedAlgorithm,
			int type)
		throws InvalidKeyException,
		NoSuchAlgorithmException
	{
		SelfTest.checkKSXRunnable();
		// Cipher.unwrap has already required UNWRAP_MODE and a key type of 1, 2 or 3 before this
		// runs.
		return unwrapKey(wrappedKey, wrappedAlgorithm, type);
	}

	/**
	 * Continues a mulit-part encryption or decryption
	 * operation in the byte array output.
	 * @param input the input buffer.
	 * @param inputOffset the offset within input where the input starts.
	 * @param inputLen the input length.
	 * @param output the buffer for the result.
	 * @param outputOffset the offset within output where the result is stored.
	 * @return the number of bytes of the result.
	 * @exception ShortBufferException when the output buffer is too small to hold the result.
	 */
	protected int engineUpdate(byte[] input,
			int inputOffset,
			int inputLen,
			byte[] output,
			int outputOffset)
		throws ShortBufferException
	{
		SelfTest.checkKSXRunnable();
		// Cipher has already checked input for null and range, but output and outputOffset only
		// for sign. Lack of space is for the subclass to report as ShortBufferException.
		return _engineUpdate(input, inputOffset, inputLen, output, outputOffset);
	}

	/**
	 * Continues a mulit-part encryption or decryption operation.
	 * @param input the input buffer.
	 * @param inputOffset the offset within input where the input starts.
	 * @param inputLen the input length.
	 * @return the buffer containing the result.
	 */
	protected byte[] engineUpdate(byte[] input,
			int inputOffset,
			int inputLen)
	{
		SelfTest.checkKSXRunnable();
		// May return null when no output is ready. CipherOutputStream tests for null, and
		// Cipher.update passes the value on unchanged.
		return _engineUpdate(input, inputOffset, inputLen);
	}

	/**
	 * Wraps a key.
	 * @param key the key to wrap.
	 * @return the wrapped key data.
	 * @throws InvalidKeyException when the key is illegal.
	 */
	protected byte[] engineWrap(Key key)
		throws InvalidKeyException
	{
		SelfTest.checkKSXRunnable();
		// Cipher.wrap has already required WRAP_MODE before this runs.
		return wrapKey(key);
	}

} // End of CipherSpi.
