package com.lordara.pkcs.pkcs11.data;

/**
 * CK_VERSION: major.minor
 */
public class CK_VERSION
{
	public byte major;
	public byte minor;

	public CK_VERSION(int major, int minor)
	{
		this.major = (byte)major;
		this.minor = (byte)minor;
	}

	public String toString()
	{
		return (major & 0xff) + "." + (minor & 0xff);
	}
}
