package com.lordara.pkix.cmp.transport;

/**
 * finRep: the CA has finished the transaction; no PKIMessage follows.
 */
public class FinRep extends CMPMessage
{
	public FinRep()
	{
	}

	protected int getType() { return FIN_REP; }

	protected byte[] getValue() { return new byte[0]; }
}
