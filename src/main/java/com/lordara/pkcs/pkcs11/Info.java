package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.data.CK_INFO;

/**
 * The module's description.
 */
public class Info
{
	private CK_INFO info;

	public Info(CK_INFO info)
	{
		this.info = info;
	}

	public String getManufacturerID()
	{
		return new String(info.manufacturerID).trim();
	}

	public String getDescription()
	{
		return new String(info.libraryDescription).trim();
	}

	public String toString()
	{
		return getManufacturerID() + " " + getDescription() + " " + info.libraryVersion
				+ " (cryptoki " + info.cryptokiVersion + ")";
	}
}
