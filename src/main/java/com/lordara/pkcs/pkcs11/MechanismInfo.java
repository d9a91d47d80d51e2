package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.data.CK_MECHANISM_INFO;

/**
 * Key sizes and flags of a mechanism on a token.
 */
public class MechanismInfo
{
	private CK_MECHANISM_INFO info;

	public MechanismInfo(CK_MECHANISM_INFO info)
	{
		this.info = info;
	}

	public String toString()
	{
		return "keySize " + info.ulMinKeySize + ".." + info.ulMaxKeySize + " flags 0x"
				+ Long.toHexString(info.flags);
	}
}
