/*
 * Computes SM3 digests by packing input bytes four at a time into big-endian words, filling
 * sixteen-word blocks, and compressing each full block into the eight-word chaining state.
 * updateByte and updateBytes share byteBuffer/bufferPos and block/blockPos, so a partial word or
 * block carries over between calls. finishDigest appends the 0x80 marker and zero-fills to a word
 * boundary. It then adds the 64-bit bit length, compresses the last block, writes the state
 * big-endian as 32 bytes and calls engineReset.
 */
package com.lordara.provider.crypto.md;

import com.lordara.cryptox.MessageDigest;

/**
 * <P>The <B>SM3</B> implements the SM3 hash algorithm with a 256 bit (32 byte) digest.
 */

public class SM3 extends MessageDigest {

    /**
     * Written only in the static block below and shared by all instances.
     */
    private static final int[] RC = new int[64]; // round constants

    static {
        // calculation round constants
        int b1 = 0x79cc4519;
        int b2 = 0x7a879d8a;
        // Rounds 0-15 rotate b1 left by j, and rounds 16-63 rotate b2 left by j mod 32. For
        // example, round 40 uses b2 rotated left by 8.
        for (int j = 0; j < 64; j++) {
            if (j < 16) {
                RC[j] = Integer.rotateLeft(b1, j);
            } else {
                int n = j % 32;
                RC[j] = Integer.rotateLeft(b2, n);
            }
        }
    }

    /**
     * Counts input bytes, not bits; finishDigest multiplies it by 8.
     */
    private long bitCount;

    private int[] state;      // Message digest
    private int[] block;      // 64 byte input buffer to compress
    private int blockPos; // next writing position in the input block
    /**
     * Expanded schedule W0..W67, rebuilt by processBlock from block.
     */
    private int[] messageWords;
    /**
     * W'j = Wj xor Wj+4, one for each of the 64 rounds.
     */
    private int[] derivedWords;
    /**
     * Holds up to three pending bytes until a whole word can be absorbed; bufferPos counts them.
     */
    private final byte[] byteBuffer;
    private int bufferPos;

    public SM3() {
        super("SM3");
        // Initial chaining value; resetImpl writes the same eight words and must stay identical.
        state = new int[]{0x7380166F, 0x4914B2B9, 0x172442D7, 0xDA8A0600, 0xA96F30BC, 0x163138AA, 0xE38DEE4D, 0xB0FB0E4E};
        block = new int[16];
        blockPos = 0;
        messageWords = new int[68];
        derivedWords = new int[64];
        byteBuffer = new byte[4];
        bufferPos = 0;
    }

    /**
     * Boolean function for rounds 0-15; FF1 replaces it in rounds 16-63.
     */
    private int FF0(int x, int y, int z) {
        return x ^ y ^ z;
    }

    private int FF1(int x, int y, int z) {
        return (x & y) | (x & z) | (y & z);
    }

    private int p0(final int a) {
        return a ^ Integer.rotateLeft(a, 9) ^ Integer.rotateLeft(a, 17);
    }

    private int xor3(int x, int y, int z) {
        return x ^ y ^ z;
    }

    private int p1(final int a) {
        return a ^ Integer.rotateLeft(a, 15) ^ Integer.rotateLeft(a, 23);
    }

    /**
     * Takes bits of y where x is 1 and bits of z where x is 0; used in rounds 16-63.
     */
    private int choose(int x, int y, int z) {
        return (~x & z) | (y & x);
    }

    /**
     * Stores v big-endian into b[i..i+3].
     */
    private static final void putInt(final byte[] b, final int i, final int v) {
        b[i + 0] = (byte) ((v >>> 24) & 0xFF);
        b[i + 1] = (byte) ((v >>> 16) & 0xFF);
        b[i + 2] = (byte) ((v >>> 8) & 0xFF);
        b[i + 3] = (byte) ((v >>> 0) & 0xFF);
    }


    @Override
    protected void updateByte(final byte input) {
        byteBuffer[bufferPos++] = input;
        // A full word is absorbed at once, so bufferPos is 0 only on word boundaries.
        if (bufferPos == byteBuffer.length) {
            absorbWord(byteBuffer, 0);
            bufferPos = 0;
        }
        bitCount += 1;
    }

    /**
     * The length needs the two free words at positions 14 and 15. At blockPos 15 the last word is
     * zeroed and that block compressed, so the length goes into a fresh all-zero block. At
     * blockPos 14 it fits directly. blockPos ends at 16, and finishDigest then compresses the
     * block.
     */
    protected void padLength(long mlen) {
        if (blockPos > 14) {
            block[blockPos++] = 0;
            processBlock();
        }
        while (blockPos < 14) {
            block[blockPos++] = 0;
        }
        block[blockPos++] = (int) (mlen >>> 32); // Store the high 32 bits first
        block[blockPos++] = (int) mlen;             // Store the low 32 bits
    }

    protected void absorbWord(final byte[] data, int pos) {
        // Reads four bytes as one big-endian word; the caller must ensure data has bytes up to
        // pos+3.
        block[blockPos++] = ((data[pos++] & 0xFF) << 24) | ((data[pos++] & 0xFF) << 16) |
                ((data[pos++] & 0xFF) << 8) | (data[pos++] & 0xFF);
        if (blockPos >= 16) {
            processBlock();
        }

    }

    @Override
    protected byte[] finishDigest() {
        // Worked example for "abc": bitCount is 3 and mlen is 24. The 0x80 completes word
        // 0x61626380 at block[0], no zero bytes are needed, and padLength zeroes words 1-14 and
        // puts 24 in word 15.
        long mlen = bitCount << 3; // message length in bits
        update((byte) 0x80);
        // Zero bytes complete the current word, so all input and the marker are in block before
        // the length is written.
        while (bufferPos != 0) {
            update((byte) 0);
        }
        padLength(mlen);
        processBlock();

        final byte[] digest = new byte[32];

        putInt(digest, 0, state[0]);
        putInt(digest, 4, state[1]);
        putInt(digest, 8, state[2]);
        putInt(digest, 12, state[3]);
        putInt(digest, 16, state[4]);
        putInt(digest, 20, state[5]);
        putInt(digest, 24, state[6]);
        putInt(digest, 28, state[7]);

        // Called only after the state has been copied into digest, so resetting cannot change the
        // returned value.
        engineReset();
        return digest;
    }

    @Override
    protected int digestLengthImpl() {
        return 32;
    }

    @Override
    protected void updateBytes(byte[] input, int offset, int len) {
        // if the byte buffer is not empty, use it
        while (bufferPos != 0 && len > 0) {
            update(input[offset++]);
            len--;
        }
        // Whole words go straight into block. The loop stops once four or fewer bytes remain, so
        // the last one to four bytes take the single-byte path. bitCount is advanced here because
        // absorbWord does not count bytes.
        while (len > byteBuffer.length) {
            absorbWord(input, offset);
            offset += byteBuffer.length;
            len -= byteBuffer.length;
            bitCount += byteBuffer.length;
        }
        while (len > 0) {
            update(input[offset++]);
            len--;
        }
    }

    @Override
    protected void resetImpl() {
        state[0] = 0x7380166F;
        state[1] = 0x4914B2B9;
        state[2] = 0x172442D7;
        state[3] = 0xDA8A0600;
        state[4] = 0xA96F30BC;
        state[5] = 0x163138AA;
        state[6] = 0xE38DEE4D;
        state[7] = 0xB0FB0E4E;
        blockPos = 0;
        bitCount = 0;
        bufferPos = 0;
        for (int i = 0; i < byteBuffer.length; i++) {
            byteBuffer[i] = 0;
        }
    }

    protected void processBlock() {
        for (int j = 0; j < 16; j++) {
            messageWords[j] = block[j];
        }
        // Message expansion: each new word mixes five earlier words through p1 and rotations.
        for (int j = 16; j < 68; j++) {
            messageWords[j] = p1(messageWords[j - 16] ^ messageWords[j - 9] ^ Integer.rotateLeft(messageWords[j - 3], 15)) ^
                    Integer.rotateLeft(messageWords[j - 13], 7) ^ messageWords[j - 6];
        }
        for (int j = 0; j < 64; j++) {
            derivedWords[j] = messageWords[j] ^ messageWords[j + 4];
        }
        int A = state[0];
        int B = state[1];
        int C = state[2];
        int D = state[3];
        int E = state[4];
        int F = state[5];
        int G = state[6];
        int H = state[7];
        int j = 0;
        int SS1, SS2, TT1, TT2;
        // Rounds 0-15 use XOR-based boolean functions; the loop counter j carries on into the
        // second loop.
        for (; j < 16; j++) {
            SS1 = Integer.rotateLeft(Integer.rotateLeft(A, 12) + E + RC[j], 7);
            SS2 = SS1 ^ Integer.rotateLeft(A, 12);
            TT1 = FF0(A, B, C) + D + SS2 + derivedWords[j];
            TT2 = xor3(E, F, G) + H + SS1 + messageWords[j];
            D = C;
            C = Integer.rotateLeft(B, 9);
            B = A;
            A = TT1;
            H = G;
            G = Integer.rotateLeft(F, 19);
            F = E;
            E = p0(TT2);
        }

        for (; j < 64; j++) {
            SS1 = Integer.rotateLeft(Integer.rotateLeft(A, 12) + E + RC[j], 7);
            SS2 = SS1 ^ Integer.rotateLeft(A, 12);
            TT1 = FF1(A, B, C) + D + SS2 + derivedWords[j];
            TT2 = choose(E,F,G) + H + SS1 + messageWords[j];
            D = C;
            // Rotating right by 23 equals rotating left by 9, the same as in the first sixteen
            // rounds.
            C = Integer.rotateRight(B, 23);
            B = A;
            A = TT1;
            H = G;
            G = Integer.rotateLeft(F, 19);
            F = E;
            E = p0(TT2);
        }
        // The new chaining value is the old state XORed with the round output.
        state[0] ^= A;
        state[1] ^= B;
        state[2] ^= C;
        state[3] ^= D;
        state[4] ^= E;
        state[5] ^= F;
        state[6] ^= G;
        state[7] ^= H;
        // Marks block empty for the next sixteen words; padLength relies on this position.
        blockPos = 0;
    }
}
