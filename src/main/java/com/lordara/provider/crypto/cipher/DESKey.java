package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Zeroizable;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.crypto.SecretKey;

/**
 * Holds raw DES key bytes: the constructor always keeps exactly 8, while readExternal accepts any
 * length from 0 to 255.
 */
public class DESKey implements Zeroizable, SecretKey,
                               com.lordara.cryptox.SecretKey, Externalizable {
	private byte[] keyBytes;

	/**
	 * DESKey : A constructor for externalization.
	 * <p>
	 *
	 */
	public DESKey(){}

	/**
	 * DESKey : A constructor for a key.
	 * <p>
	 *
	 * @param keyBytes
	 */
	public DESKey(byte[] keyBytes) {
		this.keyBytes = new byte[8];
		// Copies only the first 8 bytes: extra bytes are ignored, and a shorter array throws. The
		// caller's array is not kept, so zeroize clears only this copy.
		System.arraycopy(keyBytes, 0, this.keyBytes, 0, 8);
	}

	/**
	 * getAlgorithm : This method will return algorithm name.
	 * <p>
	 *
	 * @return The algorithm name.
	 */
	@Override
	public String getAlgorithm() {
		return "DES";
	}

	/**
	 * getEncoded : This method will return a copy of the key byte array.
	 * <p>
	 *
	 * @return The key byte array for software-based crypto unit.
	 */
	@Override
	public byte[] getEncoded() {
		byte[] tmp = new byte[8];
		// Returns a copy, so callers cannot change the key; zeroize does not clear copies already
		// handed out.
		System.arraycopy(keyBytes, 0, tmp, 0, 8);
		return tmp;
	}

	/**
	 * getFormat : This method will return the format string of the key.
	 * <p>
	 *
	 * @return The format string of the key : "RAW"
	 */
	@Override
	public String getFormat() {
		return "RAW";
	}

	/**
	 * readExternal : This method will load a java type external form.
	 * <p>
	 *
	 * @param input
	 *            object input stream
	 */
	@Override
	public void readExternal(ObjectInput input)
			throws IOException {
		// The length is one unsigned byte, 0..255. An end-of-stream result of -1 makes the array
		// allocation throw.
		int size = input.read();
		keyBytes = new byte[size];
		input.readFully(keyBytes, 0, size);
	}

	/**
	 * writeExternal : This method will write a java type external form.
	 * <p>
	 *
	 * @param output
	 *            object output stream
	 */
	@Override
	public void writeExternal(ObjectOutput output)
			throws IOException {
		// The length is written as a single byte, matching the one-byte read in readExternal.
		output.write((byte) keyBytes.length);
		output.write(keyBytes);
	}

	/**
	 * zeroize : This method will zeroize key object.
	 * <p>
	 */
	@Override
	public void zeroize() {
		// Clears the key in place; the object keeps its length but holds only zeros afterwards.
		for (int i = 0; i < keyBytes.length; i++)
			keyBytes[i] = 0;
	}
}
