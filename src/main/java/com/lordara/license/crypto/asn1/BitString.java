package com.lordara.license.crypto.asn1;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * BitString 객체의 형식을 표현하고 설정합니다.<br/>
 */
public class BitString extends ASN1 {
    private byte[] data;
    /**
     * Number of unused low-order bits in the last data byte, 0 to 7.
     */
    private int paddingBits;

    /**
     * BitString 객체 생성을 위한 기본 생성자
     */
    public BitString() {
        asn1Type = ASN1Type.BitString;
        data = null;
    }

    /**
     * "0"과 "1"로 구성된 문자열을 받아서 BitString으로 변환해 주는
     * 편의 생성자입니다.<br/>
     *
     * @param binaryString '0'과 '1'의 바이너리 문자열
     */
    public BitString(String binaryString) {
        this();
        int strlen = binaryString.length();
        // Example: "10110" gives paddingBits 3 and one byte 0xB0, which is the bits 10110 followed
        // by three zeros.
        paddingBits = (8 - strlen % 8) % 8;
        data = new byte[(strlen + 7) / 8];
        int i = 0;
        while (i < strlen) {
            // Shifting before adding makes the first character the most significant bit of its
            // byte.
            data[i / 8] <<= 1;
            if (binaryString.charAt(i) == '1')
                data[i / 8]++;
            i++;
        }
        // Runs only when the length is not a multiple of 8, so i / 8 is then the index of the last
        // byte; this left-aligns its bits. An empty string gives an empty array and padding 0.
        if (paddingBits > 0)
            data[i / 8] <<= paddingBits;
    }

    /**
     * BitString 객체 생성을 위한 기본 생성자<br/>
     * 바이트 배열 형태로 주어지는 bit string 이면서 bit 단위의 padding 이 없는 경우에 사용됩니다.<br/>
     * padding은 0으로 처리합니다.
     *
     * @param data the content data
     */
    public BitString(byte[] data) {
        this();
        // The caller's array is stored as is, so later changes to it show up here.
        this.data = data;
        this.paddingBits = 0;
    }

    /**
     * BitString 객체 생성을 위한 기본 생성자<br/>
     * 바이트 배열 형태로 주어지는 bit string 정보를 하위 비트의 패딩 길이가
     * 지정된 상태로 들어오는 경우에 사용됩니다.<br/>
     *
     * @param data       the content data
     * @param padding 하위 비트 패딩 길이
     */
    public BitString(byte[] data, int padding) {
        this();
        this.data = data;
        // padding is stored without a range check.
        this.paddingBits = padding;
    }

    /**
     * BitString 객체 생성을 위한 생성자<br/>
     *
     * @param bits an array of booleans
     */
    public BitString(boolean[] bits) {
        this();
        int length = bits.length;
        paddingBits = (8 - length % 8) % 8;
        data = new byte[(length + 7) / 8];
        int i = 0;
        while (i < length) {
            data[i / 8] <<= 1;
            if (bits[i])
                data[i / 8]++;
            i++;
        }
        if (paddingBits > 0)
            data[i / 8] <<= paddingBits;
    }

    /**
     * 현재 객체의 content 정보를 부호화된 형태로 제공하기 위한 메서드
     *
     * @param aOut 부호화된 content 정보가 저장될 버퍼
     * @throws IOException
     */
    @Override
    protected void writeContents(OutputStream aOut) throws IOException {
        aOut.write(data);
        // Only the low 8 bits of paddingBits are written. The count goes after the data, the
        // reverse of the order decode reads them; encodeObject likewise writes value, length and
        // tag from the back.
        aOut.write(paddingBits);
    }

    /**
     * 부호화된 content 정보를 읽어 현재 객체에 설정하기 위한 메서드
     *
     * @param anInputStream 부호화된 content 정보가 저장된 버퍼
     * @param aLength content 정보의 길이
     * @throws IOException
     */
    @Override
    public void decode(InputStream anInputStream, int aLength)
            throws IOException {
        // At least one byte is needed for the padding count; the remaining aLength - 1 bytes are
        // the bit data.
        if (aLength < 1)
            throw new IOException("길이가 유효하지 않습니다.");
        paddingBits = anInputStream.read();
        if (paddingBits < 0)
            throw new EOFException("데이터가 부족합니다.");
        data = readContent(anInputStream, aLength - 1);
    }

    /* 입력 스트림에서 실제로 도착한 만큼씩 버퍼를 늘려가며 length 바이트를 읽어들입니다. */
    private static byte[] readContent(InputStream in, int length) throws IOException {
        if (length < 0)
            throw new IOException("길이가 유효하지 않습니다.");
        // Chunked reads keep a large declared length from allocating its full size before the
        // bytes arrive. A length of 0 returns an empty array without reading.
        byte[] chunk = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            // read may return fewer bytes than asked, so the loop continues until length bytes are
            // collected.
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0)
                throw new EOFException("데이터가 부족합니다.");
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return buffer.toByteArray();
    }

    /**
     * "0"과 "1"로 구성된 문자열을 반환합니다.
     *
     * @return '0'과 '1'로 구성된 문자열
     */
    public String getBinaryString() {
        if (data.length == 0)
            return "";
        StringBuffer buf = new StringBuffer();
        int i;
        for (i = 0; i < data.length - 1; i++)
            for (int j = 7; j >= 0; j--) {
                if ((data[i] & 0x1 << j) != 0)
                    buf.append('1');
                else
                    buf.append('0');
            }
        // The last byte stops at paddingBits, so 0xB0 with padding 3 gives "10110".
        for (int j = 7; j >= paddingBits; j--)
            if ((data[i] & 0x1 << j) != 0)
                buf.append('1');
            else
                buf.append('0');
        return buf.toString();
    }

    /**
     * BitString의 padding 비트 길이를 구합니다.
     *
     * @return padding 비트 길이
     */
    public int getPaddingBitSize() {
        return paddingBits;
    }

    /**
     * 현재 BitString의 content에 해당하는 binary 바이트 배열 정보를 반환합니다.<br/>
     *
     * @return content에 해당하는 binary 바이트 배열 정보
     */
    @Override
    public Object getValue() {
        return data;
    }

    /**
     * BitString인스턴스가 가지고 있는 데이터 byte배열객체를 설정합니다.<br/>
     * <p/>
     *
     * @param content BitString인스턴스가 가지고 있는 데이터 byte배열객체
     */
    @Override
    public void setValue(Object content) {
        data = (byte[]) content;
    }

    /**
     * 현재 ASN.1 객체에 대한 정보를 제공합니다. 각 서브 객체에서는 고유한 ASN.1 객체의
     * 특징상 값이나 이름외에도 더 제공해야 할 고유한 정보를 이 메서드를 overriding하여
     * 처리합니다.
     * <p/>
     *
     * @return 특정 ASN.1 객체에 대한 정보 문자열
     */
    @Override
    public String toString() {
        return super.toString() + data.length + " 바이트(" + paddingBits
                + " 비트 패딩 포함)";
    }
}
