package com.lordara.cryptox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * This class enables a programmer to create an object and protects its
 * confidentiality with a cryptographic algorithm.
 * <p>
 * Given 1) any Serializable object and 2) an initialized javax.crypto.Cipher object,
 * a SealedObject constructor creates a SealedObject that encapsulates the
 * original object, in serialized format (i.e., a "deep copy"), and encrypts its
 * serialized contents using the given, initialized Cipher.
 * <p>
 * To retrieve the original object, use one of the <code>getObject</code>
 * methods, which take either a key (and optionally a provider name) or a
 * javax.crypto.Cipher object that has already been initialized for decryption.
 */
public class SealedObject implements Serializable {
	/**
	 * The original, or sealed, object (in a serialized and encrypted format).
	 * 
	 * @serial
	 */
	private byte[] encryptedData;
	/**
	 * The algorithm used to seal the object.
	 * 
	 * @serial
	 */
	private String algorithm;

	/**
	 * The algorithm parameters.
	 * 
	 * @serial
	 */
	private byte[] encodedParams;

	/**
	 * The algorithm parameter type.
	 * 
	 * @serial
	 */
	private String paramAlgorithm;

	/**
	 * Constructs a SealedObject from any Serializable object. The given
	 * object is serialized, and its serialized contents are encrypted using
	 * the given, initialized Cipher.
	 *
	 * @param object the object to be sealed.
	 * @param c an initialized Cipher for encryption.
	 * 
	 * @exception IllegalBlockSizeException if the given Cipher is a block 
	 * cipher, no padding has been requested (only in encryption mode), 
	 * and the total length of the encoding of key and the serialized object 
	 * is not a multiple of the block size.
	 *
	 * @exception IOException if an error occurs while serializing.
	 */
	public SealedObject(Serializable object, javax.crypto.Cipher c)
	                      throws IllegalBlockSizeException, IOException {
		// The object is serialized into memory first so the whole stream can reach the cipher in
		// one doFinal call; the cipher must already be initialized for encryption.
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		ObjectOutputStream		oOut = new ObjectOutputStream(bOut);
		
		oOut.writeObject(object);
		// Closing flushes the block-data buffer of ObjectOutputStream; without it toByteArray
		// could miss the tail of the stream.
		oOut.close();
		try {
			// doFinal returns the cipher to its initialized state. A padding failure becomes an
			// unchecked IllegalArgumentException, and a block size failure becomes this package's
			// IllegalBlockSizeException, the type the constructor declares.
			encryptedData = c.doFinal(bOut.toByteArray());
		} catch (javax.crypto.BadPaddingException e) {
			throw new IllegalArgumentException(
						"cipher object is not properly initialized");
		} catch (javax.crypto.IllegalBlockSizeException e) {
			throw new IllegalBlockSizeException(
						"cipher object is not properly initialized");
		}

		// The full transformation string is kept so getObject(Key) can request the same cipher
		// again.
		algorithm = c.getAlgorithm();
		
		AlgorithmParameters p=c.getParameters();
		
		// With no parameters, paramAlgorithm and encodedParams stay null. An IOException from
		// getEncoded leaves the constructor.
		if(p!=null) {
			paramAlgorithm=p.getAlgorithm();
			encodedParams=p.getEncoded();
		}
	}
	
	/**
	 * Returns the algorithm that was used to seal this object.
	 *
	 * @return the algorithm that was used to seal this object.
	 */
	public final String getAlgorithm() {
		return algorithm;
	}

	/**
	 * Retrieves the original (encrypted) object.
	 * A cipher for the algorithm specified at seal-time is created,
	 * initialized for decryption with the given key and the stored
	 * algorithm parameters, and used to decrypt the sealed contents;
	 * a deserialized copy is returned.
	 * 
	 * @param key the key used to unseal the object.
	 *
	 * @return the original object.
	 *
	 * @exception IOException if an error occurs.
	 * @exception ClassNotFoundException if a class loading error occurs.
	 * @exception InvalidKeyException if the given key is not valid for the cipher.
	 * @exception NoSuchAlgorithmException if the algorithm to extract the encrypted
	 * algorithm parameters is not available
	 */
	public final Object getObject(Key key)
			throws IOException, ClassNotFoundException,
				InvalidKeyException,
				NoSuchAlgorithmException {
		javax.crypto.Cipher				cipher;
		ByteArrayInputStream			bIn;
		ObjectInputStream				oIn;
			
		// Parameters are rebuilt from the stored encoding before the cipher exists, because
		// cipher.init needs them. A missing parameter algorithm fails here with
		// NoSuchAlgorithmException, and a bad encoding fails with IOException.
		AlgorithmParameters p=null;
		if(paramAlgorithm!=null) {
			p=AlgorithmParameters.getInstance(paramAlgorithm);
			p.init(encodedParams);
		}

		try {
			// A padding scheme that cannot be found is reported as IOException; an unknown
			// algorithm still surfaces as NoSuchAlgorithmException.
			cipher = javax.crypto.Cipher.getInstance(algorithm);
		} catch (javax.crypto.NoSuchPaddingException e) {
			throw new IOException(
				"not given form.");
		}
		try {
			// A key of the wrong kind fails with InvalidKeyException; rejected parameters become
			// IOException.
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, p);
		} catch(InvalidAlgorithmParameterException e) {
			throw new IOException(
				"invalid algorithm parameter exception"+e.toString());
		}

		try {
			// A wrong key often shows up as a padding failure, which is reported as IOException
			// like the other decryption failures.
			bIn = new ByteArrayInputStream(
						cipher.doFinal(encryptedData));
		} catch (javax.crypto.BadPaddingException e) {
			throw new IOException(
				"not given form.");
		} catch (javax.crypto.IllegalBlockSizeException e) {
			throw new IOException(
				"Illegal block size exception"+e.toString());
		}
		// The constructor reads the stream header, so plaintext that is not a serialization stream
		// fails here with an IOException.
		oIn = new ObjectInputStream(bIn);
		try {
			// Only the first object is read; trailing bytes are ignored. OptionalDataException
			// means primitive data comes first.
			return oIn.readObject();
		} catch (OptionalDataException p_error) {
			throw new IOException(
				"this data is not Object but primitive data");
		}
	}

	/**
	 * Retrieves the original (encrypted) object.
	 * A cipher for the algorithm specified at seal-time is created from the
	 * given provider, initialized for decryption with the given key and the
	 * stored algorithm parameters, and used to decrypt the sealed contents;
	 * a deserialized copy is returned.
	 * 
	 * @param key the key used to unseal the object.
	 * @param provider the name of the provider.
	 *
	 * @return the original object.
	 *
	 * @exception IOException if an error occurs.
	 * @exception ClassNotFoundException if a class loading error occurs.
	 * @exception InvalidKeyException if the given key is not valid for the cipher.
	 * @exception NoSuchAlgorithmException if the algorithm to extract the encrypted
	 * algorithm parameters is not available
	 *
	 * @exception NoSuchProviderException if provider does not exist
	 */
	public final Object getObject(Key key, String provider)
					throws	IOException, ClassNotFoundException,
						InvalidKeyException,
						NoSuchAlgorithmException,
						NoSuchProviderException {
		javax.crypto.Cipher				cipher;
		ByteArrayInputStream			bIn;
		ObjectInputStream				oIn;
		
		// Both the parameters and the cipher come from the named provider. An unknown provider
		// name fails with NoSuchProviderException before any decryption.
		AlgorithmParameters p=null;
		if(paramAlgorithm!=null) {
			p=AlgorithmParameters.getInstance(paramAlgorithm,provider);
			p.init(encodedParams);
		}

		try {
			cipher = javax.crypto.Cipher.getInstance(algorithm, provider);
		} catch (javax.crypto.NoSuchPaddingException e) {
			throw new IOException(
				"not given form.");
		}
		try {
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, p);
		} catch(InvalidAlgorithmParameterException e) {
			throw new IOException(
				"invalid algorithm parameter exception"+e.toString());
		}
		try {
			bIn = new ByteArrayInputStream(
							cipher.doFinal(encryptedData));
		} catch (javax.crypto.BadPaddingException e) {
			throw new IOException(
				"not given form.");
		} catch (javax.crypto.IllegalBlockSizeException e) {
			throw new IOException(
				"Illegal block size exception"+e.toString());
		}
		oIn = new ObjectInputStream(bIn);
		try {
			return oIn.readObject();
		} catch (OptionalDataException p_error) {
			throw new IOException(
				"this data is not Object but primitive data");
		}
	}
	
	/**
	 * Retrieves the original (encrypted) object.
	 * The given javax.crypto.Cipher, which must be properly initialized for
	 * decryption (e.g., with the same padding mechanism and key), is used to
	 * decrypt the sealed contents; a deserialized copy is returned.
	 * 
	 * @param cipher The <code>javax.crypto.Cipher</code> object to use for decrypting
	 * the object in the <code>SealedObject</code>.
	 *
	 * @return the original object.
	 *
	 * @exception BadPaddingException if the decrypted data is not bounded by
	 * the expected padding.
	 * @exception ClassNotFoundException if a class loading error occurs.
	 * @exception IOException if an error occurs while deserializing.
	 * @exception IllegalBlockSizeException if the given Cipher is a block cipher, 
	 * no padding has been requested, the encrypted data is <code>null</code>,
	 * or its length is not a multiple of the cipher's block size
	 */
	public final Object getObject(javax.crypto.Cipher cipher)
					throws	IllegalBlockSizeException,
						IOException,
						ClassNotFoundException,
						javax.crypto.BadPaddingException {

		ByteArrayInputStream			bIn;
		ObjectInputStream				oIn;
		try {
			// The caller's cipher must be in decryption mode with a matching key and parameters.
			// BadPaddingException passes through unchanged here, and the javax.crypto block size
			// exception becomes this package's type, without a message.
			bIn = new ByteArrayInputStream(
							cipher.doFinal(encryptedData));
			oIn = new ObjectInputStream(bIn);
			return oIn.readObject();
		} catch (OptionalDataException p_error) {
			throw new IOException(
				"this data is not Object but primitive data");
		} catch (javax.crypto.IllegalBlockSizeException e) {
				throw new IllegalBlockSizeException();
		}
	}
}
