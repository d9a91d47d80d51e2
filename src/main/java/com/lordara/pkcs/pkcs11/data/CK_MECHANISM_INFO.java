package com.lordara.pkcs.pkcs11.data;

/**
 * CK_MECHANISM_INFO
 */
public class CK_MECHANISM_INFO
{
	public long ulMinKeySize;
	public long ulMaxKeySize;
	public long flags;
}
