package com.lordara.pkcs.pkcs11;

/**
 * A failed token call; getErrorCode gives the CKR_ value (0 when the failure is not the token's).
 */
public class PKCS11Exception extends RuntimeException
{
	private long errorCode;

	public PKCS11Exception(String message)
	{
		super(message);
	}

	public PKCS11Exception(long errorCode)
	{
		super("CKR 0x" + Long.toHexString(errorCode));
		this.errorCode = errorCode;
	}

	public long getErrorCode()
	{
		return errorCode;
	}
}
