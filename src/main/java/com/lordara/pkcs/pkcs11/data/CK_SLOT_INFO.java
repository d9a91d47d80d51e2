package com.lordara.pkcs.pkcs11.data;

/**
 * CK_SLOT_INFO
 */
public class CK_SLOT_INFO
{
	public byte[] slotDescription;
	public byte[] manufacturerID;
	public long flags;
	public CK_VERSION hardwareVersion;
	public CK_VERSION firmwareVersion;
}
