/*
 * Stream-style OFB over a block cipher. Every call encrypts the current IV with the underlying
 * cipher, XORs the resulting key-stream bytes with the data, and passes those key-stream bytes to
 * appendByte or appendBytes of the parent. Encryption and decryption compute the same result, and
 * the mode name may only be "OFB" or empty.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * The stream cipher OFB version.
 * 
 */
public abstract class OFBWrapper extends StreamWrapper {
	
	/**
	 * Create an ofb wrapper for the given cipher.
	 * 
	 * @param algo the cipher
	 */
	public OFBWrapper(Cipher algo) {
		super(algo);
	}

	protected void _engineSetMode(String mode) throws
			NoSuchAlgorithmException {
		if (!mode.equals("OFB") && !mode.equals(""))
			throw new NoSuchAlgorithmException("This is OFB mode. "
					+ "Cannot change to " + mode);
	}
	
	protected byte encryptByte(byte plainByte) {
		byte cipherByte = 0;
		byte tmp[] = null;
		
		try {
			// If the cipher call fails, tmp stays null and the method returns 0 without calling
			// appendByte.
			tmp = cipher.doFinal(iv);
		}
		catch (IllegalBlockSizeException e) {}
		catch (BadPaddingException e) {}
		if (tmp != null) {
			// A byte call uses only the first key-stream byte from each cipher output.
			cipherByte = (byte) (plainByte ^ tmp[0]);
			appendByte(tmp[0]);
		}
		return cipherByte;
	}
	
	protected void encryptBlock(byte plainBuffer[], int offset,
			byte output[], int outputOffset, int len) {
		byte tmp[] = null;
		
		try {
			tmp = cipher.doFinal(iv);
		}
		catch (IllegalBlockSizeException e) {}
		catch (BadPaddingException e) {}
		if (tmp != null) {
			// len must not exceed the length of the cipher output, because tmp is indexed up to
			// len - 1; if the cipher call failed, nothing is written.
			for (int i = 0; i < len; i++)
				output[outputOffset + i] = (byte)
						(tmp[i] ^ plainBuffer[offset + i]);
			appendBytes(tmp, 0, len);
		}
	}
		
	protected byte decryptByte(byte cipherByte) {
		byte plainByte = 0;
		byte tmp[] = null;
		
		try {
			tmp = cipher.doFinal(iv);
		}
		catch (IllegalBlockSizeException e) {}
		catch (BadPaddingException e) {}
		if (tmp != null) {
			plainByte = (byte) (cipherByte ^ tmp[0]);
			appendByte(tmp[0]);
		}
		return plainByte;
	}

	protected void decryptBlock(byte cipherBuffer[], int offset,
			byte output[], int outputOffset, int len) {
		byte tmp[] = null;
		
		try {
			tmp = cipher.doFinal(iv);
		}
		catch (IllegalBlockSizeException e) {}
		catch (BadPaddingException e) {}
		if (tmp != null) {
			for (int i = 0; i < len; i++)
				output[outputOffset + i] = (byte)
						(tmp[i] ^ cipherBuffer[offset + i]);
			appendBytes(tmp, 0, len);
		}
	}
	
}
