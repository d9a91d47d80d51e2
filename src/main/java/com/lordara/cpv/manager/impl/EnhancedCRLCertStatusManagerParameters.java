package com.lordara.cpv.manager.impl;

import java.security.cert.X509Certificate;
import java.util.Enumeration;

import com.lordara.x509.CRLs;

/**
 * CRL 상태 확인 설정에 더해: 배포지점 없는 인증서의 디렉터리 조회, 관심 폐지 사유, 인증서별 사용자 CRL.
 * 사용자 CRL 은 발급자 DN 이 인증서의 발급자와 같은 것만 준다.
 */
public class EnhancedCRLCertStatusManagerParameters extends CRLCertStatusManagerParameters
{
	private boolean lookUpCRLWithNoDP;
	private String defaultDirectoryServerUrl = "ldap://127.0.0.1";
	private int[] concernedReason;

	public boolean isLookUpCRLWithNoDP() { return lookUpCRLWithNoDP; }
	public void setLookUpCRLWithNoDP(boolean b) { this.lookUpCRLWithNoDP = b; }
	public String getDefaultDirectoryServerUrl() { return defaultDirectoryServerUrl; }
	public void setDefaultDirectoryServerUrl(String url) { this.defaultDirectoryServerUrl = url; }
	public int[] getConcernedReason() { return concernedReason; }
	public void setConcernedReason(int[] reasons) { this.concernedReason = reasons; }

	public CRLs getUserDefinedCompleteCRLs(X509Certificate cert)
	{
		return forIssuer(getUserDefinedCompleteCRLs(), cert);
	}

	public CRLs getUserDefinedDeltaCRLs(X509Certificate cert)
	{
		return forIssuer(getUserDefinedDeltaCRLs(), cert);
	}

	private static CRLs forIssuer(CRLs all, X509Certificate cert)
	{
		if (all == null)
			return null;
		CRLs result = new CRLs();
		for (Enumeration e = all.elements(); e.hasMoreElements();) {
			java.security.cert.X509CRL crl = (java.security.cert.X509CRL) e.nextElement();
			if (crl.getIssuerX500Principal().equals(cert.getIssuerX500Principal()))
				result.add(crl);
		}
		return result;
	}
}
