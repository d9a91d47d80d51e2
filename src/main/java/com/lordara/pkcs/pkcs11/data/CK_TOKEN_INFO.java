package com.lordara.pkcs.pkcs11.data;

/**
 * CK_TOKEN_INFO
 */
public class CK_TOKEN_INFO
{
	public byte[] label;
	public byte[] manufacturerID;
	public byte[] model;
	public byte[] serialNumber;
	public long flags;
	public long ulMaxSessionCount;
	public long ulSessionCount;
	public long ulMaxRwSessionCount;
	public long ulRwSessionCount;
	public long ulMaxPinLen;
	public long ulMinPinLen;
	public byte[] utcTime;
}
