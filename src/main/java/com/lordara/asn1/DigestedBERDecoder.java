package com.lordara.asn1;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * DigestedBERDecoder is same as BERDecoder except it reads through a
 * digesting input stream, so hash values of the decoded data can be
 * calculated at the same time.
 * 
 */
public class DigestedBERDecoder extends BERDecoder {
	/**
	 * Internal digest filtered input stream.
	 */
	private DigestedInputStream digestStream;

	/**
	 * Creates a DigestedBERDecoder from the given InputStream
	 * 
	 * @param is
	 *            An InputStream
	 */
	public DigestedBERDecoder(InputStream is) {
		super(is);
		// Reads go through a BufferedInputStream, which may read ahead of what the decoder
		// consumes. Data read from the caller's stream afterwards may therefore skip bytes.
		digestStream = new DigestedInputStream(new BufferedInputStream(is), 8);
		// Replaces the input set up by super(is), so every decoded byte passes through the digest
		// stream.
		input = digestStream;
	}

	/**
	 * Creates a DigestedBERDecoder from the given byte array
	 * 
	 * @param octets
	 *            An array of bytes
	 */
	public DigestedBERDecoder(byte[] octets) {
		this(octets, 0, octets.length);
	}

	/**
	 * Creates a DigestedBERDecoder from the given byte array
	 * 
	 * @param octets
	 *            An array of bytes
	 * @param offset
	 *            The start position of data
	 * @param length
	 *            The length of data
	 */
	public DigestedBERDecoder(byte[] octets, int offset, int length) {
		super(octets, offset, length);
		// A second stream over the same range of octets becomes the input, replacing the one set
		// up by super.
		ByteArrayInputStream is = new ByteArrayInputStream(octets, offset,
				length);
		digestStream = new DigestedInputStream(new BufferedInputStream(is), 8);
		input = digestStream;
	}

	/**
	 * Starts digesting the data read from the input.
	 * 
	 * @return the result of the digesting input stream.
	 */
	public boolean digestStart() {
		return digestStream.digestStart();
	}

	/**
	 * Stops digesting the data read from the input.
	 */
	public void digestStop() {
		digestStream.digestStop();
	}

	/**
	 * Pops the top array of message digests.
	 * 
	 * @return the popped message digests.
	 */
	public MessageDigest[] popMessageDigest() {
		return digestStream.popMessageDigest();
	}

	/**
	 * Pushes an array of message digests to be updated with the data read.
	 * 
	 * @param pushed
	 *            MessageDigest array needs to be push to internal digest
	 *            calculation engine.
	 */
	public void pushMessageDigest(MessageDigest[] pushed) {
		digestStream.pushMessageDigest(pushed);
	}
}
