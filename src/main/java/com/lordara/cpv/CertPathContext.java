package com.lordara.cpv;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;

import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.TrustManager;

/**
 * 인증서 경로 검증 입력 (RFC 5280 6.1.1): 인증서 체인 (사용자 인증서가 0번), 신뢰 앵커, 상태 확인, 정책 초기값.
 */
public class CertPathContext
{
	private final X509Certificate[] certChain;
	private TrustManager trustManager;
	private CertStatusManager certStatusChecker;
	private Date currentTime;
	private boolean checkCertStatus;
	private boolean verifyCertSign = true;
	private boolean ignoreUndeterminedCertStatus;
	private boolean initialAnyPolicyInhibit;
	private boolean initialExplicitPolicy;
	private boolean initialPolicyMappingInhibit;
	private HashMap userInitialPolicySet;
	private String hsmSelected = "0";

	public CertPathContext(X509Certificate[] certChain)
	{
		this.certChain = certChain;
	}

	public X509Certificate[] getCertChain() { return certChain; }
	public TrustManager getTrustManager() { return trustManager; }
	public void setTrustManager(TrustManager trustManager) { this.trustManager = trustManager; }
	public CertStatusManager getCertStatusChecker() { return certStatusChecker; }
	public void setCertStatusChecker(CertStatusManager checker) { this.certStatusChecker = checker; }
	/** 검증 기준 시각. 설정하지 않으면 현재 시각. */
	public Date getCurrentTime() { return currentTime == null ? new Date() : currentTime; }
	public void setCurrentTime(Date currentTime) { this.currentTime = currentTime; }
	public boolean isCheckCertStatus() { return checkCertStatus; }
	public void setCheckCertStatus(boolean b) { this.checkCertStatus = b; }
	public boolean isVerifyCertSign() { return verifyCertSign; }
	public void setVerifyCertSign(boolean b) { this.verifyCertSign = b; }
	public boolean isIgnoreUndeterminedCertStatus() { return ignoreUndeterminedCertStatus; }
	public void setIgnoreUndeterminedCertStatus(boolean b) { this.ignoreUndeterminedCertStatus = b; }
	public boolean isInitialAnyPolicyInhibit() { return initialAnyPolicyInhibit; }
	public void setInitialAnyPolicyInhibit(boolean b) { this.initialAnyPolicyInhibit = b; }
	public boolean isInitialExplicitPolicy() { return initialExplicitPolicy; }
	public void setInitialExplicitPolicy(boolean b) { this.initialExplicitPolicy = b; }
	public boolean isInitialPolicyMappingInhibit() { return initialPolicyMappingInhibit; }
	public void setInitialPolicyMappingInhibit(boolean b) { this.initialPolicyMappingInhibit = b; }
	/** 사용자 초기 정책 집합 (키 ASN1OID). null 이면 정책 제한 없음. */
	public HashMap getUserInitialPolicySet() { return userInitialPolicySet; }
	public void setUserInitialPolicySet(HashMap set) { this.userInitialPolicySet = set; }
	/** "1" 이면 HSM 에 있는 키로 서명을 확인한다. */
	public String getHSMSelecte() { return hsmSelected; }
	public void setHSMUseable(String hsmSelected) { this.hsmSelected = hsmSelected == null ? "0" : hsmSelected; }
}
