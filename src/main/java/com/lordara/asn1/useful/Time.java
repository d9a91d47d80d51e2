package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * <pre>
 * Time ::= CHOICE {
 *     utcTime        UTCTime,
 *     generalTime    GeneralizedTime }
 * </pre>
 * Dates in the years 1950 to 2049 are written as UTCTime, others as GeneralizedTime (RFC 5280),
 * unless GeneralizedTime is forced.
 */
public class Time implements ASN1Type
{
	private Date time;
	private boolean forceGeneralizedTime;

	/**
	 * Creates a Time holding the current time.
	 */
	public Time()
	{
		this(new Date());
	}

	public Time(Date time)
	{
		this.time = time;
	}

	public void decode(ASN1Decoder d)
	{
		// Reads either alternative.
		time = d.decodeGeneralizedTime();
	}

	public void encode(ASN1Encoder e)
	{
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTime(time);
		int year = c.get(Calendar.YEAR);
		if (forceGeneralizedTime || year < 1950 || year > 2049)
			e.encodeGeneralizedTime(time);
		else
			e.encodeUTCTime(time);
	}

	public Date getTime()
	{
		return time;
	}

	public void setForceGeneralizedTime(boolean force)
	{
		forceGeneralizedTime = force;
	}

	public void setTime(Date time)
	{
		this.time = time;
	}

	public String toString()
	{
		return String.valueOf(time);
	}
}
