package com.lordara.asn1;

import java.security.MessageDigest;
import java.util.Stack;

/**
 * DigestedDEREncoder is same as DEREncoder except it can hash DER encoded
 * values.<br>
 * Push one or more MessageDigest arrays to the digest stack; while digesting
 * is started, every encoded byte updates all of them.
 * 
 */
public class DigestedDEREncoder extends DEREncoder {
	/**
	 * Stack of pushed message digest arrays.
	 */
	private Stack digests;

	/**
	 * Starts off, so nothing is digested until digestStart is called, even with digests pushed.
	 */
	private boolean digesting = false;

	/**
	 * Constructor please see parent class (DEREncoder).
	 */
	public DigestedDEREncoder() {
		digests = new Stack();
		digesting = false;
	}

	/**
	 * Writes the bytes; while digesting, also updates every pushed message
	 * digest with them.
	 */
	@Override
	protected void writeBytes(byte[] bytes, int offset, int length) {

		// Digests are updated before the buffer write. While digesting, every array on the stack
		// is updated, not only the top one.
		if (digesting) {
			try {
				// Update digests.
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
				throw DigestedDEREncoder.<RuntimeException> sneakyThrow(new ASN1Exception(ex.toString()));
			}
		}
		super.writeBytes(bytes, offset, length);
	}

	/**
	 * Writes the byte; while digesting, also updates every pushed message
	 * digest with it.
	 */
	@Override
	protected void writeByte(int b) {

		if (digesting) {
			try {
				// Update digests.
				for (int i = 0; i < digests.size(); i++) {
					MessageDigest[] array_dgests = (MessageDigest[]) digests
							.elementAt(i);
					for (int j = 0; j < array_dgests.length; j++) {
						array_dgests[j].update((byte) (b & 0xFF));
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				throw DigestedDEREncoder.<RuntimeException> sneakyThrow(new ASN1Exception(ex.toString()));
			}
		}
		super.writeByte(b);
	}

	/**
	 * Starts digesting the encoded data.
	 * 
	 * @return always true.
	 */
	public boolean digestStart() {
		digesting = true;

		return true;
	}

	/**
	 * Stops digesting the encoded data.
	 */
	public void digestStop() {
		digesting = false;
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
