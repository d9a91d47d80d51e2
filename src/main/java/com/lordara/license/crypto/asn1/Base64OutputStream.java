package com.lordara.license.crypto.asn1;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 데이터를 Base64로 인코딩하여 바이트 스트림으로 내보냅니다.<br/>
 * 줄 바꿈 옵션을 사용하면 64문자마다 줄을 바꾸며,
 * 개행된 라인을 바꾸어 주기 위해 사용되는 새줄 문자는 캐리지 리턴과 라인 피드 문자입니다.
 */
public class Base64OutputStream extends FilterOutputStream {
    private byte[] singleByte;
    private byte[] inputBuffer;
    /**
     * Count of valid bytes in inputBuffer during one pass; it is overwritten before its first use.
     */
    private int chunkLength;
    /**
     * Between calls, this is the 0 to 2 input bytes kept at the front of inputBuffer that do not
     * yet form a 3-byte group. Inside encodeBytes it also serves as the read position.
     */
    private int pendingCount;
    /**
     * Encoded symbols collect here and reach the underlying stream only on flush.
     * FilterOutputStream.close also goes through flush.
     */
    private ByteArrayOutputStream outBuffer;
    private boolean lineWrap;
    /**
     * Symbols already on the current line when lineWrap is set.
     */
    private int lineLength;
    private static final byte[] lineSeparator;
    /**
     * Package-private so Base64InputStream builds its reverse table from the same array; index 64
     * is the padding symbol.
     */
    static final byte[] alphabet;

    /**
     * Base64OutputStream 생성자
     *
     * @param out 사용될 가능한 모든 데이터를 저장하고 있는 OutputStream
     */
    public Base64OutputStream(OutputStream out) {
        super(out);
        this.outBuffer = new ByteArrayOutputStream();
        this.singleByte = new byte[1];
        this.inputBuffer = new byte[1024];
        this.chunkLength = -1;
        this.pendingCount = 0;
        this.lineWrap = false;
        this.lineLength = 0;
    }

    /**
     * Base64OutputStream 생성자
     *
     * @param out 사용될 가능한 모든 데이터를 저장하고 있는 OutputStream
     * @param lineWrap 줄 바꿈을 수행할것인지 여부를 설정<br/>
     *                  true일 경우 64개 문자마다 CR/LF가 삽입됩니다.
     */
    public Base64OutputStream(OutputStream out, boolean lineWrap) {
        super(out);
        this.outBuffer = new ByteArrayOutputStream();
        this.singleByte = new byte[1];
        this.inputBuffer = new byte[1024];
        this.chunkLength = -1;
        this.pendingCount = 0;
        this.lineWrap = lineWrap;
        this.lineLength = 0;
    }

    /**
     * 주어진 배열에서 len길이만큼을 Base64로 인코딩합니다.<br/>
     * 인코딩에 사용된 바이트들은 inputBuffer에 저장됩니다.<br/>
     * inputBuffer에는 3byte 미만의 데이터가 남을 수도 있으므로
     * 다음번 인코딩을 위해 남은 바이트를 버퍼 앞쪽에 보관합니다.
     *
     * @param rawBytes 인코딩할 byte 배열
     * @param offset    입력 배열에서 사용된 시작점
     * @param len       인코딩할 byte 수
     * @throws IOException
     */

    /* note : byte는 2^8-1의 범위의 값을 가지나, 부호를 가지므로 -2^7<=byte<2^7 의 범위입니다.*/
    /* 따라서 음수 양수를 반드시 고려해서 코드를 구현해야 합니다.*/
    private void encodeBytes(byte[] rawBytes, int offset, int len) throws IOException {
        int remainingLength = len;
        while (remainingLength > 0) {
            // Fills inputBuffer after the carried bytes. For example, with 2 bytes carried and
            // 5000 to write, 1022 are copied first.
            this.chunkLength = Math.min(1024 - this.pendingCount,
                    remainingLength);
            System.arraycopy(rawBytes, offset, this.inputBuffer,
                    this.pendingCount, this.chunkLength);
            offset += this.chunkLength;
            remainingLength -= this.chunkLength;
            // From here on, chunkLength counts carried plus new bytes, and pendingCount restarts
            // at 0 as the position of the group being read.
            this.chunkLength += this.pendingCount;
            this.pendingCount = 0;
            
            /* inputBuffer의 길이는 1024byte이므로 이 루프는 최대 341번을 수행합니다. */
            while (this.pendingCount + 3 <= this.chunkLength) {
                /*실제 BASE64 인코딩이 되는 부분입니다. */
            	
            	/* 0xfc (1111 1100)을 and 연산시 상위 6비트만 남게됩니다. */
            	int a = (this.inputBuffer[this.pendingCount] & 0xfc) >> 2;
            	
            	/* inputbuffer[pendingCount]의 하위 2비트와 inputbuffer[pendingCount+1]의 상위 4비트를 더해줌*/
                int b = (this.inputBuffer[this.pendingCount] & 3) << 4
                        | (this.inputBuffer[(this.pendingCount + 1)] & 0xf0) >>> 4;
                
                /*
                 * b 값계산에서는 bit이동연산(<<,>>,>>>)뒤에 모두 0이 붙게 되므로
                 * 부호비트도 0이되므로 음수가 될수 없음 따라서 |연산시 음수가 되지 않음
                 * |연산시 반드시 양수가 되었는데 부호비트게 0이 되었기 때문에
                 * '부호비트는 항상 0'이 되며 따라서 알파벳을 구성하는 것중 음수에 값을 가지는 것이
                 * 하나도 없기 때문에 에러가 발생하지 않습니다.
                 */
                
                
                
                int c = (this.inputBuffer[(this.pendingCount + 1)] & 0xf) << 2
                        | (this.inputBuffer[(this.pendingCount + 2)] & 0xc0) >>> 6;
                
                /* 0x3f 는(0011 1111) 하위 6비트만 1이므로 상위 2비트는 모두 0이됩니다. */
                /* 따라서 부호비트도 0이므로 양의 정수를 가지게 됩니다.*/
                int d = this.inputBuffer[(this.pendingCount + 2)] & 0x3f;
                
                /* 줄 바꿈 옵션이 켜져 있으면 64문자마다 개행문자를 삽입합니다. */
                if (this.lineWrap) {
                    // The separator goes in right after the 64th symbol of a line, even inside a
                    // group. Case 64 writes it before the next group, so a full last line is never
                    // followed by a separator.
                    switch (this.lineLength) {
                        case 61:
                            this.outBuffer.write(alphabet[a]);
                            this.outBuffer.write(alphabet[b]);
                            this.outBuffer.write(alphabet[c]);
                            this.outBuffer.write(lineSeparator);
                            this.outBuffer.write(alphabet[d]);
                            this.lineLength = 1;
                            break;
                        case 62:
                            this.outBuffer.write(alphabet[a]);
                            this.outBuffer.write(alphabet[b]);
                            this.outBuffer.write(lineSeparator);
                            this.outBuffer.write(alphabet[c]);
                            this.outBuffer.write(alphabet[d]);
                            this.lineLength = 2;
                            break;
                        case 63:
                            this.outBuffer.write(alphabet[a]);
                            this.outBuffer.write(lineSeparator);
                            this.outBuffer.write(alphabet[b]);
                            this.outBuffer.write(alphabet[c]);
                            this.outBuffer.write(alphabet[d]);
                            this.lineLength = 3;
                            break;
                        case 64:
                            this.outBuffer.write(lineSeparator);
                            this.outBuffer.write(alphabet[a]);
                            this.outBuffer.write(alphabet[b]);
                            this.outBuffer.write(alphabet[c]);
                            this.outBuffer.write(alphabet[d]);
                            this.lineLength = 4;
                            break;
                        default:
                            this.outBuffer.write(alphabet[a]);
                            this.outBuffer.write(alphabet[b]);
                            this.outBuffer.write(alphabet[c]);
                            this.outBuffer.write(alphabet[d]);
                            this.lineLength += 4;
                    }

                } else {
                    this.outBuffer.write(alphabet[a]);
                    this.outBuffer.write(alphabet[b]);
                    this.outBuffer.write(alphabet[c]);
                    this.outBuffer.write(alphabet[d]);
                }
                this.pendingCount += 3;
            }
            // Moves the leftover 0 to 2 bytes to the front and zeroes the rest. This lets flush
            // read inputBuffer[1] and [2] as zero when fewer bytes remain.
            for (int i = 0; i < 3; i++)
                this.inputBuffer[i] = (i < this.chunkLength - this.pendingCount ? this.inputBuffer[(this.pendingCount + i)]
                        : 0);
            // Example: 1024 bytes with nothing carried form 341 groups (1023 bytes), leaving
            // pendingCount at 1.
            this.pendingCount = (this.chunkLength - this.pendingCount);
        }
    }

    /**
     * 스트림 내에 아직 쓰지 않은 데이터가 있을 경우 나가도록 처리
     *
     * @throws IOException
     */
    @Override
    public void flush() throws IOException {
        // Closes the open group with padding: 1 leftover byte gives two symbols plus two pads, and
        // 2 bytes give three symbols plus one. This happens on every flush, so flushing after a
        // total that is not a multiple of 3 puts padding in the middle of the output.
        switch (this.pendingCount) {
            case 1:
                this.outBuffer.write(alphabet[((this.inputBuffer[0] & 0xfc) >> 2)]);
                this.outBuffer
                        .write(alphabet[((this.inputBuffer[0] & 3) << 4 | (this.inputBuffer[1] & 0xf0) >>> 4)]);
                // 61 is the padding code stored at alphabet[64].
                this.outBuffer.write(61);
                this.outBuffer.write(61);
                break;
            case 2:
                this.outBuffer.write(alphabet[((this.inputBuffer[0] & 0xfc) >> 2)]);
                this.outBuffer
                        .write(alphabet[((this.inputBuffer[0] & 3) << 4 | (this.inputBuffer[1] & 0xf0) >>> 4)]);
                this.outBuffer
                        .write(alphabet[((this.inputBuffer[1] & 15) << 2 | (this.inputBuffer[2] & 0xc0) >>> 6)]);
                this.outBuffer.write(61);
                break;
        }
        // Reset so the next write starts a new group.
        this.pendingCount = 0;
        this.out.write(this.outBuffer.toByteArray());
        this.out.flush();
        // Cleared only after the underlying write succeeds; if it throws, the symbols stay
        // buffered for the next flush.
        this.outBuffer.reset();
    }

    /**
     * boolean lineWrap유무에 따라 적절한 방식으로 1byte를 기록합니다.
     *
     * @param b 바이트 스트림에 기록될 byte 값
     * @throws IOException
     */
    @Override
    public synchronized void write(int b) throws IOException {
        // singleByte is shared between calls, so this relies on the method being synchronized.
        this.singleByte[0] = (byte) b;
        encodeBytes(this.singleByte, 0, 1);
    }

    /**
     * boolean lineWrap유무에 따라 적절한 방식으로 b배열 내의 len길이만큼의 정보를 기록합니다.
     *
     * @param b   바이트 스트림에 기록될 데이터가 포함되어 있는 데이터
     * @param off b 배열 내에서 데이터쓰기 시작할 인덱스
     * @param len b 배열 내에서 쓰기 수행할 길이
     * @throws IOException
     */
    @Override
    public synchronized void write(byte[] b, int off, int len)
            throws IOException {
        encodeBytes(b, off, len);
    }

    static {
        // CR LF, which Base64InputStream skips while decoding.
        byte[] separator = {13, 10};
        lineSeparator = separator;

        // 65 entries: indices 0 to 63 are the symbols for the 6-bit values and index 64 is the
        // padding symbol. The decoder inverts this table, so all entries must be distinct.
        byte[] table = new byte[65];
        table[0] = 65;
        table[1] = 66;
        table[2] = 67;
        table[3] = 68;
        table[4] = 69;
        table[5] = 70;
        table[6] = 71;
        table[7] = 72;
        table[8] = 73;
        table[9] = 74;
        table[10] = 75;
        table[11] = 76;
        table[12] = 77;
        table[13] = 78;
        table[14] = 79;
        table[15] = 80;
        table[16] = 81;
        table[17] = 82;
        table[18] = 83;
        table[19] = 84;
        table[20] = 85;
        table[21] = 86;
        table[22] = 87;
        table[23] = 88;
        table[24] = 89;
        table[25] = 90;
        table[26] = 97;
        table[27] = 98;
        table[28] = 99;
        table[29] = 100;
        table[30] = 101;
        table[31] = 102;
        table[32] = 103;
        table[33] = 104;
        table[34] = 105;
        table[35] = 106;
        table[36] = 107;
        table[37] = 108;
        table[38] = 109;
        table[39] = 110;
        table[40] = 111;
        table[41] = 112;
        table[42] = 113;
        table[43] = 114;
        table[44] = 115;
        table[45] = 116;
        table[46] = 117;
        table[47] = 118;
        table[48] = 119;
        table[49] = 120;
        table[50] = 121;
        table[51] = 122;
        table[52] = 48;
        table[53] = 49;
        table[54] = 50;
        table[55] = 51;
        table[56] = 52;
        table[57] = 53;
        table[58] = 54;
        table[59] = 55;
        table[60] = 56;
        table[61] = 57;
        table[62] = 43;
        table[63] = 47;
        /* 패딩 문자 '=' (디코딩 시 64로 매핑됩니다) */
        table[64] = 61;
        alphabet = table;
    }
}
