package com.lordara.pkix.cmp.transport;

import com.lordara.pkix.cmp.PKIMessage;

/**
 * pkiRep: a DER PKIMessage answered by the CA.
 */
public class PkiRep extends CMPMessage
{
	private byte[] der;

	PkiRep(byte[] der)
	{
		this.der = der;
	}

	protected int getType() { return PKI_REP; }

	protected byte[] getValue() { return der; }

	public PKIMessage getPKIMessage()
	{
		return new PKIMessage(der);
	}
}
