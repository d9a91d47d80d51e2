package com.lordara.xsafe.iniplugin;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 인증서 발급/갱신 (CMP) 결과: 성공 여부, 오류 메시지, 발급된 인증서와 암호화된 개인키.
 */
public class CMPResult
{
	private boolean success;
	private String errorMsg;
	private byte[] userCert;
	private byte[] encPrivateKey;

	public boolean isSuccess() { return success; }
	public void setSuccess(boolean success) { this.success = success; }
	public String getErrorMsg() { return errorMsg; }
	public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
	public byte[] getUserCert() { return userCert; }
	public void setUserCert(byte[] userCert) { this.userCert = userCert; }
	public byte[] getEncPrivateKey() { return encPrivateKey; }
	public void setEncPrivateKey(byte[] encPrivateKey) { this.encPrivateKey = encPrivateKey; }

	public X509Certificate getX509UserCert()
	{
		if (userCert == null)
			return null;
		try {
			return (X509Certificate) CertificateFactory.getInstance("X.509", "Lordara").generateCertificate(new ByteArrayInputStream(userCert));
		} catch (Exception e) {
			return null;
		}
	}
}
