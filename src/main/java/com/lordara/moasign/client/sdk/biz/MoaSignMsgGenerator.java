/*
 * Builds the URL query string a client returns after a certificate login or signature. First it
 * builds the signed parameters cert, er, sg and devinfo. It gets them either by loading a stored
 * certificate and unlocking its private key with a password, or by encoding certificate and byte
 * values the caller already holds. The sign overloads then add a signature value, taken from
 * signPkcs7Data or from caller bytes. The Application overloads that take a CertInfo may add
 * ssoDeviceId, and the caller's map entries always go last. Every value is URL-encoded with
 * charSet, and every pair is prefixed with "&", so results start with "&".
 */
package com.lordara.moasign.client.sdk.biz;

import android.app.Application;
import android.content.Context;

import com.lordara.core.crypto.INIHandlerKeyPair;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.pki.util.Base64Util;
import com.lordara.ssonapps.android.device.DeviceManager;
import com.lordara.xsafe.cert.CertInfo;
import com.lordara.xsafe.cert.CertificateManager;
import com.lordara.xsafe.cert.XSafeSign;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;

public class MoaSignMsgGenerator {
	/**
	 * Parameter name prefixes, each ending in "=", which the builders place after an "&" and
	 * before a URL-encoded value.
	 */
	public static final String ER = "er=";				// encrypted random 
	public static final String SG = "sg=";
	public static final String CERT = "cert=";
	public static final String SIGNATURE ="signature=";
	public static final String DEV_INFO = "devinfo=";
	public static final String CERT_PEM_HEADER = "-----BEGIN CERTIFICATE-----";
	public static final String CERT_PEM_FOOTER = "-----END CERTIFICATE-----";
	public static final String SSO_DEVICE_ID= "ssoDeviceId=";
	
	//암호화 유틸
	private CryptoUtil cryptoUtil = null;
	
	/**
	 * Character set for every URL-encoded value on this instance; EUC-KR until setCharSet replaces
	 * it.
	 */
	private String charSet = "EUC-KR";
	
	public MoaSignMsgGenerator() {
		// One CryptoUtil per generator, shared by encryptNonceByKey, encryptNonceBytes and
		// signNonce.
		cryptoUtil = new CryptoUtil();
	}
	
	/**
	 * 인증서를 읽어 cert, er, sg, devinfo 파라미터를 생성
	 */
	private String buildSignedParams(Context context, CertInfo certInfo, String password, String nonce, boolean isOtpCert) throws MoaSignClientSdkException {
		// The result always holds four pairs in the fixed order cert, er, sg, devinfo, e.g.
		// "&cert=...&er=...&sg=...&devinfo=..."; callers append further pairs after it.
		StringBuffer paramBuf = new StringBuffer();
		PrivateKey privKey = null;
		X509Certificate x509Cert = null;
		String encNonce = null;
		String signedNonce = null;
		String pemCert = null;
		String devInfo = null;
		
		// The certificate is loaded before the key, so a bad certificate path fails with BIZ_2006
		// before the password is tried; any failure loading the key becomes BIZ_2007.
		x509Cert = loadCertificate(certInfo);
		try {
			privKey = CertificateManager.loadPrivateKey(certInfo, password, isOtpCert);
		} catch(Exception e) {
			IniSafeLog.error("privKeyPath: " + certInfo.privKeyPath);
			String errMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2007);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2007, errMsg);
		}
		
		pemCert = encodePemCertificate(x509Cert); // CERT
		// encryptNonceByKey yields "" when no random value can be taken from the key, so er can be
		// empty while sg is still a real signature.
		encNonce = encryptNonceByKey (privKey, nonce); // ER
		signedNonce = signNonce(x509Cert, privKey, nonce); // SG
		
		DevInfoManager devInfoManager = new DevInfoManager(context, nonce);
		// Passing null means no device bytes are supplied by the caller.
		devInfo = devInfoManager.getEncDevInfo(null);
		
		// URL encoding turns the base64 characters "+", "/" and "=" and the PEM newline into
		// percent escapes, so the values survive as query parameters.
		paramBuf.append("&").append(CERT).append(MoaSignURLEncoder.encode(pemCert, charSet));
		paramBuf.append("&").append(ER).append(MoaSignURLEncoder.encode(encNonce, charSet));
		paramBuf.append("&").append(SG).append(MoaSignURLEncoder.encode(signedNonce, charSet));
		paramBuf.append("&").append(DEV_INFO).append(MoaSignURLEncoder.encode(devInfo, charSet));
		
		return paramBuf.toString();
	}
	
	/**
	 * 전달받은 인증서와 바이트값으로 cert, er, sg, devinfo 파라미터를 생성
	 */
	private String buildSignedParamsFromBytes(Context context, String nonce, X509Certificate x509Cert, byte[] encrypedNonce, byte[] signedNonce, byte[] devInfoBytes) throws MoaSignClientSdkException {
		// Same output layout as buildSignedParams, but no key is loaded: the encrypted nonce bytes
		// go through encryptNonceBytes, the signature bytes are only base64-encoded, and
		// devInfoBytes is handed to getEncDevInfo.
		StringBuffer paramBuf = new StringBuffer();
		String pemCert = null;
		String encNonce = null;
		String sgnNonce = null;
		String devInfo = null;
		
		pemCert = encodePemCertificate(x509Cert);
		encNonce = encryptNonceBytes (encrypedNonce, nonce);
		sgnNonce = encodeSignature(signedNonce);
		DevInfoManager devInfoManager = new DevInfoManager(context, nonce);
		devInfo = devInfoManager.getEncDevInfo(devInfoBytes);
		
		paramBuf.append("&").append(CERT).append(MoaSignURLEncoder.encode(pemCert, charSet));
		paramBuf.append("&").append(ER).append(MoaSignURLEncoder.encode(encNonce, charSet));
		paramBuf.append("&").append(SG).append(MoaSignURLEncoder.encode(sgnNonce, charSet));
		paramBuf.append("&").append(DEV_INFO).append(MoaSignURLEncoder.encode(devInfo, charSet));
		
		return paramBuf.toString();
	}
	/**
	 * SIGN 모드에서 사명이 요구하는 PKCS7 서명문
	 * @throws MoaSignClientSdkException 
	 */
	private static String signPkcs7Data(CertInfo certInfo, String password, MoaSignPolicy policy, boolean isOtpCert) 
		throws MoaSignClientSdkException {
		// Reads SignaturePlainTextEncoding, param1 and ServerTime from the policy, converts the
		// param1 text to bytes in that encoding and signs it with the key files named by certInfo
		// and the password. Any failure in the signing block is reported as BIZ_2005.
		String pkcs7SignedData = null;
		byte[] encdMsg = null;
		String tbsMsg = null;
		String signingTime = null;
		String plainTextEnc = null;
		
		try {
			/**
			 * XSafeSign에서 인증서정보 설정, 개인키 읽기, 서명문 서명까지 한다.
			 */
			plainTextEnc = policy.getString("SignaturePlainTextEncoding");
			IniSafeLog.debug("plainTextEncoding: " + plainTextEnc);
			tbsMsg = policy.getString("param1");
			IniSafeLog.debug("tbsMessage: " + tbsMsg);
			signingTime = policy.getString("ServerTime");
			IniSafeLog.debug("serverTime: " + signingTime);
			// A missing RemovePlainText defaults to "", so the equals check below sees a non-null
			// value and takes the plain sign path.
			String isRemove = policy.getString("RemovePlainText", "");
			// signAndRemoveHashData takes the OTP choice as an int (1 for OTP, 0 otherwise), while
			// sign takes the boolean directly.
			int signType = (isOtpCert ? 1 : 0);
			
			try {
				// An encoding name that getBytes does not support throws inside this try and so
				// also ends as BIZ_2005.
				if(isRemove.equals("1")) {
					encdMsg = XSafeSign.signAndRemoveHashData(certInfo.certPath, certInfo.privKeyPath, password, 
							tbsMsg.getBytes(plainTextEnc), signingTime, true, signType);
				}
				else {
					encdMsg = XSafeSign.sign(certInfo.certPath, certInfo.privKeyPath, password, tbsMsg.getBytes(plainTextEnc), 
							signingTime, true, isOtpCert);
				}
				IniSafeLog.debug("pkcs7SignedData: " + new String(encdMsg));
			} catch (Exception e) {
				IniSafeLog.error(e.toString(), e);
				String errMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2005);
				throw new MoaSignClientSdkException (e, MoaSignClientSdkException.BIZ_2005,errMsg); 
			}
			// The signed bytes are turned into text with the platform default charset.
			pkcs7SignedData = new String(encdMsg);
		} 
		finally {}
		
		return pkcs7SignedData;
	}
	
	/**
	 * Random값을 nonce의 Key를 이용해 암호화
	 * @throws MoaSignClientSdkException 
	 */
	private String encryptNonceByKey (PrivateKey privKey, String nonce) throws MoaSignClientSdkException {
		// The random value comes from the private key via getVIDRandom; any exception or a null
		// result returns "" without raising an error. Otherwise the value is encrypted with the
		// nonce and base64-encoded, and an IOException from encoding becomes BIZ_2000.
		String encryptedNonce = null;
		byte[] randomKey = null;
		byte[] enc = null;
		
		try {
			randomKey = INIHandlerKeyPair.getVIDRandom(privKey, false);
			
			if (randomKey == null) {
				return "";
			}
		} catch (Exception e) {
			return ""; 
		}
		
		enc = cryptoUtil.encryptWithNonce(nonce, randomKey);
		try {
			encryptedNonce = new String(Base64Util.encode(enc));
			IniSafeLog.debug("ER: " + encryptedNonce);
		} catch (IOException e) {
			String errMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2000);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2000, errMsg);
		}
		
		return encryptedNonce;
	}
	
	/**
	 * PEM포맷의 인증서 정보로 변환
	 * @throws MoaSignClientSdkException 
	 */
	private static String encodePemCertificate(X509Certificate x509Cert) throws MoaSignClientSdkException
	{
		// Wraps the base64 of the DER encoding between the header and footer text; a DER encoding
		// failure becomes BIZ_2004 and a base64 failure BIZ_2000.
		StringBuffer certBuf = new StringBuffer();
		String pemCert = null;
		
		certBuf.append("-----BEGIN CERTIFICATE-----\n");
		try {
			certBuf.append(new String(Base64Util.encode(x509Cert.getEncoded())));
		} catch (CertificateEncodingException e) {
			String errMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2004);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2004, errMsg);
		}
		catch (IOException e) {
			String errMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2000);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2000, errMsg);
		}
		
		certBuf.append("-----END CERTIFICATE-----");
		pemCert = certBuf.toString();
		IniSafeLog.debug("pemCert: " + pemCert);
		return pemCert;
	}
	
	/**
	 * 개인키를 이용해 nonce를 사인
	 * @throws MoaSignClientSdkException 
	 */
	private String signNonce(X509Certificate x509Cert, PrivateKey privKey, String nonce) throws MoaSignClientSdkException
	{
		String sigAlgName = null;
		String sgnNonce = null;
		byte[] enc = null;
		
		// The nonce is signed with the algorithm named in the certificate's own signature, e.g.
		// "SHA256withRSA", so the key type must suit that algorithm.
		sigAlgName = x509Cert.getSigAlgName();
		IniSafeLog.debug("SigAlgorithm: " + sigAlgName);
		
		enc = cryptoUtil.signNonceWithPrivateKey(nonce, privKey, sigAlgName);
		try {
			sgnNonce = new String(Base64Util.encode(enc));
			IniSafeLog.debug("SG: " + sgnNonce);
		} catch (IOException e) {
			String errMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2000);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2000, errMsg);
		}
		return sgnNonce;
	}
	
	/**
	 * 콜백 URL을 생성한다.
	 */
	private String buildLoginQueryString (HashMap policyMap, String signedParams) {
		// Appends every map entry as "&key=value" after the signed params. Only the value is
		// URL-encoded, and the keys are added as given. The order follows HashMap iteration rather
		// than insertion. Keys and values must be Strings, or the casts throw ClassCastException.
		StringBuffer queryBuf = new StringBuffer();
		String key = null;
		String val = null;
		String logStr = null;
		
		queryBuf.append(signedParams);
		for (Iterator iter = policyMap.keySet().iterator(); iter.hasNext();) {
			key = (String)iter.next();
			val = (String)policyMap.get(key);
			queryBuf.append("&").append(key).append("=").append(MoaSignURLEncoder.encode(val, charSet));
			
		}
		logStr = queryBuf.toString();
		IniSafeLog.debug("Login Return Value: " + logStr);
		return queryBuf.toString();
	}
	
	/**
	 * Same as buildLoginQueryString, except that the signature pair is placed right after the
	 * signed params and before the map entries.
	 */
	private String buildSignQueryString (HashMap policyMap, String signedParams, String pkcs7SignedData) {
		StringBuffer queryBuf = new StringBuffer();
		String key = null;
		String val = null;
		String logStr = null;
		
		queryBuf.append(signedParams);
		queryBuf.append("&").append(SIGNATURE).append(MoaSignURLEncoder.encode(pkcs7SignedData, charSet));
		for (Iterator iter = policyMap.keySet().iterator(); iter.hasNext();) {
			key = (String)iter.next();
			val = (String)policyMap.get(key);
			queryBuf.append("&").append(key).append("=").append(MoaSignURLEncoder.encode(val, charSet));
		}
		logStr = queryBuf.toString();
		IniSafeLog.debug("Sign Return Value: " + logStr);
		return queryBuf.toString();
	}
	/**
	 * 콜백 URL을 생성한다.
	 */
	private String buildLoginReturnValue (Application application, MoaSignPolicy policy, HashMap map, String signedParams) {
		String val = null;
		StringBuffer queryBuf = new StringBuffer();
		String key = null;
		String result = null;
		// A null or missing SSODeviceIdMode is treated as off; only the exact value "1" adds the
		// device id.
		String ssoDeviceIdMode = policy.getString("SSODeviceIdMode");
		
		// Order is signed params, then the optional ssoDeviceId, then the map entries, each map
		// value URL-encoded.
		queryBuf.append(signedParams);
		if(ssoDeviceIdMode != null && ssoDeviceIdMode.equals("1")) {	// Feature Usage
				result = MoaSignURLEncoder.encode(DeviceManager.getUniqueId(application), charSet);
				queryBuf.append("&").append(SSO_DEVICE_ID).append(result);
		}
		for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
			key = (String)iter.next();
			val = (String)map.get(key);
			queryBuf.append("&").append(key).append("=").append(MoaSignURLEncoder.encode(val, charSet));
		}
		IniSafeLog.debug("Login Return Value: " + queryBuf.toString());
		return queryBuf.toString();
	}
	
	private String buildSignReturnValue (Application application,
	MoaSignPolicy policy, HashMap map, String signedParams, String pkcs7SignedData) {
		Context context = application.getApplicationContext();
		String val = null;
		StringBuffer queryBuf = new StringBuffer();
		String key = null;
		String result = null;
		String ssoDeviceIdMode = policy.getString("SSODeviceIdMode");
		
		// Order is signed params, signature, the optional ssoDeviceId, then the map entries.
		queryBuf.append(signedParams);
		queryBuf.append("&").append(SIGNATURE).append(MoaSignURLEncoder.encode(pkcs7SignedData, charSet));
		
		if(ssoDeviceIdMode != null && ssoDeviceIdMode.equals("1")) {	// Feature Usage	
				result = MoaSignURLEncoder.encode(DeviceManager.getUniqueId(application), charSet);
				queryBuf.append("&").append(SSO_DEVICE_ID).append(result);
		}
		
		for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
			key = (String)iter.next();
			val = (String)map.get(key);
			queryBuf.append("&").append(key).append("=").append(MoaSignURLEncoder.encode(val, charSet));
		}
		IniSafeLog.debug("Sign Return Value: " + queryBuf.toString());
		return queryBuf.toString();
	}

	
/**
 * Sign-Random값을 nonce의 키를 이용해 암호화
 * @throws MoaSignClientSdkException 
 */
	private String encryptNonceBytes (byte[] enc, String nonce) throws MoaSignClientSdkException {
		// A null byte array gives an empty er value instead of an error; otherwise the bytes are
		// encrypted with the nonce and base64-encoded.
		String encryptedNonce = "";
		if (enc != null) { 
		  enc = cryptoUtil.encryptWithNonce(nonce, enc);
		  try {
			encryptedNonce = new String(Base64Util.encode(enc));
			IniSafeLog.debug("ER: " + encryptedNonce);
		} catch (IOException e) {
			String errMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2000);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2000, errMsg);
		}
		} 
		
		return encryptedNonce;
	}
	
	/**
	 * 서명값을 Base64로 인코딩
	 * @throws MoaSignClientSdkException 
	 */
	private static String encodeSignature (byte[] signedNonce) throws MoaSignClientSdkException {
		// Only base64-encodes the given bytes; an IOException from encoding becomes BIZ_2000.
		String sgnNonce = null;
		try {
			sgnNonce = new String(Base64Util.encode(signedNonce));
			IniSafeLog.debug("SG: " + sgnNonce);
		} catch (IOException e) {
			String errMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2000);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2000, errMsg);
		}
		return sgnNonce;
	}
	
	/**
	 * 인증서정보 로딩
	 * @throws MoaSignClientSdkException 
	 */
	private static X509Certificate loadCertificate(CertInfo certInfo) throws MoaSignClientSdkException
	{
		X509Certificate x509Cert = null;
		try {
			// Any exception while reading the file is logged with the path and reported as
			// BIZ_2006.
			x509Cert = x509CertificateInfo.loadCertificateFromFile(certInfo.certPath);
		} catch (Exception e) {
			IniSafeLog.error("certPath: " + certInfo.certPath);
			IniSafeLog.error(e.toString(), e);
			String errMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2006);
			throw new MoaSignClientSdkException (e, MoaSignClientSdkException.BIZ_2006,errMsg); 
		}
		return x509Cert;
	}

	public String generateLoginReturnValue(Application application, CertInfo certInfo, String password, String nonce, 
		MoaSignPolicy policy, HashMap map) throws MoaSignClientSdkException {
		String signedParams = null;
		
		// Uses the non-OTP key path; the overload below passes the flag through.
		signedParams = buildSignedParams(application.getApplicationContext(), certInfo, password, nonce, false);
		return buildLoginReturnValue(application, policy, map, signedParams);
	}
	
	public String generateLoginReturnValue(Application application, CertInfo certInfo, String password, String nonce, 
		MoaSignPolicy policy, HashMap map, boolean isOtpCert) throws MoaSignClientSdkException {
		String signedParams = null;
		
		signedParams = buildSignedParams(application.getApplicationContext(), certInfo, password, nonce, isOtpCert);
		return buildLoginReturnValue(application, policy, map, signedParams);
	}
	
	public String generateLoginReturnValue(Application application, X509Certificate x509Cert, byte[] encrypedNonce,
			byte[] signedNonce, byte[] signedMsg, String nonce, HashMap map) throws MoaSignClientSdkException {
		// Delegates to the Context byte overload, so no policy is read and no ssoDeviceId is
		// added.
		return generateLoginReturnValue(application.getApplicationContext(), x509Cert, encrypedNonce, 
				signedNonce, signedMsg, nonce, map);
	}
	
	public String generateLoginReturnValue(Context context, CertInfo certInfo, String password, String nonce, 
		 HashMap map) throws MoaSignClientSdkException {
		String signedParams = null;
		
		// Context overloads take no policy, so they go through buildLoginQueryString and never add
		// ssoDeviceId.
		signedParams = buildSignedParams(context, certInfo, password, nonce, false);
		return buildLoginQueryString(map, signedParams);
	}
	
	public String generateLoginReturnValue(Context context, CertInfo certInfo, String password, String nonce, 
			 HashMap map,  boolean isOtpCert) throws MoaSignClientSdkException {
			String signedParams = null;
			
			signedParams = buildSignedParams(context, certInfo, password, nonce, isOtpCert);
			return buildLoginQueryString(map, signedParams);
		}
	
	
	public String generateLoginReturnValue(Context context, X509Certificate x509Cert, byte[] encrypedNonce,
			byte[] signedNonce, byte[] signedMsg, String nonce, HashMap map) throws MoaSignClientSdkException {
		String signedParams = null;
		
		// The bytes given as signedMsg are what buildSignedParamsFromBytes receives as
		// devInfoBytes.
		signedParams = buildSignedParamsFromBytes(context, nonce, x509Cert, encrypedNonce, 
				signedNonce, signedMsg);
		return buildLoginQueryString(map, signedParams);
	}
	
	public String generateSignReturnValue(Application application, CertInfo certInfo, String password, MoaSignPolicy policy, HashMap map) 
		throws MoaSignClientSdkException {
		String pkcs7SignedData = null;
		String signedParams = null;
				
		// The nonce for the signed params comes from the policy's Nonce entry. Here the
		// certificate and key files are read once for the signed params and again inside
		// signPkcs7Data. A key failure therefore reports BIZ_2007 before any signing is tried.
		String nonce = policy.getString("Nonce");
		signedParams = buildSignedParams(application.getApplicationContext(), certInfo, password, nonce, false);
		pkcs7SignedData = signPkcs7Data(certInfo, password, policy, false);
		return buildSignReturnValue(application, policy, map, signedParams, pkcs7SignedData);
	}
	
	public String generateSignReturnValue(Application application, CertInfo certInfo, String password, MoaSignPolicy policy, HashMap map, boolean isLocalCert) 
	throws MoaSignClientSdkException {
		String pkcs7SignedData = null;
		String signedParams = null;
				
		String nonce = policy.getString("Nonce");
		// isLocalCert is forwarded in the positions where the other overloads pass isOtpCert.
		signedParams = buildSignedParams(application.getApplicationContext(), certInfo, password, nonce, isLocalCert);
		pkcs7SignedData = signPkcs7Data(certInfo, password, policy, isLocalCert);
		return buildSignReturnValue(application, policy, map, signedParams, pkcs7SignedData);
	}
	
	public String generateSignReturnValue(Application application, X509Certificate x509Cert, byte[] encrypedNonce,
			byte[] signedNonce, byte[] pkcs7, byte[] signedMsg, MoaSignPolicy policy, HashMap map) throws MoaSignClientSdkException {
		// Maps pkcs7 to the Context overload's signedMsg, which becomes the signature, and
		// signedMsg to its devInfoBytes.
		return generateSignReturnValue(application.getApplicationContext(), x509Cert, encrypedNonce, signedNonce, pkcs7, signedMsg, policy, map);
	}
	
	public String generateSignReturnValue(Context context, CertInfo certInfo, String password, 
		 MoaSignPolicy policy, HashMap map) throws MoaSignClientSdkException {
		String pkcs7SignedData = null;
		String signedParams = null;
				
		String nonce = policy.getString("Nonce");
		// Context variants use buildSignQueryString, so SSODeviceIdMode is not consulted.
		signedParams = buildSignedParams(context, certInfo, password, nonce, false);
		pkcs7SignedData = signPkcs7Data(certInfo, password, policy, false);
		return buildSignQueryString(map, signedParams, pkcs7SignedData);
	}
	
	public String generateSignReturnValue(Context context, CertInfo certInfo, String password, 
			 MoaSignPolicy policy, HashMap map, boolean isOtpCert) throws MoaSignClientSdkException {
			String pkcs7SignedData = null;
			String signedParams = null;
					
			String nonce = policy.getString("Nonce");
			signedParams = buildSignedParams(context, certInfo, password, nonce, isOtpCert);
			pkcs7SignedData = signPkcs7Data(certInfo, password, policy, isOtpCert);
			return buildSignQueryString(map, signedParams, pkcs7SignedData);
		}
	
	
public String generateSignReturnValue(Context context, X509Certificate x509Cert, byte[] encrypedNonce,
		byte[] signedNonce, byte[] signedMsg, byte[] devInfoBytes, MoaSignPolicy policy,
		HashMap map) throws MoaSignClientSdkException {
	String signedParams = null;
	String nonce = policy.getString("Nonce");
	String pkcs7SignedData = null;
		
		// The signature is not computed here; the caller's signedMsg bytes are decoded with the
		// platform default charset. A null array throws NullPointerException, which is reported as
		// FCD_1214.
		signedParams = buildSignedParamsFromBytes(context, nonce, x509Cert, encrypedNonce, 
				signedNonce, devInfoBytes);
		try {
		   pkcs7SignedData = new String(signedMsg);
		   } catch (Exception e) {
			   IniSafeLog.error(e.toString(), e);
			   String errMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.FCD_1214);
			   throw new MoaSignClientSdkException(e, MoaSignClientSdkException.FCD_1214, errMsg);
		      }
		return buildSignQueryString(map, signedParams, pkcs7SignedData);
	}

	
	/**
	 * URL 인코딩에 사용할 문자셋 설정
	 */
	public void setCharSet(String charSet) {
		// Affects only values encoded by later calls on this instance.
		IniSafeLog.trace("Set CharSet: " + charSet);
		this.charSet = charSet;
	}
}
