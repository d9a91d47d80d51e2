package com.lordara.cpv.manager;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.impl.CRLCertStatusManager;
import com.lordara.cpv.manager.impl.EnhancedCRLCertStatusManager;
import com.lordara.cpv.manager.impl.OCSPGDCertStatusManager;
import com.lordara.cpv.manager.impl.OPPRACertStatusManager;
import com.lordara.cpv.manager.impl.VFSVRCertStatusManager;

/**
 * 인증서 상태 확인기. 이름: CRL, OCSPCD (CRL 과 같음), EnhancedCRL, VFSVR, OCSPGD, OPPRA.
 */
public class CertStatusManager
{
	private final CertStatusManagerSpi spi;

	public CertStatusManager(CertStatusManagerSpi spi)
	{
		this.spi = spi;
	}

	public static CertStatusManager getInstance(String name, CertStatusManagerParameters params)
			throws InvalidAlgorithmParameterException, NoSuchAlgorithmException
	{
		return getInstance(name, null, params);
	}

	/** @param policyCode OPPRA 에 주는 인증서 정책 코드 */
	public static CertStatusManager getInstance(String name, String policyCode, CertStatusManagerParameters params)
			throws InvalidAlgorithmParameterException, NoSuchAlgorithmException
	{
		CertStatusManagerSpi spi;
		if ("CRL".equals(name) || "OCSPCD".equals(name))
			spi = new CRLCertStatusManager(params);
		else if ("EnhancedCRL".equals(name))
			spi = new EnhancedCRLCertStatusManager(params);
		else if ("VFSVR".equals(name))
			spi = new VFSVRCertStatusManager(params);
		else if ("OCSPGD".equals(name))
			spi = new OCSPGDCertStatusManager(params);
		else if ("OPPRA".equals(name))
			spi = policyCode == null ? new OPPRACertStatusManager(params) : new OPPRACertStatusManager(params, policyCode);
		else
			throw new NoSuchAlgorithmException("CertStatusManager : " + name + " does not exist.");
		return new CertStatusManager(spi);
	}

	public void setClientInfo(String clientInfo, String reqURI)
	{
		spi.clientInfo = clientInfo;
		spi.req_URI = reqURI;
	}

	public void setCertificate(X509Certificate cert)
	{
		spi.setCurrentCertificate(cert);
	}

	public boolean isUsable()
	{
		return spi.isSupported();
	}

	/** 폐지되지 않았으면 true. */
	public boolean isValid() throws UndeterminedCertStatusException, CloneNotSupportedException
	{
		return spi.checkCertStatus(spi.currentCertificate);
	}

	/** 효력정지 (상태 40) 인 경우 true. */
	public boolean isInefficacy()
	{
		return spi.isInitialized();
	}

	/** 처리 오류 메시지. OPPRA 가 폐기/효력정지 (상태 30/40) 를 알리는 문구는 오류가 아니므로 null. */
	public String getErrorMessage()
	{
		String message = spi.getStatusMessage();
		if (spi instanceof OPPRACertStatusManager && message != null && message.startsWith("제출한 인증서가"))
			return null;
		return message;
	}

	public HashMap getResultInfo()
	{
		return spi.getResultInfo();
	}
}
