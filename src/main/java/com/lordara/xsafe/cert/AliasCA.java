package com.lordara.xsafe.cert;

import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

/**
 * 발급자 DN 필터 ("|" 로 구분한 DN 목록).
 */
public class AliasCA
{
	/** 발급자 DN 이 필터의 DN 하나와 완전히 같으면 true. 필터가 비면 true. */
	public boolean isMatchedFullCertByFilter(X509Certificate cert, String filter)
	{
		return CertUtil.isMatchedFullCertByFilter(cert, filter);
	}

	/**
	 * 필터의 DN 하나가 발급자 DN 의 일부이면 (공백, 대소문자 무시) true. 필터가 비면 true.
	 */
	public boolean isMatchedCertByFilter(X509Certificate cert, String filter)
	{
		if (filter == null || filter.trim().equals(""))
			return true;
		String issuer = normalize(cert.getIssuerX500Principal().getName());
		StringTokenizer tok = new StringTokenizer(filter, "|");
		while (tok.hasMoreTokens()) {
			String dn = normalize(tok.nextToken());
			if (dn.length() > 0 && issuer.indexOf(dn) >= 0)
				return true;
		}
		return false;
	}

	private static String normalize(String dn)
	{
		return dn.replaceAll("\\s", "").toLowerCase();
	}
}
