package com.lordara.cpv.builder.impl;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;

import com.lordara.cpv.builder.CertPathBuilderParameters;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.TrustManager;

/**
 * DefaultCertPathBuilder 입력값.
 */
public class DefaultCertPathBuilderParameters implements CertPathBuilderParameters
{
	private X509Certificate[] certChain;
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

	public X509Certificate[] getCertChain() { return certChain; }
	public void setCertChain(X509Certificate[] certChain) { this.certChain = certChain; }
	public TrustManager getTrustManager() { return trustManager; }
	public void setTrustManager(TrustManager trustManager) { this.trustManager = trustManager; }
	public CertStatusManager getCertStatusChecker() { return certStatusChecker; }
	public void setCertStatusChecker(CertStatusManager checker) { this.certStatusChecker = checker; }
	public Date getCurrentTime() { return currentTime; }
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
	public HashMap getUserInitialPolicySet() { return userInitialPolicySet; }
	public void setUserInitialPolicySet(HashMap set) { this.userInitialPolicySet = set; }
	public String getHSMSelecte() { return hsmSelected; }
	public void setHSMSelecte(String hsmSelected) { this.hsmSelected = hsmSelected; }
}
