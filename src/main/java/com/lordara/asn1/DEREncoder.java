package com.lordara.asn1;

import java.io.IOException;
import java.io.OutputStream;

public class DEREncoder extends BaseBEREncoder {
	/**
	 * Encoding Buffer. Encodes data will be stored to this buffer.
	 */
	protected EncBufTree buffer;

	/**
	 * There is no output stream; results are taken with toByteArray or writeTo.
	 */
	public DEREncoder() {
		buffer = new EncBufTree();
	}

	/**
	 * Always passes tagIt=false to the buffer node. Every tagIt overload below ignores its flag.
	 */
	protected int beginConstructed(int tag) {
		int itag = writeTag(true, tag, false);
		return (buffer.addConstructedNode(itag, false));
	}

	@Override
	protected void writeBytes(byte[] bytes, int offset, int length) {
		buffer.writeBytes(bytes, offset, length);
	}

	@Override
	protected void writeByte(int b) {
		buffer.writeByte(b);
	}

	/**
	 * Constructed strings are not allowed in DER encoding; this always
	 * reports an error.
	 */
	@Override
	public int encodeConstructedString(int tag) {
		throwError("You can't use constructed string in DER encoding");
		// Not reached, because throwError always throws; the compiler still needs a return.
		return (0);
	}

	@Override
	public int encodeExplicit(int tag) {
		return (beginConstructed(tag));
	}

	@Override
	public int encodeExplicit(int tag, boolean tagIt) {
		return (beginConstructed(tag));
	}

	@Override
	public int encodeSequence() {
		return (beginConstructed(16));
	}

	@Override
	public int encodeSequence(boolean tagIt) {
		return (beginConstructed(16));
	}

	@Override
	public int encodeSequenceOf() {
		return (beginConstructed(16));
	}

	@Override
	public int encodeSequenceOf(boolean tagIt) {
		return (beginConstructed(16));
	}

	@Override
	public int encodeSet() {
		return (beginConstructed(17));
	}

	@Override
	public int encodeSet(boolean tagIt) {
		return (beginConstructed(17));
	}

	@Override
	public int encodeSetOf() {
		return (beginConstructed(17));
	}

	@Override
	public int encodeSetOf(boolean tagIt) {
		return (beginConstructed(17));
	}

	@Override
	public void endOf(int tag) {
		buffer.endOf(tag);
	}

	/**
	 * Ends the whole DER encoding and commit whole bytes to the output stream.
	 */
	@Override
	public void finish() {
		buffer.finish();
	}

	/**
	 * Resets the DEREncoder object. reset() will clear encoding buffer, so that
	 * DEREncoder can be reused.
	 */
	public void reset() {
		buffer.reset();
	}

	/**
	 * Outputs a copy of the encoded bytes.
	 * 
	 * @return encoded data array.
	 */
	public byte[] toByteArray() {
		// The buffer may be larger than the encoded data; only the first getValidBytes bytes are
		// copied.
		byte[] buf = buffer.getBuffer();
		int dlen = buffer.getValidBytes();
		byte[] dataBytes = new byte[dlen];
		System.arraycopy(buf, 0, dataBytes, 0, dlen);
		return (dataBytes);
	}

	@Override
	public String toString() {
		return ("DER");
	}

	/**
	 * Writes the whole encoded result to the given output stream and returns
	 * the number of bytes written.
	 * 
	 * @throws IOException
	 * @return Number of bytes in buffer.
	 * 
	 */
	public int writeTo(OutputStream os) throws IOException {
		byte[] buf = buffer.getBuffer();
		int nelem = buffer.getValidBytes();

		// The stream is neither flushed nor closed here.
		os.write(buf, 0, nelem);
		return (nelem);
	}
}
