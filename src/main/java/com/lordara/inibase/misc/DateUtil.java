package com.lordara.inibase.misc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 날짜 문자열 도구.
 */
public class DateUtil
{
	public static String getLocalDateTime(String format)
	{
		return new SimpleDateFormat(format).format(new Date());
	}

	/** date (format 형식) 에 days 일을 더한 날짜. */
	public static String getDatewithSpan(String date, int days, String format)
	{
		SimpleDateFormat f = new SimpleDateFormat(format);
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(f.parse(date));
		} catch (ParseException e) {
			throw new IllegalArgumentException(date);
		}
		c.add(Calendar.DATE, days);
		return f.format(c.getTime());
	}
}
