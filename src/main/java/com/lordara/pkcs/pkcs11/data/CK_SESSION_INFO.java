package com.lordara.pkcs.pkcs11.data;

/**
 * CK_SESSION_INFO
 */
public class CK_SESSION_INFO
{
	public long slotID;
	public long state;
	public long flags;
	public long ulDeviceError;
}
