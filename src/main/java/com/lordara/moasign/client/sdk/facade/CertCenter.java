package com.lordara.moasign.client.sdk.facade;

import android.content.Context;

import com.lordara.asn1.useful.Name;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.moasign.client.sdk.biz.MoaSignURLEncoder;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.x509.X509CertificateFactory;
import com.lordara.xsafe.cert.CertInfo;
import com.lordara.xsafe.cert.CertificateManager;
import com.lordara.xsafe.cert.INIXSAFEException;
import com.lordara.xsafe.iniplugin.CMPResult;
import com.lordara.xsafe.iniplugin.INIPluginCertHandler;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 인증서 관련 기능을 제공하는 Facade Class.
 */
public class CertCenter extends MoaSignCommon {
	/**
	 * The policy value "CAName" must match one of these, ignoring case, for public CA issuance and
	 * renewal.
	 */
	public static final String	CA_NAME_SIGNKOREA	= "SIGNKOREA";			// SignKorea 인증기관 명
	public static final String	CA_NAME_YESSIGN		= "YESSIGN";			// YessSign 인증기관 명
	public static final String	CA_NAME_CROSSCERT	= "CROSSCERT";			// CrossCert 인증기관 명

	/**
	 * DELEM and EQUAL form the "&tag=value" pairs in makeCertCenterReturnValue. DOLLAR is escaped
	 * for use as a regular expression pattern.
	 */
	public static final String	DELEM				= "&";
	public static final String	DOLLAR				= "\\$";
	public static final String	EQUAL				= "=";

	/**
	 * Created once per instance in the constructors and shared by every issue and renew call.
	 */
	private INIPluginCertHandler certHandler		= null;				// INIPluginCertHandler 객체

	/**
	 * 생성자.
	 * 
	 * @param context
	 *            Context
	 * @param policy
	 *            MoaSignPolicy 객체
	 */
	public CertCenter(Context context, MoaSignPolicy policy) {
		super(context, policy);
		this.certHandler = new INIPluginCertHandler();
	}

	/**
	 * 생성자.
	 * 
	 * @param context
	 *            Context 객체
	 * @param environment
	 *            설정 값 맵
	 */
	public CertCenter(Context context, HashMap environment) {
		super(context, environment);
		this.certHandler = new INIPluginCertHandler();
	}

	/**
	 * CA 이름에 해당하는 CA 식별자를 반환한다.
	 * 
	 * @param caName
	 *            CA 이름
	 * @return CA 식별자 (지원하지 않는 CA이면 -1)
	 */
	private static int getCaType(String caName) {
		// Mapping is YESSIGN to 1, CROSSCERT to 2 and SIGNKOREA to 3, in any letter case. A null
		// or unknown name gives -1, because equalsIgnoreCase is called on the constant. These
		// numbers are passed to INIPluginCertHandler as caType, so they must not be renumbered.
		int caType = -1;
		if (CA_NAME_YESSIGN.equalsIgnoreCase(caName)) {
			caType = 1;
		} else if (CA_NAME_SIGNKOREA.equalsIgnoreCase(caName)) {
			caType = 3;
		} else if (CA_NAME_CROSSCERT.equalsIgnoreCase(caName)) {
			caType = 2;
		}
		return caType;
	}
	
	/**
	 * 인증서를 재발급 한다.
	 * @param certInfo 재발급 할 인증서
	 * @param password 인증서 비밀번호
	 * @param handler 인증서 재발급 결과를 처리하는 핸들러
	 * @param protectType 비밀 보호 타입
	 * @throws MoaSignClientSdkException 지원하지 않는 CA이거나 설정 값이 잘못되었거나 재발급에 실패하면 예외가 발생한다.
	 */
	private void renewCertificate(CertInfo certInfo,
			String password, ICertCenterResponseHandler handler, boolean protectType)
			throws MoaSignClientSdkException {
		// The defaults are empty strings, so a missing port reaches Integer.parseInt("") and fails
		// with NumberFormatException.
		String caName = policy.getString("CAName", "");
		String cmpServerAddr = policy.getString("CMPServerAddr", "");
		String cmpServerPort = policy.getString("CMPServerPort", "");
		int caType = getCaType(caName);
		
		// The CA is checked before any server call. Renewal reports an unsupported CA as 2010,
		// while the issue paths use 2009.
		if (caType == -1) {
			String errMsg = MoaSignClientSdkException.errorMsgMap
					.get(new Integer(MoaSignClientSdkException.BIZ_2010));
			throw new MoaSignClientSdkException(new Exception("Not support CA"), MoaSignClientSdkException.BIZ_2010,
					errMsg);
		}
		
		try {
			// This overload takes only the certificate password. The two nulls sit in the same
			// positions as in the VID-password overload.
			CMPResult result = certHandler.UpdateCertificate(cmpServerAddr,
					Integer.parseInt(cmpServerPort), null, null,
					certInfo.certPath, certInfo.privKeyPath, password,
					caType, protectType);

			handler.finish(result);
		} catch (NumberFormatException e1) {
			String errMsg = MoaSignClientSdkException.errorMsgMap
					.get(new Integer(MoaSignClientSdkException.BIZ_2010));
			throw new MoaSignClientSdkException(e1, MoaSignClientSdkException.BIZ_2010, errMsg);
		} catch (Exception e2) {
			String errMsg = MoaSignClientSdkException.errorMsgMap
					.get(new Integer(MoaSignClientSdkException.BIZ_2012));
			throw new MoaSignClientSdkException(e2, MoaSignClientSdkException.BIZ_2012, errMsg);
		}
	}
	
	/** 
	 * 인증서 비밀번호와 VID 비밀번호로 인증서를 재발급 한다.
	 */
	private void renewCertificateWithIds(CertInfo certInfo,
			String certPassword, String vidPassword,
			ICertCenterResponseHandler handler, boolean protectType)
			throws MoaSignClientSdkException {
		String caName = policy.getString("CAName", "");
		String cmpServerAddr = policy.getString("CMPServerAddr", "");
		String cmpServerPort = policy.getString("CMPServerPort", "");
		int caType = getCaType(caName);
		
		if (caType == -1) {
			String errMsg = MoaSignClientSdkException.errorMsgMap
					.get(new Integer(MoaSignClientSdkException.BIZ_2010));
			throw new MoaSignClientSdkException(new Exception("Not support CA"), MoaSignClientSdkException.BIZ_2010,
					errMsg);
		}
		
		try {
			// This overload takes the certificate password and the VID password separately.
			CMPResult result = certHandler.UpdateCertificate(cmpServerAddr,
					Integer.parseInt(cmpServerPort), null, null, certInfo.certPath,
					certInfo.privKeyPath, null, null, certPassword, vidPassword,
					caType, protectType);

			handler.finish(result);
		} catch (NumberFormatException e1) {
			String errMsg = MoaSignClientSdkException.errorMsgMap
					.get(new Integer(MoaSignClientSdkException.BIZ_2010));
			throw new MoaSignClientSdkException(e1, MoaSignClientSdkException.BIZ_2010, errMsg);
		} catch (Exception e2) {
			String errMsg = MoaSignClientSdkException.errorMsgMap
					.get(new Integer(MoaSignClientSdkException.BIZ_2012));
			throw new MoaSignClientSdkException(e2, MoaSignClientSdkException.BIZ_2012, errMsg);
		}
	}
	
	/**
	 * Policy에 지정된 값으로 인증서 발급 API를 호출한다. 발급된 인증서를 저장하지 않는다.
	 * 
	 * @param certCenterValues
	 *            발급에 필요한 값
	 * @param resultHandler
	 *            ICertCenterResponseHandler 를 구현한 결과 핸들러
	 * @exception MoaSignClientSdkException
	 *                Policy에 설정되어 있지 않거나 잘못된 형식의 설정 값이 지정되었을 경우.
	 */
	private void issueCertificateFromPolicy(String certCenterValues, ICertCenterResponseHandler resultHandler,
			boolean protectType) 
			throws MoaSignClientSdkException {

		// IssueRefID and IssuePassword fall back to param1 and param2 when they are null or empty.
		// The fallback values themselves may still be null.
		String refID = this.policy.getString("IssueRefID");
		String password = this.policy.getString("IssuePassword");
		String packageName = this.policy.getString("Package", "");
		String caName = this.policy.getString("CAName", "");
		
		// 값이 없으면 param1, param2 값을 사용한다.
		if (refID == null || "".equals(refID)) {
			refID = this.policy.getString("param1");
		}
		if (password == null || "".equals(password)) {
			password = this.policy.getString("param2");
		}

		// "CAName" is compared case-insensitively but "Package" must equal "LORDARA_CA" exactly.
		// Either one routes the call to the private CA path, which skips getCaType.
		if("INITECHCA".equalsIgnoreCase(caName) || "LORDARA_CA".equals(packageName)) {
			issuePrivateCMP(refID, password, certCenterValues, resultHandler, protectType);
		} 
		else {
			// The arguments map by position onto issue(userID, refNum, issuePassword, ...). The
			// ref ID becomes userID, the password becomes refNum, and certCenterValues becomes
			// issuePassword.
			issue(refID, password, certCenterValues, resultHandler, protectType);
		}
	}

	/**
	 * 인증서를 발급받는다.
	 */
	private void issueCertificateWithIds(
			String userID, String refNum, String issuePassword, ICertCenterResponseHandler resultHandler,
			boolean protectType)
			throws MoaSignClientSdkException {

		// 발급에 필요한 값을 가져온다.
		String caName = this.policy.getString("CAName", "");
		String cmpServerAddr = this.policy.getString("CMPServerAddr", "");
		String cmpServerPort = this.policy.getString("CMPServerPort", "");
		int caType = getCaType(caName);

		// In the issue paths, an unsupported CA is 2009, a bad port is 2010, a failed save (in
		// the paths that save) is 2013, and any other failure, including one thrown by the
		// handler, is 2011.
		if (caType == -1) {
			String errMsg = MoaSignClientSdkException.errorMsgMap
					.get(new Integer(MoaSignClientSdkException.BIZ_2009));
			throw new MoaSignClientSdkException(new Exception("Not support CA"), MoaSignClientSdkException.BIZ_2009,
					errMsg);
		}

		// INIPlugin을 호출하여 인증서 발급
		try {
			// The result goes straight to the handler and is not stored.
			CMPResult result = certHandler.IssueCertificate(cmpServerAddr,
					Integer.parseInt(cmpServerPort), userID, refNum, issuePassword, caType,
					protectType);
			resultHandler.finish(result);
		} catch (NumberFormatException e1) {
			IniSafeLog.error(e1.toString(), e1);
			String errMsg = MoaSignClientSdkException.errorMsgMap
					.get(new Integer(MoaSignClientSdkException.BIZ_2010));
			throw new MoaSignClientSdkException(e1, MoaSignClientSdkException.BIZ_2010, errMsg);
		} catch (Exception e2) {
			IniSafeLog.error(e2.toString(), e2);
			String errMsg = MoaSignClientSdkException.errorMsgMap
			.get(new Integer(MoaSignClientSdkException.BIZ_2011));
			throw new MoaSignClientSdkException(e2, MoaSignClientSdkException.BIZ_2011, errMsg);
		}
	}

	/**
	 * 인증서를 갱신하고 내부 인증서 저장소에 저장한다.
	 * @param certInfo 재발급 할 인증서
	 * @param certPassword 재발급 할 인증서의 비밀번호
	 * @param vidPassword VID 비밀번호
	 * @param handler 인증서 재발급 결과를 처리하는 핸들러
	 * @param protectType 비밀 보호 타입
	 * @throws MoaSignClientSdkException
	 */
	private void renewAndSaveInternal(CertInfo certInfo,
			String certPassword, String vidPassword,
			ICertCenterResponseHandler handler, boolean protectType)
			throws MoaSignClientSdkException {
		
		String caName = this.policy.getString("CAName", "");
		String cmpServerAddr = this.policy.getString("CMPServerAddr", "");
		String cmpServerPort = this.policy.getString("CMPServerPort", "");
		int caType = getCaType(caName);

		if (caType == -1) {
			String errMsg = MoaSignClientSdkException.errorMsgMap
					.get(new Integer(MoaSignClientSdkException.BIZ_2009));
			throw new MoaSignClientSdkException(new Exception("Not support CA"), MoaSignClientSdkException.BIZ_2009,
					errMsg);
		}
		
		try {
			CMPResult result = certHandler.UpdateCertificate(cmpServerAddr,
					Integer.parseInt(cmpServerPort), null, null, certInfo.certPath,
					certInfo.privKeyPath, null, null, certPassword, vidPassword,
					caType, protectType);

			// The certificate is saved before the handler runs, so the handler is never called
			// with a result that failed to save.
			if (!this.saveCertificate(result)) {
				String errMsg = MoaSignClientSdkException.errorMsgMap
						.get(new Integer(MoaSignClientSdkException.BIZ_2013));
				throw new MoaSignClientSdkException(new Exception(), MoaSignClientSdkException.BIZ_2013, errMsg);
			}
			handler.finish(result);
		} catch (MoaSignClientSdkException e) {
			throw e;
		} catch (NumberFormatException e1) {
			IniSafeLog.error(e1.toString(), e1);
			String errMsg = MoaSignClientSdkException.errorMsgMap
					.get(new Integer(MoaSignClientSdkException.BIZ_2010));
			throw new MoaSignClientSdkException(e1, MoaSignClientSdkException.BIZ_2010, errMsg);
		} catch (Exception e2) {
			IniSafeLog.error(e2.toString(), e2);
			String errMsg = MoaSignClientSdkException.errorMsgMap
					.get(new Integer(MoaSignClientSdkException.BIZ_2012));
			throw new MoaSignClientSdkException(e2, MoaSignClientSdkException.BIZ_2012, errMsg);
		}
	}

	
	/**
	 * Policy에 지정된 값으로 인증서 발급 API를 호출한다. 발급된 인증서는 저장한다.
	 * @param certCenterValues 발급에 필요한 값
	 * @param resultHandler 인증서 발급 결과를 처리하는 핸들러. ICertCenterResponseHandler를 구현한 객체
	 * @exception MoaSignClientSdkException MoaSignPolicy에 설정되어 있지 않거나 잘못된 형식의 설정 값이 지정되었을 경우.
	 */
	private void issueAndSaveFromPolicy(String certCenterValues,
			ICertCenterResponseHandler resultHandler, boolean protectType)
			throws MoaSignClientSdkException {

		String refID = this.policy.getString("IssueRefID");
		String password = this.policy.getString("IssuePassword");
		String packageName = this.policy.getString("Package", "");
		String caName = this.policy.getString("CAName", "");

		// 값이 없으면 param1, param2 값을 사용한다.
		if (refID == null || "".equals(refID)) {
			refID = this.policy.getString("param1");
		}
		if (password == null || "".equals(password)) {
			password = this.policy.getString("param2");
		}

		if("INITECHCA".equalsIgnoreCase(caName) || "LORDARA_CA".equals(packageName)) {
			issuePrivateCMPAndSaveCertificate(refID, password, certCenterValues, resultHandler, protectType);
		} 
		else {
			issueAndSaveCertificate(refID, password, certCenterValues, resultHandler, protectType);
		}
	}
	
	/**
	 * 인증서 발급 API를 호출한다. 발급된 인증서는 저장한다.
	 */
	private void issueAndSaveWithIds(String userID, String refNum, String issuePassword, 
			ICertCenterResponseHandler resultHandler, boolean protectType)
			throws MoaSignClientSdkException {

		String caName = this.policy.getString("CAName", "");
		String cmpServerAddr = this.policy.getString("CMPServerAddr", "");
		String cmpServerPort = this.policy.getString("CMPServerPort", "");
		int caType = getCaType(caName);

		if (caType == -1) {
			String errMsg = MoaSignClientSdkException.errorMsgMap
					.get(new Integer(MoaSignClientSdkException.BIZ_2009));
			throw new MoaSignClientSdkException(new Exception("Not support CA"), MoaSignClientSdkException.BIZ_2009,
					errMsg);
		}

		try {
			CMPResult result = certHandler.IssueCertificate(cmpServerAddr,
					Integer.parseInt(cmpServerPort), userID, refNum, issuePassword, caType,
					protectType);

			if (!this.saveCertificate(result)) {
				String errMsg = MoaSignClientSdkException.errorMsgMap
						.get(new Integer(MoaSignClientSdkException.BIZ_2013));
				throw new MoaSignClientSdkException(new Exception(), MoaSignClientSdkException.BIZ_2013, errMsg);
			}
			resultHandler.finish(result);
		} catch (MoaSignClientSdkException e) {
			throw e;
		} catch (NumberFormatException e1) {
			String errMsg = MoaSignClientSdkException.errorMsgMap
					.get(new Integer(MoaSignClientSdkException.BIZ_2010));
			
			throw new MoaSignClientSdkException(e1, MoaSignClientSdkException.BIZ_2010, errMsg);
		} catch (Exception e2) {
			String errMsg = MoaSignClientSdkException.errorMsgMap
					.get(new Integer(MoaSignClientSdkException.BIZ_2011));
			
			throw new MoaSignClientSdkException(e2, MoaSignClientSdkException.BIZ_2011, errMsg);
		}
	}

	/**
	 * 사설 CA 인증서 발급 API 호출.
	 * 
	 * @param userID
	 * @param refNum
	 * @param issuePassword
	 * @param resultHandler
	 * @param protectType
	 * @exception MoaSignClientSdkException
	 */
	private void issuePrivateCMPInternal(String userID, String refNum, String issuePassword, 
			ICertCenterResponseHandler resultHandler, boolean protectType)
			throws MoaSignClientSdkException {

		// No defaults are given and getCaType is not applied. The CA name goes to the server as
		// text, and a missing port makes parseInt(null) throw NumberFormatException, which is
		// reported as 2010.
		String caName = this.policy.getString("CAName");
		String cmpServerAddr = this.policy.getString("CMPServerAddr");
		String cmpServerPort = this.policy.getString("CMPServerPort");
		try {
			// The key length is fixed at 2048 for private CA issuance.
			CMPResult result = certHandler.IssueCertificate_Lordara(cmpServerAddr,
					Integer.parseInt(cmpServerPort), userID, refNum, issuePassword, caName, 2048, protectType);
			resultHandler.finish(result);
		} catch (NumberFormatException e1) {
			String errMsg = MoaSignClientSdkException.errorMsgMap
					.get(new Integer(MoaSignClientSdkException.BIZ_2010));
			
			throw new MoaSignClientSdkException(e1, MoaSignClientSdkException.BIZ_2010, errMsg);
		} catch (Exception e2) {
			String errMsg = MoaSignClientSdkException.errorMsgMap
					.get(new Integer(MoaSignClientSdkException.BIZ_2011));
			
			throw new MoaSignClientSdkException(e2, MoaSignClientSdkException.BIZ_2011, errMsg);
		}
	}

	/**
	 * 사설 CA 인증서 발급 API 호출(저장소에 저장)
	 * 
	 * @param userID
	 * @param refNum
	 * @param issuePassword
	 * @param resultHandler
	 * @param protectType
	 * @exception MoaSignClientSdkException
	 */
	private void issuePrivateCMPAndSaveInternal(String userID, String refNum, String issuePassword, 
			ICertCenterResponseHandler resultHandler, boolean protectType)
			throws MoaSignClientSdkException {

		String caName = this.policy.getString("CAName");
		String cmpServerAddr = this.policy.getString("CMPServerAddr");
		String cmpServerPort = this.policy.getString("CMPServerPort");

		try {
			CMPResult result = certHandler.IssueCertificate_Lordara(cmpServerAddr,
					Integer.parseInt(cmpServerPort), userID, refNum, issuePassword, caName, 2048, protectType);

			if (!this.saveCertificate(result)) {
				String errMsg = MoaSignClientSdkException.errorMsgMap
						.get(new Integer(MoaSignClientSdkException.BIZ_2013));
				throw new MoaSignClientSdkException(new Exception(), MoaSignClientSdkException.BIZ_2013, errMsg);
			}
			resultHandler.finish(result);
		} catch (MoaSignClientSdkException e) {
			throw e;
		} catch (NumberFormatException e1) {
			String errMsg = MoaSignClientSdkException.errorMsgMap
					.get(new Integer(MoaSignClientSdkException.BIZ_2010));
			throw new MoaSignClientSdkException(e1, MoaSignClientSdkException.BIZ_2010, errMsg);
		} catch (Exception e2) {
			String errMsg = MoaSignClientSdkException.errorMsgMap
					.get(new Integer(MoaSignClientSdkException.BIZ_2011));
			throw new MoaSignClientSdkException(e2, MoaSignClientSdkException.BIZ_2011, errMsg);
		}
	}

	/**
	 * Finds the stored certificate named by "DeleteCertSerialNumber". If that value parses as a
	 * certificate, it matches on subject, issuer and serial. Otherwise it treats the value as a
	 * hex serial of a certificate whose issuer O contains "CAName". The first match wins, and any
	 * exception becomes error 1000.
	 */
	public CertItem getRevokedCertWithPolicy() 
			throws MoaSignClientSdkException {
		String qrInfo = this.policy.getString("CAName");
		String delCertInfo = this.policy.getString("DeleteCertSerialNumber");

		CertificateManager cm = new CertificateManager();
		IniSafeLog.debug("caName: " + qrInfo);
		IniSafeLog.debug("serialNum: " + delCertInfo);
		CertInfo certInfo = null;

		try {
			X509Certificate rtnCert = null;
			String strSerial = delCertInfo;
			try {
				X509CertificateFactory factory = new X509CertificateFactory();
				// A plain hex serial number is expected to fail parsing here. The failure is
				// swallowed and rtnCert stays null, which selects the serial-number search below.
				rtnCert = (X509Certificate)factory.engineGenerateCertificate(new ByteArrayInputStream(strSerial.getBytes()));
			} catch(Exception e) {
				IniSafeLog.debug("not ppki");
			}
			
			ArrayList certInfoList = cm.getCertList();
			for (Iterator it = certInfoList.iterator(); it.hasNext();) {
				CertInfo cert = (CertInfo) it.next();
				X509Certificate rtnCerts = x509CertificateInfo.loadCertificateFromFile(cert.certPath); 
				if(rtnCert != null){	
					// All three of subject, issuer and serial must be equal, because a serial
					// number alone is only unique within one issuer.
					if(rtnCert.getSubjectDN().equals(rtnCerts.getSubjectDN())
						&& rtnCert.getIssuerDN().equals(rtnCerts.getIssuerDN())
						&& rtnCert.getSerialNumber().equals(rtnCerts.getSerialNumber())) {
						certInfo = cert;
						break;
					}
				} else {
					// Only the first O value of the issuer DN is checked, using a case-insensitive
					// substring test against "CAName".
					String[] orgNm = ((Name)rtnCerts.getIssuerDN()).get("O");
					IniSafeLog.debug("DeleteCertificate : " + orgNm[0]);
					if (orgNm[0] != null && orgNm[0].toLowerCase().indexOf(qrInfo.toLowerCase()) != -1) {
						BigInteger bi = rtnCerts.getSerialNumber();
						IniSafeLog.debug("DeleteCertificate : " + bi.toString(16));
						// BigInteger.toString(16) gives lowercase hex with no leading zeros, and
						// the comparison ignores case. For example, serial 0x0A1B becomes "a1b",
						// so a configured value of "A1B" matches but "0A1B" does not.
						if (bi.toString(16).equalsIgnoreCase(strSerial)) {
							certInfo = cert;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			String errMsg = MoaSignClientSdkException.errorMsgMap.get(new Integer(MoaSignClientSdkException.FCD_1000));
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.FCD_1000, errMsg);
		}

		return new CertItem(certInfo);
	}

	/**
	 * Policy에 지정된 값으로 인증서를 발급받는다.
	 */
	public void issue(String certCenterValues, 
			ICertCenterResponseHandler resultHandler)
			throws MoaSignClientSdkException {
		
		issueCertificateFromPolicy(certCenterValues, resultHandler, false);
	}
	
	/**
	 * Policy에 지정된 값으로 인증서를 발급받는다.
	 */
	public void issue(String certCenterValues, 
			ICertCenterResponseHandler resultHandler, boolean protectType) 
			throws MoaSignClientSdkException {
		
		issueCertificateFromPolicy(certCenterValues, resultHandler, protectType);
	}
	
	/**
	 * 인증서를 발급받는다.
	 */
	public void issue(String userID, String refNum, String issuePassword, 
			ICertCenterResponseHandler resultHandler)
			throws MoaSignClientSdkException {
		
		issueCertificateWithIds(userID, refNum, issuePassword, resultHandler, false);
	}
	
	/**
	 * 인증서를 발급받는다.
	 */
	public void issue(String userID, String refNum, String issuePassword,
			ICertCenterResponseHandler resultHandler, boolean protectType)
			throws MoaSignClientSdkException {
		
		issueCertificateWithIds(userID, refNum, issuePassword, resultHandler, protectType);
	}
	
	/**
	 * Policy에 지정된 값들로 인증서를 발급받고 저장한다.
	 * issue()함수와의 차이점은 발급된 인증서를 자동으로 저장한다는 점이다.
	 */
	public void issueAndSaveCertificate(String certCenterValues, 
			ICertCenterResponseHandler resultHandler)
			throws MoaSignClientSdkException {
		
		issueAndSaveFromPolicy(certCenterValues, resultHandler, false);
	}
	
	/**
	 * Policy에 지정된 값들로 인증서를 발급받고 저장한다.
	 */
	public void issueAndSaveCertificate(String certCenterValues, 
			ICertCenterResponseHandler resultHandler, boolean protectType)
			throws MoaSignClientSdkException {
		
		issueAndSaveFromPolicy(certCenterValues, resultHandler, protectType);
	}
	
	/**
	 * 인증서를 발급받고 자동으로 저장한다. 
	 */
	public void issueAndSaveCertificate(String userID, String refNum, String issuePassword,
			ICertCenterResponseHandler resultHandler)
			throws MoaSignClientSdkException {
		
		issueAndSaveWithIds(userID, refNum, issuePassword, resultHandler, false);
	}
	
	/**
	 * 인증서를 발급받고 자동으로 저장한다. 
	 */
	public void issueAndSaveCertificate(String userID, String refNum, String issuePassword,
			ICertCenterResponseHandler resultHandler, boolean protectType)
			throws MoaSignClientSdkException {
		
		issueAndSaveWithIds(userID, refNum, issuePassword, resultHandler, protectType);
	}
	
	/**
	 * 사설 CA 인증서를 발급받는다.
	 */
	public void issuePrivateCMP(String userID, String refNum, String issuePassword, 
			ICertCenterResponseHandler resultHandler)
			throws MoaSignClientSdkException {
		
		issuePrivateCMPInternal(userID, refNum, issuePassword, resultHandler, false);
	}
	
	/**
	 * 사설 CA 인증서를 발급받는다.
	 */
	public void issuePrivateCMP(String userID, String refNum, String issuePassword, 
			ICertCenterResponseHandler resultHandler, boolean protectType)
			throws MoaSignClientSdkException {
		
		issuePrivateCMPInternal(userID, refNum, issuePassword, resultHandler, protectType);
	}
	
	/**
	 * 사설 CA 인증서를 발급받은 후 자동으로 저장한다.
	 */
	public void issuePrivateCMPAndSaveCertificate(String userID, String refNum, String issuePassword,
			ICertCenterResponseHandler resultHandler)
			throws MoaSignClientSdkException {
		
		issuePrivateCMPAndSaveInternal(userID, refNum, issuePassword, resultHandler, false);
	}

	/**
	 * 사설 CA 인증서를 발급받은 후 자동으로 저장한다.
	 */
	public void issuePrivateCMPAndSaveCertificate(String userID, String refNum, String issuePassword,
			ICertCenterResponseHandler resultHandler, boolean protectType)
			throws MoaSignClientSdkException {
		
		issuePrivateCMPAndSaveInternal(userID, refNum, issuePassword, resultHandler, protectType);
	}
	
	/**
	 * 인증서 결과 값을 "&태그=값" 형식의 문자열로 만들어서 반환한다.
	 * @return 문자열로 된 CertCenter 결과 값들.
	 */
	public String makeCertCenterReturnValue() {
		// Builds "&tag=value" for each entry. For example, one entry with tag "a" becomes "&a="
		// followed by the URL-encoded value. The output starts with "&", is empty for an empty
		// map, and follows the map's key-set iteration order. Tags are appended without encoding.
		StringBuffer returnValue = new StringBuffer();
		
		for (String tag : (Set<String>) this.returnValues.keySet()) {
			returnValue.append(DELEM);
			returnValue.append(tag);
			returnValue.append(EQUAL);
			// Values are encoded with the inherited charSet.
			returnValue.append(MoaSignURLEncoder.encode((String)this.returnValues.get(tag), charSet));
		}
		
		return returnValue.toString();
	}
	
	/**
	 * 기존 발급된 인증서를 재발급 받는다.
	 * @param certInfo 재발급 할 인증서
	 * @param password 인증서 비밀번호
	 * @param handler 인증서 재발급 결과를 처리하는 핸들러
	 * @throws MoaSignClientSdkException
	 */
	public void renew(CertInfo certInfo, String password, 
			ICertCenterResponseHandler handler) throws MoaSignClientSdkException {
		
		renewCertificate(certInfo, password, handler, false);
	}
	
	/**
	 * 기존 발급된 인증서를 재발급 받는다.
	 * 
	 * @param certInfo 재발급 할 인증서
	 * @param password 인증서 비밀번호
	 * @param handler 인증서 재발급 결과를 처리하는 핸들러
	 * @param protectType 비밀 보호 타입
	 * @throws MoaSignClientSdkException
	 */
	public void renew(CertInfo certInfo, String password, 
			ICertCenterResponseHandler handler, boolean protectType) throws MoaSignClientSdkException {
		
		renewCertificate(certInfo, password, handler, protectType);
	}
	
	/**
	 * 기존 발급된 인증서를 재발급 받는다.
	 * 
	 * @param certInfo 재발급 할 인증서
	 * @param certPassword 재발급 할 인증서의 비밀번호
	 * @param vidPassword VID 비밀번호.
	 * @param handler 인증서 재발급 결과를 처리하는 핸들러
	 * @throws MoaSignClientSdkException
	 */
	public void renew(CertInfo certInfo, String certPassword, String vidPassword,
			ICertCenterResponseHandler handler) throws MoaSignClientSdkException {
		
		renewCertificateWithIds(certInfo, certPassword, vidPassword, handler, false);
	}
	
	/**
	 * 기존 발급된 인증서를 재발급 받는다.
	 * 
	 * @param certInfo 재발급 할 인증서
	 * @param certPassword 재발급 할 인증서의 비밀번호
	 * @param vidPassword VID 비밀번호.
	 * @param handler 인증서 재발급 결과를 처리하는 핸들러
	 * @param protectType 비밀 보호 타입
	 * @throws MoaSignClientSdkException
	 */
	public void renew(CertInfo certInfo, String certPassword, String vidPassword,
			ICertCenterResponseHandler handler, boolean protectType) throws MoaSignClientSdkException {
		
		renewCertificateWithIds(certInfo, certPassword, vidPassword, handler, protectType);		
	}
	
	/**
	 * 기존 발급된 인증서를 재발급 받은 후에 자동으로 저장한다.
	 * 
	 * @param certInfo 재발급 할 인증서
	 * @param password 인증서 비밀번호
	 * @param handler 인증서 재발급 결과를 처리하는 핸들러
	 * @throws MoaSignClientSdkException
	 */
	public void renewAndSaveCertificate(CertInfo certInfo, String password, 
			ICertCenterResponseHandler handler) throws MoaSignClientSdkException {
		
		// The single password is passed as both the certificate password and the VID password.
		renewAndSaveInternal(certInfo, password, password, handler, false);
	}
	
	/**
	 * 기존 발급된 인증서를 재발급 받은 후에 자동으로 저장한다.
	 * 
	 * @param certInfo 재발급 할 인증서
	 * @param password 인증서 비밀번호
	 * @param handler 인증서 재발급 결과를 처리하는 핸들러
	 * @param protectType 비밀 보호 타입
	 * @throws MoaSignClientSdkException
	 */
	public void renewAndSaveCertificate(CertInfo certInfo, String password,
			ICertCenterResponseHandler handler, boolean protectType) throws MoaSignClientSdkException {
		
		renewAndSaveInternal(certInfo, password, password, handler, protectType);		
	}
	
	/**
	 * 기존 발급된 인증서를 재발급 받은 후에 자동으로 저장한다.
	 * 
	 * @param certInfo 재발급 할 인증서
	 * @param certPassword 재발급 할 인증서의 비밀번호
	 * @param vidPassword VID 비밀번호.
	 * @param handler 인증서 재발급 결과를 처리하는 핸들러
	 * @throws MoaSignClientSdkException
	 */
	public void renewAndSaveCertificate(CertInfo certInfo, String certPassword, String vidPassword,
			ICertCenterResponseHandler handler) throws MoaSignClientSdkException {
		
		renewAndSaveInternal(certInfo, certPassword, vidPassword, handler, false);
		
	}
	
	/**
	 * 기존 발급된 인증서를 재발급 받은 후에 자동으로 저장한다.
	 * 
	 * @param certInfo 재발급 할 인증서
	 * @param certPassword 재발급 할 인증서의 비밀번호
	 * @param vidPassword VID 비밀번호.
	 * @param handler 인증서 재발급 결과를 처리하는 핸들러
	 * @param protectType 비밀 보호 타입
	 * @throws MoaSignClientSdkException
	 */
	public void renewAndSaveCertificate(CertInfo certInfo, String certPassword, String vidPassword,
			ICertCenterResponseHandler handler, boolean protectType) throws MoaSignClientSdkException {

		renewAndSaveInternal(certInfo, certPassword, vidPassword, handler, protectType);
		
	}
	
	/**
	 * Policy에 지정된 인증서를 삭제한다.
	 * @param handler 인증서 삭제 결과를 처리하는 핸들러
	 * @throws MoaSignClientSdkException
	 */
	public void revoke(ICertCenterResponseHandler handler) 
			throws MoaSignClientSdkException {
		
		// The certificate to delete is found first and then removed by its index. The outcome is
		// delivered only as the success flag of a locally built CMPResult, not as an exception.
		CertItem certInfo = getRevokedCertWithPolicy();
		
		CertificateManager cm = new CertificateManager();
		boolean statusOk = cm.deleteUserCert(certInfo.index);
		
		CMPResult result = new CMPResult();
		result.setSuccess(statusOk);
		handler.finish(result);
	}
	
	/**
	 * 인증서를 로컬디렉토리에 저장한다.
	 * @param result CMPResult 인스턴스.
	 * @return 성공: true, 실패: false
	 */
	public boolean saveCertificate(CMPResult result) {
		// Stores the issued user certificate together with its encrypted private key.
		return saveCertificate(result.getX509UserCert(), result.getEncPrivateKey());
	}
	
	/**
	 * 인증서를 로컬디렉토리에 저장한다.
	 * @param cert 인증서 데이터
	 * @param privateKey 암호화된 개인키 데이터
	 * @return 성공: true, 실패: false
	 */
	public boolean saveCertificate(X509Certificate cert, byte[] privateKey) {

        CertificateManager cm = new CertificateManager();
        // Only INIXSAFEException is turned into false. Runtime exceptions from the save propagate
        // to the caller.
        try {
			cm.saveCertificate(cert, privateKey);
			return true;
		} catch (INIXSAFEException e) {
			IniSafeLog.error(e.toString(), e);
		}
        
		return false;
	}
}
