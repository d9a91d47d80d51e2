/*
 * Checks an X.509 certificate's status by sending a fixed-width, '$'-separated text request over a
 * TCP socket to a server picked from a host table, then reading the reply until the server closes
 * the stream and parsing a status code out of it. Each constructor fills the table once through
 * loadServerConfig, from given Properties or from a file named by the parameters, storing parallel
 * arrays in params and registering each host with SocketManager. checkCertStatus and verifyStatus
 * walk the table, take the first entry whose issuer and subject filters match, build a version 4
 * or 5 request, exchange it, and hand the bytes to isValidFromResponse_v40 or
 * isValidFromResponse_v50. Those parsers report through the inherited statusMessage and
 * initialized fields, and both check methods set initialized to false before anything else.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.core.INISAFECore;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.CertStatusManagerSpi;
import com.lordara.cpv.util.SocketManager;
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
 * OPPRA 를 이용한 인증서 상태 확인 방법을 제공하는 클래스
 */
public class OPPRACertStatusManager extends CertStatusManagerSpi {
	
	/** 호스트 목록 및 설정 정보를 가지고 있는 Properties 객체 */
	private Properties config                         = null;
	
	/** 매개변수를 OPPRACertStatusManagerParameters 로 기억해서 쓰기 위한 변수 */
	private OPPRACertStatusManagerParameters params;

	/** 요청 전문에 들어가는 인증서 정책 코드 */
	private String certPolicyCode;

	
	/**
	 * 생성자 : Properties 를 직접 설정하지 않고, 설정 파일에서 읽어오도록 하는 방법
	 *
	 * @param params 설정 매개변수
	 * @throws InvalidAlgorithmParameterException 설정 매개변수 형식이 잘못된 경우 던져지는 예외
	 */
	public OPPRACertStatusManager(CertStatusManagerParameters params) throws InvalidAlgorithmParameterException {
		super(params);
		// Other parameter types are rejected here, before any field is set, so the cast below
		// cannot throw ClassCastException; the same guard opens every constructor.
		if (!(params instanceof OPPRACertStatusManagerParameters))
			throw new InvalidAlgorithmParameterException("Parameters must be OPPRACertStatusManagerParameters.");
		// loadServerConfig reads propertiesPath from this typed reference and writes raCode and
		// the host arrays into it, so it must be set before that call.
		this.params = (OPPRACertStatusManagerParameters) params;
		
		//OPPRA 서버 정보를 읽어온다.
		loadServerConfig();
	}
	
	/**
	 * 생성자 : Properties 를 직접 설정하지 않고, 설정 파일에서 읽어오도록 하는 방법
	 *
	 * @param params 설정 매개변수
	 * @param CertPolicy 인증서 정책 코드
	 * @throws InvalidAlgorithmParameterException 설정 매개변수 형식이 잘못된 경우 던져지는 예외
	 */
	public OPPRACertStatusManager(CertStatusManagerParameters params, String CertPolicy) throws InvalidAlgorithmParameterException {
		super(params);
		if (!(params instanceof OPPRACertStatusManagerParameters))
			throw new InvalidAlgorithmParameterException("Parameters must be OPPRACertStatusManagerParameters.");
		this.params = (OPPRACertStatusManagerParameters) params;
		
		// A null or empty code here makes each request builder derive a code from the
		// certificate's own policies instead.
		this.certPolicyCode = CertPolicy;
		//OPPRA 서버 정보를 읽어온다.
		loadServerConfig();
	}
	/**
	 * 생성자 : 인증서 정책 코드와 함께 Properties 를 통해 설정 정보를 설정하는 방법
	 *
	 * @param params 설정 매개변수
	 * @param CertPolicy 인증서 정책 코드
	 * @param config OPPRA 서버 설정 정보가 포함된 Properties 객체
	 * @throws InvalidAlgorithmParameterException 설정 매개변수 형식이 잘못된 경우 던져지는 예외
	 */
	public OPPRACertStatusManager(CertStatusManagerParameters params, String CertPolicy, Properties config) throws InvalidAlgorithmParameterException {
		super(params);
		if (!(params instanceof OPPRACertStatusManagerParameters))
			throw new InvalidAlgorithmParameterException("Parameters must be OPPRACertStatusManagerParameters.");
		this.params = (OPPRACertStatusManagerParameters) params;
		
		this.certPolicyCode = CertPolicy;
		// A null argument leaves config null, which makes loadServerConfig read the properties
		// file at params.propertiesPath instead.
		if (config != null) {
			this.config = config;
		}

		//OPPRA 서버 정보를 읽어온다.
		loadServerConfig();
	}

	/**
	 * 생성자 : Properties 를 통해 설정 정보를 설정하는 방법
	 * @param params 설정 매개변수
	 * @param config OPPRA 서버 설정 정보가 포함된 Properties 객체
	 * @throws InvalidAlgorithmParameterException 설정 매개변수 형식이 잘못된 경우 던져지는 예외
	 */
	public OPPRACertStatusManager(CertStatusManagerParameters params, Properties config) throws InvalidAlgorithmParameterException {
		super(params);
		if (!(params instanceof OPPRACertStatusManagerParameters))
			throw new InvalidAlgorithmParameterException("Parameters must be OPPRACertStatusManagerParameters.");
		this.params = (OPPRACertStatusManagerParameters) params;

		// As in the three-argument constructor, a null config falls back to the properties file.
		if (config != null) {
			this.config = config;
		}
		//OPPRA 서버 정보를 읽어온다.
		loadServerConfig();
	}

	/**
	 * 인증서 상태 조회를 위해 전송할 요청 전문을 만드는 메소드 (버전별로 메시지 조합방법이 다름)
	 * 
	 * @param certificate 인증서 상태를 체크할 인증서
	 * @param isMobile true 이면 확장 필드를 포함한 요청 전문을 만든다
	 * 
	 * @return 요청 전문
	 */
	private String buildV5Request(X509Certificate certificate, boolean isMobile) {
		StringBuffer buffer = null;
		StringBuffer data = null;
		String request = null;
		String cAName = certificate.getIssuerDN().toString();
		String advanced = null;
		// '99' is the CA code sent when none of the issuer fragments below match.
		String caCode = "99";
		String certNum = certificate.getSerialNumber().toString(10).toUpperCase();
		// Timestamp.toString gives 'yyyy-mm-dd hh:mm:ss.f...', so the fixed offsets used for the
		// header (0-4, 5-7, 8-10, 11-13, 14-16, 17-19) pick year, month, day, hour, minute and
		// second without separators; only the first 19 characters are read, so the appended zeros
		// never reach the request.
		String yyyyMMddhhmmssSSS = new Timestamp(System.currentTimeMillis()).toString();
		yyyyMMddhhmmssSSS += "000";


		// Issuer DN fragments are tested in this order with case-sensitive indexOf and the first
		// hit wins; for example, an issuer containing 'CrossCert' gets '03'.
		if (cAName.indexOf("yessign") >= 0)
			caCode = "01";
		else if (cAName.indexOf("TradeSign") >= 0)
			caCode = "02";
		else if (cAName.indexOf("CrossCert") >= 0)
			caCode = "03";
		else if (cAName.indexOf("SignKorea") >= 0)
			caCode = "04";
		else if (cAName.indexOf("signGATE") >= 0)
			caCode = "05";
		else if (cAName.indexOf("NCASign") >= 0)
			caCode = "06";

		int intCertNumLen = certNum.length();

		// Left-pads the serial with zeros to 12 characters, so serial 12345 becomes
		// '000000012345'; a serial of 12 or more digits is sent unchanged and makes the body
		// longer.
		for (int i = 0; i < 12 - intCertNumLen; i++) {
			certNum = "0" + certNum;
		}

		// Without a code from the constructor, the code is derived below from this certificate
		// alone, into a local, so the next certificate gets its own.
		String certPolicyCode = this.certPolicyCode;
		// Runs only when no code came from a constructor, and writes the log line on every such
		// call.
		if(certPolicyCode == null || certPolicyCode.equals(""))
		{
			INISAFECore.CoreLogger(4, " OID.ini 필드가 추가되어 있지 않습니다. 디폴트 값으로 CertPolicy 값을 셋팅합니다.");

			String certificatePoliciesOid = null;
			byte[] bb = certificate.getExtensionValue("2.5.29.32");
			if (bb != null && bb.length != 0)
			{
				try {
					// Any exception from parsing or walking the policies is swallowed below, which
					// leaves certificatePoliciesOid null and yields code '04'.
					CertificatePolicies cp = new CertificatePolicies(bb);
					String policyID = null;
					// When the extension lists several policies, each iteration overwrites
					// policyID, so only the last policy's OID decides the code.
					for (Enumeration eCp = cp.elements(); eCp.hasMoreElements(); ) {
						PolicyInfo pi = (PolicyInfo) eCp.nextElement();

						policyID  = pi.getPolicyID().getName().trim();
					}
					certificatePoliciesOid = policyID;
				} catch (Exception ignored) {
				}
			}
			if (certificatePoliciesOid != null)
			{
				// Comparison is by exact string equality: an OID that is not one of the listed
				// values, even one that merely starts with one of them, falls through to '04'.
				if (certificatePoliciesOid.equals("1.2.410.200005.1.1.5") || certificatePoliciesOid.equals("1.2.410.200004.5.1.1.7") || certificatePoliciesOid.equals("1.2.410.200004.5.4.1.2"))
				{
					certPolicyCode = "05";
				}
				else if (certificatePoliciesOid.equals("1.2.410.200005.1.1.2"))
				{
					certPolicyCode = "02";
				}
				else if (certificatePoliciesOid.equals("1.2.410.200005.1.1.1") || certificatePoliciesOid.equals("1.2.410.200004.5.1.1.5") || certificatePoliciesOid.equals("1.2.410.200004.5.4.1.1"))
				{
					certPolicyCode = "01";
				}
				else if (certificatePoliciesOid.equals("1.2.410.200005.1.1.6.8"))
				{
					certPolicyCode = "68";
				}
				else
				{
					certPolicyCode = "04";
				}
			}
			else
			{
				certPolicyCode = "04";
			}

		}


		// The header is 24 characters: '50', 14 timestamp digits, '0001', then the 4-digit body
		// length appended last; the response parsers read the result code at this same offset 24.
		buffer = new StringBuffer();
		buffer.append("50");
		buffer.append(yyyyMMddhhmmssSSS.substring(0, 4)); 		// 4	: year
		buffer.append(yyyyMMddhhmmssSSS.substring(5, 7)); 		// 2	: month
		buffer.append(yyyyMMddhhmmssSSS.substring(8, 10)); 	// 2	: date
		buffer.append(yyyyMMddhhmmssSSS.substring(11, 13)); 	// 2	: hour
		buffer.append(yyyyMMddhhmmssSSS.substring(14, 16)); 	// 2	: minute
		buffer.append(yyyyMMddhhmmssSSS.substring(17, 19)); 	// 2   	: second
		buffer.append("0001");
		// With isMobile the body ends in '000$001$00001$$$$$$' (19 characters) instead of
		// '000$001$' (8), so the length field grows by 11.
		if (isMobile) {
			advanced = "000$001$00001$$$$$$";
		} else {
			advanced = "000$001$";
		}
		// Body fields in order: service name, '01', CA code, policy code, '1', padded serial, then
		// the trailing block chosen above, each separated by '$'.
		data = new StringBuffer();
		data.append("SHTTPServer");
		data.append("$");
		data.append("01");
		data.append("$");
		data.append(caCode);
		data.append("$");
		data.append(certPolicyCode);
		data.append("$");
		data.append("1");
		data.append("$");
		data.append(certNum);
		data.append("$");
		data.append(advanced);
		request = data.toString();
		// Length is in characters; two-character CA and policy codes with a 12-digit serial give
		// 36 + 8 = 44, sent as '0044', or 55 with the mobile block.
		String strRequestLen = Integer.toString(request.length());
		int intRequestLen = strRequestLen.length();

		// Zero-pads the length to four digits, so 44 becomes '0044'.
		for (int i = 0; i < 4 - intRequestLen; i++) {
			strRequestLen = "0" + strRequestLen;
		}

		buffer.append(strRequestLen);
		// The full request, serial number included, goes to the log here.
		INISAFECore.CoreLogger(4, "OPPRA v5 요청 전문=[ " + buffer.toString() + request + " ]");
		return buffer.toString() + request;
	}
	/**
	 * Builds the same request as buildV5Request with isMobile false (same header, CA code, serial
	 * padding and policy derivation, short '000$001$' block) but does not log it; checkCertStatus
	 * uses this form.
	 */
	private String buildV5SimpleRequest(X509Certificate certificate) {
		StringBuffer buffer = null;
		StringBuffer data = null;
		String request = null;
		String cAName = certificate.getIssuerDN().toString();
		String advanced = null;
		String caCode = "99";
		String certNum = certificate.getSerialNumber().toString(10).toUpperCase();
		String yyyyMMddhhmmssSSS = new Timestamp(System.currentTimeMillis()).toString();
		yyyyMMddhhmmssSSS += "000";

		if (cAName.indexOf("yessign") >= 0)
			caCode = "01";
		else if (cAName.indexOf("TradeSign") >= 0)
			caCode = "02";
		else if (cAName.indexOf("CrossCert") >= 0)
			caCode = "03";
		else if (cAName.indexOf("SignKorea") >= 0)
			caCode = "04";
		else if (cAName.indexOf("signGATE") >= 0)
			caCode = "05";
		else if (cAName.indexOf("NCASign") >= 0)
			caCode = "06";

		int intCertNumLen = certNum.length();

		for (int i = 0; i < 12 - intCertNumLen; i++) {
			certNum = "0" + certNum;
		}

		// Same derivation as in buildV5Request, for this certificate alone.
		String certPolicyCode = this.certPolicyCode;
		if(certPolicyCode == null || certPolicyCode.equals(""))
		{
			INISAFECore.CoreLogger(4, " OID.ini 필드가 추가되어 있지 않습니다. 디폴트 값으로 CertPolicy 값을 셋팅합니다.");

			String certificatePoliciesOid = null;
			byte[] bb = certificate.getExtensionValue("2.5.29.32");
			if (bb != null && bb.length != 0)
			{
				try {
					CertificatePolicies cp = new CertificatePolicies(bb);
					String policyID = null;
					for (Enumeration eCp = cp.elements(); eCp.hasMoreElements(); ) {
						PolicyInfo pi = (PolicyInfo) eCp.nextElement();

						policyID  = pi.getPolicyID().getName().trim();
					}
					certificatePoliciesOid = policyID;
				} catch (Exception ignored) {
				}
			}
			if (certificatePoliciesOid != null)
			{
				if (certificatePoliciesOid.equals("1.2.410.200005.1.1.5") || certificatePoliciesOid.equals("1.2.410.200004.5.1.1.7") || certificatePoliciesOid.equals("1.2.410.200004.5.4.1.2"))
				{
					certPolicyCode = "05";
				}
				else if (certificatePoliciesOid.equals("1.2.410.200005.1.1.2"))
				{
					certPolicyCode = "02";
				}
				else if (certificatePoliciesOid.equals("1.2.410.200005.1.1.1") || certificatePoliciesOid.equals("1.2.410.200004.5.1.1.5") || certificatePoliciesOid.equals("1.2.410.200004.5.4.1.1"))
				{
					certPolicyCode = "01";
				}
				else if (certificatePoliciesOid.equals("1.2.410.200005.1.1.6.8"))
				{
					certPolicyCode = "68";
				}
				else
				{
					certPolicyCode = "04";
				}
			}
			else
			{
				certPolicyCode = "04";
			}

		}


		buffer = new StringBuffer();
		buffer.append("50");
		buffer.append(yyyyMMddhhmmssSSS.substring(0, 4));		// 4	: year
		buffer.append(yyyyMMddhhmmssSSS.substring(5, 7));		// 2	: month
		buffer.append(yyyyMMddhhmmssSSS.substring(8, 10));		// 2	: date
		buffer.append(yyyyMMddhhmmssSSS.substring(11, 13));	// 2	: hour
		buffer.append(yyyyMMddhhmmssSSS.substring(14, 16));	// 2	: minute
		buffer.append(yyyyMMddhhmmssSSS.substring(17, 19));	// 2   	: second
		buffer.append("0001");
		// Always the short block here, so a body with two-character codes and a 12-digit serial is
		// 44 characters.
		advanced = "000$001$";
		data = new StringBuffer();
		data.append("SHTTPServer");
		data.append("$");
		data.append("01");
		data.append("$");
		data.append(caCode);
		data.append("$");
		data.append(certPolicyCode);
		data.append("$");
		data.append("1");
		data.append("$");
		data.append(certNum);
		data.append("$");
		data.append(advanced);
		request = data.toString();
		String strRequestLen = Integer.toString(request.length());
		int intRequestLen = strRequestLen.length();

		for (int i = 0; i < 4 - intRequestLen; i++) {
			strRequestLen = "0" + strRequestLen;
		}

		buffer.append(strRequestLen);
		return buffer.toString() + request;
	}
	
	/**
	 * 인증서 상태 조회를 위해 전송할 요청 전문을 만드는 메소드 (버전별로 메시지 조합방법이 다름)
	 * 
	 * @param certificate 인증서 상태를 체크할 인증서
	 * 
	 * @return 요청 전문
	 */
	private String buildV4Request(X509Certificate certificate)
	{
		StringBuffer buffer = null;
		String request = null;
		String cAName = certificate.getIssuerDN().toString();
		String caCode = "99";
		String certNum = certificate.getSerialNumber().toString(10).toUpperCase();
		String yyyyMMddhhmmssSSS = new Timestamp(System.currentTimeMillis()).toString(); 		
		yyyyMMddhhmmssSSS += "000";

		if (cAName.indexOf("yessign") >= 0)
			caCode = "01";
		else if (cAName.indexOf("TradeSign") >= 0)
			caCode = "02";
		else if (cAName.indexOf("CrossCert") >= 0)
			caCode = "03";
		else if (cAName.indexOf("SignKorea") >= 0)
			caCode = "04";
		else if (cAName.indexOf("signGATE") >= 0)
			caCode = "05";
		else if (cAName.indexOf("NCASign") >= 0)
			caCode = "06";
		
		int intCertNumLen = certNum.length();

		for (int i = 0; i < 12 - intCertNumLen; i++)
		{
			certNum = "0" + certNum;
		}

		// Same derivation as in buildV5Request, for this certificate alone.
		String certPolicyCode = this.certPolicyCode;
		if(certPolicyCode == null || certPolicyCode.equals(""))
		{
			INISAFECore.CoreLogger(4, " OID.ini 필드가 추가되어 있지 않습니다. 디폴트 값으로 CertPolicy 값을 셋팅합니다.");

			String certificatePoliciesOid = null;
			byte[] bb = certificate.getExtensionValue("2.5.29.32");
			
			if (bb != null && bb.length != 0)
			{
				try {
					CertificatePolicies cp = new CertificatePolicies(bb);
					String policyID = null;
					for (Enumeration eCp=cp.elements();eCp.hasMoreElements();) 
					{
						PolicyInfo pi = (PolicyInfo) eCp.nextElement();
						policyID	= pi.getPolicyID().getName().trim();
					}
					certificatePoliciesOid = policyID;
				}
				catch (Exception ignored)
				{
				}
			}
			if (certificatePoliciesOid != null)
			{
				if (certificatePoliciesOid.equals("1.2.410.200005.1.1.5") || certificatePoliciesOid.equals("1.2.410.200004.5.1.1.7") || certificatePoliciesOid.equals("1.2.410.200004.5.4.1.2"))
					certPolicyCode = "05";
				else if (certificatePoliciesOid.equals("1.2.410.200005.1.1.2"))
					certPolicyCode = "02";
				else if (certificatePoliciesOid.equals("1.2.410.200005.1.1.1") || certificatePoliciesOid.equals("1.2.410.200004.5.1.1.5") || certificatePoliciesOid.equals("1.2.410.200004.5.4.1.1"))
					certPolicyCode = "01";
				else if (certificatePoliciesOid.equals("1.2.410.200005.1.1.6.8"))
					certPolicyCode = "68";
				else
					certPolicyCode = "04";
			}
			else
			{
				certPolicyCode = "04";
			}

		}

		// Same 24-character header layout as the version 5 builders.
		buffer = new StringBuffer();
		buffer.append("50");
		buffer.append(yyyyMMddhhmmssSSS.substring(0, 4)); 		// 4	: year
		buffer.append(yyyyMMddhhmmssSSS.substring(5, 7)); 		// 2	: month
		buffer.append(yyyyMMddhhmmssSSS.substring(8, 10)); 	// 2	: date
		buffer.append(yyyyMMddhhmmssSSS.substring(11, 13)); 	// 2	: hour
		buffer.append(yyyyMMddhhmmssSSS.substring(14, 16)); 	// 2	: minute
		buffer.append(yyyyMMddhhmmssSSS.substring(17, 19)); 	// 2   	: second
		buffer.append("0001");
		// The version 4 body is the configured RA code (default '0000'), service name, policy
		// code, '1', padded serial, '000' and '001', each followed by '$'; with the default RA
		// code, a two-character policy code and a 12-digit serial it is 42 characters, sent as
		// '0042'.
		request = params.raCode + "$" + "SFilterSVR" + "$" + certPolicyCode + "$" + "1" + "$" + certNum + "$" + "000" + "$" + "001" + "$" ;
		String strRequestLen = Integer.toString(request.length());
		int intRequestLen = strRequestLen.length();

		for (int i = 0; i < 4 - intRequestLen; i++)
		{
			strRequestLen = "0" + strRequestLen;
		}

		buffer.append(strRequestLen);
		INISAFECore.CoreLogger(4, "OPPRA v4 요청 전문=[ " + buffer.toString() + request + " ]");
		return buffer.toString() + request;
	}

	/**
	 * OPPRA 서버 정보를 읽어오는 메소드
	 */
	private void loadServerConfig()
	{
		// Properties given to a constructor take precedence; the file at params.propertiesPath is
		// read only when none were given.
		if (config == null)
		{
			config = new Properties();
			FileInputStream propFile = null;

			try
			{
				// A missing or unreadable file is only printed, not thrown, so construction still
				// succeeds with whatever was loaded, possibly nothing: RA code '0000' and no
				// hosts, after which isSupported reports that no issuer is registered.
				propFile = new FileInputStream(params.propertiesPath);
				config.load(propFile);
			}

			catch (FileNotFoundException fileNotFoundException)
			{
				fileNotFoundException.printStackTrace();
			}

			catch (IOException ioException)
			{
				ioException.printStackTrace();
			}
			finally
			{
				try
				{
					if (propFile != null)
					{
						propFile.close();
					}
				}
				catch (Exception ignored)
				{
				}
			}
		}

		// Six parallel lists, one element per accepted entry, later copied into params arrays at
		// matching indexes.
		Vector versionVector = new Vector();
		Vector  ipAddrsVector = new Vector();
		Vector  portsVector = new Vector();
		Vector trustedCAsVector = new Vector();
		Vector trustedCSsVector = new Vector();
		Vector advancedVector = new Vector();

		// The RA code and host table go into this manager's own parameters, so another manager
		// constructed with other settings does not replace them.
		params.raCode = config.getProperty("OPPRA." + "RACode", "0000").trim();
	    
	    // Entries are numbered 1 to 100 under keys 'OPPRA.<n>.Version', '.IP', '.Port', '.Issuer',
	    // '.Subject' and '.Advanced'; gaps in numbering are allowed, numbers above 100 are never
	    // read, and table order follows the numbers, which decides which entry the status checks
	    // try first.
	    for (int i = 1; i <= 100; i++)
	    {
	    	String strVersion = config.getProperty("OPPRA." + i + ".Version", "");
	    	String strIp = config.getProperty("OPPRA." + i + ".IP", "");
	    	String strPort = config.getProperty("OPPRA." + i + ".Port", "");
	    	String strIssuer = config.getProperty("OPPRA." + i + ".Issuer", "");
	    	String strSubject = config.getProperty("OPPRA." + i + ".Subject", "");
	    	// Advanced defaults to 'false' when the key is absent, so the blank test below skips
	    	// an entry only when the key is present with an empty value.
	    	String advanced = config.getProperty("OPPRA." + i + ".Advanced", "false");
	    	
	        // Version, IP, Port and Issuer are required; Subject may be blank, which later lets
	        // any subject match that entry.
	        if (strVersion.equals("") || strIp.equals("") || strPort.equals("") || strIssuer.equals("") || advanced.equals("")) { continue; }
	        
	        int versionInt;
	        int portInt;
	        
	        // A non-numeric version or port skips only that entry, with a log line naming its key;
	        // the remaining entries still load.
	        try { versionInt = Integer.parseInt(strVersion); } 
	        catch (Exception exception) 
	        {
	        	exception.printStackTrace();
	        	INISAFECore.CoreLogger(2, "OPPRA 버전 형식이 잘못되었습니다. 입력정보(OPPRA." + i + ".Version) : " + strVersion); 
	        	continue; 
	        } 
	        
	        try {  portInt = Integer.parseInt(strPort);  } 
	        catch (Exception exception2)  
	        {
	        	exception2.printStackTrace();
	        	INISAFECore.CoreLogger(2, "OPPRA 포트 형식이 잘못되었습니다. 입력정보(OPPRA." + i + ".Port) : " + strPort);
	        	continue;
	        }

	        // All six lists receive an element together, so they stay the same length and index i
	        // names one entry across them.
	        versionVector.add(new Integer(versionInt));
	        ipAddrsVector.addElement(strIp);
	        portsVector.addElement(new Integer(portInt));
	        trustedCAsVector.addElement(strIssuer);
	        trustedCSsVector.addElement(strSubject);
	        advancedVector.addElement(advanced);
	    }
	    
	    // Uses the same label that the loop below passes to SocketManager.addHost, and runs before
	    // any host of this table is added.
	    SocketManager.removeHost("OPPRA Client");

	    // Arrays are sized from the accepted entries, so they are empty rather than null when no
	    // entry passed the checks; isSupported tests for that length.
	    params.versions = new int[ipAddrsVector.size()];
	    params.ipAddrs = new String[ipAddrsVector.size()];
	    params.ports = new int[ipAddrsVector.size()];
	    params.issuers = new String[trustedCAsVector.size()];
	    params.subjects = new String[trustedCSsVector.size()];
	    params.advanced = new String[advancedVector.size()];
	        
	    for (int i = 0; i < params.ipAddrs.length; i++)
	    {
	        params.versions[i] = ((Integer)versionVector.elementAt(i)).intValue();
	        params.ipAddrs[i] =  (String) ipAddrsVector.elementAt(i);
	        params.ports[i]   = ((Integer)portsVector.elementAt(i)).intValue();
	        params.issuers[i] = (String) trustedCAsVector.elementAt(i);
	        params.subjects[i] = (String) trustedCSsVector.elementAt(i);
	        params.advanced[i] = (String) advancedVector.elementAt(i);

	        // Each accepted host is registered here; checkCertStatus and verifyStatus later ask
	        // SocketManager for a socket to the same IP and port.
	        SocketManager.addHost(params.ipAddrs[i], params.ports[i], "OPPRA Client");
	    }
	}
	
	/**
	 * 인자로 넘겨받은 문자열을 delimiter 를 기준으로 분리해서 문자열 배열로 리턴해주는 메소드
	 * (큰따옴표로 묶인 구간은 하나의 항목으로 처리)
	 * 
	 * @param input delimiter 로 split 할 문자열
	 * @param delimiterChar 구분자로 사용할 문자
	 * 
	 * @return 분리된 문자열 배열, 입력이 null 이거나 빈 문자열이면 null
	 */
	public static String[] split(String input, char delimiterChar) 
	{
	    Vector terms = new Vector();

	    if (input != null && !input.equals("")) { 
		    char cInput[] = input.toCharArray();
		    
		    // inx is where the current term starts, and len counts the characters scanned since
		    // then including the one that ends the term, which is why the term is cut with --len.
		    int inx = 0;
		    int len = 0;
		    // isIn is true between an opening and a closing quote, where delimiters are kept as
		    // text; isOn marks that a closing quote was just seen.
		    boolean isIn = false;
		    boolean isOn = false;
		    
		    for (int i = 0; i < cInput.length;i++) {
		        len++;

		        if (cInput[i] == '\"')
		        {
		        	if (!isIn)
			        {
			            // An opening quote is not part of the term: the start moves past it and
			            // the count drops it.
			            inx++;
			            len--;
			            isIn = true;
			            isOn = false;
			        } 
                    else
                    {
                        // A closing quote ends the term at once through isOn below, and --len
                        // leaves the quote itself out.
                        isIn = false;
                        isOn = true;
                    }
                                
		        }

		        // Java binds && tighter than ||, so this reads as (delimiter outside quotes) or
		        // (just after a closing quote).
		        if ((cInput[i] == delimiterChar) && !isIn || isOn)
		        {
		            // For 'a$$b' with '$', the delimiter at index 1 yields 'a', the one at index 2
		            // yields an empty term, and 'b' is added after the loop.
		            terms.addElement(new String(cInput, inx, --len));
		            inx = i + 1;
		            len = 0;
		            isOn = false;
		        }
		    }

		    // Text after the last delimiter becomes the final term; nothing is added here when the
		    // input ends with a delimiter.
		    if (inx < cInput.length)
		    {
		        terms.addElement(input.substring(inx));
		    }

		    int lastIndex = input.length() - 1;
		    // A trailing delimiter adds a final empty term, so 'a$b$' gives 'a', 'b', ''.
		    if (input.charAt(lastIndex) == delimiterChar)
		    {
		        terms.addElement("");
		    }

		}
		else return null;
	    String [] resultStr =  (String []) terms.toArray(new String[0]);
	    return resultStr;
	}

	/**
	 * 입력된 인증서의 상태를 OPPRA 를 통해 확인하는 메소드
	 * 
	 * @param certificate 상태를 확인할 인증서
	 * 
	 * @return 유효한 인증서면 true, 그렇지 않으면 false
	 */
    @Override
    protected boolean checkCertStatus(X509Certificate certificate) throws UndeterminedCertStatusException
    {
    	// Reset first; among the shown code, only a response with status '40' sets it to true.
    	this.initialized = false;
    	String cert_issuer = certificate.getIssuerDN().toString();
        String cert_subject = certificate.getSubjectDN().toString();
        
        int versionNum = -1;
        String ipAddr = null;
        int port = -1;
        
        // Entries are tried in table order; the first whose issuer text occurs in the issuer DN
        // and whose subject text is blank or occurs in the subject DN is used, and the method
        // returns or throws inside that branch, so later entries are not contacted.
        for (int i = 0; i < params.issuers.length; i++)
        {
            if (cert_issuer.indexOf(params.issuers[i]) >= 0)
            {
           	 String strSubj = params.subjects[i];
           	 if (strSubj.equals("") || (cert_subject.indexOf(strSubj) >= 0))
                {
                   versionNum = params.versions[i];

                   ipAddr = params.ipAddrs[i];
                   port   = params.ports[i];

                   INISAFECore.CoreLogger(4, "1. OPPRA 버전 정보를 체크합니다.");
                    
                    String request = null;
                                    
                    // This path always sends the short version 5 request and does not read the
                    // entry's Advanced value; only verifyStatus does.
                    if (versionNum == 5) {
                    	request = buildV5SimpleRequest(certificate);
                    }
                    else if (versionNum == 4) {
                    	request = buildV4Request(certificate);
                    }
                    else {
                    	throw new UndeterminedCertStatusException("버전 " + versionNum + " 은(는) 현재 OPPRA 에서 지원하지 않는 버전입니다.");
                    }

                    if (request == null)
                    {
                    	throw new UndeterminedCertStatusException("OPPRA 인증서 상태 조회 요청 전문 생성에 실패했습니다.");
                    }

                    INISAFECore.CoreLogger(4, "2. OPPRA 조회 요청 전문 생성에 성공했습니다.");                        
                    INISAFECore.CoreLogger(4, ">> 요청 전문 : " + request);
                    
                    InputStream in = null;
                    OutputStream out = null;
                    Socket socket = null;
                   
                    INISAFECore.CoreLogger(4, "3. OPPRA 서비스 데몬에 접속하기 위한 소켓을 생성합니다.");
       
                    try
                    {
                    	// Any failure while getting the socket, setting options or opening streams
                    	// becomes UndeterminedCertStatusException, so a connection problem is
                    	// never reported as a valid or invalid status.
                    	socket = SocketManager.getSocket(ipAddr, port);
                        // Each read may block up to 15 seconds; a timeout surfaces as an exception
                        // in the read loop and is reported as an undetermined status.
                        socket.setSoTimeout(15 * 1000);
                        // Linger enabled with a zero timeout makes close reset the connection at
                        // once instead of a graceful shutdown, discarding any unsent data.
                        socket.setSoLinger(true, 0);
                    	in = socket.getInputStream();
                    	out = socket.getOutputStream();
                    }
                    catch (Exception exception)
                    {
                        if (socket != null)
                        {
                            try
                        	{
                                socket.close();
                        	}
                        	catch (Exception ignored)
                        	{               	
                            }
                        }

                        exception.printStackTrace();
                        
                        throw new UndeterminedCertStatusException("OPPRA 서버 연결에 실패했습니다. " +  "IP=[" + ipAddr + "], PORT=[" + port + "]");
                    }

                    INISAFECore.CoreLogger(4, "4. OPPRA 조회 요청 전문을 전송합니다."); 
					               
                    try
                    {
                        // The request is encoded with the platform default charset; it is plain
                        // ASCII when the RA code and policy code are.
                        out.write(request.getBytes());
                    }
                    catch (Exception exception3)
                    {
                        if (socket != null)
                        {
                            try
                            {
                                socket.close();
                            }
                            catch (Exception ignored)
                            {               	
                            }
                        }

                        exception3.printStackTrace();

                        throw new UndeterminedCertStatusException("OPPRA 서버로 인증서 상태 조회 요청 전문 송신에 실패했습니다. 요청 전문 : " + request);
                    }
                	
                	INISAFECore.CoreLogger(4, "5. OPPRA 조회 응답 전문을 수신합니다."); 
					               
                    ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
                    
                    try
                    {
                        byte[] buf = new byte[512];

                        // The reply is delimited by the server closing the connection: reading
                        // stops when read returns -1, not at the length given in the header.
                        for (;;)
                        {
                            int len = in.read(buf);

                            if (len > 0)
                            	byteArrayStream.write(buf, 0, len);
                            else
                                break;
                        }
                    }
                    catch (Exception exception2)
                    {
                        exception2.printStackTrace();
                        
                        // Bytes received before the failure are put into the exception message.
                        byte[] temp = byteArrayStream.toByteArray();
                        
                        if (temp == null)
                        {
                            temp = new byte[0];
                        }
                        
                        throw new UndeterminedCertStatusException("OPPRA 서버로 부터 인증서 상태 조회 응답 전문 수신 중 오류가 발생했습니다. 응답 전문 : " + new String(temp));
                    }
                    finally
                    {
                        // Socket and both streams are closed on every exit from the read, whether
                        // it succeeded or threw.
                        if (socket != null)
                        {
                            try
                            {
                                socket.close();                               
                            }
                            catch (Exception ignored)
                            {
                                
                            }
                        }

                        if (in != null)
                        {
                            try
                            {
                                in.close();
                            }
                            catch (Exception ignored)
                            {
                                
                            }
                        }

                        if (out != null)
                        {
                            try
                            {
                                out.close();
                            }
                            catch (Exception ignored)
                            {
                                
                            }
                        }
                    }

                    INISAFECore.CoreLogger(4, ">> 응답 전문 : " + byteArrayStream); 
                    INISAFECore.CoreLogger(4, "6. OPPRA 소켓 통신을 종료합니다.");
                    
                    try
                    {
                        socket.close();
                        in.close();
                        out.close();
                    }
                    catch (Exception ignored)
                    {           	
                    }
                    
                    INISAFECore.CoreLogger(4, "7. OPPRA 응답 전문을 파싱 후 결과를 리턴합니다."); 
					                                
                    // versionNum is 4 or 5 here, because other versions were rejected before the
                    // request was built.
                    if (versionNum == 5) {
                    	return isValidFromResponse_v50(byteArrayStream.toByteArray());
                    }
                    else if (versionNum == 4) {
	                    return isValidFromResponse_v40(byteArrayStream.toByteArray());
                    }
                    else {
                    	throw new UndeterminedCertStatusException("버전 " + versionNum + " 은(는) 현재 OPPRA 에서 지원하지 않는 버전입니다.");
                    }
               }
           }
        }
        
        // Reached when no entry matched both issuer and subject; this path returns false, whereas
        // verifyStatus throws.
        statusMessage = "현재 인증서는 OPPRA 에 등록된 CA(Issuer)에서 발급한 인증서가 아닙니다.";
        return false;		
	}
	
    /**
     * 현재 인증서를 처리할 수 있는 CA 정보가 설정되어 있나를 리턴하는 메소드
     * 
     * @return 현재 인증서를 처리할 수 있는 CA 정보가 설정되어 있으면 true, 그렇지 않으면 false
     */
    @Override
    protected boolean isSupported()
    {
        // Reads the certificate the superclass holds as current; verifyStatus checks the same
        // field.
        X509Certificate certificate = currentCertificate;
        
        if (certificate == null)
        {
            statusMessage = "검증할 사용자 인증서가 설정되지 않았습니다.";
            return false;
        }
 
        // params.issuers is empty when the configuration had no accepted entry.
        if (params.issuers == null || params.issuers.length == 0)
        {
            statusMessage = "OPPRA 를 제공할 수 있는 등록된 CA(Issuer) 정보가 설정되지 않았습니다.";
            return false;
        }        

        String currentCAName = certificate.getIssuerDN().toString(); 

        // Only the issuer filter is tested here, not the subject filter, so a true result does not
        // by itself mean verifyStatus will find a matching entry.
        for (int i = 0; i < params.issuers.length; i++)
        {
            if (currentCAName.indexOf(params.issuers[i]) >= 0)
			{
                return true;
            }
        }

        statusMessage = "현재 인증서는 OPPRA 에 등록된 CA(Issuer)에서 발급한 인증서가 아닙니다.";
        return false;
    }

    /**
     * 현재 인증서가 유효한 인증서 인지 검증하는 메소드
     * 	- 유효하면 true, 유효하지 않으면 false
     *
     * @return 인증서 유효성 여부
     */
    @Override
    protected boolean verifyStatus()
    {
      // 상위 메소드에 예외 선언이 없으므로 검사 예외를 그대로 호출자에게 전달한다.
      try
      {
        // Same selection and exchange as checkCertStatus, with two differences: a version 5 entry
        // sends the mobile request when its Advanced value is 'true', and no matching entry throws
        // instead of returning false.
        this.initialized = false;
    	String cert_issuer = currentCertificate.getIssuerDN().toString();
        String cert_subject = currentCertificate.getSubjectDN().toString();
        
        int versionNum = -1;
        String ipAddr = null;
        int port = -1;
        String advanced = null;
        
        for (int i = 0; i < params.issuers.length; i++)
        {
            if (cert_issuer.indexOf(params.issuers[i]) >= 0)
            {
           	 String strSubj = params.subjects[i];
           	 if (strSubj.equals("") || (cert_subject.indexOf( strSubj ) >= 0))
                {
                   versionNum = params.versions[i];

                   ipAddr = params.ipAddrs[i];
                   port   = params.ports[i];
                   // Advanced is kept as text; anything other than 'true' in any letter case, such
                   // as 'yes', selects the short form.
                   advanced = params.advanced[i];
                    
                    String request = null;
                                    
                    if (versionNum == 5) {
						if (advanced.equalsIgnoreCase("true")) { // Advanced 설정이 true 이면 확장 필드를 포함한 요청 전문
							request = buildV5Request(currentCertificate, true);
						} else {
							request = buildV5Request(currentCertificate, false);
						}
                    }
                    else if (versionNum == 4) {
                    	request = buildV4Request(currentCertificate);
						// v4 요청 전문에는 advanced 값을 사용하지 않는다.
                    }
                    else {
                    	throw new UndeterminedCertStatusException("버전 " + versionNum + " 은(는) 현재 OPPRA 에서 지원하지 않는 버전입니다.");
                    }

                    if (request == null)
                    {
                    	throw new UndeterminedCertStatusException("OPPRA 인증서 상태 조회 요청 전문 생성에 실패했습니다.");
                    }

                    INISAFECore.CoreLogger(4, "2. OPPRA 조회 요청 전문 생성에 성공했습니다.");
                    INISAFECore.CoreLogger(4, ">> 요청 전문 : " + request);
                    
                    InputStream in = null;
                    OutputStream out = null;
                    Socket socket = null;
                   
                    INISAFECore.CoreLogger(4, "3. OPPRA 서비스 데몬에 접속하기 위한 소켓을 생성합니다.");
       
                    try
                    {
                    	socket = SocketManager.getSocket(ipAddr, port);
                        socket.setSoTimeout( 15 * 1000);
                        socket.setSoLinger(true, 0);
                    	in = socket.getInputStream();
                    	out = socket.getOutputStream();
                    }
                    catch (Exception exception)
                    {
                        if (socket != null)
                        {
                            try
                        	{
                                socket.close();
                        	}
                        	catch (Exception ignored)
                        	{               	
                            }
                        }
                        if (in != null)
                        {
                        	try { in.close(); } catch (Exception ignored) { }
                        }
                        
                        throw new UndeterminedCertStatusException("OPPRA 서버 연결에 실패했습니다. " +  "IP=[" + ipAddr + "], PORT=[" + port + "]");
                    }

                    INISAFECore.CoreLogger(4, "4. OPPRA 조회 요청 전문을 전송합니다."); 
					               
                    try
                    {
                        out.write(request.getBytes());
                    }
                    catch (Exception exception3)
                    {
                        if (socket != null)
                        {
                            try
                            {
                                socket.close();
                            }
                            catch (Exception ignored)
                            {               	
                            }
                        }
                        if (in != null)
                        {
                        	try { in.close(); } catch (Exception ignored) { }
                        }
                        if (out != null)
                        {
                        	try { out.close(); } catch (Exception ignored) { }
                        }
                        
                        throw new UndeterminedCertStatusException("OPPRA 서버로 인증서 상태 조회 요청 전문 송신에 실패했습니다. 요청 전문 : " + request);
                    }
                	
                	INISAFECore.CoreLogger(4, "5. OPPRA 조회 응답 전문을 수신합니다."); 
					               
                    ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
                    
                    try
                    {
                        byte[] buf = new byte[512];

                        for (;;)
                        {
                            int len = in.read(buf);

                            if (len > 0)
                            	byteArrayStream.write(buf, 0, len);
                            else
                                break;
                        }
                    }
                    catch (Exception exception2)
                    {
                        // Bytes received before the failure are put into the exception message, as
                        // in checkCertStatus.
                        byte[] temp = byteArrayStream.toByteArray();
                        
                        if (temp == null)
                        {
                            temp = new byte[0];
                        }
                        
                        throw new UndeterminedCertStatusException("OPPRA 서버로 부터 인증서 상태 조회 응답 전문 수신 중 오류가 발생했습니다. 응답 전문 : " + new String(temp));
                    }
                    finally
                    {
                        if (socket != null)
                        {
                            try
                            {
                                socket.close();                               
                            }
                            catch (Exception ignored)
                            {
                                
                            }
                        }
                        if (in != null)
                        {
                        	try { in.close(); } catch (Exception ignored) { }
                        }
                        if (out != null)
                        {
                        	try { out.close(); } catch (Exception ignored) { }
                        }
                    }

                    // The raw reply is logged before parsing, whatever it contains.
                    INISAFECore.CoreLogger(4, ">> 응답 전문 : " + byteArrayStream);
                    INISAFECore.CoreLogger(4, "6. OPPRA 소켓 통신을 종료합니다.");
                    
                    try
                    {
                        socket.close();
                        in.close();
                        out.close();
                    }
                    catch (Exception ignored)
                    {           	
                    }
                    
                    INISAFECore.CoreLogger(4, "7. OPPRA 응답 전문을 파싱 후 결과를 리턴합니다."); 
					                                
                    // The parser's result is passed on unchanged; it has already set statusMessage
                    // and, for statuses '30' and '40', initialized.
                    if (versionNum == 5) {
                    	if (isValidFromResponse_v50(byteArrayStream.toByteArray())) {
                    		return true;
						} else {
							return false;
						}
                    }
                    else if (versionNum == 4) {
                        if (isValidFromResponse_v40(byteArrayStream.toByteArray())) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                    else {
                    	throw new UndeterminedCertStatusException("버전 " + versionNum + " 은(는) 현재 OPPRA 에서 지원하지 않는 버전입니다.");
                    }
               }
           }
        }
        
        // No entry matched; throwing here makes an unknown issuer an undetermined status for
        // callers of verifyStatus rather than an invalid one.
        statusMessage = "현재 인증서는 OPPRA 에 등록된 CA(Issuer)에서 발급한 인증서가 아닙니다.";
        throw new UndeterminedCertStatusException(statusMessage);
      }
      catch (Throwable throwable)
      {
        // sneakyThrow rethrows the caught throwable unchanged, so callers receive
        // UndeterminedCertStatusException itself even though this method declares no checked
        // exceptions; runtime exceptions and errors pass through the same way.
        throw sneakyThrow(throwable);
      }
    }

	
	/**
	 * OPPRA 응답 전문으로 인증서 유효성을 판별하는 메소드
	 * 
	 * @param response OPPRA 로 부터 받은 응답 전문
	 *                 
	 * @return 유효하면 true, 유효하지 않으면 false
	 */
	public boolean isValidFromResponse_v40(byte[] response)
	{
		// A null response gives false with a message; it is not turned into an undetermined
		// status.
		if (response == null)
		{
            statusMessage = "OPPRA 에서 온 응답 메시지 길이가 0 입니다.";    
            return false;
		}

		INISAFECore.CoreLogger(4, "OPPRA v4 응답 전문=[ " + new String(response) + " ]");

		// Bytes 0-23 are the header and 24-26 the result code; a shorter reply is rejected before
		// those offsets are read.
		if (response.length < 27)
        {
        	statusMessage = "OPPRA 에서 온 응답 메시지가 정상적이지 않습니다. " + "응답 전문 : " + new String(response);  
        	INISAFECore.CoreLogger(4, "OPPRA v4 에서 온 응답 메시지가 정상적이지 않습니다");     
        	return false;
        }		
		
		// Result code '000' means the server processed the request; any other code gives false
		// with the whole reply in statusMessage.
		String response_result = new String(response, 24, 3); 

		if (response_result.equals("000"))
		{
			String responseDetailData =  "";

			// Detail fields start at offset 28, past the result code and the byte at offset 27;
			// decoding uses the platform default charset.
			responseDetailData =  new String(response, 28, response.length - 28);

			// split returns null only for empty text, which here means a reply of exactly 28
			// bytes.
			String[] datas = split(responseDetailData, '$');
       	 
			if (datas == null)
			{
				statusMessage = "OPPRA 에서 온 응답 메시지가 정상적이지 않습니다. " + "응답 전문 : " + new String(response);  
	            // 응답 메시지 파싱 상 error
                return false;
            }
        		      		                       
            // The certificate status is the eleventh '$'-separated field (index 10), so a reply
            // with fewer than 11 fields is treated as malformed.
            if (datas.length > 10)
            {
                String certStatus = datas[10];
                // '10' means valid and clears statusMessage; '30' (revoked), '40' (suspended) and
                // any other code give false with a message.
                if (certStatus.equals("10"))
				{
					statusMessage = null;
					return true;
				}
				else if (certStatus.equals("30"))
				{
					this.initialized = false;
					statusMessage = "제출한 인증서가 폐기 되었습니다 .";
					return false;
				}
				else if (certStatus.equals("40"))
				{
					// Suspension is the only outcome that sets initialized to true; revocation
					// sets it false, and other outcomes leave it unchanged.
					this.initialized = true;
					statusMessage = "제출한 인증서가 효력정지 되었습니다. ";
					return false;
				}
				else
				{
					statusMessage = "알수 없는 인증서 상태 코드(" + certStatus + ") 입니다. 응답 전문 : " + new String(response);
					return false;
				}
            }
            else
            {
           	 	statusMessage = "OPPRA 에서 온 응답 메시지가 정상적이지 않습니다. " + "응답 전문 : " + new String(response);  
           	 	
                return false;
            }

        }
		else
		{
			statusMessage = "OPPRA 를 통해 인증서 검증에 실패했습니다. " + "응답 전문 : " + new String(response);  
           
			return false;
		}
	}
	/**
	 * OPPRA 응답 전문으로 인증서 유효성을 판별하는 메소드
	 * 
	 * @param response OPPRA 로 부터 받은 응답 전문
	 *                 
	 * @return 유효하면 true, 유효하지 않으면 false
	 */
	public boolean isValidFromResponse_v50(byte[] response)
	{
		// Same layout as isValidFromResponse_v40: identical length check, result offset, detail
		// offset, field index and status codes; only the log text and messages differ.
		if (response == null)
		{
            statusMessage = "OPPRA 에서 온 응답 메시지 길이가 0 입니다.";    
            return false;
		}

		INISAFECore.CoreLogger(4, "OPPRA v5 응답 전문=[ " + new String(response) + " ]");

		if (response.length < 27)
        {
            statusMessage = "OPPRA 에서 온 응답 메시지가 정상적이지 않습니다. " + "응답 전문 : " + new String(response);
			INISAFECore.CoreLogger(2, "OPPRA v5 응답  전문=[ " + new String(response) + " ]");

        	return false;
        }		
		
		// Result code at offsets 24-26, right after the 24-character header.
		String response_result = new String(response, 24, 3); 

		if (response_result.equals("000"))
		{
            String responseDetailData =  new String(response, 28, response.length - 28);

            String[] datas = split(responseDetailData, '$');
       	 
            if (datas == null)
            {
				statusMessage = "OPPRA 에서 온 응답 메시지가 정상적이지 않습니다. " + "응답 전문 : " + new String(response);  
				INISAFECore.CoreLogger(4, "OPPRA v5 에서 온 응답 메시지가 정상적이지 않습니다");     
                return false;
            }

            // Fewer than 11 fields means no status field at index 10, so the reply is treated as
            // malformed.
            if (datas.length > 10)
            {
                String certStatus = datas[10];
                if (certStatus.equals("10"))
                {                	 
                    statusMessage = null;
                    return true;
                }
				else if (certStatus.equals("30"))
				{
					this.initialized = false;
					statusMessage = "제출한 인증서가 폐기되었습니다. ";
					return false;
				}
                else if (certStatus.equals("40"))
				{
              	 	// As in version 4, only suspension sets initialized to true.
              	 	this.initialized = true;
					statusMessage = "제출한 인증서가 효력정지 되었습니다. ";
                    return false;
				}
                else
                {
           	 		statusMessage = "알수 없는 인증서 상태 코드(" + certStatus + ") 입니다. 응답 전문 : " + new String(response);  

                    return false;
                }
            }
            else
            {
           	 	statusMessage = "OPPRA 에서 온 응답 메시지가 정상적이지 않습니다. " + "응답 전문 : " + new String(response);  
				
                return false;
            }
        }
        else
        {
        	statusMessage = "OPPRA 를 통해 인증서 검증에 실패했습니다. " + "응답 전문 : " + new String(response);  
           
        	return false;
        }
	}

	/**
	 * 검사 예외를 선언 없이 그대로 던지기 위한 메소드
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast is unchecked and erased, so no check runs and the original throwable is thrown
		// as is; at the call site T is inferred as RuntimeException, which spares verifyStatus a
		// throws clause, and the RuntimeException return type only lets callers write 'throw
		// sneakyThrow(...)', since the method never returns.
		throw (T) thrown;
	}
}
