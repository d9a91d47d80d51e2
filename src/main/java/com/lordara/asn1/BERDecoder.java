package com.lordara.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.Calendar;
import java.util.Date;
import java.util.Stack;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decodes BER from a stream. It reads only the bytes of the elements asked for, so the stream
 * may go on after them. Each constructed element entered pushes a DecodeLimit; the handle given
 * back is the depth of that limit.
 */
public class BERDecoder extends ASN1Decoder
{
	/** Month, day, hour, minute, optional seconds, fraction and zone, after the year. */
	private static final String TIME = "(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d)?(?:[.,](\\d+))?(Z|[+-]\\d{4})?";
	private static final Pattern UTC_TIME = Pattern.compile("(\\d\\d)" + TIME);
	private static final Pattern GENERALIZED_TIME = Pattern.compile("(\\d{4})" + TIME);

	protected InputStream input;
	/**
	 * Set by DERDecoder: indefinite lengths are refused.
	 */
	protected boolean derMode;
	/**
	 * Content length of the element whose header was read last, -1 when indefinite.
	 */
	protected int length;

	private int tag;
	/** Bytes taken from input so far. */
	private int position;
	/** A header read ahead by a peek, not yet handed to readHeader. */
	private boolean peeked;
	private int peekStart;
	private byte[] header = new byte[16];
	private int headerLength;
	private ByteArrayOutputStream recorder;

	private boolean indefiniteAllowed = true;
	private boolean implicitFlag;
	private int implicitTag;
	private Stack limits = new Stack();

	public BERDecoder(InputStream is)
	{
		input = is;
	}

	public BERDecoder(byte[] octets)
	{
		this(octets, 0, octets.length);
	}

	public BERDecoder(byte[] octets, int offset, int length)
	{
		input = new ByteArrayInputStream(octets, offset, length);
	}

	// ------------------------------------------------------------------ reading

	/**
	 * Reads one byte.
	 * 
	 * @exception ASN1Exception at the end of the input
	 */
	protected int readByte()
	{
		int b;
		try {
			b = input.read();
		} catch (IOException e) {
			throw new ASN1Exception(e);
		}
		if (b < 0)
			throw new ASN1Exception("Unexpected end of encoding");
		position++;
		if (recorder != null)
			recorder.write(b);
		return b;
	}

	private byte[] readBytes(int n)
	{
		// Read in steps, so a wrong length in a short input fails at its end instead of
		// allocating the whole length first.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(n, 4096));
		byte[] chunk = new byte[Math.min(n, 4096)];
		while (n > 0) {
			int r;
			try {
				r = input.read(chunk, 0, Math.min(n, chunk.length));
			} catch (IOException e) {
				throw new ASN1Exception(e);
			}
			if (r < 0)
				throw new ASN1Exception("Unexpected end of encoding");
			out.write(chunk, 0, r);
			if (recorder != null)
				recorder.write(chunk, 0, r);
			position += r;
			n -= r;
		}
		return out.toByteArray();
	}

	/**
	 * Reads a tag and a length into tag and length. Returns false when the input ends before
	 * the tag and eofAllowed is set.
	 */
	private boolean readRawHeader(boolean eofAllowed)
	{
		headerLength = 0;
		int b;
		if (eofAllowed) {
			try {
				b = input.read();
			} catch (IOException e) {
				throw new ASN1Exception(e);
			}
			if (b < 0)
				return false;
			position++;
			if (recorder != null)
				recorder.write(b);
		} else {
			b = readByte();
		}
		header[headerLength++] = (byte) b;
		tag = b;
		if ((b & 0x1F) == 0x1F) {
			// High tag number: base 128 digits follow. Kept above the low byte so it matches no
			// one-byte tag.
			int number = 0;
			do {
				b = readHeaderByte();
				number = (number << 7) | (b & 0x7F);
			} while ((b & 0x80) != 0);
			tag |= number << 8;
		}
		b = readHeaderByte();
		if (b < 0x80) {
			length = b;
		} else if (b == 0x80) {
			if (derMode || !indefiniteAllowed)
				throw new ASN1Exception("Indefinite length is not allowed");
			length = -1;
		} else {
			int n = b & 0x7F;
			if (n > 4)
				throw new ASN1Exception("Length too long");
			long len = 0;
			for (int i = 0; i < n; i++)
				len = (len << 8) | readHeaderByte();
			if (len > Integer.MAX_VALUE)
				throw new ASN1Exception("Length too long");
			length = (int) len;
		}
		if (length >= 0 && !limits.empty()) {
			DecodeLimit limit = (DecodeLimit) limits.peek();
			if (!limit.isIndefinite() && (long) position + length > (long) limit.start + limit.length)
				throw new ASN1Exception("Element runs past the end of its enclosing element");
		}
		return true;
	}

	private int readHeaderByte()
	{
		int b = readByte();
		if (headerLength < header.length)
			header[headerLength++] = (byte) b;
		return b;
	}

	/**
	 * Reads the header of the next element, or takes the one a peek read ahead.
	 */
	protected void readHeader()
	{
		if (peeked)
			peeked = false;
		else
			readRawHeader(false);
	}

	/**
	 * Reads the next header ahead. Returns false at the end of the input.
	 */
	private boolean peek()
	{
		if (peeked)
			return true;
		int start = position;
		if (!readRawHeader(true))
			return false;
		peekStart = start;
		peeked = true;
		return true;
	}

	/** The position of the next unread element. */
	private int logicalPosition()
	{
		return peeked ? peekStart : position;
	}

	/**
	 * Checks the tag of the header just read against the expected universal tag, or against
	 * the tag set by nextIsImplicit. The constructed bit is not compared.
	 */
	protected void checkTag(int expected)
	{
		if (implicitFlag) {
			expected = implicitTag;
			implicitFlag = false;
		}
		if ((tag & ~0x20) != (expected & ~0x20))
			throw new ASN1Exception("Unexpected tag " + ASN1Tag.tagToString(tag) + ", expected "
				+ ASN1Tag.tagToString(expected));
	}

	/** Reads a header and checks its tag. */
	private void readHeader(int expected)
	{
		readHeader();
		checkTag(expected);
	}

	/**
	 * Reads the contents of a primitive element, or joins the segments of a constructed one.
	 */
	private byte[] readContents()
	{
		if ((tag & 0x20) == 0) {
			if (length < 0)
				throw new ASN1Exception("Indefinite length on a primitive element");
			return readBytes(length);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int h = pushLimit();
		while (!endOf(h)) {
			readHeader();
			byte[] segment = readContents();
			out.write(segment, 0, segment.length);
		}
		return out.toByteArray();
	}

	/** Reads past the contents of the element whose header was read. */
	private void skipContents()
	{
		if (length >= 0) {
			readBytes(length);
			return;
		}
		while (true) {
			readRawHeader(false);
			if (tag == 0 && length == 0)
				return;
			skipContents();
		}
	}

	private int pushLimit()
	{
		limits.push(new DecodeLimit(0, length, position));
		return limits.size();
	}

	private String readString(int expected, String charset)
	{
		readHeader(expected);
		return ASN1Any.newString(readContents(), charset);
	}

	// ------------------------------------------------------------------ structure

	public boolean IndefiniteLengthAllowed()
	{
		return indefiniteAllowed && !derMode;
	}

	public void allowIndefiniteLength(boolean allow)
	{
		indefiniteAllowed = allow;
	}

	public int decodeSequence()
	{
		readHeader(16);
		return pushLimit();
	}

	public int decodeSequenceOf()
	{
		return decodeSequence();
	}

	public int decodeSetOf()
	{
		readHeader(17);
		return pushLimit();
	}

	public int decodeExplicit(int expected)
	{
		implicitFlag = false;
		readHeader(expected);
		return pushLimit();
	}

	/**
	 * True when the element of the given handle has been read to its end; it is then left, with
	 * any element inside it that is at its end too.
	 */
	public boolean endOf(int handle)
	{
		if (handle < 1 || handle > limits.size())
			return true;
		while (limits.size() >= handle) {
			DecodeLimit limit = (DecodeLimit) limits.peek();
			if (limit.isIndefinite()) {
				if (!peek())
					throw new ASN1Exception("Unexpected end of encoding");
				if (tag != 0 || length != 0)
					return false;
				peeked = false; // the end-of-contents octets are taken
			} else if (!limit.isAtEnd(logicalPosition())) {
				return false;
			}
			limits.pop();
		}
		return true;
	}

	/** True when no element follows in the current constructed element or the input. */
	private boolean atEnd()
	{
		if (limits.empty())
			return !peek();
		DecodeLimit limit = (DecodeLimit) limits.peek();
		if (limit.isIndefinite()) {
			if (!peek())
				throw new ASN1Exception("Unexpected end of encoding");
			return tag == 0 && length == 0;
		}
		return limit.isAtEnd(logicalPosition());
	}

	/**
	 * True when the next element doesn't have the given tag, so the optional element is
	 * absent. A tag of 0 matches any element.
	 */
	public boolean nextIsOptional(int expected)
	{
		if (atEnd())
			return true;
		if (!peek())
			return true;
		return expected != 0 && (tag & ~0x20) != (expected & ~0x20);
	}

	public boolean nextIsDefault(int expected)
	{
		return nextIsOptional(expected);
	}

	public void nextIsImplicit(int t)
	{
		implicitFlag = true;
		implicitTag = t;
	}

	/**
	 * Returns the one of the given tags that the next element has, or 0 when it has none of
	 * them. Nothing is read.
	 */
	public int decodeChoice(int[] tags)
	{
		if (atEnd() || !peek())
			return 0;
		for (int i = 0; i < tags.length; i++)
			if ((tag & ~0x20) == (tags[i] & ~0x20))
				return tags[i];
		return 0;
	}

	/**
	 * Returns the tag of the next element, or 0 when none follows in the current element, as
	 * callers test for an optional element this way. Nothing is read.
	 */
	public int peekNextTag()
	{
		if (atEnd() || !peek())
			return 0;
		return tag;
	}

	public void skipNextTag()
	{
		implicitFlag = false;
		readHeader();
		skipContents();
	}

	public ASN1Any decodeAny()
	{
		ASN1Any any = new ASN1Any();
		any.setValue(decodeAnyAsByteArray());
		return any;
	}

	/**
	 * Returns the complete encoding of the next element.
	 */
	public byte[] decodeAnyAsByteArray()
	{
		implicitFlag = false;
		readHeader();
		recorder = new ByteArrayOutputStream();
		recorder.write(header, 0, headerLength);
		try {
			skipContents();
			return recorder.toByteArray();
		} finally {
			recorder = null;
		}
	}

	// ------------------------------------------------------------------ primitives

	public boolean decodeBoolean()
	{
		readHeader(1);
		if (length != 1)
			throw new ASN1Exception("Illegal boolean length");
		return readByte() != 0;
	}

	public BigInteger decodeInteger()
	{
		return readInteger(2);
	}

	private BigInteger readInteger(int expected)
	{
		readHeader(expected);
		byte[] bytes = readContents();
		if (bytes.length == 0)
			throw new ASN1Exception("Empty INTEGER");
		return new BigInteger(bytes);
	}

	public int decodeIntegerAsInt()
	{
		return toInt(decodeInteger());
	}

	public int decodeEnumeration()
	{
		return toInt(readInteger(10));
	}

	private static int toInt(BigInteger value)
	{
		if (value.bitLength() > 31)
			throw new ASN1Exception("INTEGER out of int range: " + value);
		return value.intValue();
	}

	public void decodeNull()
	{
		readHeader(5);
		if (length != 0)
			throw new ASN1Exception("Illegal NULL length");
	}

	public ASN1OID decodeObjectIdentifier()
	{
		readHeader(6);
		return ASN1OID.fromEncoding(readContents());
	}

	public byte[] decodeOctetString()
	{
		readHeader(4);
		return readContents();
	}

	public ASN1BitString decodeBitString()
	{
		readHeader(3);
		if ((tag & 0x20) != 0)
			throw new ASN1Exception("Constructed BIT STRING is not supported");
		byte[] bytes = readContents();
		if (bytes.length == 0)
			throw new ASN1Exception("Empty BIT STRING");
		byte[] data = new byte[bytes.length - 1];
		System.arraycopy(bytes, 1, data, 0, data.length);
		return new ASN1BitString(bytes[0], data);
	}

	public String decodeIA5String()
	{
		return readString(22, "ISO8859_1");
	}

	public String decodePrintableString()
	{
		return readString(19, "ISO8859_1");
	}

	public String decodeUTF8String()
	{
		return readString(12, "UTF-8");
	}

	public String decodeBMPString()
	{
		return readString(30, "UTF-16BE");
	}

	/**
	 * Reads a UTF8String whose bytes may be in another encoding: valid UTF-8 is read as UTF-8,
	 * anything else in the given encoding.
	 */
	public String decodeUTF8StringBadEncoding(String encoding)
	{
		readHeader(12);
		byte[] bytes = readContents();
		try {
			return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			return ASN1Any.newString(bytes, encoding);
		}
	}

	/**
	 * Reads a GeneralizedTime, or a UTCTime when the element has that tag.
	 */
	public Date decodeGeneralizedTime()
	{
		readHeader();
		boolean utc = !implicitFlag && tag == 23;
		checkTag(utc ? 23 : 24);
		String s = ASN1Any.newString(readContents(), "ISO8859_1");
		Matcher m = (utc ? UTC_TIME : GENERALIZED_TIME).matcher(s);
		if (!m.matches())
			throw new ASN1Exception("Illegal time value: " + s);
		int year = Integer.parseInt(m.group(1));
		if (utc)
			year += year < 50 ? 2000 : 1900;
		String zone = m.group(8);
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone(zone == null || zone.equals("Z") ? "GMT" : "GMT" + zone));
		c.clear();
		c.set(year, Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)),
			Integer.parseInt(m.group(5)), m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
		if (m.group(7) != null)
			c.set(Calendar.MILLISECOND, (int) (Double.parseDouble("0." + m.group(7)) * 1000));
		return c.getTime();
	}
}
