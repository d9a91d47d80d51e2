/*
 * Wraps an X.509 certificate parsed by KSX509Util, keeping the raw bytes, a file path and a SHA-1
 * digest computed at construction. Getters fetch values from the parent class and store copies in
 * fields. isExpired and isExpiredTime parse notAfter and compare it with the current time. The
 * revoked flag is only set from outside through setRevoke.
 */
package com.dalleria.service;

import com.priretec.common.KSHex;
import com.priretec.ks.KSException;
import com.priretec.ks.KSSha1;
import com.priretec.ks.KSX509Util;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class KSCertificate extends KSX509Util {
	
	private String subjectName2;
	private String issuerName2;
	private String expiredTime;
	private boolean expired;
	private int timeState;
	private byte[] certArray;
	private String path;
	private byte[] certHash;
	private boolean revoked;
	
	private boolean acceptable;
	private String policy;

	public KSCertificate(byte[] certArray, String path) throws KSException {
		super(certArray);
		this.certArray = certArray;
		this.path = path;

		KSSha1 sha1 = new KSSha1();
		// The digest covers the whole encoded certificate and is computed once, here.
		certHash = sha1.digest(certArray);
	}

	public byte[] getCertArray() {
		return certArray;
	}

	public String getCertHashHex() {
		// Spaces in the lowercase hex become colons, so "ab cd" turns into "ab:cd".
		String hash = KSHex.encodeLowerSpace(certHash).replace(' ', ':');
		return hash;
	}

	public String getExpiredTime() throws ParseException {
		expiredTime = super.getDateAfter(3);
		return expiredTime;
	}

	public String getIssuerName() {
		issuerName2 = super.getIssuerOrg();
		return issuerName2;
	}

	public String getPath() {
		return path;
	}

	@Override
	public String getPolicy() {
		try {
			policy = super.getPolicy();
		} catch (Exception e) {
			// When the parent lookup fails, the label depends only on whether path contains
			// "KISA".
			policy = (path.indexOf("KISA") != -1) ? "최상위CA" : "공인CA";
		}
		return policy;
	}

	public String getSubjectName() {
		subjectName2 = super.getSubjectNameOnly();
		return subjectName2;
	}

	public boolean isAcceptable() {
		return acceptable;
	}

	public boolean isExpired() {
		String str = new String(notAfter);

		// notAfter is read as YYMMDDhhmmss with "20" prepended. Month has 1 subtracted because
		// Calendar months start at 0. Example: "301231235959" gives 2030-12-31 23:59:59.
		int year = Integer.parseInt("20" + str.substring(0, 2));
		int month = Integer.parseInt(str.substring(2, 4)) - 1;
		int date = Integer.parseInt(str.substring(4, 6));
		int hour = Integer.parseInt(str.substring(6, 8));
		int minute = Integer.parseInt(str.substring(8, 10));
		int second = Integer.parseInt(str.substring(10, 12));

		// This constructor leaves milliseconds at 0, and the fields are read in the default time
		// zone.
		GregorianCalendar gc = new GregorianCalendar(year, month, date);
		gc.set(Calendar.HOUR_OF_DAY, hour);
		gc.set(Calendar.MINUTE, minute);
		gc.set(Calendar.SECOND, second);

		// An expiry equal to now counts as expired.
		expired = !gc.after(new GregorianCalendar());

		return expired;
	}

	/** 1 : 만료까지 31일 초과 , 0 : 만료까지 31일 이내 , -1 : 만료 */
	public int isExpiredTime() {
		long diff = 0;
		String str = new String(notAfter);

		int year = Integer.parseInt("20" + str.substring(0, 2));
		int month = Integer.parseInt(str.substring(2, 4)) - 1;
		int date = Integer.parseInt(str.substring(4, 6));
		int hour = Integer.parseInt(str.substring(6, 8));
		int minute = Integer.parseInt(str.substring(8, 10));
		int second = Integer.parseInt(str.substring(10, 12));

		GregorianCalendar gc = new GregorianCalendar(year, month, date);
		gc.set(Calendar.HOUR_OF_DAY, hour);
		gc.set(Calendar.MINUTE, minute);
		gc.set(Calendar.SECOND, second);

		diff = gc.getTimeInMillis() - (new GregorianCalendar().getTimeInMillis());

		if (diff >= 0) {
			// 2678400000 ms is 31 × 86,400,000, i.e. 31 days. A diff of exactly 0 gives 0 here,
			// while isExpired reports true for the same instant.
			if (diff > 2678400000l) {
				timeState = 1;
			} else {
				timeState = 0;
			}

		} else if (diff < 0) {
			timeState = -1;
		}
		return timeState;
	}

	public boolean isRevoke() {
		return revoked;
	}

	public void setRevoke(boolean revoke) {
		revoked = revoke;
	}
}
