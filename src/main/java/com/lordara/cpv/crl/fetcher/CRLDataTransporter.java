package com.lordara.cpv.crl.fetcher;

import java.security.cert.X509CRL;

/**
 * 배포지점 URL 에서 CRL 을 가져온다.
 */
public interface CRLDataTransporter
{
	X509CRL getCRL() throws TransportException;

	boolean isForDeltaCrl();

	void setForDeltaCrl(boolean deltaCrl);
}
