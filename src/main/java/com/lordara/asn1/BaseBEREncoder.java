package com.lordara.asn1;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Common base class of the BER and DER encoders, implementing ASN1Encoder.
 * 
 */
public abstract class BaseBEREncoder extends ASN1Encoder {
	/**
	 * Encoding datetime format
	 */
	private static final String[] TIME_FORMATS = { "yyyyMMddHHmmss.SSS'Z'",
			"yyyyMMddHHmmss.SS'Z'", "yyyyMMddHHmmss.S'Z'", "yyyyMMddHHmmss'Z'" };

	/**
	 * Tags allowed for the next element when a CHOICE is being encoded.
	 */
	protected int[] choiceTags;

	/**
	 * Tag to use for the next element when it is implicitly tagged.
	 */
	protected int implicitTag = 0;

	/**
	 * Whether the next element is implicitly tagged.
	 */
	protected boolean implicitFlag = false;

	/**
	 * Converts char[] to byte[].
	 */
	protected static byte[] charsToBytes(char[] chArray) {
		// BMPString content is two bytes per char, big-endian. For example 'A' (0x0041) gives 00
		// 41, and a surrogate pair gives four bytes.
		byte[] bytes = new byte[chArray.length * 2];

		for (int i = 0, j = 0; i < chArray.length; i++, j += 2) {
			bytes[j] = (byte) ((chArray[i] & 0xFF00) >>> 8);
			bytes[j + 1] = (byte) (chArray[i] & 0xFF);
		}
		return (bytes);
	}

	/**
	 * Encodes and writes the tag with the given tag value.
	 */
	protected int encodeTag(boolean implicit, int tag) {
		return (writeTag(implicit, tag, true));
	}

	/**
	 * Computes the tag to use, applying a pending implicit tag and checking
	 * pending CHOICE tags, and writes it if requested.
	 */
	protected int writeTag(boolean lineaEle, int tag, boolean write) {
		boolean inChoice = false; // is tag one of the choice tags?
		int newTag = tag;

		// nextIsImplicit(int) case parsing.
		if (implicitFlag) {
			// A tag set by nextIsImplicit replaces the given tag for one element only and is
			// consumed here.
			newTag = implicitTag;
			implicitFlag = false;
		}

		// Constructed elements set the 0x20 bit.
		if (lineaEle) {
			// The constructed bit is applied after the implicit substitution, so an implicitly
			// tagged constructed element still gets 0x20.
			newTag |= 0x20;
		}

		if (choiceTags != null) {
			// Check whether the tag in choice.
			for (int i = 0; i < choiceTags.length; i++) {
				// The comparison uses the final tag byte, so choiceTags must hold values such as
				// 0x30 for a SEQUENCE, not bare tag numbers.
				if (newTag == choiceTags[i]) {
					inChoice = true;
					break;
				}
			}

			// Clear tag.
			choiceTags = null;

			// If Tag is not found, then it's wrong data.
			if (!inChoice) {
				// choiceTags is already cleared, so after this error the next element is not
				// checked against the old choice.
				throwError("Unexpected Tag : " + ASN1Tag.tagToString(newTag));
			}
		}

		if (write) {
			// The tag is always written as a single byte.
			writeByte(newTag);
		}

		return (newTag);
	}

	/**
	 * Writes the length.
	 */
	protected void writeLength(int length) {
		int i;

		// Zero is written as 00, and -1 as 80, the indefinite-length marker.
		if (length == 0) {
			writeByte(0);
			return;
		} else if (length == -1) {
			writeByte(0x80);
			return;
		}

		// Short form: lengths 1..127 take one byte.
		if (length < 128) {
			writeByte(length);
		} else {
			// Long form for lengths over 127.
			byte[] bytes = new byte[4];
			int[] ext_int = new int[4];
			int fforder = 0; // offset of the first significant byte
			int nbytes;

			ext_int[0] = length >>> 24;
			ext_int[1] = (length >>> 16) & 0xFF;
			ext_int[2] = (length >>> 8) & 0xFF;
			ext_int[3] = length & 0xFF;

			for (i = 0; i < 4; i++) {
				bytes[i] = (byte) ext_int[i];
			}

			if (length <= 0xFF) { // 1 byte
				fforder = 3;
				nbytes = 1;
			} else if (length <= 0xFFFF) { // 2 byte
				fforder = 2;
				nbytes = 2;
			} else if (length <= 0xFFFFFF) { // 3 byte
				fforder = 1;
				nbytes = 3;
			} else { // 4 byte
				fforder = 0;
				nbytes = 4;
			}

			// Long form: 0x80 plus the count of length bytes, then the length big-endian. For
			// example 300 (0x012C) gives 82 01 2C.
			writeByte(nbytes | 0x80);
			writeBytes(bytes, fforder, nbytes);
		}
	}

	/**
	 * Writes the specified latin1 data.
	 */
	protected void writeLatin1String(int tag, String string) {
		// A null string is encoded as an element with empty content.
		if (string == null) {
			writeHeader(false, tag, 0);
		} else {
			try {
				// Chars outside Latin-1 are replaced by String.getBytes. ISO-8859-1 must exist on
				// every Java platform, so the catch below is not reached.
				byte[] bytes = string.getBytes("ISO8859_1");
				writeHeader(false, tag, bytes.length);
				writeBytes(bytes, 0, bytes.length);
			} catch (UnsupportedEncodingException ex) {
			}
		}
	}

	/*
	 * Throws wrapped exception.
	 */
	protected void throwWrapped(Exception ex) {
		// sneakyThrow throws the ASN1Exception unchecked; this statement never completes normally.
		throw BaseBEREncoder.<RuntimeException> sneakyThrow(new ASN1Exception(ex));
	}

	/*
	 * Throws wrapped exception.
	 */
	protected void throwWrappedWithMessage(Exception ex, String msg) {
		throw BaseBEREncoder.<RuntimeException> sneakyThrow(new ASN1Exception(ex, msg));
	}

	/*
	 * Throw error
	 */
	protected void throwError(String msg) {
		throw BaseBEREncoder.<RuntimeException> sneakyThrow(new ASN1Exception(msg));
	}

	/**
	 * Write header based on tlv.
	 */
	protected void writeHeader(boolean lineaEle, int tag, int length) {
		encodeTag(lineaEle, tag);
		writeLength(length);
	}

	/**
	 * Writes the specified bytes.
	 */
	protected abstract void writeBytes(byte[] bytes, int offset, int length);

	/**
	 * Writes the specified byte.
	 */
	protected abstract void writeByte(int b);

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.asn1.ASN1Encoder#encodeAny(com.lordara.asn1.ASN1Any)
	 */
	@Override
	public void encodeAny(ASN1Any na) {
		byte[] bytes = na.getEncoded();
		encodeAny(bytes, 0, bytes.length);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.asn1.ASN1Encoder#encodeAny(byte[])
	 */
	@Override
	public void encodeAny(byte[] bytes) {
		encodeAny(bytes, 0, bytes.length);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.asn1.ASN1Encoder#encodeAny(byte[], int, int)
	 */
	@Override
	public void encodeAny(byte[] bytes, int offset, int length) {
		boolean lineaEle;

		// Out-of-range arguments are reported as an ASN1Exception wrapping
		// IndexOutOfBoundsException.
		if (offset < 0 || length > bytes.length - offset
				|| length < 0) {
			throwWrapped(new IndexOutOfBoundsException());
		}

		// Empty input writes nothing at all, not even a tag.
		if (length == 0) {
			return;
		}

		// 0x20 bit is set the element is constructed.
		lineaEle = (bytes[offset] & 0x20) != 0;

		// Only the first byte goes through encodeTag, so a pending implicit tag or CHOICE check
		// applies to it. The length and content bytes that follow are copied unchanged.
		encodeTag(lineaEle, bytes[offset] & 0xFF);

		// The bytes after the tag byte are written as they are.
		writeBytes(bytes, offset + 1, length - 1);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.asn1.ASN1Encoder#encodeBMPString(java.lang.String)
	 */
	@Override
	public void encodeBMPString(String string) {
		byte[] bytes = charsToBytes(string.toCharArray());
		writeHeader(false, 30, bytes.length);
		writeBytes(bytes, 0, bytes.length);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.asn1.ASN1Encoder#encodeBitString(com.lordara.asn1.ASN1BitString)
	 */
	@Override
	public void encodeBitString(ASN1BitString bs) {
		int unusedbit = bs.getUnusedBits();
		byte[] bytes = bs.getAsByteArray();

		// Content is the unused-bit count followed by the data. For example 10 bits are 2 data
		// bytes with 6 unused bits: 03 03 06 xx xx.
		writeHeader(false, 3, bytes.length + 1);
		writeByte(unusedbit);
		writeBytes(bytes, 0, bytes.length);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.asn1.ASN1Encoder#encodeBoolean(boolean)
	 */
	@Override
	public void encodeBoolean(boolean b) {
		writeHeader(false, 1, 1);
		if (b) {
			// TRUE is encoded as FF, the only nonzero value DERDecoder accepts.
			writeByte(0xFF);
		} else {
			writeByte(0);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.asn1.ASN1Encoder#encodeChoice(int, int[])
	 */
	@Override
	public void encodeChoice(int tag, int[] elements) {
		// Only stores the allowed tags; the next writeTag checks them and then clears them.
		choiceTags = elements;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.asn1.ASN1Encoder#encodeDefault()
	 */
	@Override
	public boolean encodeDefault() {
		// Always reports false.
		return (false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.asn1.ASN1Encoder#encodeEnumeration(int)
	 */
	@Override
	public void encodeEnumeration(int intValue) {
		// toByteArray gives two's complement, big-endian. For example 128 gives 00 80 (the 00
		// keeps it positive) and -1 gives FF.
		byte[] bytes = BigInteger.valueOf(intValue).toByteArray();
		int offset = 0;

		// Skip redundant leading bytes.
		while ((bytes.length > 1)
				&& (((bytes[offset] == 0) && ((bytes[offset + 1] & 0x80) == 0)) || ((bytes[offset] == 0xFF) && ((bytes[offset + 1] & 0x80) != 0))))
			offset++;

		writeHeader(false, 10, bytes.length - offset);
		writeBytes(bytes, offset, bytes.length - offset);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.asn1.ASN1Encoder#encodeGeneralizedTime(java.util.Date)
	 */
	@Override
	public void encodeGeneralizedTime(Date dt) {
		TimeZone zone = TimeZone.getTimeZone("GMT");
		// Seconds precision in GMT; milliseconds are dropped, giving 15 characters ending in Z.
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
		sf.setTimeZone(zone);
		String tmp = sf.format(dt);

		try {
			byte[] bytes = tmp.getBytes("ISO8859_1");
			writeHeader(false, 24, bytes.length);
			writeBytes(bytes, 0, bytes.length);
		} catch (UnsupportedEncodingException ex) {
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.asn1.ASN1Encoder#encodeGeneralizedTimeMillis(java.util.Date)
	 */
	@Override
	public void encodeGeneralizedTimeMillis(Date dt) {
		TimeZone zone = TimeZone.getTimeZone("GMT");
		long time = dt.getTime();
		String timep;

		// Picks the shortest fraction that keeps all nonzero millisecond digits. For example 120
		// ms gives ".12Z", 100 ms gives ".1Z", and whole seconds give no fraction.
		if ((time % 1000) == 0) {
			timep = TIME_FORMATS[3];
		} else {
			timep = TIME_FORMATS[0];
		}

		SimpleDateFormat sf = new SimpleDateFormat(timep);
		sf.setTimeZone(zone);
		String tmp = sf.format(dt);
		if ((time % 1000) != 0) {
			while (tmp.charAt(tmp.length() - 2) == '0') {
				tmp = tmp.substring(0, tmp.length() - 2) + "Z";
			}
		}

		try {
			byte[] bytes = tmp.getBytes("ISO8859_1");
			writeHeader(false, 24, bytes.length);
			writeBytes(bytes, 0, bytes.length);
		} catch (UnsupportedEncodingException ex) {
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.asn1.ASN1Encoder#encodeIA5String(java.lang.String)
	 */
	@Override
	public void encodeIA5String(String string) {
		writeLatin1String(22, string);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.asn1.ASN1Encoder#encodeInteger(int)
	 */
	@Override
	public void encodeInteger(int intValue) {
		encodeInteger(BigInteger.valueOf(intValue));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.asn1.ASN1Encoder#encodeInteger(long)
	 */
	@Override
	public void encodeInteger(long longValue) {
		encodeInteger(BigInteger.valueOf(longValue));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.asn1.ASN1Encoder#encodeInteger(java.math.BigInteger)
	 */
	@Override
	public void encodeInteger(BigInteger bigValue) {
		byte[] bytes = bigValue.toByteArray();
		int offset = 0;

		// Skip redundant leading bytes.
		while ((bytes.length > 1)
				&& (((bytes[offset] == 0) && ((bytes[offset + 1] & 0x80) == 0)) || ((bytes[offset] == 0xFF) && ((bytes[offset + 1] & 0x80) != 0))))
			offset++;

		writeHeader(false, 2, bytes.length - offset);
		writeBytes(bytes, offset, bytes.length - offset);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.asn1.ASN1Encoder#encodeNull()
	 */
	@Override
	public void encodeNull() {
		writeHeader(false, 5, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.asn1.ASN1Encoder#encodeNumericString(java.lang.String)
	 */
	@Override
	public void encodeNumericString(String string) {
		writeLatin1String(18, string);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.asn1.ASN1Encoder#encodeObjectIdentifier(com.lordara.asn1.ASN1OID)
	 */
	@Override
	public void encodeObjectIdentifier(ASN1OID oid) {
		// A null result from the OID encoding is reported as an error before any header is
		// written.
		byte[] bytes = oid.encode();

		if (bytes == null) {
			throwError("Invalid OID");
		}

		writeHeader(false, 6, bytes.length);
		writeBytes(bytes, 0, bytes.length);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.asn1.ASN1Encoder#encodeObjectIdentifier(java.lang.String)
	 */
	@Override
	public void encodeObjectIdentifier(String oid) {
		encodeObjectIdentifier(new ASN1OID(oid));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.asn1.ASN1Encoder#encodeOctetString(byte[], int, int)
	 */
	@Override
	public void encodeOctetString(byte[] bytes, int offset, int length) {
		writeHeader(false, 4, length);
		writeBytes(bytes, offset, length);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.asn1.ASN1Encoder#encodePrintableString(java.lang.String)
	 */
	@Override
	public void encodePrintableString(String string) {
		writeLatin1String(19, string);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.asn1.ASN1Encoder#encodeT61String(java.lang.String)
	 */
	@Override
	public void encodeT61String(String string) {
		writeLatin1String(20, string);
	}

	@Override
	public void encodeUTCTime(Date dt) {
		TimeZone zone = TimeZone.getTimeZone("GMT");
		// UTCTime uses a two-digit year, giving 13 characters ending in Z, in GMT.
		SimpleDateFormat sf = new SimpleDateFormat("yyMMddHHmmss'Z'");
		sf.setTimeZone(zone);
		String tmp = sf.format(dt);

		try {
			byte[] bytes = tmp.getBytes("ISO8859_1");
			writeHeader(false, 23, bytes.length);
			writeBytes(bytes, 0, bytes.length);
		} catch (UnsupportedEncodingException ex) {
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.asn1.ASN1Encoder#encodeUTF8String(java.lang.String)
	 */
	@Override
	public void encodeUTF8String(String string) {
		byte[] bytes = null;
		try {
			bytes = string.getBytes("UTF8");
		} catch (Exception ex) {
			ex.printStackTrace();
			throwWrappedWithMessage(ex, "Unsupported Encoding");
		}

		if (bytes != null) {
			writeHeader(false, 12, bytes.length);
			writeBytes(bytes, 0, bytes.length);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.asn1.ASN1Encoder#encodeVisibleString(java.lang.String)
	 */
	@Override
	public void encodeVisibleString(String string) {
		writeLatin1String(26, string);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.asn1.ASN1Encoder#nextHasAlphabetConstraint(java.lang.String)
	 */
	@Override
	public void nextHasAlphabetConstraint(String alphabet) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.asn1.ASN1Encoder#nextHasSizeConstraints(long, long)
	 */
	@Override
	public void nextHasSizeConstraints(long min, long max) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.asn1.ASN1Encoder#nextIsImplicit(int)
	 */
	@Override
	public void nextIsImplicit(int tag) {
		implicitFlag = true;
		// Applies only to the next tag written; writeTag clears the flag.
		implicitTag = tag;
	}

	/**
	 * Throws the given exception without requiring it to be declared.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception leave a method that does not declare it.
		throw (T) thrown;
	}
}
