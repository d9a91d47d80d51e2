package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.x509.CRLs;

/**
 * CRL 상태 확인 설정. 기본값: CRL 서명 확인 안 함, delta CRL 안 씀, 버전 1/2 인증서와 CA 인증서도 확인.
 */
public class CRLCertStatusManagerParameters implements CertStatusManagerParameters
{
	private TrustManager crlIssuerManager;
	private boolean verifyCRL;
	private boolean useDeltaCRL;
	private boolean ignoreOldVersionCert;
	private boolean ignoreCACert;
	private CRLs userDefinedCompleteCRLs;
	private CRLs userDefinedDeltaCRLs;

	public TrustManager getCrlIssuerManager() { return crlIssuerManager; }
	public void setCrlIssuerManager(TrustManager tm) { this.crlIssuerManager = tm; }
	public boolean isVerifyCRL() { return verifyCRL; }
	public void setVerifyCRL(boolean b) { this.verifyCRL = b; }
	public boolean isUseDeltaCRL() { return useDeltaCRL; }
	public void setUseDeltaCRL(boolean b) { this.useDeltaCRL = b; }
	public boolean isIgnoreOldVersionCert() { return ignoreOldVersionCert; }
	public void setIgnoreOldVersionCert(boolean b) { this.ignoreOldVersionCert = b; }
	public boolean isIgnoreCACert() { return ignoreCACert; }
	public void setIgnoreCACert(boolean b) { this.ignoreCACert = b; }
	public boolean isUseUserDefinedCRL() { return userDefinedCompleteCRLs != null; }
	public CRLs getUserDefinedCompleteCRLs() { return userDefinedCompleteCRLs; }
	public void setUserDefinedCompleteCRLs(CRLs crls) { this.userDefinedCompleteCRLs = crls; }
	public CRLs getUserDefinedDeltaCRLs() { return userDefinedDeltaCRLs; }
	public void setUserDefinedDeltaCRLs(CRLs crls) { this.userDefinedDeltaCRLs = crls; }
}
