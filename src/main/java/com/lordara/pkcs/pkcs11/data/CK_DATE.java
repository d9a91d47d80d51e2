package com.lordara.pkcs.pkcs11.data;

/**
 * CK_DATE: year (4), month (2) and day (2) as ASCII digits.
 */
public class CK_DATE
{
	public byte[] year;
	public byte[] month;
	public byte[] day;

	/** yyyy-MM-dd */
	public String toString()
	{
		return new String(year) + "-" + new String(month) + "-" + new String(day);
	}
}
