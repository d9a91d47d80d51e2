/*
 * Reads DER tag-length headers and value octets from a stream. decodeTagAndLength must run first:
 * it stores the tag and length that getOctets(), skip and skipValue then use. Only definite
 * lengths are accepted.
 */
package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 간단한 DER 디코더
 */
public class SimpleDERCoder {
    public static final int INDEF_LEN = -1;
    public static final int TAG_CONSTRUCTED = 0x20;
    protected InputStream input = null;
    protected int tag;
    protected int length;

    public SimpleDERCoder(InputStream in) {
        input = in;
    }

    public SimpleDERCoder(byte[] in) {
        this(new ByteArrayInputStream(in));
    }

    public boolean decodeTagAndLength() throws IOException {
        tag = getOctet();
        int lf = getOctet();

        // 0x80 is the indefinite-length form, which is rejected with an IOException after length
        // is set to INDEF_LEN.
        if (lf == 0x80) {
            length = INDEF_LEN;
            throw new IOException("Idefinite length not support");
        } else if ((lf & 0x80) == 0)
            length = lf;
        else {
            // Long form: the low seven bits give the count of following length octets, read
            // big-endian; for example 0x82 0x01 0x00 gives length 256.
            length = 0;
            lf &= 0x7f;
            for (int i = 0; i < lf; i++) {
                length = (length << 8) | getOctet();
            }
        }

        return true;
    }

    public int getLength() {
        return length;
    }

    public int getOctet() throws IOException {
        int rv = input.read();
        if (rv < 0) throw new IOException("flag is -1");
        return rv;
    }

    public byte[] getOctets() throws IOException {
        return getOctets(length);
    }

    public byte[] getOctets(int length) throws IOException {
        byte[] b = new byte[length];
        int off = 0;
        // read may return fewer bytes than asked, so the loop continues until all bytes are
        // filled, failing at end of stream.
        while (off < length) {
            int n = input.read(b, off, length - off);
            if (n < 0) throw new IOException("flag is -1");
            off += n;
        }
        return b;
    }

    public int getTag() {
        return tag;
    }

    public void skip() throws IOException {
        decodeTagAndLength();
        skipValue();
    }

    public void skipValue() throws IOException {
        input.skip(length);
    }
}
