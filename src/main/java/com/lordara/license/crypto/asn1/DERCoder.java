package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ASN1클래스와 하위 클래스들에서 사용할 부호화/복호화 처리 로직입니다.<br/>
 * ASN1클래스와 하위 클래스 사용자들은 본 클래스의 메소드들에 대해서는 전혀 모르는 상태이므로
 * ASN.1에 대한 전반적인 지식을 가진 개발자만이 본 클래스의 메소드를 사용해야 합니다.<br/>
 * <p/>
 */
public class DERCoder {
    /**
     * Two zero bytes: the end-of-contents marker that closes an indefinite-length value.
     */
    private final static byte[] endOfContents = new byte[2];

    static void writeLength(ASN1 object, int aContentLength, OutputStream anOutputStream) throws IOException {
        // An indefinite length is the single byte 0x80, and the content length is ignored.
        if (object != null && object.isIndefinite()) {
            anOutputStream.write(0x80);
            return;
        }

        if (aContentLength >= 0 && aContentLength <= 127)
            anOutputStream.write(aContentLength);
        else {
            byte[] data = new byte[5];
            // The long form skips leading zero bytes: 300 gives 0x82 0x01 0x2C and 200 gives 0x81
            // 0xC8. A negative length keeps all four bytes.
            int tmpIndex = 1;
            byte num;
            for (int i = 3; i >= 0; i--) {
                num = (byte) (aContentLength >>> (i << 3));

                if (num == 0 && tmpIndex == 1) continue;
                data[tmpIndex++] = num;
            }

            data[0] = (byte) (0x80 | (tmpIndex - 1));
            anOutputStream.write(data, 0, tmpIndex);
        }
    }

    private static void writeTag(ASN1 anObject, OutputStream anOutputStream) throws IOException {
        int tagNumber = anObject.getAsn1Type().getTagNumber();
        // Tags 0 to 30 fit in the low five bits of the identifier. Larger tags put 31 there and
        // follow with base-128 digits.
        byte num = (byte) (tagNumber <= 30 ? tagNumber : 31);

        if (anObject.isConstructed())
            num |= 0x20;

        // getTagClass must give the class already in bits 7 and 6 (0x00, 0x40, 0x80 or 0xc0), as
        // readObject produces it.
        num |= anObject.getAsn1Type().getTagClass();

        // Digits go out lowest first, the first without 0x80, and the identifier byte goes last,
        // because output is built from the back. Tag 200 is written as 0x48, then 0x81, and ends
        // up as 0x81 0x48 after the identifier.
        if (tagNumber > 30) {
            byte v = 0x00;
            while (tagNumber != 0) {
                anOutputStream.write(v | (tagNumber & 0x7f));
                tagNumber >>>= 7;
                v = (byte) 0x80;
            }
        }
        anOutputStream.write(num);
    }

    /**
     * Writes the identifier front to back: writeTag's bytes, which it puts out back to front, in
     * reverse order.
     */
    private static void writeTagInOrder(ASN1 anObject, OutputStream anOutputStream) throws IOException {
        ByteArrayOutputStream backwards = new ByteArrayOutputStream();
        writeTag(anObject, backwards);
        byte[] tag = backwards.toByteArray();
        for (int i = tag.length - 1; i >= 0; i--)
            anOutputStream.write(tag[i]);
    }

    /**
     * 해당 입력 스트림 데이터를 분석하여 그것에 대응하는 descendent ASN.1객체를 생성합니다.<br/>
     * 이것와 encodeObject가 각각 ASN.1의 decoding/encoding의 가장 하위 수준의 함수가
     * 됩니다.<br/>
     *
     * @param decodeStream            분석대상의 버퍼
     * @param consumedBytesList 분석과정에서 읽어들인 데이터의 길이를 얻기 위한 매개변수(1개 원소를 갖는 int[])
     * @return 주어진 데이터와 대응되는 descendent ASN.1 객체 인스턴스<br/>
     *         만약 주어진 데이터 스트림의 부호화 형식이 부정확하거나 지원되지 않는 ASN.1 클래스인 경우
     *         그리고 그 외의 내부 오류에 대해서는 ASN1Exception 예외 클래스를 던집니다.<br/>
     * @throws ASN1Exception
     */
    final ASN1 readObject(InputStream decodeStream, int[] consumedBytesList) throws ASN1Exception {
        int tagClass;
        int tagNumber;
        ASN1 object;
        int startPosition, identifier, constructedTag, length;
        try {
            // decodeStream must be a DERDecodeInputStream; otherwise the cast fails and is
            // reported as ASN1Exception.
            startPosition = ((DERDecodeInputStream) decodeStream).getPos();

            // 1. Tag
            {
                // Tag 검사 절차
                {
                    // tag 자리 읽어들임
                    identifier = decodeStream.read() & 0xff;
                    constructedTag = identifier & 0x20;

                    if ((identifier & 0xc0) == 0x80)
                        tagClass = 0x80;
                    else if ((identifier & 0xc0) == 0xc0)
                        tagClass = 0xc0;
                    else if ((identifier & 0xc0) == 0x40)
                        tagClass = 0x40;
                    else
                        tagClass = 0x00;

                    tagNumber = identifier & 0x1f;
                    // 0x1f in the low bits means the tag number follows in base-128 bytes, each
                    // carrying 0x80 while more follow. For example, 0x1f 0x81 0x48 gives tag 200.
                    if (tagNumber == 0x1f) {
                        tagNumber = 0;
                        do {
                            tagNumber = (tagNumber << 7);
                            int b = decodeStream.read();
                            if (b < 0)
                                throw new ASN1Exception("태그 번호가 끝나기 전에 입력이 끝났습니다.");

                            tagNumber |= (b & 0x7f);

                            if ((b & 0x80) == 0)
                                break;
                        } while (true);
                    }
                }
            }

            // 2. Length 검사
            {
                // Length가 다중 바이트인지 검사
                {
                    length = decodeStream.read() & 0xff;

                    if (length > 127) {
                        // 0x80 means indefinite length, which is passed on as -1.
                        if (length == 0x80) {
                            length = -1;
                        } else {
                            int lengthBytes = length & 0x7f;
                            // More than four length bytes cannot fit an int. Four bytes with the
                            // top bit set come out negative and are rejected below. Example: 0x82
                            // 0x01 0x2C gives 300.
                            if (lengthBytes > 4)
                                throw new ASN1Exception(
                                        "너무 큰 ASN.1 객체입니다. 현재 길이 = " + lengthBytes);

                            length = 0;
                            for (; --lengthBytes >= 0;) {
                                length = length << 8;
                                length |= (decodeStream.read() & 0xff);
                            }
                            if (length < 0)
                                throw new ASN1Exception(
                                        "길이가 유효하지 않습니다. 현재 길이 = " + length);
                        }
                    }
                }
            }

            // 3. ASN1 객체 생성
            {
                try {
                    object = ASN1Type.createInstance(new ASN1Type(tagNumber,
                            "복호화된 값", tagClass));
                } catch (InstantiationException e) {
                    // Unknown application or private tags fall back to a universal tag 0 instance
                    // so their content can still be read. Unknown universal or context-specific
                    // tags fail.
                    if (tagClass == 0xc0 || tagClass == 0x40) {
                        object = ASN1Type.createInstance(new ASN1Type(0x00, "알 수 없는 태그", 0x00));
                    } else {
                        object = null;
                    }
                }

                // Caught below and rethrown as ASN1Exception, like every other failure in this
                // method.
                if (object == null)
                    throw new Exception();
                // The constructed bit comes from the identifier, not from the class that was
                // created.
                object.constructed = constructedTag > 0;
            }

            // 4. value 부분의 복호화 수행
            object.decode(decodeStream, length);

            // 5. consumedBytesList 갱신
            consumedBytesList[0] = ((DERDecodeInputStream) decodeStream).getPos() - startPosition;

            return object;
        } catch (Exception e) {
            throw new ASN1Exception("ASN.1 생성 오류:" + e.getMessage());
        }
    }

    /**
     * 해당 ASN.1객체의 데이터를 ASN1 데이터 형식으로 부호화하여 버퍼에 저장합니다.
     * 값, 길이, 태그 순서로 뒤에서부터 기록합니다.
     * <p/>
     *
     * @param toEncode 부호화할 ASN.1 객체
     * @param encodeStream               부호화된 데이터가 저장될 DEREncodeOutputStream
     * @param inSequence 태그와 길이 부분의 부호화를 생략할지 여부
     */
    final void encodeObject(ASN1 toEncode, OutputStream encodeStream, boolean inSequence) throws IOException {
        // Written first because output is built from the back, so the end-of-contents bytes end up
        // after the contents.
        if (toEncode.isIndefinite())
            encodeStream.write(endOfContents);

        // encodeStream must be a DEREncodeOutputStream. The size difference after the contents is
        // the content length, not counting the end-of-contents bytes.
        int startPosition = ((DEREncodeOutputStream) encodeStream).size();

        // value 부분의 부호화
        toEncode.encodeTo(encodeStream, false);

        // With inSequence set, only the contents are written, as IMPLICIT tagging needs.
        if (!inSequence) {
            int length = ((DEREncodeOutputStream) encodeStream).size();

            // length 부분의 부호화
            length = length - startPosition;
            writeLength(toEncode, length, encodeStream);

            // Tag 부분의 부호화
            writeTag(toEncode, encodeStream);
        }
    }

    /**
     * 해당 클래스의 ASN1을 DER부호화 그리고 실제 데이터를 출력 스트림에 기록합니다.
     * <p/>
     *
     * @param aObject        설정할 데이터가 지니고 있는 ASN.1 객체
     * @param outputStream      부호화할 데이터가 저장될 버퍼
     * @param anIsImplicitFlag 부정 길이 객체를 implicit 방식으로(태그와 종료 표시 없이) 기록할지 여부
     */
    protected void writeObject(ASN1 aObject, OutputStream outputStream, boolean anIsImplicitFlag) throws IOException {
        // Indefinite values are written front to back as tag, 0x80, contents, end-of-contents.
        // With the implicit flag only the contents are written.
        if (aObject.isIndefinite()) {
            if (!anIsImplicitFlag) {
                writeTagInOrder(aObject, outputStream);
                outputStream.write(0x80);
            }

            aObject.encodeTo(outputStream, true);

            if (!anIsImplicitFlag)
                outputStream.write(endOfContents);
        } else {
            // Definite values are encoded completely first, because the length must be known
            // before the contents.
            outputStream.write(encode(aObject));
        }
    }

    /**
     * 해당 입력 스트림 데이터를 분석하여 그것에 대응하는 descendent ASN.1객체를 생성합니다.<br/>
     * 이것와 encode가 각각 ASN.1의 모든 decoding/encoding의 가장 실제적인 함수가 됩니다.<br/>
     *
     * @param decodeStream 분석대상의 버퍼
     * @return 주어진 데이터와 대응되는 descendent ASN.1 객체 인스턴스<br/>
     *         만약 주어진 데이터 스트림의 부호화 형식이 부정확하거나 오류가 발생하는 경우 그 이외의 내부 오류에
     *         대해서는 {@link ASN1Exception ASN1Exception} 예외 클래스를 던집니다.<br/>
     */
    public ASN1 decode(InputStream decodeStream) throws ASN1Exception {
        int[] temp = new int[1];
        // readObject needs a DERDecodeInputStream to track positions, so the input is wrapped
        // here.
        return readObject(new DERDecodeInputStream(decodeStream), temp);
    }

    /**
     * 해당 입력 바이트 배열 데이터를 분석하여 그것에 대응하는 descendent ASN.1객체를 생성합니다.<br/>
     * 이것와 encode가 각각 ASN.1의 모든 decoding/encoding의 가장 실제적인 함수가 됩니다.<br/>
     *
     * @param encodedData 분석대상의 버퍼
     * @return 주어진 데이터와 대응되는 descendent ASN.1 객체 인스턴스<br/>
     *         만약 주어진 데이터 스트림의 부호화 형식이 부정확하거나 그 외의 내부 오류에
     *         대해서는 {@link ASN1Exception ASN1Exception} 예외 클래스를 던집니다.<br/>
     */
    public ASN1 decode(byte[] encodedData) throws ASN1Exception {
        int[] temp = new int[1];
        return readObject(new DERDecodeInputStream(new ByteArrayInputStream(
                encodedData)), temp);
    }

    /**
     * 해당 ASN.1객체의 데이터를 ASN1 데이터 형식으로 완전히 부호화합니다.
     * <p/>
     *
     * @param asn1Object 부호화할 ASN.1 객체
     * @return 주어진 데이터와 대응되는 부호화된 바이트 배열 정보<br/>
     *         부호화 중 입출력 오류가 발생하면 그때까지 부호화된 데이터를 반환합니다.<br/>
     */
    public byte[] encode(ASN1 asn1Object) {
        DEREncodeOutputStream encodeStream = null;
        encodeStream = new DEREncodeOutputStream(8192);
        try {
            encodeObject(asn1Object, encodeStream, false);
        } catch (IOException e) {
        }
        return encodeStream.toByteArray();
    }

    /**
     * 해당 클래스의 ASN1을 DER부호화 그리고 실제 데이터를 출력 스트림에 기록합니다.
     * <p/>
     *
     * @param asn1Object        설정할 데이터가 지니고 있는 ASN.1 객체
     * @param encodeStream 부호화할 데이터가 저장될 버퍼
     */
    public void encodeTo(ASN1 asn1Object, OutputStream encodeStream) throws IOException {
        writeObject(asn1Object, encodeStream, false);
        encodeStream.flush();
    }
}
