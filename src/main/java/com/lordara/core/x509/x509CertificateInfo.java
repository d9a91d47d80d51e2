package com.lordara.core.x509;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.AnotherName;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.CryptoVerification;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.crypto.INISignature;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.LogUtil;
import com.lordara.cpv.CertPathValidateResult;
import com.lordara.cpv.crl.manager.CRLManager;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.impl.CRLCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.OCSPGDCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.OPPRACertStatusManagerParameters;
import com.lordara.cpv.manager.impl.VFSVRCertStatusManagerParameters;
import com.lordara.cpv.wrapper.CPVWrapper;
import com.lordara.pki.util.ArrayComparator;
import com.lordara.pki.util.Base64Util;
import com.lordara.pki.util.Hex;
import com.lordara.x509.X509CRLImpl;
import com.lordara.x509.extensions.AccessDescription;
import com.lordara.x509.extensions.AuthorityInfoAccess;
import com.lordara.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.x509.extensions.CRLDistPoints;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.DistPoint;
import com.lordara.x509.extensions.ExtKeyUsage;
import com.lordara.x509.extensions.PolicyInfo;
import com.lordara.x509.extensions.SubjectAltName;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * x509 인증서의 정보 및 파일을 읽어 오는 부분이다.
 */
public class x509CertificateInfo extends CryptoVerification {

	/**
	 * Static, so getCertOID, checkOID and every instance share one value, and it reflects
	 * whichever certificate was read last.
	 */
	private static String certOid;

	public static final String PEM_BEGIN_CERTIFICATE = "-----BEGIN CERTIFICATE-----";

	public static final String PEM_END_CERTIFICATE = "-----END CERTIFICATE-----";

	// CertificatePolicies :2.5.29.32
	private static String certPoliciesOid = "2.5.29.32";

	/**
	 * null when the certificate last given to getX509ExtensionInfo lacks extended key usage, else
	 * "".
	 */
	public static String x509Extnull = "";

	/**
	 * Static and replaced with a new buffer on each getX509ExtensionInfo call, so a reference
	 * taken earlier keeps the old content.
	 */
	public static StringBuffer sbufTxt = new StringBuffer();

	public static StringBuffer sbufOid = new StringBuffer();

	///// VID용 참조변수
	// PolicyID
	private ASN1OID policyId = null;

	// userInfo
	private VIDUserInfo userInfo = null;

	// VID
	private VID vid = null;

	// hashAlgorithmID
	private AlgorithmID hashAlgorithm = null;

	// idNumber
	private String idNumber = null;

	// vidRandom
	private byte vidRandom[] = null;

	// twiceHash
	private byte twiceHash[] = null;

	// hashedVid
	private byte[] hashedVid = null;

	/**
	 * x509인증서를 PEM 형식으로 변환한다
	 * 
	 * @param certificate
	 *            (java.security.cert.X509Certificate) Ex)
	 *            인증서(java.security.cert.X509Certificate)
	 * @return java.lang.String Ex)PEM 형식의 인증서값
	 * @throws java.security.cert.CertificateEncodingException
	 */
	public static String X509CertificateToPem(X509Certificate certificate) throws CertificateEncodingException {
		String pemCert = X509CertificateToStr(certificate);

		// An empty encoding is rejected so no PEM block is produced without a body.
		if (pemCert == null || pemCert.equals("")) {
			throw new CertificateEncodingException("인증서 변환(PEM) 중에 오류가 발생했습니다.");
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append(PEM_BEGIN_CERTIFICATE);
		buffer.append("\n");
		buffer.append(pemCert);
		buffer.append("\n");
		buffer.append(PEM_END_CERTIFICATE);
		return buffer.toString();
	}

	/**
	 * 사용자 인증서를 Base64방식으로 인코딩한다
	 * 
	 * @param certificate
	 *            (java.security.cert.X509Certificate) 인증서(java.security.cert.X509Certificate)
	 * @return java.lang.String Base64방식으로 인코딩된 인증서 값
	 * @throws java.security.cert.CertificateEncodingException
	 */
	public static String X509CertificateToStr(X509Certificate certificate) throws CertificateEncodingException {
		String encodedCert = null;

		byte[] certValue = certificate.getEncoded();
		// The result is Base64 of the DER encoding, which X509CertificateToPem wraps in the PEM
		// markers.
		byte[] base64CertValue = Base64Util.encode(certValue, false);
		encodedCert = new String(base64CertValue);
		return encodedCert;
	}

	/**
	 * PEM 형식의 인증서에서 머리글과 꼬리글을 제외한 값을 반환한다.
	 * 
	 * @param pemCert
	 *            (java.lang.String) 인증서
	 * @return java.lang.String 머리글과 꼬리글을 제외한 인증서 값
	 * @throws java.lang.Exception
	 */
	public static String binraryCert(String pemCert) throws Exception {
		try {
			INISAFECore.CoreLogger(4, "pemCert: " + pemCert);

			String binraryCert = pemCert;
			// The body is taken from offset PEM_BEGIN_CERTIFICATE.length() (27) up to the footer,
			// so the header must open the string; newlines next to the markers remain. Input
			// without both markers is returned unchanged.
			if (pemCert.indexOf(PEM_BEGIN_CERTIFICATE) >= 0 && pemCert.indexOf(PEM_END_CERTIFICATE) >= 0) {
				binraryCert = pemCert.substring(PEM_BEGIN_CERTIFICATE.length(), pemCert.indexOf(PEM_END_CERTIFICATE));
			}

			return binraryCert;
		} catch (Exception _ex) {
			INISAFECore.CoreLogger(1, "Pem type인증서를 바이너리로 바꾸는중 에러가 발생하였습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, _ex);
			throw new Exception("an error occurred during converting the PEM certificate into binary format.");
		}
	}

	/**
	 * 설정된 인증서 상태 검증 제공자(Provider)들을 차례로 사용하여 사용자 인증서의 상태를 확인한다.
	 * 
	 * @param idn
	 *            (java.lang.String) 사용되지 않음
	 * @param arrayCSP
	 *            (java.lang.String[]) 인증서 상태 검증 제공자 이름 목록
	 * @param cpvPropPath
	 *            (java.lang.String[]) 제공자별 설정 파일 경로
	 * @param certPolicy
	 *            (java.lang.String) 인증서 정책 값 (OPPRA에서 사용)
	 * @param checkCert
	 *            (java.security.cert.X509Certificate) 검사할 인증서
	 * @param scsIP
	 *            (java.lang.String) 호출자 정보
	 * @param vid
	 *            (java.lang.String) 호출자 정보
	 * @param appID
	 *            (java.lang.String) OCSPGD 리다이렉트 여부 판단에 사용
	 * @return java.util.Hashtable RETURN_CODE 등 검증 결과
	 */
	public static Hashtable checkCertStatus(String idn, String[] arrayCSP, String[] cpvPropPath, String certPolicy, X509Certificate checkCert, String scsIP, String vid, String appID) {
		Hashtable hashtable = new Hashtable();
		CertStatusManagerParameters certStatusParams = null;
		CertStatusManager certStatusManager = null;
		HashMap resultInfo = null;
		String sCertPolicy = certPolicy;

		for (int i = 0; i < arrayCSP.length; i++) {
			String cspName = arrayCSP[i];
			String cspPropFile = null;

			// When fewer config paths than providers are given, every extra provider reuses the
			// last path; with paths {a, b} and providers {CRL, VFSVR, OCSPGD}, OCSPGD gets b.
			if (i < cpvPropPath.length) {
				cspPropFile = cpvPropPath[i];
			} else {
				cspPropFile = cpvPropPath[cpvPropPath.length - 1];
			}

			try {
				if (cspName.equals("CRL")) {
					CRLManager.setStoreManagerConfigPath(cspPropFile);
					certStatusParams = new CRLCertStatusManagerParameters();
					certStatusManager = CertStatusManager.getInstance(cspName, certStatusParams);
				} else if (cspName.equals("VFSVR")) {
					certStatusParams = new VFSVRCertStatusManagerParameters(cspPropFile);
					certStatusManager = CertStatusManager.getInstance(cspName, certStatusParams);
				} else if (cspName.equals("OCSPCD")) {
					certStatusParams = new CRLCertStatusManagerParameters();
					certStatusManager = CertStatusManager.getInstance(cspName, certStatusParams);
				} else if (cspName.equals("OPPRA")) {

					String sPolicyCode = "";
					if (sCertPolicy == null || sCertPolicy.equals("")) {
						INISAFECore.CoreLogger(3, "OPPRA CertPolicy, 9. 해당 정책 설정에서 CertOIDs 옵션이 빠져있거나, OID.ini 파일 내용에 문제가 있습니다.");
						INISAFECore.CoreLogger(3, "OPPRA CertPolicy, 9. OPPRA 기능을 사용하기 위해서는 반드시!!! CertOIDs 옵션을 추가해주시거나 OID.ini 파일 내용을 확인 후 올바르게 수정해주세요.");
						INISAFECore.CoreLogger(3, "OPPRA CertPolicy, 9. [_shttp_client_cert_policy_text_]값을 가져오지 못해서 디폴트 값으로 처리됩니다.");
						INISAFECore.CoreLogger(3, "OPPRA CertPolicy, 9. 디폴트로 처리되는 OID 대상은 아래와 같습니다.");
						INISAFECore.CoreLogger(3, "OPPRA CertPolicy, 9. [1.2.410.200005.1.1.5], [1.2.410.200004.5.1.1.7], [1.2.410.200004.5.4.1.2], [1.2.410.200005.1.1.2], [1.2.410.200005.1.1.1], [1.2.410.200004.5.1.1.5], [1.2.410.200004.5.4.1.1], [1.2.410.200005.1.1.6.8]");
						INISAFECore.CoreLogger(3, "OPPRA CertPolicy, 9. 제출하신 인증서의 oid값은 [" + getCertOID(checkCert) + "]입니다.");

						certStatusParams = new OPPRACertStatusManagerParameters(cspPropFile);
						certStatusManager = CertStatusManager.getInstance(cspName, certStatusParams);
					} else {
						// sCertPolicy itself is overwritten with characters 1 and 2, e.g. "X12Y"
						// gives "12". A value shorter than three characters throws here and is
						// reported as 940 by the catch below.
						sPolicyCode = sCertPolicy = sCertPolicy.substring(1, 3);
						if (sPolicyCode == null || sPolicyCode.equals("")) {
							INISAFECore.CoreLogger(1, "OPPRA CertPolicy, 9. OID.ini 파일에서 인증서 정책 코드(Policy Code)가 설정되어 있지 않습니다. 정책 코드를 추가 후에 다시 진행해주세요.");
							hashtable.put("RETURN_CODE", "940");
							hashtable.put("RETURN_MSG", "9. OID.ini 파일에서 인증서 정책 코드(Policy Code)가 설정되어 있지 않습니다. 정책 코드를 추가 후에 다시 진행해주세요.");
							return hashtable;
						}

						INISAFECore.CoreLogger(4, "OPPRA CertPolicy, 9. 제출하신 인증서는 [" + sPolicyCode + "] 입니다.");

						// 정책 코드 설정
						certStatusParams = new OPPRACertStatusManagerParameters(cspPropFile);
						certStatusManager = CertStatusManager.getInstance(cspName, sPolicyCode, certStatusParams);
					}
				} else if (cspName.equals("OCSPGD")) {
					certStatusParams = new OCSPGDCertStatusManagerParameters(cspPropFile);
					certStatusManager = CertStatusManager.getInstance(cspName, certStatusParams);
				} else {
					INISAFECore.CoreLogger(1, "verifycert, 9. 인증서 상태 검증에 실패했습니다. [" + cspName + "] 는 지원하지 않는 인증서 상태 검증 제공자 입니다.");
					INICoreException e = new INICoreException();
					e.setErrorCode("940");
					throw e;
				}
			} catch (Exception e) {
				INISAFECore.CoreLogger(1, "verifycert, 9. 인증서 상태 검증을 위한 CSC Provider 초기화에 실패했습니다. 상세 오류 : " + e.toString());
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
				hashtable.put("RETURN_CODE", "940");
				hashtable.put("RETURN_MSG", "9. 인증서 상태 검증을 위한 CSC Provider 초기화에 실패했습니다. 상세 오류 : " + e.toString());
				return hashtable;

			}

			// set information of caller of server
			certStatusManager.setClientInfo(scsIP, vid);

			certStatusManager.setCertificate(checkCert);

			// An unusable provider passes the certificate to the next one; only on the last
			// provider does this become 940.
			if (!certStatusManager.isUsable()) {
				if (i >= arrayCSP.length - 1) {
					INISAFECore.CoreLogger(1, "verifycert, 9. " + cspName + " 로는 현재 인증서 상태를 검증할 수 없습니다. 사유 : (" + certStatusManager.getErrorMessage() + ")");
					INISAFECore.CoreLogger(1, "verifycert, 9. 현재 설정된 모든 Provider 로 상태를 검증할 수 없는 인증서이므로 오류로 처리합니다. 사유 : (" + certStatusManager.getErrorMessage() + ")");
					hashtable.put("RETURN_CODE", "940");
					return hashtable;
				} else {
					INISAFECore.CoreLogger(3, "verifycert, 9. " + cspName + " 로는 현재 인증서 상태를 검증할 수 없어 다음 Provider 로 처리를 넘깁니다. 사유 : (" + certStatusManager.getErrorMessage() + ")");
					continue;
				}
			}

			try {
				if (certStatusManager.isValid()) {
					INISAFECore.CoreLogger(3, "verifycert, 9. " + cspName + " 로 인증서 상태(유효성) 검증에 성공했습니다. 유효한 인증서 입니다.");
					hashtable.put("RETURN_CODE", "000");
					hashtable.put("SCS", cspName);

					// Even after a valid result, OCSPGD returns 500 with REDIRECT_URL instead of
					// 000 when dbQuery is on, a registration URL is configured and no appID was
					// given.
					if (cspName.equals("OCSPGD")) {
						if (OCSPGDCertStatusManagerParameters.dbQuery) {
							if ((OCSPGDCertStatusManagerParameters.certRegURL != null) && (appID == null)) {
								INISAFECore.CoreLogger(3, "verifycert, 9. " + cspName + " 에 의해 타행/타기관 인증서 등록 페이지로 이동합니다.(redirect)");
								hashtable.put("RETURN_CODE", "500");
								hashtable.put("RETURN_MSG", "9. " + cspName + " 에 의해 타행/타기관 인증서 등록 페이지로 이동합니다.(redirect)");
								hashtable.put("REDIRECT_URL", OCSPGDCertStatusManagerParameters.certRegURL);
								return hashtable;
							}
						}
					}

					resultInfo = certStatusManager.getResultInfo();
					// RETURN_CODE is set to 000 again here, together with INFO holding the
					// provider's result details.
					hashtable.put("RETURN_CODE", "000");
					hashtable.put("INFO", resultInfo);
					return hashtable;
				} else {
					// 인증서 검증 결과로 부터 처리 오류 메시지가 있는지 먼저 확인함.
					String errorMsg = certStatusManager.getErrorMessage();

					// An empty error message means the provider reached a definite decision;
					// suspension (939) is checked before revocation (938), so a suspended
					// certificate is never reported as revoked.
					if (errorMsg == null || errorMsg.equals("")) {
						if (certStatusManager.isInefficacy()) {
							INISAFECore.CoreLogger(3, "verifycert, 9. 인증서가 효력 정지되어 현재는 사용할 수 없습니다. 처리 Provider : " + cspName);
							hashtable.put("RETURN_MSG", "verifycert, 9. 인증서가 효력 정지되어 현재는 사용할 수 없습니다. 처리 Provider : " + cspName);
							hashtable.put("RETURN_CODE", "939");
							return hashtable;
						}

						INISAFECore.CoreLogger(1, "verifycert, 9. 인증서가 폐기 되어 더이상 사용할 수 없습니다. 처리 Provider : " + cspName);
						hashtable.put("RETURN_CODE", "938");
						hashtable.put("RETURN_MSG", "verifycert, 9. 인증서가 폐기 되어 더이상 사용할 수 없습니다. 처리 Provider : " + cspName);
						return hashtable;
					}

					// 처리 오류 메시지가 있으면 기록하고 다음 Provider 로 넘어간다.
					INISAFECore.CoreLogger(1, "verifycert, 9. " + errorMsg);
				}
			} catch (UndeterminedCertStatusException e) {
				// An undetermined status on the last provider ends with 940; on any earlier one it
				// is logged and the loop moves on.
				if (i >= arrayCSP.length - 1) {
					INISAFECore.CoreLogger(1, "verifycert, 9. " + cspName + " 로 현재 인증서 상태 검증에 실패 했습니다.");
					INISAFECore.CoreLogger(1, "verifycert, >> 상세 정보 : " + e.toString());
					Exception excp = e.getCauseException();
					if (excp != null)
						INISAFECore.CoreLogger(1, "verifycert, >> 원인 정보 : " + excp.toString());
					hashtable.put("RETURN_CODE", "940");
					return hashtable;
				}

				INISAFECore.CoreLogger(1, "verifycert, 9. " + cspName + " 로 현재 인증서 상태 검증에 실패하여 다음 Provider 로 처리를 넘깁니다. 요약 정보 : " + e.getMessage());
				INISAFECore.CoreLogger(1, "verifycert, >> 상세 정보 : " + e.toString());
				Exception excp = e.getCauseException();
				if (excp != null)
					INISAFECore.CoreLogger(1, "verifycert, >> 원인 정보 : " + excp.toString());

			} catch (Exception e) {
				INISAFECore.CoreLogger(1, "verifycert, 9. " + cspName + " 로 현재 인증서 상태를 검증하는 도중 오류가 발생했습니다.");
				INISAFECore.CoreLogger(1, "verifycert, >> 상세 정보 : " + e);
				hashtable.put("RETURN_CODE", "940");
				hashtable.put("RETURN_MSG", "verifycert, 9. " + cspName + " 로 현재 인증서 상태를 검증하는 도중 오류가 발생했습니다.");
				return hashtable;
			}
		} // end for

		// Reached when arrayCSP is empty or when the last provider reported invalid with an error
		// message; callers then get a table with no RETURN_CODE.
		return hashtable;
	}

	/**
	 * 사용자 인증서의 AuthorityInfoAccess(1.3.6.1.5.5.7.1.1) 확장에서 OCSP(1.3.6.1.5.5.7.48.1) 접근 주소를
	 * String으로 반환한다.
	 * 
	 * @param certificate
	 *            (java.security.cert.X509Certificate) 사용자 인증서
	 * @return java.lang.String OCSP 접근 주소, 없으면 null
	 */
	public static String getAuthorityInfoAccess(X509Certificate certificate) throws CloneNotSupportedException {
		String authorityInfoAccess = null;
		com.lordara.x509.X509CertImpl x509cert;
		String oid = "1.3.6.1.5.5.7.1.1";
		try {
			x509cert = new com.lordara.x509.X509CertImpl(certificate.getEncoded());
		} catch (CertificateEncodingException e1) {
			e1.printStackTrace();
			return null;
		} catch (CertificateException e1) {
			e1.printStackTrace();
			return null;
		}

		// The certificate is re-parsed into X509CertImpl first; an encoding failure returns null.
		if (x509cert.getExtensionValue(oid) != null) {
			Enumeration e = null;
			try {
				AuthorityInfoAccess aia = new AuthorityInfoAccess(x509cert.getExtensionValue("1.3.6.1.5.5.7.1.1"));
				e = aia.elements();
			} catch (ASN1Exception e1) {
				e1.printStackTrace();
				return authorityInfoAccess;
			}

			while (e.hasMoreElements()) {
				AccessDescription access = (AccessDescription) e.nextElement();
				// Only the first access description with the OCSP method is returned; a CA issuers
				// entry alone gives null.
				if (access.getMethod().equals("1.3.6.1.5.5.7.48.1")) {
					authorityInfoAccess = access.getName().toString();
					break;
				}
			}
		}
		return authorityInfoAccess;
	}

	/**
	 * x509인증서에서 확장자를 읽어서 발급인키(2.5.29.35)값을 가져오는 Method
	 * 
	 * @param certificate
	 * @return AuthorityKeyIdentifierKeyID
	 */
	public static byte[] getAuthorityKeyIdentifierKeyID(X509Certificate certificate) {
		try {
			// Any failure, including a missing extension, yields null.
			AuthorityKeyIdentifier authorityKeyIdentifierObj = new AuthorityKeyIdentifier(certificate.getExtensionValue("2.5.29.35"));
			return authorityKeyIdentifierObj.getKID();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 사용자 인증서 CRLDistPoints(2.5.29.31) 값을 가져오는 Method
	 * 
	 * @param certificate
	 *            (java.security.cert.Certificate) 사용자 인증서
	 * @return java.lang.String CRLDistPoints String값 Ex) URIName:cn=crl731=...
	 */
	public static String getCRLDistPoints(X509Certificate certificate) {
		String arg = "";
		//CRLDistPoints에 있는 여러개의 DistPoint
		try {
			// Any exception, including a parse failure of the extension, yields null.
			CRLDistPoints crldistpoint = new CRLDistPoints(certificate.getExtensionValue("2.5.29.31"));
			if (crldistpoint.equals(""))
				return null;

			// enumeration object를 구한다. 
			Enumeration e = crldistpoint.elements(); 
			//DistPoint의 fullName값을 가져와서 String으로 만들어서 리턴
			while (e.hasMoreElements()) {
				// Later distribution points overwrite arg, so the first name of the last point
				// wins; a point without fullName returns what was collected up to then.
				DistPoint dp = (DistPoint) e.nextElement();

				GeneralNames gname = dp.getFullName();
				if (gname == null)
					return arg;
				Enumeration enums = gname.elements();
				if (enums.hasMoreElements()) {
					// GeneralName object를 구한다. 
					GeneralName gn1 = (GeneralName) enums.nextElement();
					arg = gn1.toString();
				}
			}

			return arg;

		} catch (Exception e) {
			return null;
		}
	} // getCRLDistPoints()

	/**
	 * 사용자 인증서의 Certificate Policies(2.5.29.32)값의 첫 번째 OID을 가져오는 Method
	 * 
	 * @param checkCert 사용자 인증서
	 * @return Certificate Policies(2.5.29.32)값의 OID String값
	 */
	public static String getCertOID(X509Certificate checkCert) {
		if (checkCert == null)
			return null;

		byte[] certPolicies = checkCert.getExtensionValue("2.5.29.32");
		if (certPolicies == null || certPolicies.length == 0) {
			return null;
		}

		try {
			CertificatePolicies certificatePoliciesObj = new CertificatePolicies(certPolicies);
			PolicyInfo policyInfo = null;
			// Only the first policy is read; it is also stored in the static certOid that
			// getCertOID() returns.
			for (Enumeration policyInfoEnum = certificatePoliciesObj.elements(); policyInfoEnum.hasMoreElements();) {
				policyInfo = (PolicyInfo) policyInfoEnum.nextElement();
				certOid = policyInfo.getPolicyID().getName().trim();
				return certOid;
			} //for
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "인증서에서 OID값을 읽는 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			return null;
		}
		return null;
	}
	
	/**
	 * 사용자 인증서의 Certificate Policies(2.5.29.32)값의 OID들을 가져오는 Method
	 * 
	 * @param checkCert 사용자 인증서
	 * @return Certificate Policies(2.5.29.32)값의 OID String배열값
	 */
	public static String[] getCertOIDs(X509Certificate checkCert) {
		Vector v = new Vector();
		if (checkCert == null)
			return null;

		byte[] certPolicies = checkCert.getExtensionValue("2.5.29.32");
		if (certPolicies == null || certPolicies.length == 0) {
			return null;
		}

		try {
			CertificatePolicies certificatePoliciesObj = new CertificatePolicies(certPolicies);
			PolicyInfo policyInfo = null;
			// No extension gives null, but a parse error part way through returns the OIDs read so
			// far, possibly an empty array, not null.
			for (Enumeration policyInfoEnum = certificatePoliciesObj.elements(); policyInfoEnum.hasMoreElements();) {
				policyInfo = (PolicyInfo) policyInfoEnum.nextElement();
				v.addElement(policyInfo.getPolicyID().getName().trim());
			} //for
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "인증서에서 OID값을 읽는 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}
		
		String [] oids = (String []) v.toArray(new String[0]);
		return oids;
	} //getCertOIDs
	
	/**
	 * x509인증서에서 CertificatePolicy(발행자 OID)값을 읽어서 반환하는 메소드
	 * 
	 * @param verifyCert
	 *            (java.security.cert.X509Certificate) 사용자 인증서
	 * @return java.lang.String CertificatePolicy(발행자 OID)값 반환
	 */
	public static String getCertificatePolicy(X509Certificate verifyCert) throws Exception {
		// (2.5.29.32)값의 설정값 및 OID를 가져오기 위한 객체
		byte policies[] = verifyCert.getExtensionValue(certPoliciesOid);
		CertificatePolicies certificatePoliciesObj = new CertificatePolicies(policies);

		ASN1OID[] idEnum = certificatePoliciesObj.getPolicyIDs();

		PolicyInfo policyInfo = null;

		// The loop keeps only the last policy, so the OID of the final policy ID is returned; zero
		// policies raise an exception.
		for (ASN1OID policyID : idEnum) {
			policyInfo = certificatePoliciesObj.getPolicy(policyID);

		}
		if (policyInfo == null) {
			INISAFECore.CoreLogger(1, "인증서 정책(policy)을 가져오는 중 오류가 발생했습니다.");
			throw new Exception("an error occurred during loading a certificate policy.");
		}

		return policyInfo.getPolicyID().get();
	}

	

	
	/**  
	 * 확장 키 OID 값 (enhanced Key Usage의 OID값을 쉼표로 구분하여 반환한다.)
	 * 
	 * @return sbufOid의 확장 키사용 String OID 값
	 */
	public static StringBuffer getKeyUsageOID() {
		return sbufOid;
	}  

	
	/**  
	 * 확장 키 사용 값 (enhanced Key Usage의 String 값을 쉼표로 구분하여 반환한다.)
	 * 
	 * @return sbufTxt의 확장 키사용 String 값
	 */
	public static StringBuffer getKeyUsageText() {
		return sbufTxt;
	}  
	
	/**
	 * 사용자 인증서의 공개키 정보를 가져오는 Method (코스콤규격)
	 * 
	 * @param checkCert 사용자 인증서
	 * @return 사용자 인증서의 공개키 정보
	 */
	public static byte[] getSimplePublicKeyInfo(X509Certificate checkCert) {
		byte publicKey[] = null;
		PublicKey publicKeyObj = checkCert.getPublicKey();
		byte publickey1[] = publicKeyObj.getEncoded();
		PublicKeyInfo publicKeyInfoObj = null;
		try {
			publicKeyInfoObj = new PublicKeyInfo(publickey1);
			// Returns the raw key bytes from PublicKeyInfo, not the full encoding from
			// getEncoded(); failure gives null.
			publicKey = publicKeyInfoObj.getPublicKeyAsByteArray();
			return publicKey;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "인증서에서 공개키 정보를 읽는 중 오류가 발생했습니다.(코스콤 포맷의 공개키 정보)");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			return null;
		}

	}

	/**
	 * 사용자 인증서의 Subject에서 CN 값을 가져오는 Method
	 * 
	 * @param certificate 사용자 인증서
	 * @return Subject의 CN 값
	 */
	public static String getSubjectDN(X509Certificate certificate) {
		String arg = null;
		try {
			Name name = (Name) certificate.getSubjectDN();
			// Returns the first CN value; a subject without CN, or one that is not a Name, gives
			// null.
			arg = ((String[]) name.get("CN"))[0];
			return arg;
		} catch (Exception e) {
			return arg;
		}
	}

	/**
	 * x509인증서에서 확장자를 읽어서 주체키 식별자(2.5.29.14)값을 가져오는 Method
	 * 
	 * @param certificate
	 * @return SubjectKeyIdentifier
	 */
	public static byte[] getSubjectKeyIdentifierKeyID(X509Certificate certificate) {
		try {
			// Any failure, including a missing extension, yields null.
			SubjectKeyIdentifier subjectKeyIdentifierObj = new SubjectKeyIdentifier(certificate.getExtensionValue("2.5.29.14"));
			return subjectKeyIdentifierObj.getKID();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 사용자 인증서에서 EnhancedKeyUsage(2.5.29.37)의 값을 읽어 sbufTxt, sbufOid에 설정하는 method
	 * 
	 * @param X509Certificate 사용자 인증서
	 * @param hmapOID 확장 키 사용 OID와 String값의 HashMap
	 */
	public static void getX509ExtensionInfo(X509Certificate X509Certificate, HashMap hmapOID) throws Exception {

		//get extended key usage
		byte[] extKeyUsage = X509Certificate.getExtensionValue("2.5.29.37");

		if (extKeyUsage == null) {
			// When the extension is missing, the buffers are emptied, so nothing of the previous
			// certificate is left in them.
			x509Extnull = null;
			sbufTxt = new StringBuffer();
			sbufOid = new StringBuffer();
			return;
		}
		x509Extnull = "";

		try {

			ExtKeyUsage extKeyUsageObj = new ExtKeyUsage(extKeyUsage);

			// Filled in this call's own buffers and then published, so a concurrent call for
			// another certificate cannot replace or append to them midway.
			StringBuffer txt = new StringBuffer();
			StringBuffer oid = new StringBuffer();

			// Keys come out in HashMap key-set order, so the output order is not defined; with
			// A->"Client" and B->"Server" both present, the text is "Client,Server" or
			// "Server,Client", and sbufOid lists the keys in the same order.
			String keys[] = (String[]) hmapOID.keySet().toArray(new String[0]);
			for (int i = 0; i < keys.length; i++) {
				if (extKeyUsageObj.isProperUsage(keys[i])) {
					// The comma goes before every entry except the first, so the two buffers stay
					// aligned entry for entry.
					if (txt.length() > 0) {
						txt.append(',');
						oid.append(',');
					}
					txt.append((String) hmapOID.get(keys[i]));
					oid.append(keys[i]);
				}
			} // for
			sbufTxt = txt;
			sbufOid = oid;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "제출된 인증서에서  확장 키 용도(extKeyUsage)을 추출하는 도중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception("an error occurred during extracting extKeyUsage from the user certificate." + e.toString());
		}
	}

	/**
	 * 사용자 인증서에서 EnhancedKeyUsage(2.5.29.37)의 값이 없다면 null이 되는 값(x509Extnull)
	 * 
	 * @return EnhancedKeyUsage(2.5.29.37)이 없다면 반환하는 값
	 */
	public static String getx509ExtensionObj() {
		return x509Extnull;
	}

	/**
	 * 확장키 값을 받아서 HSM용 인증서를 판별한다
	 * 
	 * @param checkCert
	 *            - 사용자 인증서
	 * @return HSM용 인증서면 true, 아니면 false
	 */
	public static boolean isHSMCert(X509Certificate checkCert) {
		if (checkCert == null)
			return false;

		// No extended key usage, or one that does not parse, means the certificate is not treated
		// as HSM.
		byte[] extKeyUsageByte = checkCert.getExtensionValue("2.5.29.37");
		if (extKeyUsageByte == null) {
			INISAFECore.CoreLogger(3, "Extended key usage(2.5.29.37)값이 존재하지 않습니다.");
			return false;
		}
		ExtKeyUsage extKeyUsage = null;
		try {
			extKeyUsage = new ExtKeyUsage(extKeyUsageByte);
		} catch (Exception ee) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ee);
			return false;
		}
		if (extKeyUsage.isProperUsage("1.2.410.200004.10.1.2"))
			return true;

		return false;
	}

	/**
	 * 폐기 목록(CRL)을 불러 들이는 메소드
	 * 
	 * @param checkCRL
	 *            (java.io.FileInputStream) 폐기 목록(CRL) fileInputStream 파일
	 * @return X509CRL 폐기 목록(CRL)
	 * @throws java.security.cert.CertificateException
	 * @throws java.security.NoSuchProviderException
	 * @throws java.security.cert.CRLException
	 */
	public static X509CRL loadCertCRL(FileInputStream checkCRL) throws java.security.NoSuchProviderException, java.security.cert.CRLException, java.security.cert.CertificateException {
		X509CRL x509CRLObj = null;
		String providerName = "Lordara";
		String certType = "X.509";

		try {
			CertificateFactory cf = CertificateFactory.getInstance(certType, providerName);
			// The cast needs the named provider to return its own CRL implementation.
			x509CRLObj = (X509CRLImpl) cf.generateCRL(checkCRL);
		} catch (CertificateException ce) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ce);
			throw new CertificateException("CertificateException : " + ce);
		} catch (NoSuchProviderException nspe) {
			INISAFECore.CoreLogger(1, "provider를 찾을 수 없습니다. (provider: " + providerName + ")");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, nspe);
			throw new NoSuchProviderException("NoSuchProviderException : " + nspe);
		} catch (CRLException crle) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, crle);
			throw new CRLException("CRLException : " + crle);
		}

		return x509CRLObj;
	}

	/**
	 * URL을 통해 인증서를 읽어 오는 메소드
	 * 
	 * @param urlStr
	 *            (java.lang.String) 인증서 URL
	 * @return java.security.cert.X509Certificate
	 * @throws java.io.IOException
	 */
	public static X509Certificate loadCertFromURL(String urlStr) throws java.io.IOException {
		INISAFECore.CoreLogger(4, "urlStr: " + urlStr);

		InputStream is = null;
		byte[] p10Dat = null;
		URL url = null;

		// Opening the connection sits outside the try, so an IOException from it reaches the
		// caller unwrapped.
		url = new URL(urlStr);
		is = url.openConnection().getInputStream();

		try {
			int len = is.available();
			if (len > Integer.MAX_VALUE || len < Integer.MIN_VALUE)
				throw new IOException();

			// available() is only what has arrived so far, so the stream is read to its end.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(len);
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1)
				bos.write(buf, 0, n);
			p10Dat = bos.toByteArray();
			is.close();
		} catch (Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new IOException();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception ee) {
			}
		}

		try {
			// The bytes are handled as PEM or DER; a parse failure returns null instead of throwing.
			return loadCertificate(p10Dat);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "URL을 통해 인증서를 읽는 중 오류가 발생했습니다. urlStr=[" + urlStr + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			return null;
		}
	}

	/**
	 * X509Certificate객체로 읽어 들이는 클래스
	 * 
	 * @param certBin
	 *            (java.io.InputStream) 인증서 값
	 * @return java.security.cert.X509Certificate 인증서에 대한 정보
	 * @throws java.security.NoSuchProviderException
	 * @throws java.security.cert.CertificateException
	 */
	public static X509Certificate loadCertificate(InputStream certBin) throws java.security.NoSuchProviderException, java.security.cert.CertificateException {
		X509Certificate x509certObj = null;
		String providerName = "Lordara";
		String certType = "X.509";

		try {
			CertificateFactory cf = CertificateFactory.getInstance(certType, providerName);
			x509certObj = (X509Certificate) cf.generateCertificate(certBin);
		} catch (CertificateException ce) {
			INISAFECore.CoreLogger(1, "X509형식의 인증서로 변환 중 오류가 발생했습니다");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ce);
			throw new CertificateException("CertificateException : " + ce.toString());
		} catch (NoSuchProviderException nspe) {
			INISAFECore.CoreLogger(1, "provider를 찾을 수 없습니다. (provider: " + providerName + ")");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, nspe);
			throw new NoSuchProviderException("NoSuchProviderException : " + nspe.toString());
		}

		return x509certObj;
	}

	/**
	 * X509Certificate객체로 읽어 들이는 클래스
	 * 
	 * @param certValue
	 *            (java.lang.String) 인증서(PEM 또는 바이너리) 문자열
	 * @return java.security.cert.X509Certificate 인증서에 대한 정보
	 * @throws java.security.NoSuchProviderException
	 * @throws java.security.cert.CertificateException
	 */
	public static X509Certificate loadCertificate(String certValue) {
		// getBytes() uses the platform default charset, which is enough for PEM text.
		return loadCertificate(certValue.getBytes());
	}

	/**
	 * X509Certificate객체로 읽어 들이는 클래스
	 * 
	 * @param certData
	 *            (byte[]) 인증서(PEM 또는 바이너리) 배열
	 * @return java.security.cert.X509Certificate 인증서에 대한 정보
	 * @throws java.security.NoSuchProviderException
	 * @throws java.security.cert.CertificateException
	 */
	public static X509Certificate loadCertificate(byte[] certData) {
		try {
			String certPem = new String(certData);
			X509Certificate cert = null;

			// Only input that starts exactly with the PEM header is decoded as PEM; anything else,
			// even with leading whitespace, is parsed as DER.
			if (certPem.startsWith(PEM_BEGIN_CERTIFICATE)) {
				certPem = certPem.substring(PEM_BEGIN_CERTIFICATE.length(), certPem.indexOf(PEM_END_CERTIFICATE));

				try {
					certData = Base64Util.decode(certPem.getBytes());
					cert = loadCertificate(new ByteArrayInputStream(certData));
				} catch (IOException ie) {
					INISAFECore.CoreLogger(1, "바이너리 인증서 값을 Base64 인코딩 중 오류가 발생했습니다. certData=[" + Hex.dumpHex(certData) + "]");
					LogUtil.writeStackTrace(INISAFECore.CoreLogger, ie);

					throw new IOException("IOException : " + ie);
				}
			} else {
				try {
					// The DER path uses INISAFECore.getProviderName(), while the PEM path goes
					// through loadCertificate(InputStream) with its fixed provider name.
					cert = (X509Certificate) CertificateFactory.getInstance("X.509", INISAFECore.getProviderName()).generateCertificate(new ByteArrayInputStream(certData));
				} catch (Exception ce) {
					INISAFECore.CoreLogger(1, "X509형식의 인증서로 변환 중 오류가 발생했습니다. certData=[" + Hex.dumpHex(certData) + "]");
					LogUtil.writeStackTrace(INISAFECore.CoreLogger, ce);
					throw new Exception(ce);
				}
			}
			return cert;
		} catch (Throwable t) {
			// Checked exceptions such as CertificateException or IOException reach callers
			// undeclared, so callers of this overload must catch Exception or Throwable to see
			// them.
			throw sneakyThrow(t);
		}
	}

	/**
	 * 인증서 파일을 사용자 인증서를 읽어가는 메소드
	 * 
	 * @param certPath
	 *            (java.lang.String) 인증서 파일 경로
	 * @return java.security.cert.X509Certificate
	 * @throws java.lang.Exception
	 */
	public static X509Certificate loadCertificateFromFile(String certPath) throws Exception {

		// A null path is rejected before any stream is opened; the stream is closed in finally on
		// every path.
		if (certPath == null)
			throw new Exception("certPath is null");

		FileInputStream fis = null;

		X509Certificate x509certObj = null;

		try {
			fis = new FileInputStream(certPath);
			x509certObj = loadCertificate(fis);
		} catch (FileNotFoundException fe) {
			INISAFECore.CoreLogger(1, "인증서 파일이 존재하지 않습니다.certPath=[" + certPath + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, fe);
			throw new Exception(fe);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "X509형식의 인증서로 변환 중 오류가 발생했습니다. ");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception(e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ignored) {
				}
			}
		}
		return x509certObj;
	}

	/**
	 * 현재 설치되어 있는 인증서패스 라이브러리를 이용해서 검증한다.
	 * 
	 * @param cert
	 * @param cpv_prop_path
	 *            - provider 설정 파일 path
	 * @return boolean
	 */
	public static boolean validate(X509Certificate cert, String provider, String cpv_prop_path) {
		try {
			com.lordara.cpv.wrapper.CPVWrapper cpvWrapper = null;

			try {
				cpvWrapper = com.lordara.cpv.wrapper.CPVWrapper.getInstance(provider, cpv_prop_path);
			} catch (Exception e) {
				e.printStackTrace();
				INISAFECore.CoreLogger(1, " CertPathValidator Exception : cert path validation is fail.");
				INISAFECore.CoreLogger(1, "Cert: [" + cert + "]");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
				throw new INICoreException(e);

			}

			// A non-null result means the path was accepted; any error from the wrapper is
			// rethrown unchecked through sneakyThrow.
			CertPathValidateResult result = cpvWrapper.validate(cert);

			if (result != null)
				return true;
			else
				return false;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * 현재 설치되어 있는 인증서패스 라이브러리를 이용해서 검증한다.
	 * 
	 * @param cert
	 * @param cpv_prop_path
	 * @param targetPolicy
	 *            - 타겟 정책 값
	 * @return boolean
	 */
	public static boolean validate(X509Certificate cert, String provider, String cpv_prop_path, String targetPolicy) throws INICoreException {
		com.lordara.cpv.wrapper.CPVWrapper cpvWrapper = null;
		CertPathValidateResult result = null;
		try {
			cpvWrapper = com.lordara.cpv.wrapper.CPVWrapper.getInstance(provider, cpv_prop_path);
			result = cpvWrapper.validate(cert, targetPolicy);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, " CertPathValidator Exception : cert path validation is fail. ");
			INISAFECore.CoreLogger(1, "Cert: [" + cert + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		}

		// Unlike the overload above, failures here are declared as INICoreException.
		return result != null;
	}

	/**
	 * 현재 설치되어 있는 인증서패스 라이브러리를 이용해서 검증한다.
	 * 
	 * @param cert
	 * @param cpv_prop_obj
	 *            - 인증서 검증 설정 값에 대한 Properties 객체
	 * @return boolean
	 */
	public static boolean validate(X509Certificate cert, Properties cpv_prop_obj, String provider) {
		com.lordara.cpv.wrapper.CPVWrapper cpvWrapper = null;

		try {
			cpvWrapper = new com.lordara.cpv.wrapper.CPVWrapper(cpv_prop_obj, provider);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, " CertPathValidator Exception : cert path validation is fail. ");
			INISAFECore.CoreLogger(1, "Cert: [" + cert + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			return false;
		}

		// true means validation returned and its details could be logged; any exception, including
		// one while logging, gives false.
		try {
			CertPathValidateResult result = cpvWrapper.validate(cert);

			String trustAnchorCert = (result.getTrustAnchorCert() != null) ? ((result.getTrustAnchorCert()).toString()) : "Not Exists.";
			String targetCertPubKey = (result.getPublicKey() != null) ? (Hex.prettyDump(result.getPublicKey().getEncoded(), 48, ' ')) : "Not Exists.";
			String policyTree = (result.getPolicyTree() != null) ? (result.getPolicyTree().toString()) : "Not Exists.";

			INISAFECore.CoreLogger(3, "Trust Anchor : " + trustAnchorCert);
			INISAFECore.CoreLogger(3, "Target Certificate's Public Key : " + targetCertPubKey);
			INISAFECore.CoreLogger(3, "Valid Policy Tree : " + policyTree);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, " CertPathValidator Exception : cert path validation is fail. ");
			INISAFECore.CoreLogger(1, "Cert: [" + cert + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			return false;
		}

		return true;
	}

	/**
	 * 현재 설치되어 있는 인증서패스 라이브러리를 이용해서 검증한다.
	 * 
	 * @param cert
	 * @param cpv_prop_obj
	 * @param targetPolicy
	 *            - 타겟 정책 값
	 * @return boolean
	 */
	public static boolean validate(X509Certificate cert, Properties cpv_prop_obj, String provider, String targetPolicy) {
		com.lordara.cpv.wrapper.CPVWrapper cpvWrapper = null;

		try {
			cpvWrapper = new com.lordara.cpv.wrapper.CPVWrapper(cpv_prop_obj, provider);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, " CertPathValidator Exception : cert path validation is fail. ");
			INISAFECore.CoreLogger(1, "Cert: [" + cert + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			return false;
		}

		try {
			// Same as the overload above, but the path must also satisfy targetPolicy.
			CertPathValidateResult result = cpvWrapper.validate(cert, targetPolicy);

			String trustAnchorCert = (result.getTrustAnchorCert() != null) ? ((result.getTrustAnchorCert()).toString()) : "Not Exists.";
			String targetCertPubKey = (result.getPublicKey() != null) ? (Hex.prettyDump(result.getPublicKey().getEncoded(), 48, ' ')) : "Not Exists.";
			String policyTree = (result.getPolicyTree() != null) ? (result.getPolicyTree().toString()) : "Not Exists.";

			INISAFECore.CoreLogger(3, "Trust Anchor : " + trustAnchorCert);
			INISAFECore.CoreLogger(3, "Target Certificate's Public Key : " + targetCertPubKey);
			INISAFECore.CoreLogger(3, "Valid Policy Tree : " + policyTree);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, " CertPathValidator Exception : cert path validation is fail. ");
			INISAFECore.CoreLogger(1, "Cert: [" + cert + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			return false;
		}

		return true;
	}

	/**
	 * 발행기관 인증서(CA)를 이용하여 입력받은 인증서의 서명을 확인한다. 서명 알고리즘은 검증받을 인증서의 서명 알고리즘과 동일한 알고리즘을
	 * 이용한다.
	 * 
	 * @param certificate
	 *            (java.security.cert.X509Certificate) CA인증서
	 * @param signCertificate
	 *            (java.security.cert.X509Certificate) 검증받을 인증서
	 * @return boolean 서명 검증 결과(true, false)
	 */
	public static boolean verifyCert(X509Certificate certificate, X509Certificate signCertificate) throws Exception {
		boolean result = false;
		INISignature sign = new INISignature();

		byte[] signatureValue = null;
		String signAlg = null;

		try {
			// 해쉬 알고리즘 알아냄
			signAlg = signCertificate.getSigAlgName();
			String signHashAlg = "SHA1";
			// The hash name is the part of the signature algorithm before "with": "SHA256withRSA"
			// gives "SHA256". A name without "with" falls back to SHA1.
			int mark = signAlg.indexOf("with");
			if (mark >= 0)
				signHashAlg = signAlg.substring(0, mark);

			// The public key comes from the first argument (the CA), and the signature and TBS
			// bytes from the second (the certificate being checked).
			result = sign.doVerify(certificate.getPublicKey(), signCertificate.getTBSCertificate(), signCertificate.getSignature(), signHashAlg);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "CA인증서로 입력받은 인증서를 검증하는 중 오류가 발생했습니다.");
			INISAFECore.CoreLogger(1, "CA인증서 정보=[" + certificate.getSubjectDN().toString() + "]");
			INISAFECore.CoreLogger(1, "검증받을 인증서 정보=[" + signCertificate.getSubjectDN().toString() + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception(e);
		}

		return result;
	}

	/**
	 * 서버 인증서의 발급자 CA인증서 파일 존재 여부, 유효기간, 서명을 확인한다.
	 * 
	 * @param certificate
	 *            (java.security.cert.X509Certificate) 서버 인증서
	 * @param serverSSLCert8Dir
	 *            (java.lang.String) CACert 디렉터리를 포함하는 경로
	 * @return boolean 인증서의 유효성 여부(true, false)
	 * @throws java.lang.Exception
	 */
	public static boolean verifyServerCert(X509Certificate certificate, String serverSSLCert8Dir) throws Exception {
		String filePath;

		try {
			Name name = (Name) certificate.getIssuerDN();

			byte[] encodedIssuerName = name.getEncoded();

			byte[] realHash = null;

			INIMessageDigest messageDigest = new INIMessageDigest();

			realHash = messageDigest.doDigest(encodedIssuerName, "MD5");

			// 발급자 DN의 MD5 해쉬 앞 4바이트를 역순으로 이어 파일 이름을 만든다.
			String strFileHash = "";
			// Reading indices 3, 2, 1, 0 reverses the order; digest bytes 1A 2B 3C 4D give the
			// name 4d3c2b1a once lowercased, if each byte dumps as two hex digits.
			for (int i = 3; i >= 0; i--) {
				strFileHash = strFileHash + Hex.dumpHex(realHash[i]);
			}
			// java.io.File.separatorChar : 파일경로 구분 ( / 또는 \)
			filePath = strFileHash.toLowerCase();

			// The issuer certificate must be at <dir>/CACert/<hash>.0; an unreadable file is
			// raised as an exception, never returned as false.
			File file = new File(serverSSLCert8Dir + File.separatorChar + "CACert" + File.separatorChar + filePath + ".0");

			if (!file.canRead()) {
				INISAFECore.CoreLogger(1, "filePath: " + serverSSLCert8Dir + File.separatorChar + "CACert" + File.separatorChar + filePath + ".0");
				INISAFECore.CoreLogger(1, "인증서 파일을 읽을 수 없습니다.");
				throw new Exception("[" + serverSSLCert8Dir + "] the file does not exist or cannot read it. ");
			}
		} catch (Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception(e);
		}

		Date date = new Date(System.currentTimeMillis());
		Date certStart = certificate.getNotBefore();
		Date certEnd = certificate.getNotAfter();

		// Both bounds are strict, so a certificate checked at exactly its notBefore or notAfter
		// instant counts as not valid.
		if (certStart.before(date) && certEnd.after(date)) {
			INISAFECore.CoreLogger(4, "유효한 인증서 입니다.");
			X509Certificate x509CertObj = null;
			// filePath is always set here, because any failure in the block above rethrows before
			// reaching this point.
			x509CertObj = loadCertificateFromFile(serverSSLCert8Dir + File.separatorChar + "CACert" + File.separatorChar + filePath + ".0");

			String signAlg = certificate.getSigAlgName();
			String signHashAlg = "SHA1";
			int mark = signAlg.indexOf("with");
			if (mark >= 0)
				signHashAlg = signAlg.substring(0, mark);

			INISignature sign = new INISignature();
			boolean result = sign.doVerify(x509CertObj.getPublicKey(), certificate.getTBSCertificate(), certificate.getSignature(), signHashAlg);

			if (result == true) {
				return true;
			}
			return false;
		} 

		INISAFECore.CoreLogger(4, "만료된 인증서 이거나 유효하지 않은 인증서 입니다.");
		return false;

	}

	/**
	 * 사용자 인증서의 인가정보를 검증한다.
	 * 
	 * @param userCert
	 *            (java.security.cert.X509Certificate) 사용자 인증서
	 * @param ptr
	 *            (java.util.Properties) 비교할 OID 값들
	 * @return boolean 사용자 인증서 인가 정보 검증 결과(true, false)
	 * @throws com.lordara.core.exception.INICoreException
	 */
	public boolean checkOID(X509Certificate userCert, Properties ptr) throws INICoreException, CloneNotSupportedException {

		// check userCert is null
		if (userCert == null) {
			INISAFECore.CoreLogger(1, "인증서 값이 존재하지 않습니다.");
			throw new INICoreException("certificate does not exist.");
		}

		byte[] certPolicies = userCert.getExtensionValue("2.5.29.32");
		// A present but empty extension is treated like a missing one and raises INICoreException
		// without a message.
		if (certPolicies == null || certPolicies.length <= 0) {
			INISAFECore.CoreLogger(1, "Certificate Policies(2.5.29.32)값이 존재하지 않습니다.");
			throw new INICoreException();
		}

		// Returns true as soon as any policy OID appears in ptr as a key or a value. policyId and
		// the static certOid keep the last OID looked at, so after a false result they hold the
		// final policy in the list.
		Enumeration policyInfoEnum = new CertificatePolicies(certPolicies).elements();
		while (policyInfoEnum.hasMoreElements()) {
			policyId = ((PolicyInfo) policyInfoEnum.nextElement()).getPolicyID();

			certOid = policyId.getName().trim();

			if (ptr.containsValue(certOid)) {
				return true;
			}
			if (ptr.containsKey(certOid)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 사용자의 신원확인을 위하여 실명확인번호와 사용자 인증서에 있는 SubjectAlternativeName과 비교하는 메소드
	 * 
	 * @param userCert
	 *            (java.security.cert.X509Certificate) 사용자 인증서
	 * @param idNumber
	 *            (java.lang.String) 주민등록번호값
	 * @param vidRandom
	 *            (byte[]) 사용자 인증용 수신된 임의의 값
	 * @return boolean 실명확인번호 검증결과(true, false)
	 */
	public boolean checkVID(X509Certificate userCert, String idNumber, byte[] vidRandom) {
		try {
			if (userCert == null || userCert.equals("")) {
				INISAFECore.CoreLogger(1, "인증서 값이 존재하지 않습니다.");
				throw new INICoreException("certificate does not exist.");
			} else if (idNumber == null || idNumber.equals("")) {
				INISAFECore.CoreLogger(1, "주민등록 번호값이 존재하지 않습니다.");
				throw new INICoreException("the identification value for checking id does not exist.");
			} else if (vidRandom == null || vidRandom.equals("")) {
				INISAFECore.CoreLogger(1, "본인확인용 랜덤값이 존재하지 않습니다.");
				throw new INICoreException("a random value for checking id does not exist.");
			}

			this.idNumber = idNumber;
			// vidRandom arrives Base64 encoded; the decoded bytes are what go into the VID.
			this.vidRandom = Base64Util.decode(vidRandom);

			byte SAN[] = userCert.getExtensionValue("2.5.29.17");
			if (SAN == null) {
				INISAFECore.CoreLogger(1, "인증서 내에 SubjectAlternativeName(vid확인 용)값이 존재하지 않습니다.");
				throw new INICoreException("SubjectAlternativeName for checking VID does not exist in the certificate.");
			}

			Enumeration subjectAltNameEnum = new SubjectAltName(SAN).elements();
			boolean foundEncodedVid = false;

			while (subjectAltNameEnum.hasMoreElements()) {
				GeneralName generalName = (GeneralName) subjectAltNameEnum.nextElement();

				// Only entries of GeneralName type 0 are cast to AnotherName; other name types are
				// skipped.
				if (generalName.getType() != 0)
					continue;

				AnotherName anotherName = (AnotherName) generalName.getGeneralNameInterface();

				// Only the otherName entry with this OID carries the VID; the loop stops at the
				// first one that decodes fully.
				if (!anotherName.getOID().equals("1.2.410.200004.10.1.1"))
					continue;

				byte vidValue[] = anotherName.getBytes();
				IdentifyData id = new IdentifyData();
				try {
					id.decode(vidValue);
				} catch (ASN1Exception ae) {
					INISAFECore.CoreLogger(1, "ASN1 Decode exception occured");
					LogUtil.writeStackTrace(INISAFECore.CoreLogger, ae);
					throw new INICoreException("ASN1 Decode exception occured");
				}

				// The decoded parts are kept in instance fields so the getters below can return
				// them after checkVID.
				this.userInfo = id.getUserInfo();

				if (userInfo == null)
					throw new INICoreException("ASN1 Decode exception occured");

				this.vid = userInfo.getVID();

				if (vid == null)
					throw new INICoreException("ASN1 Decode exception occured");

				hashAlgorithm = vid.getHashAlgorithmID();

				if (hashAlgorithm == null)
					throw new INICoreException("ASN1 Decode exception occured");

				hashedVid = vid.getHashedData();

				if (hashedVid == null)
					throw new INICoreException("ASN1 Decode exception occured");

				foundEncodedVid = true;
				break;
			}

			if (userInfo == null || vid == null) {
				throw new INICoreException("an error occurred during the VID validation.");
			}
			if (!foundEncodedVid) {
				INISAFECore.CoreLogger(1, "This Certificate is existed SubjectAlternativeName extension but not existed extension for verification of  your identication");
				throw new INICoreException("This Certificate is existed SubjectAlternativeName extension but not existed extension for verification of  your identication");
			}

			DEREncoder derEncoder = new DEREncoder();
			VID myVID = new VID();

			// The VID is rebuilt from the supplied number and the Base64-decoded random, then
			// DER-encoded, so the result matches only when both inputs equal what was hashed into
			// the certificate.
			myVID.setIDNAndRandom(this.idNumber, this.vidRandom);

			try {
				myVID.encode(derEncoder);
			} catch (Exception ae) {
				INISAFECore.CoreLogger(1, "ASN1 Encode exception occured");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, ae);
				throw new INICoreException("ASN1 Encode exception occured");
			}

			byte encodedVid[] = derEncoder.toByteArray();

			// The hash algorithm comes from the certificate's own VID entry, not from a fixed
			// choice, so both hash rounds use whatever the issuer used.
			MessageDigest digest = MessageDigest.getInstance(getVIDHashAlgorithm(), "Lordara");

			// 인코딩된 VID를 두 번 해쉬한다.
			digest.update(encodedVid);
			// digest() returns H(encodedVid) and resets the digest, so this update starts a new
			// hash and the next digest() yields H(H(encodedVid)), the value compared with the
			// certificate's hashedVid.
			digest.update(digest.digest());

			this.twiceHash = digest.digest();

			if (this.hashedVid != null && ArrayComparator.equals(this.hashedVid, this.twiceHash)) {
				return true;
			}
			return false;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * 마지막으로 읽은 사용자 인증서 CertificatePolicies(2.5.29.32) OID 값을 반환한다.
	 * 
	 * @return java.lang.String CertificatePolicies(2.5.29.32) OID 값
	 */
	public String getCertOID() {
		return certOid;
	}

	/**
	 * VID 확인을 위한 IdentificationNumber(주민등록번호)
	 * 
	 * @return 주민등록번호
	 */
	public String getIDNumber() {
		return idNumber;
	}

	/**
	 * VID 확인을 위한 IdentificationNumber(주민등록번호)를 두번 해쉬한 후 생성된 값
	 * 
	 * @return IDNumber를 해쉬한 값(byte[])
	 */
	public byte[] getTwiceHash() {
		return this.twiceHash;
	}

	/**
	 * 사용자 인증서 확장자를 읽어서 반환한다.
	 * 
	 * @return Hash된 VID값
	 */
	public byte[] getVID() {
		return this.hashedVid;
	}

	/**
	 * VID확인을 위하여 사용된 해쉬 알고리즘
	 * 
	 * @return VID값을 생성할 때 사용된 해쉬 알고리즘
	 */
	public String getVIDHashAlgorithm() {
		// Valid only after checkVID has set hashAlgorithm.
		return this.hashAlgorithm.getAlgName();
	}

	/**
	 * 사용자 인증서 확장자를 읽어서 반환한다.
	 * 
	 * @return VID값을 추출하기 위해 사용된 랜덤값
	 */
	public byte[] getVIDRandom() {
		return this.vidRandom;
	}

	// 검사 예외를 선언 없이 그대로 다시 던진다.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generic erasure turns this cast into a cast to Throwable, so checked exceptions pass
		// through without a throws clause; the RuntimeException return type lets callers write
		// "throw sneakyThrow(t)" so the compiler sees the method end there.
		throw (T) thrown;
	}
}
