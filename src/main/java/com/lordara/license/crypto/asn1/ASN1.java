package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ASN.1 값의 기반 클래스. 부호화는 DERCoder 가 뒤에서부터 (내용, 길이, 태그 순으로) 쓴다.
 * 하위 클래스는 내용 부호화를 writeContents, encodeContent 또는 encodeValue 중 하나로 준다.
 */
public abstract class ASN1
{
	protected ASN1Type type;
	protected ASN1Type asn1Type;
	protected boolean constructed;
	protected boolean indefinite;
	protected boolean indefiniteLength;
	/** true 이면 앞에서부터 쓰는 스트림 (부정 길이 부호화). */
	protected boolean forwardEncoding;

	public ASN1Type getAsn1Type()
	{
		return asn1Type != null ? asn1Type : type;
	}

	public boolean isConstructed()
	{
		return constructed;
	}

	public boolean isIndefinite()
	{
		return indefinite || indefiniteLength;
	}

	void encodeTo(OutputStream out, boolean forward) throws IOException
	{
		forwardEncoding = forward;
		writeContents(out);
	}

	protected void writeContents(OutputStream out) throws IOException
	{
		encodeContent(out);
	}

	protected void encodeContent(OutputStream out) throws IOException
	{
		encodeValue(out);
	}

	protected void encodeValue(OutputStream out) throws IOException
	{
	}

	protected abstract void decode(InputStream in, int length) throws ASN1Exception, IOException;

	public abstract Object getValue();

	public abstract void setValue(Object value);

	public int countComponents()
	{
		return 0;
	}

	public ASN1 getComponentAt(int index) throws ASN1Exception
	{
		throw new ASN1Exception(getAsn1Type() + " 는 구성요소가 없습니다.");
	}

	public String toString()
	{
		return getAsn1Type() + " : ";
	}
}
