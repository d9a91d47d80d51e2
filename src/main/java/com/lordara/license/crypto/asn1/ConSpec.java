package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ConSpec 클래스는 [n] 형태의 태그가 붙은 값을 IMPLICIT 또는 EXPLICIT 방식으로 부호화/복호화하는 클래스입니다.<br/>
 * ConSpec 클래스의 생성자로 넘겨준 그대로 그 객체에 대해서만 처리합니다.<br/>
 * <p/>
 */
public class ConSpec extends Constructed {
    private byte[] rawContent;
    private boolean implicit = false;

    /**
     * ConSpec 객체 생성을 위한 기본 생성자<br/>
     */
    protected ConSpec() {
        // Cloned because the constructor sets tagNumber, which would otherwise change the shared
        // ConSpec type.
        asn1Type = (ASN1Type) ASN1Type.ConSpec.clone();
    }

    /**
     * ConSpec 객체 생성을 위한 기본 생성자
     *
     * @param tag       부호화할 tag 번호
     * @param component 대상 필드를 부호화할 ASN1 객체
     */
    public ConSpec(int tag, ASN1 component) {
        this(tag, component, false);
    }

    /**
     * ConSpec 객체 생성을 위한 기본 생성자<br/>
     *
     * @param tag       부호화할 tag 번호
     * @param component 대상 필드를 부호화할 ASN1 객체
     * @param implicit  부호화시 implicit 방식을 사용할 것인지 여부(기본값은 false)
     */
    public ConSpec(int tag, ASN1 component, boolean implicit) {
        this();

        addComponent(component);

        asn1Type.tagNumber = tag;

        this.implicit = implicit;
        // IMPLICIT replaces the component's own tag, so it keeps the component's primitive or
        // constructed form. EXPLICIT wraps a complete encoding and is always constructed.
        constructed = implicit ? component.constructed : true;
        indefinite = component.indefinite;
    }

    /**
     * 해당 ASN.1 객체들과 하위 객체들의 데이터를 ASN.1 DER 형식으로 부호화하여 저장합니다.<br/>
     *
     * @param encoded 부호화된 데이터가 저장될 버퍼
     */
    @Override
    protected void writeContents(OutputStream encoded) throws IOException {
        // rawContent is set only by decoding a primitive value whose type is not yet known; such a
        // value is written back unchanged.
        if (rawContent != null) {
            if (constructed)
                throw new IOException("구조형(Constructed)이며 그 값은 null이 아닙니다.");
            encoded.write(rawContent);
            return;
        }

        // Forward mode writes the components in order. The loop below runs last to first because
        // encodeObject builds the output from the back.
        if (forwardEncoding) {
            for (int i = 0; i < componentCount; i++)
                new DERCoder().writeObject(components[i], encoded, implicit);

            return;
        }

        // implicit is passed as inSequence, so IMPLICIT omits the component's own tag and length.
        for (int i = componentCount - 1; i >= 0; i--)
            new DERCoder().encodeObject(components[i], encoded, implicit);
    }

    /**
     * 현재 ASN.1 객체의 내용을 복호화합니다. 즉, 현재 ASN.1 객체를 만들어내는데
     * 필요한 데이터는 해당 입력 스트림으로 부터 그대로 읽어들여서 각각의 적절한
     * 데이터 값에 부여합니다.
     *
     * @param decodeStream 복호화할 데이터가 저장된 버퍼
     * @param contentLength     부호화된 content 데이터의 길이
     */
    @Override
    protected void decode(InputStream decodeStream, int contentLength)
            throws ASN1Exception, IOException {
        if (constructed) {
            super.decode(decodeStream, contentLength);
            return;
        }

        // A primitive body cannot be parsed without its type, so it is kept raw and treated as
        // IMPLICIT until setImplicitTag names the type.
        rawContent = readContent(decodeStream, contentLength);
        implicit = true;
    }

    /* 입력 스트림에서 실제로 도착한 만큼씩 버퍼를 늘려가며 length 바이트를 읽어들입니다. */
    private static byte[] readContent(InputStream in, int length) throws IOException {
        if (length < 0)
            throw new IOException("길이가 유효하지 않습니다.");
        byte[] chunk = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0)
                throw new EOFException("데이터가 부족합니다.");
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return buffer.toByteArray();
    }

    /**
     * 현재 ASN.1 객체 변수의 값을 반환합니다.<br/>
     *
     * @return 객체의 값에 해당하는 Object 형태의 데이터
     */
    @Override
    public Object getValue() {
        // One component is returned directly. None returns the raw bytes, which are null if
        // nothing was decoded; more returns the array.
        if (componentCount == 1)
            return components[0];

        if (componentCount == 0)
            return rawContent;

        return components;
    }

    /**
     * 현재 객체에 대한 implicit 설정 여부를 검사합니다.<br/>
     *
     * @return 부호화시 implicit 설정 여부
     */
    public boolean hasImplicit() {
        return implicit;
    }

    /**
     * 현재 객체의 서브 객체에 적합한 타입을 설정합니다.<br/>
     *
     * @param implicitType 설정할 implicit의 타입
     * @throws ASN1Exception 지정된 implicit 타입 설정하면서 내부적으로 ASN1객체 생성에 문제가 있는 경우
     */
    public void setImplicitTag(ASN1Type implicitType) throws ASN1Exception {
        // An IMPLICIT value that already has components needs nothing. After the EXPLICIT branch
        // below, a second call also returns here.
        if (implicit && rawContent == null)
            return;

        ASN1 implicitComponent = null;
        try {
            implicitComponent = ASN1Type.createInstance(implicitType);
        } catch (Exception e) {
            throw new ASN1Exception("타입의 인스턴스 생성 중 오류 발생!");
        }

        if (implicit) { // IMPLICIT 값 인코딩인 경우
            try {
                if (implicitComponent == null)
                    throw new ASN1Exception("implicitComponent is null");
                // The raw bytes are decoded as the named type, which then replaces them as the
                // only component.
                implicitComponent.decode(new ByteArrayInputStream(rawContent),
                        rawContent.length);
            } catch (IOException e) {
                throw new RuntimeException("ByteArrayInputStream 생성 중 오류 발생!");
            }

            // ASN1 components 셋업
            addComponent(implicitComponent);
            constructed = implicitComponent.constructed;
            rawContent = null;
        } else { // EXPLICIT 값인 경우 -- Constructed를 다시 설정해 줍니다.
            if (implicitComponent != null) {
                // The named type must be a Constructed, or the cast throws ClassCastException. It
                // takes over the current components and becomes the only one.
                Constructed con = (Constructed) implicitComponent;
                con.components = this.components;
                con.componentCount = this.componentCount;
                implicitComponent.constructed = true;
                components = new ASN1[1];
                components[0] = implicitComponent;
                componentCount = 1;

                constructed = true;
                this.implicit = true;
            }
        }
    }

    /**
     * 현재 ASN.1 객체에 대한 정보를 제공합니다. 각 서브 객체에서는 고유한 ASN.1 객체의
     * 특징상 값이나 이름외에도 더 제공해야 할 고유한 정보를 이 메서드를 overriding하여
     * 처리합니다.<br/>
     *
     * @return 특정 ASN.1 객체에 대한 정보 문자열
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(super.toString()).append(
                (new StringBuffer("[" + asn1Type.tagNumber + "] ")).append(
                        implicit ? "IMPLICIT" : "EXPLICIT").toString());
        return buf.toString();
    }
}
