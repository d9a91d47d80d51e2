package com.lordara.license.crypto.asn1;

import java.io.ByteArrayOutputStream;

/**
 * Collects data in reversed byte order; every written chunk is reversed and
 * the whole buffer is reversed again when it is read back.
 */
public class DEREncodeOutputStream extends ByteArrayOutputStream {
	public DEREncodeOutputStream(int size) {
		super(size);
	}

	private static byte[] reverse(byte[] bytes) {
		int i = bytes.length - 1;
		int j = 0;
		while (j < i) {
			byte tmp = bytes[i];
			bytes[i] = bytes[j];
			bytes[j] = tmp;

			j++;
			i--;
		}
		return bytes;
	}

	/**
	 * Reversing the whole buffer restores each chunk's own byte order but puts chunks
	 * last-written-first. For example, writing AB then CD gives CDAB.
	 */
	public synchronized byte[] toByteArray() {
		byte[] result = super.toByteArray();

		reverse(result);

		return result;
	}

	/**
	 * A single byte reads the same reversed, so it is appended unchanged.
	 */
	public void write(int value) {
		super.write(value);
	}

	public void write(byte[] data) {
		byte[] copy = (byte[]) data.clone();

		reverse(copy);

		super.write(copy, 0, copy.length);
	}

	public void write(byte[] data, int offset, int length) {
		byte[] copy = new byte[length];

		for (int i = 0; i < length; i++) {
			copy[(i + 0)] = data[(offset + i)];
		}
		reverse(copy);

		super.write(copy, 0, length);
	}
}
