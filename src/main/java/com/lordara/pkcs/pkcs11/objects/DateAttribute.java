package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.data.CK_DATE;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date type of PKCS#11's attributes.
 */
public class DateAttribute extends PKCS11Attribute 
{
	/**
	 * constructor with attribute type.
	 * @param type attribute type.
	 */
	public DateAttribute(long type)
	{
		super(type);
	}

	/**
	 * get Date value.
	 * @return Date value, or null when it can't be parsed.
	 */
	public Date getDate()
	{
		// Relies on the stored value's toString giving yyyy-MM-dd. Any failure, including a null
		// value, returns null.
		Date boolValue = null;
		try {
			String boolString = ckAttribute.value.toString();

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy'-'MM'-'dd");
			boolValue = (Date) formatter.parse(boolString);
		}
		catch (Exception ce) {}
		return boolValue;
		
	}

	/**
	 * set Date value.
	 * @param date Date value.
	 */
	public void setDate(Date date)
	{
		// A null date only clears the present flag; the previous value is kept.
		if (date == null) {
			setPresent(false);
		
		} else {
			setPresent(true);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy'-'MM'-'dd");
			String str = formatter.format(date);

			CK_DATE ckDate = new CK_DATE();
			// Fixed offsets in yyyy-MM-dd: characters 0 to 3 hold the year, 5 and 6 the month, and
			// 8 onward the day. getBytes uses the default charset.
			ckDate.year = str.substring(0,4).getBytes();
			ckDate.month = str.substring(5,7).getBytes();
			ckDate.day = str.substring(8).getBytes();

			ckAttribute.value = ckDate;
		}
	}
}
