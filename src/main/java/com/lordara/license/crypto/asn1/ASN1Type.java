package com.lordara.license.crypto.asn1;

/**
 * ASN.1 타입 (태그 번호, 태그 클래스, 이름). 복호화 때 태그로 구현 클래스의 인스턴스를 만든다.
 */
public class ASN1Type implements Cloneable
{
	public static final ASN1Type Integer = new ASN1Type(2, "INTEGER", 0x00);
	public static final ASN1Type BitString = new ASN1Type(3, "BIT STRING", 0x00);
	public static final ASN1Type Null = new ASN1Type(5, "NULL", 0x00);
	public static final ASN1Type ObjectID = new ASN1Type(6, "OBJECT IDENTIFIER", 0x00);
	public static final ASN1Type Sequence = new ASN1Type(16, "SEQUENCE", 0x00);
	public static final ASN1Type Set = new ASN1Type(17, "SET", 0x00);
	public static final ASN1Type UTCTime = new ASN1Type(23, "UTCTime", 0x00);
	public static final ASN1Type GeneralizedTime = new ASN1Type(24, "GeneralizedTime", 0x00);
	/** 문맥 태그 ([n]), 태그 번호는 인스턴스마다 정한다. */
	public static final ASN1Type ConSpec = new ASN1Type(0, "CONTEXT SPECIFIC", 0x80);

	private static final ASN1ClassRegistry registry = new ASN1ClassRegistry();

	static {
		ASN1ClassRegistry.register(ASN1.class, Integer, INTEGER.class);
		ASN1ClassRegistry.register(ASN1.class, BitString, BitString.class);
		ASN1ClassRegistry.register(ASN1.class, Null, NULL.class);
		ASN1ClassRegistry.register(ASN1.class, ObjectID, ObjectID.class);
		ASN1ClassRegistry.register(ASN1.class, Sequence, SEQUENCE.class);
		ASN1ClassRegistry.register(ASN1.class, Set, SET.class);
		ASN1ClassRegistry.register(ASN1.class, UTCTime, UTCTime.class);
		ASN1ClassRegistry.register(ASN1.class, GeneralizedTime, GeneralizedTime.class);
	}

	public int tagNumber;
	private final String name;
	private final int tagClass;

	public ASN1Type(int tagNumber, String name, int tagClass)
	{
		this.tagNumber = tagNumber;
		this.name = name;
		this.tagClass = tagClass;
	}

	public int getTagNumber()
	{
		return tagNumber;
	}

	/** 0x00, 0x40, 0x80 또는 0xc0. */
	public int getTagClass()
	{
		return tagClass;
	}

	public String getName()
	{
		return name;
	}

	/** 태그 클래스와 번호로 구현 클래스의 인스턴스를 만든다. 문맥 태그는 ConSpec. */
	public static ASN1 createInstance(ASN1Type type) throws InstantiationException
	{
		if (type.tagClass == 0x80) {
			ConSpec c = new ConSpec();
			c.asn1Type.tagNumber = type.tagNumber;
			return c;
		}
		return (ASN1) registry.create(ASN1.class, new ASN1Type(type.tagNumber, type.name, type.tagClass), false);
	}

	public Object clone()
	{
		return new ASN1Type(tagNumber, name, tagClass);
	}

	public boolean equals(Object o)
	{
		return o instanceof ASN1Type && ((ASN1Type) o).tagNumber == tagNumber && ((ASN1Type) o).tagClass == tagClass;
	}

	public int hashCode()
	{
		return tagClass << 16 | tagNumber;
	}

	public String toString()
	{
		return name;
	}
}
