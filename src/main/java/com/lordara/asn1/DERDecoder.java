package com.lordara.asn1;

import java.io.InputStream;

public class DERDecoder extends BERDecoder {
	/**
	 * Creates a DERDecoder object attached to the given data stream.
	 * 
	 * @param is
	 *            Input stream.
	 */
	public DERDecoder(InputStream is) {
		super(is);
		derMode = true;
	}

	/**
	 * Creates a DERDecoder from the given byte array
	 * 
	 * @param octets
	 *            An array of bytes
	 */
	public DERDecoder(byte[] octets) {
		// Delegates to the range constructor, which also turns on derMode.
		this(octets, 0, octets.length);
	}

	/**
	 * Creates a DERDecoder from the given byte array
	 * 
	 * @param octets
	 *            An array of bytes
	 * @param offset
	 *            The start position of data
	 * @param length
	 *            The length of data
	 */
	public DERDecoder(byte[] octets, int offset, int length) {
		super(octets, offset, length);
		// Marks the inherited decoding as DER.
		derMode = true;
	}

	/**
	 * Indefinite lengths can't be allowed in DER; the call is ignored.
	 */
	@Override
	public void allowIndefiniteLength(boolean f) {
		// DER encoding doesn't use indefinite length
	}

	/**
	 * Decodes one element as a boolean value.
	 * 
	 * @return The decoded value.
	 * @exception ASN1Exception
	 *                if the length is greater than 1 or the value is neither
	 *                0x00 nor 0xFF.
	 */
	@Override
	public boolean decodeBoolean() {
		try {
			// Get type & tag
			readHeader();

			checkTag(1);

			// The length of a boolean must not exceed 1
			if (this.length > 1) {
				throw new ASN1Exception("Illegal boolean encoding in DER");
			}

			// If the value of boolean type is not 0x00 or 0xFF then rise error.
			int boolValue = readByte();
			// DER allows only 00 (FALSE) and FF (TRUE); any other byte, valid in BER, is rejected.
			if (boolValue != 0
					&& boolValue != 255)
				throw new ASN1Exception("Illegal boolean encoding in DER");

			boolean toReturn;
			if (boolValue == 0)
				toReturn = false;
			else
				toReturn = true;

			return toReturn;
		} catch (Throwable t) {
			// Rethrows anything caught unchanged, including checked exceptions, without declaring
			// it.
			throw DERDecoder.<RuntimeException> sneakyThrow(t);
		}
	}

	/**
	 * Throws the given exception without requiring it to be declared.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
