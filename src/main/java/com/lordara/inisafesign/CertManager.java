package com.lordara.inisafesign;

import android.util.Log;

import com.lordara.inibase.logger.Logger;
import com.lordara.inibase.logger.PropertyConfigurator;
import com.lordara.inisafesign.exception.SignCertificateException;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * <pre>
 * 1. FunctionName	: CertManager 
 * 2. ComponentName : CertManager
 * 3. FileName		: CertManager.java
 * 4. 설명			: CertManager
 * </pre>
 * 
 */
public class CertManager extends SignTopManager {

	private Properties properties = null;

	private Logger logger = Logger.getLogger(CertManager.class);

	/**
	 * Constructor
	 * 
	 * @param inisafesign
	 */
	public CertManager(INISAFESign inisafesign) {
		// setConfig reads inisafesign, so the field must be assigned first.
		this.inisafesign = inisafesign;
		setConfig();
	}

	/**
	 * <pre>
	 * 1. 결과   : X509Certificate
	 * 2. 처리내용 : 인증서 하나 반환
	 * </pre>
	 * 
	 * @return X509Certificate
	 */
	public X509Certificate getCertificate() {
		// This returns the first certificate in the signed data's order. Index 0 always exists
		// here because getCertificates throws on an empty list.
		return (X509Certificate) getCertificates().get(0);
	}

	/**
	 * <pre>
	 * 1. 결과   : X509Certificate's list
	 * 2. 처리내용 : 서명 데이터에 포함된 모든 인증서 반환
	 * </pre>
	 * 
	 * @return X509Certificate's list
	 */
	public List getCertificates() {
		List certList = new ArrayList();

		// Each element is cast to X509Certificate, so any other type throws ClassCastException.
		Enumeration e = inisafesign.getPKCS7Manager()
				.getSignedDataObjectCertificates();
		while (e.hasMoreElements())
			certList.add((X509Certificate) e.nextElement());

		SignCertificateException signcerte = null;
		// No certificates is an error: a SignCertificateException with code SE_1301 is thrown
		// instead of returning an empty list.
		if (certList.size() <= 0){
			logger.error("There is no certificate");
			if ( (INISAFESign.isAndroid) ) {
				Log.e("INISAFESign", "\ub77c\uc774\uc13c\uc2a4 \ud30c\uc77c \uac80\uc99d\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.");
			}
			signcerte = new SignCertificateException(
					"There is no certificate");
			signcerte.setErrorCode("SE_1301");
			throw signcerte;
		}
		return certList;
	}

	/**
	 * 1. 사용FunctionName : setConfig()
	 * 2. 처리내용 :properties setting
	 * 3. 입력 :
	 * 4. 출력 : 없음
	 */
	@Override
	public void setConfig() {
		// Logging is reconfigured from the sign object's properties every time a CertManager is
		// constructed.
		properties = this.inisafesign.getProperties();
		PropertyConfigurator.configure(properties);
	}
}
