package com.lordara.asn1;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Stack;

public class DigestedBEREncoder extends BEREncoder {
	/**
	 * Stack of pushed message digest arrays.
	 */
	private Stack digests;

	/**
	 * Constructor please see parent class (BEREncoder).
	 */
	public DigestedBEREncoder(OutputStream os) {
		super(os);
		digests = new Stack();
	}

	/**
	 * Writes the bytes and updates every pushed message digest with them.
	 */
	@Override
	protected void writeBytes(byte[] bytes, int offset, int length) {
		// Every byte written through here updates all digests in every pushed array, not only the
		// top one. There is no start/stop switch as in DigestedDEREncoder. Constructed tags go to
		// the buffer through addConstructedNode and do not pass through here.
		super.writeBytes(bytes, offset, length);

		// Update digests.
		try {
			for (int i = 0; i < digests.size(); i++) {
				MessageDigest[] array_dgests = (MessageDigest[]) digests
						.elementAt(i);
				for (int j = 0; j < array_dgests.length; j++) {
					array_dgests[j].update(bytes, offset, length);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Only the message of the original exception is kept in the ASN1Exception.
			throw DigestedBEREncoder.<RuntimeException> sneakyThrow(new ASN1Exception(ex.toString()));
		}
	}

	/**
	 * Writes the byte and updates every pushed message digest with it.
	 */
	@Override
	protected void writeByte(int b) {
		super.writeByte(b);
		try {
			for (int i = 0; i < digests.size(); i++) {
				MessageDigest[] array_dgests = (MessageDigest[]) digests
						.elementAt(i);
				for (int j = 0; j < array_dgests.length; j++) {
					array_dgests[j].update((byte) (b & 0xFF));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw DigestedBEREncoder.<RuntimeException> sneakyThrow(new ASN1Exception(ex.toString()));
		}
	}

	/**
	 * Pops the top array of message digests.
	 * 
	 * @return the popped message digests.
	 */
	public MessageDigest[] popMessageDigest() {
			// Popping an empty stack throws EmptyStackException.
			return (MessageDigest[]) digests.pop();
	}

	/**
	 * Pushes an array of message digests to be updated with the encoded data.
	 * 
	 * @param pushed
	 *            MessageDigest hash calculation engine.
	 */
	public void pushMessageDigest(MessageDigest[] pushed) {
		digests.push(pushed);
	}

	/**
	 * Throws the given exception without requiring it to be declared.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
