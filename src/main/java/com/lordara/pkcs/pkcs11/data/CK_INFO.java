package com.lordara.pkcs.pkcs11.data;

/**
 * CK_INFO: the module's description.
 */
public class CK_INFO
{
	public CK_VERSION cryptokiVersion;
	public byte[] manufacturerID;
	public long flags;
	public byte[] libraryDescription;
	public CK_VERSION libraryVersion;
}
