package com.lordara.pkcs.pkcs11.data;

/**
 * CK_MECHANISM: a mechanism code and its parameter (an IV for CBC modes).
 */
public class CK_MECHANISM
{
	public long mechanism;
	public byte[] pParameter;

	public CK_MECHANISM(long mechanism, byte[] pParameter)
	{
		this.mechanism = mechanism;
		this.pParameter = pParameter;
	}
}
