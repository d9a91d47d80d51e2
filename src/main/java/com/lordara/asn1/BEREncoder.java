package com.lordara.asn1;

import java.io.OutputStream;

/**
 * This class implements BER encoding. Encoded data is collected in an
 * EncBufTree buffer that is attached to an output stream.
 * 
 */
public class BEREncoder extends BaseBEREncoder {
	/**
	 * Encoding output stream buffer
	 */
	protected EncBufTree buffer;

	/**
	 * Creates a BEREncoder object associated with the given stream
	 */
	public BEREncoder(OutputStream os) {
		// The tag byte of a constructed element never goes through writeByte; beginConstructed
		// hands it to this buffer instead.
		buffer = new EncBufTree(os);
	}

	/**
	 * Begins constructed type data with the specified tag and returns the
	 * buffer node for it.
	 */
	protected int beginConstructed(int tag, boolean tagIt) {
		// write=false, so the tag is not emitted here. The pending implicit tag, the CHOICE check
		// and the 0x20 constructed bit are still applied, and the result is given to the buffer
		// node.
		int int_tag = writeTag(true, tag, false);
		return (buffer.addConstructedNode(int_tag, tagIt));
	}

	/**
	 * Writes the specified bytes.
	 * 
	 */
	@Override
	protected void writeBytes(byte[] bytes, int offset, int length) {
		buffer.writeBytes(bytes, offset, length);
	}

	/**
	 * Writes the specified byte.
	 */
	@Override
	protected void writeByte(int b) {
		buffer.writeByte(b);
	}

	/**
	 * Begins a constructed string with the specified tag.
	 */
	@Override
	public int encodeConstructedString(int tag) {
		// Unlike the plain encodeExplicit, a constructed string passes tagIt=true to its buffer
		// node.
		return beginConstructed(tag, true);
	}

	/**
	 * Begins writing explicitly tagged data, it adds node of tagging in output
	 * stream.
	 */
	@Override
	public int encodeExplicit(int tag) {
		return beginConstructed(tag, false);
	}

	/**
	 * Begins writing explicitly tagged data, it adds node of tagging in output
	 * stream.
	 */
	@Override
	public int encodeExplicit(int tag, boolean tagIt) {
		return beginConstructed(tag, tagIt);
	}

	@Override
	public int encodeSequence() {
		// Universal tag 16 is SEQUENCE; with the constructed bit from writeTag it becomes 0x30.
		return beginConstructed(16, false);
	}

	@Override
	public int encodeSequence(boolean tagIt) {
		return beginConstructed(16, tagIt);
	}

	@Override
	public int encodeSequenceOf() {
		return beginConstructed(16, false);
	}

	@Override
	public int encodeSequenceOf(boolean tagIt) {
		return beginConstructed(16, tagIt);
	}

	@Override
	public int encodeSet() {
		// Universal tag 17 is SET; with the constructed bit it becomes 0x31.
		return beginConstructed(17, false);
	}

	@Override
	public int encodeSet(boolean tagIt) {
		return beginConstructed(17, tagIt);
	}

	@Override
	public int encodeSetOf() {
		return beginConstructed(17, false);
	}

	@Override
	public int encodeSetOf(boolean tagIt) {
		return beginConstructed(17, tagIt);
	}

	@Override
	public void endOf(int tag) {
		buffer.endOf(tag);
	}

	/**
	 * Ends the whole encoding and commits the bytes to the output stream.
	 */
	@Override
	public void finish() {
		buffer.finish();
	}

	/**
	 * Get output stream.
	 */
	public OutputStream getOutputStream() {
		return (buffer.getOutputStream());
	}

    /**
     * Set output stream.
     */
    public OutputStream setOutputStream(OutputStream os) {
		// Swaps the output stream of the buffer and returns what swapOutput returns.
		return (buffer.swapOutput(os));
	}

	@Override
	public String toString() {
		return ("BER");
	}
}
