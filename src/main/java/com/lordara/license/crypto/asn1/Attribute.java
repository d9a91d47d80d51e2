package com.lordara.license.crypto.asn1;

/**
 * Attribute ::= SEQUENCE { type OBJECT IDENTIFIER, values SET OF ANY }.
 */
public class Attribute implements ASN1Structure
{
	private ObjectID type;
	private ASN1[] values = new ASN1[0];

	public Attribute()
	{
	}

	public Attribute(ObjectID type, ASN1[] values)
	{
		this.type = type;
		this.values = values;
	}

	public void decode(ASN1 value) throws ASN1Exception
	{
		type = (ObjectID) value.getComponentAt(0);
		ASN1 set = value.getComponentAt(1);
		values = new ASN1[set.countComponents()];
		for (int i = 0; i < values.length; i++)
			values[i] = set.getComponentAt(i);
	}

	public ASN1 toASN1()
	{
		SEQUENCE seq = new SEQUENCE();
		seq.addComponent(type);
		SET set = new SET();
		for (int i = 0; i < values.length; i++)
			set.addComponent(values[i]);
		seq.addComponent(set);
		return seq;
	}

	public ObjectID getType()
	{
		return type;
	}

	public String toString()
	{
		return type.getID() + " (" + values.length + ")";
	}
}
