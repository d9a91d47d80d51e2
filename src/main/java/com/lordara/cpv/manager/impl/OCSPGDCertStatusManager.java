/*
 * Checks an X.509 certificate's status by sending a fixed-layout text request to an OCSPGD server
 * over a TCP socket and parsing its dollar-separated reply. Construction loads settings from a
 * supplied Properties object, or from the file at params.propertiesPath, into static fields of
 * OCSPGDCertStatusManagerParameters, so every instance shares the most recently loaded
 * configuration. checkCertStatus and verifyStatus first require the certificate's issuer DN to
 * contain one of the configured issuer strings. They then build a version 3 or version 4 request,
 * exchange it over a socket obtained from SocketManager, and pass the reply bytes to
 * isValidFromResponse_v40. When DBQuery is enabled and the first ("50") query returns true, a
 * second ("80") query runs to collect user details into resultInfo.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.core.INISAFECore;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.CertStatusManagerSpi;
import com.lordara.cpv.util.SocketManager;
import com.lordara.pki.util.Hex;
import com.lordara.x509.extensions.AuthorityInfoAccess;
import com.lordara.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.PolicyInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * OCSPGD 연동모듈을 위한 CertStatuManagerSpi Class.
 *
 */
public class OCSPGDCertStatusManager extends CertStatusManagerSpi {
	/**
	 * Rejects any parameter type other than OCSPGDCertStatusManagerParameters before the cast.
	 * params must be assigned before loadConfig runs, because loadConfig reads the properties file
	 * path from it.
	 */
	public OCSPGDCertStatusManager(CertStatusManagerParameters p) throws InvalidAlgorithmParameterException {
        super(p);
        
        if (!(p instanceof OCSPGDCertStatusManagerParameters)) { 
            throw new InvalidAlgorithmParameterException("Parameters must be OCSPGDCertStatusManagerParameters."); 
        }
        params = (OCSPGDCertStatusManagerParameters) p;
        
        loadConfig();
	}
	
	/**
	 * Behaves like the one-argument constructor, except that a non-null staticProperties becomes
	 * the configuration and the file is never read. Passing null falls back to loading the file at
	 * params.propertiesPath.
	 */
	public OCSPGDCertStatusManager(CertStatusManagerParameters p, Properties staticProperties) throws InvalidAlgorithmParameterException {
        super(p);
        
        if (!(p instanceof OCSPGDCertStatusManagerParameters)) { 
            throw new InvalidAlgorithmParameterException("Parameters must be OCSPGDCertStatusManagerParameters."); 
        }
		params = (OCSPGDCertStatusManagerParameters) p;
		if (staticProperties != null) properties = staticProperties;
		
        loadConfig();
	}
	
	/** OCSPGD 설정 정보 */
	private Properties properties = null;
	
	/** Parameters for this Class */	
	private OCSPGDCertStatusManagerParameters params;

	/**
	 * Builds the version 4 request text: a 24-character header followed by a body ending in '$'
	 * that holds the RA code, the literal SHTTPServer, the issuer DN, the authority key ID, the
	 * serial number, the OCSP URL and the policy OID. A missing or unparsable extension throws
	 * UndeterminedCertStatusException instead of producing a partial request.
	 */
	private static String buildRequestV4(X509Certificate cert, boolean isExtension) throws UndeterminedCertStatusException {
		// Issuer
		String issuer = cert.getIssuerDN().toString();
		
		// 정책 OID, OCSP URL
		byte[] certPolicies = cert.getExtensionValue("2.5.29.32");
		String policyOID = null;
		String ocspURL = "";
		// An absent or empty policies extension stops the build here. Any decoding error in the
		// loop below is also turned into UndeterminedCertStatusException, with its own message.
		if (certPolicies == null || certPolicies.length == 0) {
			throw new UndeterminedCertStatusException(
					"[OCSPGD] 인증서에 CertificatePolicies 정보(OID)가 존재하지 않습니다.");
		} else {
			try {
				for (Enumeration i = new CertificatePolicies(certPolicies).elements(); i.hasMoreElements(); ) {
					PolicyInfo p = (PolicyInfo) i.nextElement();	
					
					// 첫번째 OID가 아니라, 마지막 OID를 가져온다.
					policyOID = p.getPolicyID().getName().trim();
				}
			} catch (Exception e) {
				throw new UndeterminedCertStatusException(
						"[OCSPGD] 인증서에 CertificatePolicies 정보(OID)를 분석하는 도중 오류가 발생했습니다.");
			}
		}
		
		byte[] ocsp = cert.getExtensionValue("1.3.6.1.5.5.7.1.1");
		if (ocsp == null) {
			throw new UndeterminedCertStatusException(
					"[OCSPGD] 인증서에 AuthorityInfoAccess 정보(OCSP URL)가 존재하지 않습니다.");
		}
		else {
			try {
				// URI 형식(6)인 첫번째 OCSP 주소를 사용
				GeneralName[] names = new AuthorityInfoAccess(ocsp).get(new ASN1OID("1.3.6.1.5.5.7.48.1"));
				// Only entries under the OCSP access method are examined, and type 6 is the
				// GeneralName URI form. If none of them is a URI, ocspURL stays empty, and the
				// body carries an empty field between two '$' characters.
				for (int i = 0; i < names.length; i++) {
					if (names[i].getType() == 6) {
						ocspURL = names[i].toString();
						break;
					}
				}
			} catch (Exception e) {
				throw new UndeterminedCertStatusException(
						"[OCSPGD] 인증서에서 OCSP URL 를 추출하는 도중 오류가 발생했습니다.");
			}
		}
		
		// KeyID
		byte[] aki = cert.getExtensionValue("2.5.29.35");
		String keyID = "";
		
		// The key ID is one of the body fields, so a certificate without the authority key
		// identifier extension cannot be queried. Its key identifier is sent as hex text produced
		// by Hex.dumpHex.
		if (aki == null) {
			throw new UndeterminedCertStatusException(
				"[OCSPGD] 인증서에 인증기관 공개키 식별자(AuthorityKeyID) 정보가 존재하지 않습니다.");
		} else {
			try {
				byte[] keyid = new AuthorityKeyIdentifier(aki).getKID();
				keyID = Hex.dumpHex(keyid);
			} catch (Exception e) {
				throw new UndeterminedCertStatusException(
					"[OCSPGD] 인증서에 인증기관 공개키 식별자(AuthorityKeyID)를 얻는 도중 오류가 발생했습니다.");
			}
		}
		
		// UserSerialNumber
		String userSN = Hex.dumpHex(cert.getSerialNumber().toByteArray());
		
		// Time
		String currentTime = new Timestamp(System.currentTimeMillis()).toString() + "000";

		// 요청 전문 생성
		StringBuffer req = new StringBuffer();
		
		// The header is the type code ("80" when isExtension is set, otherwise "50") followed by
		// fourteen time digits. Timestamp.toString gives yyyy-mm-dd hh:mm:ss.f, so the substrings
		// at 0-4, 5-7, 8-10, 11-13, 14-16 and 17-19 pick out year, month, day, hour, minute and
		// second and skip the separators. These 2 + 14 characters, the fixed "0001" and the
		// 4-digit length below add up to 24.
		req.append(isExtension ? "80" : "50");
		req.append(currentTime.substring(0, 4));
		req.append(currentTime.substring(5, 7));
		req.append(currentTime.substring(8, 10));
		req.append(currentTime.substring(11, 13));
		req.append(currentTime.substring(14, 16));
		req.append(currentTime.substring(17, 19));
		req.append("0001");
		
		StringBuffer bodyMsg = new StringBuffer();
		
		// raCode is the static value last set by loadConfig. Every field is followed by '$',
		// including the last one.
		bodyMsg.append(OCSPGDCertStatusManagerParameters.raCode).append(
				"$SHTTPServer$").append(issuer).append('$').append(keyID)
				.append('$').append(userSN).append('$').append(ocspURL).append("$").append(policyOID).append("$");

		// The length counts bytes in the platform default charset, the same encoding
		// req.getBytes() uses when the request is sent, so a non-ASCII issuer DN is counted by its
		// encoded size. Example: an 87-byte body gives "87"; len is 2, so two zeros are prepended,
		// giving "0087".
		String bodyMsgSize = Integer.toString(bodyMsg.toString().getBytes().length);
		int len = bodyMsgSize.length();
		for (int i = 0; i < 4 - len; i++) {
			bodyMsgSize = "0" + bodyMsgSize;
		}

		req.append(bodyMsgSize);

		// Header and body are joined only here, so the length field in the header covers the body
		// alone.
		return req.toString() + bodyMsg.toString();
	}
	
	/**
	 * Builds the version 3 request. It matches buildRequestV4 except that it never reads the
	 * certificate policies extension and the body ends after the OCSP URL field, so certificates
	 * without policies do not make it fail.
	 */
	private static String buildRequestV3(X509Certificate cert, boolean isExtension) throws UndeterminedCertStatusException {
		// Issuer
		String issuer = cert.getIssuerDN().toString();
		
		// OCSP URL
		byte[] ocsp = cert.getExtensionValue("1.3.6.1.5.5.7.1.1");
		String ocspURL = "";
		if (ocsp == null) {
			throw new UndeterminedCertStatusException(
					"[OCSPGD] 인증서에 AuthorityInfoAccess 정보(OCSP URL)가 존재하지 않습니다.");
		}
		else {
			try {
				GeneralName[] names = new AuthorityInfoAccess(ocsp).get(new ASN1OID("1.3.6.1.5.5.7.48.1"));
				for (int i = 0; i < names.length; i++) {
					if (names[i].getType() == 6) {
						ocspURL = names[i].toString();
						break;
					}
				}
			} catch (Exception e) {
				throw new UndeterminedCertStatusException(
						"[OCSPGD] 인증서에서 OCSP URL 를 추출하는 도중 오류가 발생했습니다.");
			}
		}
		
		// KeyID
		byte[] aki = cert.getExtensionValue("2.5.29.35");
		String keyID = "";
		
		if (aki == null) {
			throw new UndeterminedCertStatusException(
				"[OCSPGD] 인증서에 인증기관 공개키 식별자(AuthorityKeyID) 정보가 존재하지 않습니다.");
		} else {
			try {
				byte[] keyid = new AuthorityKeyIdentifier(aki).getKID();
				keyID = Hex.dumpHex(keyid);
			} catch (Exception e) {
				throw new UndeterminedCertStatusException(
					"[OCSPGD] 인증서에 인증기관 공개키 식별자(AuthorityKeyID)를 얻는 도중 오류가 발생했습니다.");
			}
		}
		
		// UserSerialNumber
		String userSN = Hex.dumpHex(cert.getSerialNumber().toByteArray());
		
		// Time
		String currentTime = new Timestamp(System.currentTimeMillis()).toString() + "000";

		// 요청 전문 생성
		StringBuffer req = new StringBuffer();
		
		req.append(isExtension ? "80" : "50");
		req.append(currentTime.substring(0, 4));
		req.append(currentTime.substring(5, 7));
		req.append(currentTime.substring(8, 10));
		req.append(currentTime.substring(11, 13));
		req.append(currentTime.substring(14, 16));
		req.append(currentTime.substring(17, 19));
		req.append("0001");
		
		StringBuffer bodyMsg = new StringBuffer();
		bodyMsg.append(OCSPGDCertStatusManagerParameters.raCode).append("$SHTTPServer$").append(issuer).append('$').append(keyID).append('$').append(userSN).append('$').append(ocspURL).append("$");
		String bodyMsgSize = Integer.toString(bodyMsg.toString().getBytes().length);
		int len = bodyMsgSize.length();
		for (int i = 0; i < 4 - len; i++) bodyMsgSize = "0" + bodyMsgSize;

		req.append(bodyMsgSize);

		return req.toString() + bodyMsg.toString();
	}

	/**
	 * 설정파일을  읽어 들여 설정정보를  갱신한다.
	 */
	private void loadConfig() {
		// 설정파일 읽기 - START-
		//Properties 객체가 null인 경우만 새로 로딩
		FileInputStream in = null;
		if (properties == null) {
			properties = new Properties();
			
			try {
				in = new FileInputStream(params.propertiesPath);
				properties.load(in);
			} catch (FileNotFoundException e) {
				e.printStackTrace(); 
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) try { in.close(); } catch(Exception te) {}
			}
		}
		
		// properties is always non-null at this point, so this block runs on every load. All
		// values go into static fields that the request builders and status checks read, so the
		// latest instance's configuration applies to every instance.
		if (properties != null) {
			String strVer = properties.getProperty("OCSPGD.Version", "4");
			/**
			 *  OCSPGD 서버의 버전
			 *  
			 * <pre>
			 * [[CPV 설정파일]]
			 *   
			 *    OCSPGD.Version=4
			 * </pre>
			 * 
			 * OCSPGD 서버의 버전을 설정
			 *
			 */
			try {
				// A non-numeric version is logged, and the static version keeps whatever value it
				// held before. The status checks later accept only 3 or 4.
				OCSPGDCertStatusManagerParameters.version = Integer.parseInt(strVer);
			} catch (Exception e) {
				e.printStackTrace();
				INISAFECore.CoreLogger(1, "OCSPGD 버전 형식이 잘못되었습니다. 입력정보(OCSPGD.Version) : " + strVer);
			}

			/**
			 *  OCSPGD 서버의 IP
			 *  
			 * <pre>
			 * [[CPV 설정파일]]
			 *   
			 *    OCSPGD.IP=127.0.0.1
			 * </pre>
			 * 
			 * OCSPGD 서버의 IP를 설정
			 *
			 */
			OCSPGDCertStatusManagerParameters.ipAddr = properties.getProperty("OCSPGD.IP", "127.0.0.1").trim();
			
			/**
			 *  OCSPGD 서버의 Port
			 *  
			 * <pre>
			 * [[CPV 설정파일]]
			 *   
			 *    OCSPGD.Port=4100
			 * </pre>
			 * 
			 * OCSPGD 서버의 Port를 설정
			 *
			 */
			strVer = properties.getProperty("OCSPGD.Port", "4100");
			try {
				// As with the version, a bad port is logged and the previous static port is kept.
				// That port is the one registered with SocketManager below.
				OCSPGDCertStatusManagerParameters.port = Integer.parseInt(strVer);
			} catch (Exception e) {
				e.printStackTrace();
				INISAFECore.CoreLogger(1, "OCSPGD 포트 형식이 잘못되었습니다. 입력정보(OCSPGD.Port) : " + strVer);
			}
			
			// The host registered under the label "OCSPGD Client" is removed and added again with
			// the address and port just loaded. This happens every time an instance is
			// constructed.
			SocketManager.removeHost("OCSPGD Client");
			SocketManager.addHost(OCSPGDCertStatusManagerParameters.ipAddr, OCSPGDCertStatusManagerParameters.port, "OCSPGD Client");
			
			
			/**
			 *  OCSPGD 서버의 RACode
			 *  
			 * <pre>
			 * [[CPV 설정파일]]
			 *   
			 *    OCSPGD.RACode=0000
			 * </pre>
			 * 
			 * OCSPGD 서버의 RACode를 설정
			 *
			 */
			OCSPGDCertStatusManagerParameters.raCode = properties.getProperty("OCSPGD.RACode", "0000").trim();
			
			
			/**
			 *  OCSPGD 서버와 DB연동의 결과값 사용여부
			 *  
			 * <pre>
			 * [[CPV 설정파일]]
			 *   
			 *    OCSPGD.DBQuery=0
			 * </pre>
			 * 
			 * OCSPGD 서버와 DB연동의 결과값 사용여부(TRUE: DB연동결과 사용, FALSE: DB연동결과 사용하지 않음)을 설정
			 *
			 */
			String ocspgdDBQuery = properties.getProperty("OCSPGD.DBQuery", "0").trim();
			// Only the exact text "1" enables DBQuery; any other value, such as "true", leaves it
			// off. With DBQuery off, only the first ("50") query is ever sent.
			if (ocspgdDBQuery.equals("1"))
				OCSPGDCertStatusManagerParameters.dbQuery = true;
			else
				OCSPGDCertStatusManagerParameters.dbQuery = false;
			
			
			/**
			 *  OCSPGD 서버와 DB연동의 인증서 등록 URL
			 *  
			 * <pre>
			 * [[CPV 설정파일]]
			 *   
			 *    OCSPGD.CertRegURL=http://127.0.0.1
			 * </pre>
			 * 
			 * 인증서 등록 URL
			 *
			 */ 
			OCSPGDCertStatusManagerParameters.certRegURL = properties.getProperty("OCSPGD.CertRegURL", null);
			if (OCSPGDCertStatusManagerParameters.certRegURL != null) OCSPGDCertStatusManagerParameters.certRegURL = OCSPGDCertStatusManagerParameters.certRegURL.trim();
			
			// Issuers are read from the keys OCSPGD.Issuer.1 through OCSPGD.Issuer.100. Blank or
			// missing keys are skipped, so the numbering may have gaps, and keys above 100 are
			// never read. An empty list makes isSupported reject every certificate.
			Vector tmpV = new Vector();
			String tmpS = "";
			for (int i = 1; i <= 100; i++) {
				tmpS = properties.getProperty("OCSPGD.Issuer."+i, "");
				if (tmpS.equals("")) continue;
				tmpV.addElement(tmpS);
			}
			OCSPGDCertStatusManagerParameters.issuers = (String[]) tmpV.toArray(new String[0]);
		}
	}

	/**
	 * Splits oriStr on delimiter and keeps empty fields, including trailing ones, so field
	 * positions stay fixed for the index lookups in isValidFromResponse_v40. For example, "a$$b$"
	 * gives ["a", "", "b", ""]. A double quote at the start of a token opens a quoted section
	 * whose quotes are dropped and in which the delimiter does not split. Null or empty input
	 * returns null.
	 */
	public static String[] split(String oriStr, char delimiter) {
		Vector vs = new Vector();
		if (oriStr != null && !oriStr.equals("")) {
			// cnt counts the characters of the current token, which starts at index last. An
			// opening quote is not counted and moves last past itself.
			int cnt = 0, last = 0, bt = 0;
			boolean isString = false, isSpecialString = false;
			char oriStrArray[] = oriStr.toCharArray();
			for (int i = 0; i < oriStrArray.length; i++) {
				bt = oriStrArray[i];
				cnt++;
				if (bt == '\"') { // 따옴표로 묶인 특수 문자열인지 검사
					if (!isString) {
						cnt--;
						isString = true;
						isSpecialString = false;
						last++;
					} else {
						isString = false;
						isSpecialString = true;
					}
				}
				// By operator precedence this reads as (a delimiter outside quotes) or (a quote
				// just closed). In the second case, --cnt drops the closing quote from the token.
				if (bt == delimiter && !isString || isSpecialString) {
					vs.addElement(new String(oriStrArray, last, --cnt));
					cnt = 0;
					last = i + 1;

					isSpecialString = false;
				}
			}
			if (last < oriStrArray.length) {
				vs.addElement(oriStr.substring(last));
			}
			// A trailing delimiter leaves last equal to the array length, so the check above adds
			// nothing. This line adds the final empty field instead.
			if (oriStr.charAt(oriStr.length() - 1) == delimiter) {
				vs.addElement("");
			}

			return (String[]) vs.toArray(new String[0]);
		} else
			return null;
	}
	
	/**
	 * Checks x509cert in up to two rounds. Round one sends type "50", and its parsed result is the
	 * certificate's status. Round two sends type "80" only when DBQuery is on and round one
	 * returned true; its parse fills resultInfo and decides the returned value. A failure to
	 * build, connect, send or receive throws UndeterminedCertStatusException.
	 */
	@Override
	protected boolean checkCertStatus(X509Certificate x509cert) throws UndeterminedCertStatusException {
		// initialized is cleared first, because isValidFromResponse_v40 sets it only when the
		// status code is 40.
		this.initialized = false;
		int version = OCSPGDCertStatusManagerParameters.version;
		String ip = OCSPGDCertStatusManagerParameters.ipAddr;
		int port = OCSPGDCertStatusManagerParameters.port;

		String issuer = x509cert.getIssuerDN().toString();
		boolean ret = false;
		// Issuer matching is a substring test: a configured "CN=Test CA" matches any issuer DN
		// that contains that text.
		for (int i = 0; i < OCSPGDCertStatusManagerParameters.issuers.length; i++) {
			if (issuer.indexOf(OCSPGDCertStatusManagerParameters.issuers[i]) >= 0) {
				ret = true;
				break;
			}
		}
		if (!ret) {
			this.statusMessage = "현재 인증서는 OCSPGD 에 등록된 CA(Issuer)에서 발급한 인증서가 아닙니다.";
			return false;
		}
		boolean isExtension = false;
		for (int tmpI = 0; tmpI < 2; tmpI++) {
			String req = null;
			INISAFECore.CoreLogger(4, tmpI == 0 ? "1. OCSPGD[50] 버전 정보를 체크합니다." : "8. OCSPGD[80] 버전 정보를 체크합니다.");
			if (version == 4) req = buildRequestV4(x509cert, isExtension);
			else if (version == 3) req = buildRequestV3(x509cert, isExtension);
			else throw new UndeterminedCertStatusException("버전 " + version + " 은(는) 현재 OCSPGD 에서 지원하지 않는 버전입니다.");
	
			if (req == null) throw new UndeterminedCertStatusException("OCSPGD 인증서 상태 조회 요청 전문 생성에 실패했습니다.");
			INISAFECore.CoreLogger(4, tmpI == 0 ? "2. OCSPGD[50] 조회 요청 전문 생성에 성공했습니다." : "9. OCSPGD[80] 조회 요청 전문 생성에 성공했습니다.");
			INISAFECore.CoreLogger(4, ">> 요청 전문 : " + req);
			INISAFECore.CoreLogger(4, tmpI == 0 ? "3. OCSPGD[50] 서비스 데몬에 접속하기 위한 소켓을 생성합니다." : "10. OCSPGD[80] 서비스 데몬에 접속하기 위한 소켓을 생성합니다.");
			Socket socket = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				socket = SocketManager.getSocket(ip, port);
				// setSoTimeout makes each blocking read fail after 15 seconds without data.
				// SO_LINGER enabled with 0 seconds makes close discard any unsent data and reset
				// the connection instead of waiting.
				socket.setSoTimeout(15000);
				socket.setSoLinger(true, 0);
				in = socket.getInputStream();
				out = socket.getOutputStream();
				INISAFECore.CoreLogger(4, tmpI == 0 ? "4. OCSPGD[50] 조회 요청 전문을 전송합니다." : "11. OCSPGD[80] 조회 요청 전문을 전송합니다.");
			} catch (Exception e) {
				// The socket and each stream are closed in separate try blocks, so one failing
				// close does not stop the others.
				if (socket != null) try { socket.close();} catch(Exception te) {}
				if (in != null) try { in.close();} catch(Exception te) {}
				throw new UndeterminedCertStatusException("OCSPGD 서버 연결에 실패했습니다. IP=[" + ip + "], PORT=[" + port + "]");
			}
			try {
				// 요청정보를 OCSPGD 서버에 전송
				out.write(req.getBytes());
				INISAFECore.CoreLogger(4, tmpI == 0 ? "5. OCSPGD[50] 조회 응답 전문을 수신합니다." : "12. OCSPGD[80] 조회 응답 전문을 수신합니다.");
			} catch (Exception e) {
				if (socket != null) try { socket.close();} catch(Exception te) {}
				if (in != null) try { in.close();} catch(Exception te) {}
				if (out != null) try { out.close();} catch(Exception te) {}
				throw new UndeterminedCertStatusException("OCSPGD 서버로 인증서 상태 조회 요청 전문 송신에 실패했습니다. 통신 전문 : " + req);
			}
	
			// 응답 전문 수신
			byte[] b = new byte[512];
			int by = 0;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			try {
				// No length is read from the reply. Bytes are accumulated until read returns -1,
				// so the server must close its side after replying; otherwise a read exception,
				// such as the 15-second timeout, ends the loop and becomes
				// UndeterminedCertStatusException.
				while(true) {
					by = in.read(b);
					
					if (by > 0) {
						baos.write(b, 0, by);
					}
					
					if (by <= 0) {
						break;
					}
				}
			} catch (Exception e) {
				byte[] bods = baos.toByteArray();
				if (bods == null) bods = new byte[0];
				throw new UndeterminedCertStatusException("OCSPGD 서버로 부터 인증서 상태 조회 응답 전문 수신 중 오류가 발생했습니다. 수신된 전문 : " + new String(bods));
			} finally {
				if (socket != null) {
					try {
						socket.close();
					} catch(Exception te) {}
				}
				if (in != null) try { in.close();} catch(Exception te) {}
				if (out != null) try { out.close();} catch(Exception te) {}
			}
			
			INISAFECore.CoreLogger(4, ">> 응답 전문 : " + baos);
			INISAFECore.CoreLogger(4, tmpI == 0 ? "6. OCSPGD[50] 소켓 통신을 종료합니다." : "13. OCSPGD[80] 소켓 통신을 종료합니다.");
			try {
				socket.close();
				in.close();
				out.close();
			} catch(Exception e) {}
			
			INISAFECore.CoreLogger(4, tmpI == 0 ? "7. OCSPGD[50] 응답 전문을 파싱 후 결과를 리턴합니다." : "14. OCSPGD[80] 응답 전문을 파싱 후 결과를 리턴합니다.");
			// Round control: with DBQuery off, the first result is final, and after round two the
			// loop always ends. Otherwise round two runs only if round one returned true, so a
			// false status never triggers the user-information query.
			ret = isValidFromResponse_v40(baos.toByteArray(), isExtension);
			if (!OCSPGDCertStatusManagerParameters.dbQuery) break;
			if (isExtension) break;
			
			isExtension = true;
			if (!ret) break;
		}
		
		return ret;
	}

	/**
	 * Reports whether currentCertificate can be checked here. It needs a certificate, a non-empty
	 * issuer list, and a configured issuer string contained in the certificate's issuer DN. Each
	 * refusal sets statusMessage.
	 */
	@Override
	protected boolean isSupported() {
		if (this.currentCertificate == null) {
			this.statusMessage = "검증할 사용자 인증서가 설정되지 않았습니다.";
			return false;
		}
		if (OCSPGDCertStatusManagerParameters.issuers == null || OCSPGDCertStatusManagerParameters.issuers.length == 0) {
			this.statusMessage = "OCSPGD 를 제공할 수 있는 등록된 CA(Issuer) 정보가 설정되지 않았습니다.";
			return false;
		}
		
		boolean isSup = false;
		String issuer = this.currentCertificate.getIssuerDN().toString();
		for (int i = 0; i < OCSPGDCertStatusManagerParameters.issuers.length; i++) {
			if (issuer.indexOf(OCSPGDCertStatusManagerParameters.issuers[i]) >= 0) {
				isSup = true;
				break;
			}
		}	
		if (!isSup) {
			this.statusMessage = "현재 인증서는 OCSPGD 에 등록된 CA(Issuer)에서 발급한 인증서가 아닙니다.";
			return false;
		}
		
		return true;
	}
	
	/**
	 * Runs the same two-round exchange as checkCertStatus on currentCertificate but returns from
	 * inside the loop. It returns after round one when DBQuery is off, returns false as soon as
	 * round one fails, and otherwise returns round two's result.
	 */
	@Override
	protected boolean verifyStatus() {
		// 선언되지 않은 UndeterminedCertStatusException 도 호출자에게 그대로 전달한다.
		try {
			this.initialized = false;
			String issuer = this.currentCertificate.getIssuerDN().toString();

			boolean isSup = false;
			for (int i = 0; i < OCSPGDCertStatusManagerParameters.issuers.length; i++) {
				if (issuer.indexOf(OCSPGDCertStatusManagerParameters.issuers[i]) >= 0) {
					isSup = true;
					break;
				}
			}
			if (!isSup) {
				this.statusMessage = "현재 인증서는 OCSPGD 에 등록된 CA(Issuer)에서 발급한 인증서가 아닙니다.";
				return false;
			}
			
			int version = OCSPGDCertStatusManagerParameters.version;
			String ip = OCSPGDCertStatusManagerParameters.ipAddr;
			int port = OCSPGDCertStatusManagerParameters.port;
			boolean isExtension = false;
			for (int tmpI = 0; tmpI < 2; tmpI++) {
				String req = null;
				INISAFECore.CoreLogger(4, tmpI == 0 ? "1. OCSPGD[50] 버전 정보를 체크합니다." : "8. OCSPGD[80] 버전 정보를 체크합니다.");
				if (version == 4) req = buildRequestV4(this.currentCertificate, isExtension);
				else if (version == 3) req = buildRequestV3(this.currentCertificate, isExtension);
				else throw new UndeterminedCertStatusException("버전 " + version + " 은(는) 현재 OCSPGD 에서 지원하지 않는 버전입니다.");
		
				if (req == null) throw new UndeterminedCertStatusException("OCSPGD 인증서 상태 조회 요청 전문 생성에 실패했습니다.");
				INISAFECore.CoreLogger(4, tmpI == 0 ? "2. OCSPGD[50] 조회 요청 전문 생성에 성공했습니다." : "9. OCSPGD[80] 조회 요청 전문 생성에 성공했습니다.");
				INISAFECore.CoreLogger(4, ">> 요청 전문 : " + req);
				INISAFECore.CoreLogger(4, tmpI == 0 ? "3. OCSPGD[50] 서비스 데몬에 접속하기 위한 소켓을 생성합니다." : "10. OCSPGD[80] 서비스 데몬에 접속하기 위한 소켓을 생성합니다.");
				Socket socket = null;
				InputStream in = null;
				OutputStream out = null;
				try {
					socket = SocketManager.getSocket(ip, port);
					socket.setSoTimeout(15000);
					socket.setSoLinger(true, 0);
					in = socket.getInputStream();
					out = socket.getOutputStream();
					INISAFECore.CoreLogger(4, tmpI == 0 ? "4. OCSPGD[50] 조회 요청 전문을 전송합니다." : "11. OCSPGD[80] 조회 요청 전문을 전송합니다.");
				} catch (Exception e) {
					if (socket != null) try { socket.close();} catch(Exception te) {}
					if (in != null) try { in.close();} catch(Exception te) {}
					throw new UndeterminedCertStatusException("OCSPGD 서버 연결에 실패했습니다. IP=[" + ip + "], PORT=[" + port + "]");
				}
				try {
					// 요청정보를 OCSPGD 서버에 전송
					out.write(req.getBytes());
					INISAFECore.CoreLogger(4, tmpI == 0 ? "5. OCSPGD[50] 조회 응답 전문을 수신합니다." : "12. OCSPGD[80] 조회 응답 전문을 수신합니다.");
				} catch (Exception e) {
					if (socket != null) try { socket.close();} catch(Exception te) {}
					if (in != null) try { in.close();} catch(Exception te) {}
					if (out != null) try { out.close();} catch(Exception te) {}
					throw new UndeterminedCertStatusException("OCSPGD 서버로 인증서 상태 조회 요청 전문 송신에 실패했습니다. 통신 전문 : " + req);
				}
		
				// 응답 전문 수신
				byte[] b = new byte[512];
				int by = 0;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					while(true) {
						by = in.read(b);
						
						if (by > 0) {
							baos.write(b, 0, by);
						}
						
						if (by <= 0) {
							break;
						}
					}
				} catch (Exception e) {
					byte[] bods = baos.toByteArray();
					if (bods == null) bods = new byte[0];
					throw new UndeterminedCertStatusException("OCSPGD 서버로 부터 인증서 상태 조회 응답 전문 수신 중 오류가 발생했습니다. 수신된 전문 : " + new String(bods));
				} finally {
					if (socket != null) try { socket.close();} catch(Exception te) {}
					if (in != null) try { in.close();} catch(Exception te) {}
					if (out != null) try { out.close();} catch(Exception te) {}
				}
				INISAFECore.CoreLogger(4, ">> 응답 전문 : " + baos);
				INISAFECore.CoreLogger(4, tmpI == 0 ? "6. OCSPGD[50] 소켓 통신을 종료합니다." : "13. OCSPGD[80] 소켓 통신을 종료합니다.");
				INISAFECore.CoreLogger(4, tmpI == 0 ? "7. OCSPGD[50] 응답 전문을 파싱 후 결과를 리턴합니다." : "14. OCSPGD[80] 응답 전문을 파싱 후 결과를 리턴합니다.");
				boolean ret = isValidFromResponse_v40(baos.toByteArray(), isExtension);
				if (!OCSPGDCertStatusManagerParameters.dbQuery) return ret;
				if (isExtension) return ret;
				
				isExtension = true;
				if (!ret) return false;
			}
			
			return false;
		} catch (Throwable t) {
			// sneakyThrow rethrows t as the same object, whether it is a checked exception, a
			// RuntimeException or an Error. The throw keyword is there only for the compiler,
			// because the call never returns.
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Parses an OCSPGD reply, decoded with the platform default charset. The three characters at
	 * byte offsets 24 to 26 are a result code, and only "000" leads on to the '$'-separated fields
	 * that start at offset 28. A null reply or one shorter than 27 bytes returns false in both
	 * modes.
	 */
	public boolean isValidFromResponse_v40(byte[] resp, boolean isExtension) {
		if (resp == null) {
			this.statusMessage = "OCSPGD 에서 온 응답 메시지 길이가 0 입니다.";
			return false;
		}
		
		if (resp.length < 27) {
			this.statusMessage = "OCSPGD 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : " + new String(resp);
			return false;
		}
		// A result code other than "000" fails a status query. In extension mode, the same code
		// only clears resultInfo, and the method still returns true.
		if(new String(resp, 24, 3).equals("000")) {
			String responseWithoutHeader = new String(resp, 28, resp.length - 28);
			String[] buff = split(responseWithoutHeader, '$');
			
			if (buff == null) {
				this.statusMessage = "OCSPGD 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : " + new String(resp);
				return false;
			}
			
			if (!isExtension) {
				if (buff.length > 10) {
					// A status reply needs more than 10 fields, and index 5 (the sixth field)
					// holds the status. For example, "x$x$x$x$x$10$..." gives buff[5] = "10" and
					// returns true; "30" returns false; "40" returns false and sets initialized.
					// Empty fields count toward the index because split keeps them.
					String retstr = buff[5]; 
					
					if (retstr.equals("10")) {
						this.statusMessage = null;
						return true;
					} else if (retstr.equals("30")) {
						this.statusMessage = null;
						return false;
					} else if (retstr.equals("40")) {
						this.initialized = true;
						this.statusMessage = null;
						return false;
					} 
					
					this.statusMessage = "알수 없는 인증서 상태 코드("+retstr+") 입니다. 응답 전문 : " + new String(resp);
					return false;
				} else {
					this.statusMessage = "OCSPGD 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : " + new String(resp);
					return false;
				}
			} else {
				// Field 1 is stored as scs_ocspgd_user_ssn and field 2 as scs_ocspgd_user_id. Only
				// field 2 is logged in clear, while field 1 is logged as a mask. With fewer than 3
				// fields, resultInfo is cleared, dropping any entries it already held.
				if (buff.length >= 3) {
					resultInfo.put("scs_ocspgd_user_ssn", buff[1]);
					resultInfo.put("scs_ocspgd_user_id", buff[2]);
					INISAFECore.CoreLogger(4, ">> [OCSPGD 등록 사용자 정보]");
					INISAFECore.CoreLogger(4, ">> 주민등록번호 : ******");
					INISAFECore.CoreLogger(4, ">> 사용자 ID : " + buff[2]);
				} else {
					resultInfo.clear();
					INISAFECore.CoreLogger(1, ">> OCSPGD 를 통해 사용자 정보를 얻을 수 없습니다.");
				}
				return true;
			}
		} else {
			if (isExtension) {
				resultInfo.clear();
				INISAFECore.CoreLogger(1, ">> OCSPGD 를 통해 사용자 정보를 얻을 수 없습니다.");
				return true;
			}
			this.statusMessage = "OCSPGD 를 통해 인증서 검증에 실패했습니다. 응답 전문 : " + new String(resp);
			return false;
		}
	}

	/**
	 * Rethrows thrown without wrapping it. The cast to T is erased at runtime, so the original
	 * object propagates whether or not it is checked. At the call site, T is inferred as an
	 * unchecked type, so the caller needs no throws clause. The RuntimeException return type only
	 * lets callers write throw sneakyThrow(t).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
