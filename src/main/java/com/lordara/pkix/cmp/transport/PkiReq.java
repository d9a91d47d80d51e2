package com.lordara.pkix.cmp.transport;

import com.lordara.pkix.cmp.PKIMessage;

/**
 * pkiReq: a DER PKIMessage sent to the CA.
 */
public class PkiReq extends CMPMessage
{
	private byte[] der;

	public PkiReq(PKIMessage msg)
	{
		der = msg.getEncoded();
	}

	PkiReq(byte[] der)
	{
		this.der = der;
	}

	protected int getType() { return PKI_REQ; }

	protected byte[] getValue() { return der; }

	public PKIMessage getPKIMessage()
	{
		return new PKIMessage(der);
	}
}
