/*
 * Reads BER/DER-encoded ASN.1 values one tag-length-value at a time. The top-level instance wraps
 * its input in a 32-byte PushbackInputStream so identifier bytes can be peeked and pushed back.
 * Each constructed value (SEQUENCE, SET, context-specific, constructed OCTET STRING) is read
 * through a child DERInputStream whose source is its parent and whose counter limits it to that
 * value's content. Reads and push-backs pass down this chain, so every bounded level's counter
 * stays in step with the bytes actually consumed.
 */
package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.math.BigInteger;

public class DERInputStream extends InputStream implements ASN1Constant {
	private InputStream source;
	/**
	 * Bytes left in this value's content: -1 means indefinite length ended by 00 00, and -2 marks
	 * the unbounded top level; read lowers it only when it is non-negative.
	 */
	private int remaining = -2;

	/**
	 * Tag number this child was opened with; -2 on the top-level stream.
	 */
	private int tag = -2;

	/**
	 * Set once end of input or an end-of-contents pair is seen, after which readTag returns -1
	 * without reading.
	 */
	private boolean reachedEnd = false;

	/** Joins the segments of a constructed, indefinite-length OCTET STRING. */
	final class ConstructedOctetInputStream extends InputStream {
		/**
		 * Current primitive segment and the read position in it; remaining starts at 0, so the
		 * first read fetches a segment.
		 */
		private byte[] chunk;
		private int offset;
		private int remaining;
		private DERInputStream source;
		private boolean eof;

		public ConstructedOctetInputStream(DERInputStream source) {
			this.source = ((DERInputStream) source);

			this.eof = false;
		}

		/**
		 * Loads the next primitive OCTET STRING segment; a null result means end-of-contents or
		 * end of input, and eof then makes every later call return -1.
		 */
		private int fetchChunk() throws IOException {
			if (this.eof) {
				return -1;
			}
			this.chunk = this.source.readOctetStringByteArray();

			if (this.chunk == null) {
				this.eof = true;
				return -1;
			}
			this.remaining = this.chunk.length;

			this.offset = 0;
			return this.remaining;
		}

		/**
		 * Returns the next byte of the current segment, fetching further segments until one has
		 * data, so empty segments are skipped.
		 */
		public final int read() throws IOException {
			do {
				if (this.remaining > 0) {
					int i = this.chunk[this.offset];
					this.offset += 1;
					this.remaining -= 1;
					return i & 0xFF;
				}
			} while (fetchChunk() != -1);
			return -1;
		}

		/**
		 * Copies across segment boundaries: with 3 bytes left and length 5 it copies 3, fetches
		 * the next segment, copies 2 more and returns 5. If the segments run out it returns the
		 * short count, or -1 when nothing was copied.
		 */
		public final int read(byte[] buffer, int offset,
				int length) throws IOException {
			int i = 0;

			for (;;) {
				if (this.remaining >= length) {
					System.arraycopy(this.chunk, this.offset, buffer,
							offset + i, length);

					this.remaining -= length;
					this.offset += length;
					return i + length;
				}
				if (this.remaining > 0) {
					System.arraycopy(this.chunk, this.offset, buffer,
							offset + i, this.remaining);

					i += this.remaining;
					length -= this.remaining;
					this.remaining = 0;
				}
				if (fetchChunk() == -1) {
					if (i == 0) {
						i = -1;
					}
					return i;
				}
			}
		}
	}

	/**
	 * Child stream over one value's content; it reads through the parent, so the parent's counter
	 * shrinks too.
	 */
	private DERInputStream(DERInputStream parent,
			int length, int tag) {
		this.remaining = length;
		this.tag = tag;
		this.source = parent;
	}

	/**
	 * The 32-byte pushback capacity covers the longest identifier readTag pushes back, which is 10
	 * bytes.
	 */
	public DERInputStream(InputStream in) {
		this.source = new PushbackInputStream(in, 32);
	}

	/**
	 * Returns the tag number with the class and constructed bits stripped, or -1 at the end. A
	 * zero byte is accepted only as the first octet of an end-of-contents pair inside an
	 * indefinite-length value. With pushBack set, the identifier bytes are returned to the source
	 * so the next read sees them again.
	 */
	private int readTag(boolean pushBack) throws IOException {
		if (this.reachedEnd) {
			return -1;
		}
		int k = read();
		if (k == -1) {
			this.reachedEnd = true;
		} else if (k == 0) {
			if (this.remaining < 0) {
				this.reachedEnd = true;
				if (read() != 0) {
					throw new IOException(
							"\ubb34\ud55c \uae38\uc774 \ubd80\ud638\ud654\uc758 \ub450\ubc88\uc9f8 \ubc14\uc774\ud2b8\uac00 0\uc774 \uc544\ub2d9\ub2c8\ub2e4.");
				}
				k = -1;
			} else {
				throw new IOException(
						"\ud0dc\uadf8 0\uc774 \ubc1c\uacac\ub418\uc5c8\uc9c0\ub9cc \ubb34\ud55c \uae38\uc774 \ubd80\ud638\ud654\uac00 \uc544\ub2d9\ub2c8\ub2e4.");
			}
		} else {
			// Low five bits equal to 31 (0x1F) mean the tag number follows in later bytes.
			int i = k & 0x1F;
			if (i == 31) {
				// high tag number form: base-128 digits, high bit set on all but the last
				byte[] tagBytes = new byte[10];
				int count = 0;
				tagBytes[(count++)] = (byte) k;
				int tagNumber = 0;
				int octet;
				do {
					octet = read();
					if (octet == -1 || count == tagBytes.length) {
						throw new IOException("ASN.1 tag is truncated or too long");
					}
					tagBytes[(count++)] = (byte) octet;
					// Seven bits per byte, most significant first; for example 0x81 0x05 gives (1
					// << 7) | 5 = 133.
					tagNumber = tagNumber << 7 | octet & 0x7F;
				} while ((octet & 0x80) != 0);
				k = tagNumber;

				if (pushBack) {
					unreadBytes(tagBytes, count);
				}
			} else {
				if (pushBack) {
					unreadByte(k);
				}
				k = i;
			}
		}
		// Once a child is exhausted, the enclosing streams are checked for end-of-contents octets
		// that follow, so a finished nested indefinite-length value leaves none unread.
		if ((this.reachedEnd) && (this.remaining != -2)) {
			DERInputStream parent = (DERInputStream) this.source;
			parent.skipEndOfContents();
		}
		return k;
	}

	/** Consumes end-of-contents octets up the chain of enclosing streams. */
	private void skipEndOfContents() throws IOException {
		// Walks upward from this stream. A nonzero next byte is pushed back and ends the walk. A
		// 00 00 pair marks that level as ended and moves on to its parent. Reaching a level that
		// has already ended throws.
		DERInputStream stream = this;
		while (!stream.reachedEnd) {
			int j = stream.read();

			if (j > 0) {
				stream.unreadByte(j);
				return;
			}
			if (j == 0) {
				if (stream.remaining < 0) {
					stream.reachedEnd = true;
					if (stream.read() != 0) {
						throw new IOException(
								"\ubb34\ud55c \uae38\uc774 \ubd80\ud638\ud654\uc758 \ub450\ubc88\uc9f8 \ubc14\uc774\ud2b8\uac00 0\uc774 \uc544\ub2d9\ub2c8\ub2e4.");
					}
				} else {
					throw new IOException(
							"\ud0dc\uadf8 0\uc774 \ubc1c\uacac\ub418\uc5c8\uc9c0\ub9cc \ubb34\ud55c \uae38\uc774 \ubd80\ud638\ud654\uac00 \uc544\ub2d9\ub2c8\ub2e4.");
				}
			}
			InputStream parent = stream.source;
			if ((parent instanceof DERInputStream)) {
				stream = (DERInputStream) parent;
			} else
				return;
		}
		throw new IOException("\uc2a4\ud2b8\ub9bc\uc774 \uc774\ubbf8 \uc885\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
	}

	/**
	 * Pushes one byte back into the underlying PushbackInputStream through every enclosing child,
	 * and adds it back to each bounded level's counter.
	 */
	private void unreadByte(int value) throws IOException {
		if ((this.source instanceof PushbackInputStream)) {
			((PushbackInputStream) this.source).unread(value);
		} else {
			((DERInputStream) this.source).unreadByte(value);
		}
		if (this.remaining >= 0) {
			this.remaining += 1;
		}
	}

	private void unreadBytes(byte[] bytes,
			int length) throws IOException {
		if ((this.source instanceof PushbackInputStream)) {
			((PushbackInputStream) this.source).unread(
					bytes, 0, length);
		} else {
			((DERInputStream) this.source).unreadBytes(bytes,
					length);
		}
		if (this.remaining >= 0) {
			this.remaining += length;
		}
	}

	/**
	 * Short form below 128 returns the octet itself, so 0x05 gives 5, and 0x80 returns -1 for
	 * indefinite length. Otherwise the low seven bits count the big-endian length bytes that
	 * follow; for example 0x82 0x01 0x00 gives 256. More than four length bytes, a value above
	 * Integer.MAX_VALUE, or one larger than what is left here is rejected.
	 */
	private int readLength() throws IOException {
		int m = 0;
		long l = 0L;
		int i = read() & 0xFF;
		if (i < 128) {
			return i;
		}
		if (i == 128) {
			return -1;
		}
		i &= 127;
		if (i > 4) {
			throw new IOException(
					"\ub108\ubb34 \ud070 ASN.1 \uac1d\uccb4\uc785\ub2c8\ub2e4. \ud604\uc7ac \uae38\uc774 = " + i);
		}
		while (m++ < i) {
			l <<= 8;
			l |= read() & 0xFF;
		}
		if (l > Integer.MAX_VALUE) {
			throw new IOException("ASN.1 length out of range: " + l);
		}
		if ((this.remaining >= 0) && (l > this.remaining)) {
			throw new IOException("ASN.1 length exceeds enclosing content: " + l);
		}
		return (int) l;
	}

	private int readDefiniteLength() throws IOException {
		int length = readLength();
		if (length < 0) {
			throw new IOException("ASN.1 object requires a definite length");
		}
		return length;
	}

	/**
	 * Returns the counter as is, so unbounded streams report -1 or -2.
	 */
	public int available() {
		return this.remaining;
	}

	/**
	 * A child's source is its parent, so closing a child closes the whole chain down to the
	 * wrapped input; errors from the source are ignored.
	 */
	public void close() {
		try {
			if (this.source != null) {
				this.source.close();
			}
		} catch (Exception ignored) {
		}
		try {
			super.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getTag() {
		return this.tag;
	}

	/**
	 * The nextIs methods peek one identifier byte and push it back. The top two bits give the
	 * class (0x40 application, 0x80 context-specific, 0xC0 private, 0 universal), and 0x20 is the
	 * constructed flag.
	 */
	public boolean nextIsApplication() throws IOException {
		return (read(true) & 0xC0) == 64;
	}

	public boolean nextIsConSpec() throws IOException {
		return (read(true) & 0xC0) == 128;
	}

	public boolean nextIsConstructed() throws IOException {
		return (read(true) & 0x20) == 32;
	}

	public boolean nextIsPrivate() throws IOException {
		return (read(true) & 0xC0) == 192;
	}

	public boolean nextIsUniversal() throws IOException {
		return (read(true) & 0xC0) == 0;
	}

	public int nextTag() throws IOException {
		return readTag(true);
	}

	/**
	 * A bounded stream returns -1 once its content is used up; unbounded levels pass reads
	 * straight through.
	 */
	public int read() throws IOException {
		if (this.remaining >= 0) {
			if (this.remaining > 0) {
				this.remaining -= 1;
			} else {
				return -1;
			}
		}
		return this.source.read();
	}

	public int read(boolean pushBack) throws IOException {
		int i = read();
		if ((pushBack) && (i != -1)) {
			unreadByte(i);
		}
		return i;
	}

	/**
	 * Caps length at what is left and lowers the counter up front, then loops until all bytes
	 * arrive; it throws EOFException if the source ends first.
	 */
	public int read(byte[] buffer, int offset, int length)
			throws IOException {
		if (this.remaining < 0) {
			return this.source.read(buffer, offset, length);
		}
		if (this.remaining <= 0) {
			return -1;
		}
		length = Math.min(length, this.remaining);
		this.remaining -= length;

		int i = length;
		while (i > 0) {
			int j = this.source.read(buffer, offset, i);
			if (j < 0) {
				throw new EOFException();
			}
			i -= j;
			offset += j;
		}
		return length;
	}

	/**
	 * Like the other typed readers, it checks the universal tag number (3 here) and decodes the
	 * content using the length that follows; any other tag throws IOException.
	 */
	public BitString readBitString() throws IOException {
		int j = readTag(false);
		switch (j) {
		case 3:
			BitString bitString = new BitString();
			bitString.decode(this, readLength());
			return bitString;
		}
		throw new IOException("\ub2e4\uc74c ASN.1 \uac1d\uccb4\uac00 BIT STRING\uc774 \uc544\ub2d9\ub2c8\ub2e4.");
	}

	/**
	 * Content must be exactly one byte, and any nonzero value reads as true.
	 */
	public boolean readBoolean() throws IOException {
		int j = readTag(false);
		switch (j) {
		case 1:
			if (readLength() != 1)
				throw new IOException("Boolean\uc758 \uae38\uc774\uac00 1\uc774 \uc544\ub2d9\ub2c8\ub2e4.");
			return read() != 0;
		}
		throw new IOException("\ub2e4\uc74c ASN.1 \uac1d\uccb4\uac00 BOOLEAN\uc774 \uc544\ub2d9\ub2c8\ub2e4.");
	}

	/**
	 * Reads the context-specific identifier, then pushes back the given tag in its place, with
	 * 0x20 added if the original was constructed, and returns the original tag number.
	 */
	public int readConSpec(int tag) throws IOException {
		if (!nextIsConSpec()) {
			throw new IOException("\ub2e4\uc74c ASN.1 \uac1d\uccb4\uac00 CONTEXT-SPECIFIC\uc774 \uc544\ub2d9\ub2c8\ub2e4.");
		}
		if (nextIsConstructed()) {
			tag |= 32;
		}
		int k = readTag(false);

		unreadByte(tag);

		return k;
	}

	/**
	 * Opens a child over the context-specific value's content and keeps its tag number.
	 */
	public DERInputStream readConSpec() throws IOException {
		if (!nextIsConSpec()) {
			throw new IOException("\ub2e4\uc74c ASN.1 \uac1d\uccb4\uac00 CONTEXT-SPECIFIC\uc774 \uc544\ub2d9\ub2c8\ub2e4.");
		}
		int j = readTag(false);
		return new DERInputStream(this, readLength(), j);
	}

	public DERInputStream readConstructed() throws IOException {
		if (!nextIsConstructed()) {
			throw new IOException("\ub2e4\uc74c ASN.1 \uac1d\uccb4\uac00 Constructed \ud0c0\uc785\uc774 \uc544\ub2d9\ub2c8\ub2e4.");
		}
		int j = readTag(false);
		return new DERInputStream(this, readLength(), j);
	}

	/**
	 * Content is big-endian two's complement, which BigInteger's byte-array constructor reads
	 * directly; for example 0xFF gives -1.
	 */
	public BigInteger readInteger() throws IOException {
		int j = readTag(false);
		switch (j) {
		case 2:
			byte[] bytes = new byte[readDefiniteLength()];

			ASN1Util.fillArray(bytes, this);
			return new BigInteger(bytes);
		}
		throw new IOException("\ub2e4\uc74c ASN.1 \uac1d\uccb4\uac00 INTEGER\uac00 \uc544\ub2d9\ub2c8\ub2e4.");
	}

	/**
	 * Only the length octets are consumed, so any content bytes are left in the stream.
	 */
	public void readNull() throws IOException {
		int j = readTag(false);
		switch (j) {
		case 5:
			readLength();
			return;
		}
		throw new IOException("\ub2e4\uc74c ASN.1 \uac1d\uccb4\uac00 NULL\uc774 \uc544\ub2d9\ub2c8\ub2e4.");
	}

	/**
	 * Reads the identifier byte itself and requires tag number 4 in the low five bits; it returns
	 * null at end of input. Primitive form yields the content as a ByteArrayInputStream, and
	 * constructed definite form yields a child stream. Indefinite form yields a
	 * ConstructedOctetInputStream that joins the segments, or a plain child stream when the
	 * segments are themselves constructed.
	 */
	public InputStream readOctetString() throws IOException {
		int i = read();
		if (i == -1) {
			return null;
		}
		switch (i & 0x1F) {
		case 4:
			int j = readLength();
			if ((i & 0x20) == 0) {
				if (j < 0) {
					throw new IOException("ASN.1 object requires a definite length");
				}
				byte[] bytes = new byte[j];

				ASN1Util.fillArray(bytes, this);

				// Peeking the next identifier marks this stream as ended, and consumes any
				// end-of-contents octets, when this value was the last one.
				readTag(true);

				return new ByteArrayInputStream(bytes);
			}
			if (j == -1) {
				if (nextIsConstructed()) {
					return new DERInputStream(this, j, i);
				}
				return new ConstructedOctetInputStream(new DERInputStream(this, j, i));
			}

			return new DERInputStream(this, j, i);
		}
		throw new IOException("\ub2e4\uc74c ASN.1 \uac1d\uccb4\uac00 OCTET STRING\uc774 \uc544\ub2d9\ub2c8\ub2e4.");
	}

	/**
	 * Returns the content of a primitive OCTET STRING, or null when readTag reports end of input
	 * or end-of-contents.
	 */
	public byte[] readOctetStringByteArray() throws IOException {
		int j = readTag(false);
		switch (j) {
		case -1:
			return null;
		case 4:
			int k = readLength();
			if (k < 0) {
				throw new IOException("DER \ubcf5\ud638\ud654 \uc624\ub958: \ubb34\ud55c \uae38\uc774 \ubd80\ud638\ud654\ub294 \uae30\ubcf8\ud615 \uc625\ud14c\ud2b8 \ubb38\uc790\uc5f4\uc5d0 \ud5c8\uc6a9\ub418\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
			}
			byte[] bytes = new byte[k];

			ASN1Util.fillArray(bytes, this);
			return bytes;
		}
		throw new IOException("\ub2e4\uc74c ASN.1 \uac1d\uccb4\uac00 BIT STRING\uc774 \uc544\ub2d9\ub2c8\ub2e4.");
	}

	public ObjectID readOid() throws IOException {
		int j = readTag(false);
		switch (j) {
		case 6:
			ObjectID objectID = new ObjectID();
			objectID.decode(this, readLength());
			return objectID;
		}
		throw new IOException("\ub2e4\uc74c ASN.1 \uac1d\uccb4\uac00 OBJECT IDENTIFIER\uac00 \uc544\ub2d9\ub2c8\ub2e4.");
	}

	/**
	 * SEQUENCE (16) and SET (17) return a child bounded by the value's length, or an
	 * indefinite-length child that ends at 00 00.
	 */
	public DERInputStream readSequence() throws IOException {
		int j = readTag(false);
		switch (j) {
		case 16:
			return new DERInputStream(this, readLength(), j);
		}
		throw new IOException("\ub2e4\uc74c ASN.1 \uac1d\uccb4\uac00 SEQUENCE\uac00 \uc544\ub2d9\ub2c8\ub2e4.");
	}

	public DERInputStream readSet() throws IOException {
		int j = readTag(false);
		switch (j) {
		case 17:
			return new DERInputStream(this, readLength(), j);
		}
		throw new IOException("\ub2e4\uc74c ASN.1 \uac1d\uccb4\uac00 SET\uc774 \uc544\ub2d9\ub2c8\ub2e4.");
	}

	/**
	 * Reads the content first and then picks a charset by tag: the 8-bit string types (18–20, 22,
	 * 26, 27) use the platform default, and BMPString (30) uses big-endian UTF-16.
	 */
	public String readString() throws IOException {
		int j = readTag(false);
		byte[] bytes = new byte[readDefiniteLength()];

		ASN1Util.fillArray(bytes, this);
		switch (j) {
		case 12:
			// UTF8String content is always decoded as UTF-8.
			return new String(bytes, "UTF8");
		case 18:
		case 19:
		case 20:
		case 22:
		case 26:
		case 27:
			return new String(bytes);
		case 30:
			return new String(bytes, "UnicodeBig");
		}
		throw new IOException("\ub2e4\uc74c ASN.1 \uac1d\uccb4\uac00 \ubb38\uc790\uc5f4 \ud0c0\uc785\uc774 \uc544\ub2d9\ub2c8\ub2e4.");
	}

	public UTCTime readUTCTime() throws IOException {
		int j = readTag(false);
		switch (j) {
		case 23:
			UTCTime utcTime = new UTCTime();
			utcTime.decode(this, readLength());
			return utcTime;
		}
		throw new IOException("\ub2e4\uc74c ASN.1 \uac1d\uccb4\uac00 UTCTime\uc774 \uc544\ub2d9\ub2c8\ub2e4.");
	}

	/**
	 * A bounded stream skips at most what is left and lowers its counter by the bytes actually
	 * skipped.
	 */
	public long skip(long count) throws IOException {
		if (this.remaining < 0) {
			return this.source.skip(count);
		}
		int i = Math.min((int) count, this.remaining);
		long skipped = this.source.skip(i);
		this.remaining -= skipped;
		return skipped;
	}

	/**
	 * Skips count complete values, where a negative count means all, and returns how many were
	 * skipped; it stops early at end or end-of-contents. Definite content is skipped with skip,
	 * falling back to a single read when skip makes no progress. Indefinite values are skipped
	 * recursively through a child stream.
	 */
	public int skipObjects(int count) throws IOException {
		if (count < 0) {
			count = 2147483647;
		}
		int j = 0;
		while (j < count) {
			int k = readTag(false);
			if (k <= 0) {
				break;
			}
			int m = readLength();
			if (m >= 0) {
				while (m > 0) {
					long s = skip(m);
					if (s <= 0) {
						if (read() == -1) {
							throw new EOFException();
						}
						s = 1;
					}
					m -= s;
				}
			} else {
				new DERInputStream(this, m, k).skipObjects(-1);
			}
			j++;
		}
		return j;
	}
}
