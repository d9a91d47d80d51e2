package com.lordara.license.crypto.asn1;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }.
 */
public class AlgorithmID implements ASN1Structure, Cloneable
{
	public static final AlgorithmID rsaEncryption = new AlgorithmID(new ObjectID("1.2.840.113549.1.1.1", "rsaEncryption"));
	public static final AlgorithmID dsa = new AlgorithmID(new ObjectID("1.2.840.10040.4.1", "DSA"));
	public static final AlgorithmID kcdsa = new AlgorithmID(new ObjectID("1.2.410.200004.1.1", "KCDSA"));
	public static final AlgorithmID dhKeyAgreement = new AlgorithmID(new ObjectID("1.2.840.113549.1.3.1", "dhKeyAgreement"));

	private static final AlgorithmID[] KNOWN = { rsaEncryption, dsa, kcdsa, dhKeyAgreement };

	private ObjectID algorithm;
	private ASN1 parameters;

	public AlgorithmID()
	{
	}

	public AlgorithmID(ObjectID algorithm)
	{
		this.algorithm = algorithm;
	}

	public AlgorithmID(ASN1 value) throws ASN1Exception
	{
		decode(value);
	}

	public void decode(ASN1 value) throws ASN1Exception
	{
		algorithm = (ObjectID) value.getComponentAt(0);
		parameters = value.countComponents() > 1 ? value.getComponentAt(1) : null;
		for (int i = 0; i < KNOWN.length; i++)
			if (KNOWN[i].algorithm.equals(algorithm))
				algorithm = KNOWN[i].algorithm;
	}

	public ASN1 toASN1()
	{
		SEQUENCE seq = new SEQUENCE();
		seq.addComponent(algorithm);
		seq.addComponent(parameters != null ? parameters : new NULL());
		return seq;
	}

	public ObjectID getAlgorithm()
	{
		return algorithm;
	}

	public String getName()
	{
		return algorithm.getName();
	}

	public Object clone()
	{
		AlgorithmID a = new AlgorithmID(algorithm);
		a.parameters = parameters;
		return a;
	}

	public boolean equals(Object o)
	{
		return o instanceof AlgorithmID && algorithm.equals(((AlgorithmID) o).algorithm);
	}

	public int hashCode()
	{
		return algorithm.hashCode();
	}

	public String toString()
	{
		return getName();
	}
}
