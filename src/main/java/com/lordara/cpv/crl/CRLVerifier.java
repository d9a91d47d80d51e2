package com.lordara.cpv.crl;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import com.lordara.cpv.manager.TrustManager;
import com.lordara.x509.extensions.DistPoint;

/**
 * CRL 확인: 발급자 인증서 (신뢰 목록에서 찾음) 로 서명을 확인하고, 다음 갱신 시각이 지나지 않았는지 본다.
 */
public class CRLVerifier
{
	private final X509CRL crl;
	private final DistPoint dp;
	private final X509Certificate cert;
	private final TrustManager tm;

	public CRLVerifier(X509CRL crl, DistPoint dp, X509Certificate cert, TrustManager tm)
	{
		this.crl = crl;
		this.dp = dp;
		this.cert = cert;
		this.tm = tm;
	}

	public void verify() throws CRLVerifyException
	{
		if (tm == null)
			throw new CRLVerifyException("No CRL issuer manager.");
		X509Certificate issuer = tm.findIssuerCert(crl);
		if (issuer == null)
			throw new CRLVerifyException("CRL issuer certificate not found: " + crl.getIssuerX500Principal());
		try {
			crl.verify(issuer.getPublicKey());
		} catch (Exception e) {
			throw new CRLVerifyException("CRL signature is not valid: " + e);
		}
		if (crl.getNextUpdate() != null && crl.getNextUpdate().before(new Date()))
			throw new CRLVerifyException("CRL is out of date: " + crl.getNextUpdate());
	}
}
