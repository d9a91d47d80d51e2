package com.lordara.license.crypto.asn1;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base64로 인코딩된 데이터를 디코딩하는 InputStream 클래스입니다.<br/>
 */
public class Base64InputStream extends FilterInputStream {
    private byte[] singleByte;
    private byte[] decodedGroup;
    private int groupPos;
    private int outputCount;
    private byte[] rawBuffer;
    protected int[] decodeTable;
    private boolean ignoreInvalidCharacters;
    private boolean endOfStream;

    /**
     * Base64InputStream 생성자
     *
     * @param in      FilterInputStream으로 사용될 InputStream
     */
    public Base64InputStream(InputStream in) {
        // With this constructor decoding is strict, so a character outside the alphabet throws
        // Base64Exception.
        super(in);
        this.singleByte = new byte[1];
        this.decodedGroup = new byte[4];
        this.rawBuffer = new byte[4];
        this.ignoreInvalidCharacters = false;
        this.endOfStream = false;
        this.decodeTable = new int[256];
        // Built for each instance because decodeTable is protected, and a subclass may change
        // entries for its own stream.
        buildDecodeTable(this.decodeTable);
    }

    /**
     * Base64InputStream 생성자
     *
     * @param in      FilterInputStream으로 사용될 InputStream
     * @param ignoreInvalidCharacters 비정상 문자를 무시하거나 예외처리를 할 것인지 설정하는 옵션
     */
    public Base64InputStream(InputStream in, boolean ignoreInvalidCharacters) {
        super(in);
        this.singleByte = new byte[1];
        this.decodedGroup = new byte[4];
        this.rawBuffer = new byte[4];
        this.endOfStream = false;
        this.ignoreInvalidCharacters = ignoreInvalidCharacters;
        this.decodeTable = new int[256];
        buildDecodeTable(this.decodeTable);
    }

    /* Base64 디코딩에 사용될 테이블을 만듭니다. -1은 Base64에서 사용되지 않는 문자, -2는 무시할 개행 문자입니다. */
    private static void buildDecodeTable(int[] dt) {
        for (int i = 0; i < dt.length; i++)
            dt[i] = -1;
        for (int i = 0; i < Base64OutputStream.alphabet.length; i++)
            dt[Base64OutputStream.alphabet[i]] = i;
        // CR and LF are skipped whatever ignoreInvalidCharacters says, so the CRLF breaks written
        // by Base64OutputStream decode.
        dt[13] = -2;
        dt[10] = -2;
    }

    /* 4문자 그룹의 시작에서 테이블 값이 -3인 문자를 만났을 때 호출되는 하위 클래스용 훅입니다. */
    protected void onRawBytes(byte[] lastRawBytes) {
    }

    /**
     * 스트림의 현 위치에서 1byte 만큼 읽어들입니다.<br/>
     * 스트림이 마지막에 도달한 경우 -1을 반환합니다.
     *
     * @return 읽어들인 1byte 데이터, 마지막에 도달한 경우에는 -1
     * @throws IOException
     */
    @Override
    public int read() throws IOException {
        // Masking with 0xff keeps bytes 0x80 to 0xff positive, so they are not mistaken for the -1
        // end marker.
        return read(this.singleByte, 0, 1) >= 0 ? this.singleByte[0] & 0xff
                : -1;
    }

    /**
     * 스트림의 현 위치에서 얼마만큼의 byte를 읽어들일것인가와 읽어들인 데이터를 저장할 buffer를
     * 지정하여 스트림의 데이터를 읽어들입니다.<br/>
     * 스트림의 마지막에 도달할 경우 -1을 반환합니다.
     *
     * @param buf     읽어들인 데이터를 저장할 장소
     * @param off     buf 내에 데이터를 write 할 오프셋
     * @param len     buf 내에 보내야 할 데이터의 최대 길이
     * @return 읽어들인 데이터의 바이트 수, 더이상 읽어들일 데이터가 없는 경우에는 -1
     * @throws IOException
     */
    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        if (endOfStream)
            return -1;
        int pos = off;
        int bufferEnd = off + len;
        while (pos < bufferEnd) {
            // When groupPos reaches outputCount the current group is used up and the next four
            // symbols are read; both start at 0, so the first call reads a group.
            if (this.groupPos >= this.outputCount) {
                this.groupPos = 0;
                int n = 0;
                while (n < 4) {
                    // Asks only for the symbols still missing, so rawBuffer never holds bytes past
                    // this group. Skipped characters do not advance n, so reading goes on until
                    // four symbols are collected.
                    int bytes = this.in.read(this.rawBuffer, 0, 4 - n);
                    // End of input between groups is a normal end. In the middle of a group it is
                    // an invalid length.
                    if (bytes == -1)
                        if (n == 0) {
                            endOfStream = true;
                            // Returns the bytes already produced by this call. endOfStream makes
                            // every later call return -1.
                            return pos == off ? -1 : pos - off;
                        }
                        else
                            throw new Base64Exception("길이가 유효하지 않습니다.");
                    int i = 0;
                    while (i < bytes) {
                        int value = this.decodeTable[this.rawBuffer[i] & 0xff];
                        if (value >= 0)
                            this.decodedGroup[n++] = (byte) value;
                        else if (value == -1 && !this.ignoreInvalidCharacters)
                            throw new Base64Exception(
                                    "Base64에서 사용되지 않는 문자 '"
                                            + (char) this.rawBuffer[i]
                                            + "'가 발견되었습니다.");
                        else if (value == -3)
                            if (n != 0)
                                throw new Base64Exception(
                                        "Base64에서 사용되지 않는 문자 '"
                                                + (char) this.rawBuffer[i]
                                                + "'가 발견되었습니다.");
                            else {
                                // -3 entries come only from a subclass changing decodeTable. The
                                // hook gets the whole raw buffer, and the rest of that chunk is
                                // not decoded.
                                onRawBytes(this.rawBuffer);
                                break;
                            }
                        i++;
                    }
                }
                // 64 is the value of the padding symbol. A group "xx==" yields 1 byte and "xxx="
                // yields 2; padding in the third place alone is rejected.
                if (this.decodedGroup[2] == 64)
                    if (this.decodedGroup[3] == 64)
                        this.outputCount = 1;
                    else
                        throw new Base64Exception("패딩이 유효하지 않습니다.");
                else if (this.decodedGroup[3] == 64)
                    this.outputCount = 2;
                else
                    this.outputCount = 3;
            } else
                switch (this.groupPos++) {
                    // Example: the symbols 19, 22, 5 and 46 give the bytes 0x4D, 0x61 and 0x6E.
                    case 0:
                        int b0 = (this.decodedGroup[0] & 0x3f) << 2;
                        int b1 = (this.decodedGroup[1] & 0x30) >>> 4;
                        buf[(pos++)] = (byte) (b0 | b1);
                        break;
                    case 1:
                        b0 = (this.decodedGroup[1] & 0xf) << 4;
                        b1 = (this.decodedGroup[2] & 0x3c) >>> 2;
                        buf[(pos++)] = (byte) (b0 | b1);
                        break;
                    case 2:
                        b0 = (this.decodedGroup[2] & 0x3) << 6;
                        b1 = this.decodedGroup[3] & 0x3f;
                        buf[(pos++)] = (byte) (b0 | b1);
                        break;
                }
        }
        // The loop ends only when pos reaches off + len, so len is the number of bytes written
        // here.
        return len;
    }

    /**
     * 디코딩된 데이터 기준으로 n byte 만큼 건너뜁니다.
     *
     * @param n       건너뛸 바이트 수
     * @return 실제로 건너뛴 바이트 수
     * @throws IOException
     */
    @Override
    public long skip(long n) throws IOException {
        byte[] tmp = new byte[512];
        long skipped = 0;
        while (skipped < n) {
            int r = read(tmp, 0, (int) Math.min(tmp.length, n - skipped));
            if (r < 0)
                break;
            skipped += r;
        }
        return skipped;
    }

    /**
     * 블로킹 없이 읽을 수 있는 디코딩된 데이터의 바이트 수를 반환합니다.
     *
     * @return 현재 그룹에 남아있는 디코딩된 바이트 수
     * @throws IOException
     */
    @Override
    public int available() throws IOException {
        return endOfStream ? 0 : this.outputCount - this.groupPos;
    }

    /**
     *
     * @param aIgnoreInvalidCharacters 비정상 문자를 무시하거나 예외처리를 할 것인지 설정하는 옵션
     */
    public void setIgnoreInvalidCharacters(boolean aIgnoreInvalidCharacters) {
        // Applies from the next character read; bytes already decoded are unaffected.
        this.ignoreInvalidCharacters = aIgnoreInvalidCharacters;
    }
}
