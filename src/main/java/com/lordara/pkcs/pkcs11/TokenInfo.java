package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.data.CK_TOKEN_INFO;

/**
 * The description and counters of a token.
 */
public class TokenInfo
{
	private CK_TOKEN_INFO info;

	public TokenInfo(CK_TOKEN_INFO info)
	{
		this.info = info;
	}

	public String getLabel() { return new String(info.label).trim(); }
	public String getManufacturerID() { return new String(info.manufacturerID).trim(); }
	public String getModel() { return new String(info.model).trim(); }
	public String getSerialNumber() { return new String(info.serialNumber).trim(); }
	public long getMaxSessionCount() { return info.ulMaxSessionCount; }
	public long getSessionCount() { return info.ulSessionCount; }
	public long getMaxRWSessionCount() { return info.ulMaxRwSessionCount; }
	public long getRWSessionCount() { return info.ulRwSessionCount; }
	public long getMaxPINLen() { return info.ulMaxPinLen; }
	public long getMinPINLen() { return info.ulMinPinLen; }
	public String getUTCTime() { return new String(info.utcTime).trim(); }
}
