package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 구조형 ASN.1 값 (SEQUENCE, SET, 문맥 태그).
 */
public abstract class Constructed extends ASN1
{
	protected ASN1[] components = new ASN1[4];
	protected int componentCount;

	public void addComponent(ASN1 component)
	{
		if (componentCount == components.length) {
			ASN1[] n = new ASN1[components.length * 2];
			System.arraycopy(components, 0, n, 0, componentCount);
			components = n;
		}
		components[componentCount++] = component;
	}

	public int countComponents()
	{
		return componentCount;
	}

	public ASN1 getComponentAt(int index) throws ASN1Exception
	{
		if (index < 0 || index >= componentCount)
			throw new ASN1Exception("구성요소 " + index + " 가 없습니다.");
		return components[index];
	}

	protected void writeContents(OutputStream out) throws IOException
	{
		if (forwardEncoding) {
			for (int i = 0; i < componentCount; i++)
				new DERCoder().writeObject(components[i], out, false);
			return;
		}
		for (int i = componentCount - 1; i >= 0; i--)
			new DERCoder().encodeObject(components[i], out, false);
	}

	/** 길이 만큼 (부정 길이면 내용 끝 표시까지) 구성요소를 읽는다. */
	protected void decode(InputStream in, int length) throws ASN1Exception, IOException
	{
		DERDecodeInputStream din = (DERDecodeInputStream) in;
		componentCount = 0;
		indefinite = length < 0;
		int start = din.getPos();
		int[] consumed = new int[1];
		while (length < 0 ? !din.endOfContents() : din.getPos() - start < length)
			addComponent(new DERCoder().readObject(din, consumed));
	}

	public Object getValue()
	{
		ASN1[] c = new ASN1[componentCount];
		System.arraycopy(components, 0, c, 0, componentCount);
		return c;
	}

	public void setValue(Object value)
	{
		ASN1[] c = (ASN1[]) value;
		componentCount = 0;
		for (int i = 0; i < c.length; i++)
			addComponent(c[i]);
	}
}
