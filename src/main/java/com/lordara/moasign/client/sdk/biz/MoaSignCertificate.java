/*
 * Turns a MoaSignPolicy's string properties into certificate filters and either applies them to
 * the installed certificate list or packages them into a MoaSignFilterInfo. Both public methods
 * read the same policy keys, and issuer, subject and serial filtering takes priority over CA
 * filtering. CA entries are resolved through loadCaCertificate: a Base64 certificate is decoded
 * and cached as DER under its SHA1 hex name, and a short value is read back from such a cached
 * file. The subject DNs of the loaded CA certificates become a pipe-separated CA filter.
 */
package com.lordara.moasign.client.sdk.biz;

import com.lordara.moasign.client.sdk.data.MoaSignFilterInfo;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.pki.util.Base64Util;
import com.lordara.pki.util.Hex;
import com.lordara.x509.X509CertImpl;
import com.lordara.x509.X509CertificateFactory;
import com.lordara.xsafe.cert.CertInfo;
import com.lordara.xsafe.cert.CertificateManager;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

/**
 * MOASign 인증서와 관련된 처리 및 동작을 참조하는 것에 대한 기능별 클래스입니다.<br>
 */
public class MoaSignCertificate {
	/**
	 * Prefixes joined with "|" into the general filter string that getCertListWithPolicy passes to
	 * CertificateManager.getUserCertFilter.
	 */
	public static final String ISSUER_DN_FILTER = "issuerDN=";
	public static final String SUBJECT_DN_FILTER = "subjectDN=";
	public static final String SERIAL_NUMBER_FILTER = "serialNumber=";
	
	/**
	 * Digest whose hex value names the cached CA file, so the same certificate always maps to the
	 * same file name.
	 */
	public static final String HASH_ALGORITHM = "SHA1";
	public static final String CERT_EXT = ".der";
	
	/**
	 * Returns the CA certificate, or null when the cached file is absent or unreadable; callers
	 * skip null results.
	 */
	private static X509Certificate loadCaCertificate(String caCert, String caCertPath) 
			throws MoaSignClientSdkException {
		CryptoUtil cipher = new CryptoUtil();
		
		X509Certificate certificate = null;
		
		IniSafeLog.debug("caCert:" + caCert);
		IniSafeLog.trace("저장된 CA인증서 로드");
		
		// A SHA1 digest is 20 bytes, which is 40 hex characters, so a value of at most 40
		// characters is treated as a cached file name and anything longer as a Base64 certificate.
		if(caCert.length() > 40) {
			StringBuffer buffer = new StringBuffer(caCertPath);
			File certHashFile = null;
			FileOutputStream fos = null;
			
			try{
				byte[] hex;
				
				// Decoding and hashing throw CertificateException before any file is touched, and
				// that exception is reported below as BIZ_2004.
				certificate = new X509CertImpl(Base64Util.decode(caCert.getBytes()));
				hex = cipher.doHash(certificate.getEncoded(), HASH_ALGORITHM);
				
				//디렉토리 생성
				new File(caCertPath).mkdirs();
				
				// No separator is inserted, so caCertPath must already end with one. Example: path
				// "/ca/" and digest bytes 0xab,0x01 give "/ca/AB01.der".
				buffer.append(Hex.dumpHex(hex).toUpperCase()).append(CERT_EXT);
				certHashFile =  new File(buffer.toString());
				
				// An existing file is not rewritten: equal content gives an equal name, so it
				// already holds the same bytes.
				if(!certHashFile.exists()){
					try {
						fos = new FileOutputStream(certHashFile);
						fos.write(certificate.getEncoded());
						fos.flush();
					} catch(Exception e) {
						// A failed cache write is only logged, and the decoded certificate is
						// still returned to the caller.
						IniSafeLog.warn(e.toString());
					} finally{
						try{fos.close();}catch(Exception e){};
					}
				}
			} catch (CertificateException e) {
				String errMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2004);
				throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2004, errMsg);
			} catch (IOException e) {
				String errMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2000);
				throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2000, errMsg);
			}
		} else {
			// The value is uppercased to match the names written by the other branch, which
			// uppercases its hex digest.
			StringBuffer buffer = new StringBuffer(caCertPath).append(caCert.toUpperCase()).append(CERT_EXT);
			File certHashFile =  new File(buffer.toString());
			
			if(certHashFile.exists()){
				FileInputStream fis = null;
				try{
					fis = new FileInputStream(certHashFile);
	        		X509CertificateFactory cf = new X509CertificateFactory();
	        		certificate = (X509Certificate) cf.engineGenerateCertificate(fis);
				} catch(Exception e){
					IniSafeLog.warn(e.toString());
				} finally{
					try{fis.close();}catch(Exception e){};
				}
			}
		}
		
		return certificate;
	}
	
	/**
	 * 모아싸인에 설정된 속성정보를 사용하여 CA필터링 유무 및 유효기간 필터링 유무를 계산하여 클라이언트에 설치된 인증서를 반환한다.<br>
	 * <li>SERIAL_NUMBER_FILTER, SUBJECT_DN_FILTER, ISSUER_DN_FILTER 스트링을 이용하여 인증서를 필터링한다.
	 * 
	 * @param moaSignPolicy 정책을 입력한다. (MoaSignPolicy정보)
	 * 
	 * @return 클라이언트에 설치된 인증정보(CertInfo)
	 */
	public CertInfo[] getCertListWithPolicy(MoaSignPolicy moaSignPolicy) {
		// Holds the result. Each path that reaches a return runs the optional expiry filter on
		// this array first.
		CertInfo[] filterCertInfoList = null;
		ArrayList<CertInfo> certInfoList = null;
		
		CertificateManager certificateManager = new CertificateManager();
		
		//CA 인증서 필터 처리
		String caCerts = moaSignPolicy.getString("CACerts");
		String viewValidCert = moaSignPolicy.getString("ViewValidCert");
		// Defaults to "0", so expiry filtering is enabled only when the policy value is exactly
		// "1".
		if(viewValidCert == null) {
			viewValidCert = "0";
		}
		
		IniSafeLog.debug("caCerts: " + caCerts);
		IniSafeLog.debug("viewValidCert: " + viewValidCert);
			
		//cert oids 파라미터 처리
		String certOids = moaSignPolicy.getString("CertOIDs");
		String certOidIssuers = moaSignPolicy.getString("CertOIDIssuers");
		
		IniSafeLog.debug("certOids: " + certOids);
		IniSafeLog.debug("certOidIssuers: " + certOidIssuers);
		
		//발급자/소유자/시리얼넘버를 필터링에 사용한다.
		String certIssuerDN = moaSignPolicy.getString("CertIssuerDN");
		String certSubjectDN = moaSignPolicy.getString("CertSubjectDN");
		String certSerialNumber = moaSignPolicy.getString("CertSerialNumber");
		
		IniSafeLog.debug("certIssuerDN: " + certIssuerDN);
		IniSafeLog.debug("certSubjectDN: " + certSubjectDN);
		IniSafeLog.debug("certSerialNumber: " + certSerialNumber);
		
		// Example result: "issuerDN=CN=A,O=B|subjectDN=CN=C|serialNumber=255". Each ", " is
		// collapsed to ",", and the serial part gets no trailing pipe.
		StringBuffer generalFilter = new StringBuffer();
		
		if(certIssuerDN != null || certSubjectDN != null || certSerialNumber != null) {
			if(certIssuerDN != null && !"".equals(certIssuerDN)) {
				generalFilter.append(ISSUER_DN_FILTER);
				generalFilter.append(certIssuerDN.replaceAll(", ", ","));
				generalFilter.append("|");
			}
			
			if(certSubjectDN != null && !"".equals(certSubjectDN)) {
				generalFilter.append(SUBJECT_DN_FILTER);
				generalFilter.append(certSubjectDN.replaceAll(", ", ","));
				generalFilter.append("|");
			}
			
			if(certSerialNumber != null && !"".equals(certSerialNumber)) {
				generalFilter.append(SERIAL_NUMBER_FILTER);
				//Hex 시리얼넘버를 10진수로 변환하여 사용한다.
				generalFilter.append(new BigInteger(certSerialNumber, 16).toString(10));
			}
		}
		
		IniSafeLog.debug("generalFilter: " + generalFilter.toString());
		
		String[] filteredCertList = null;
		
		AliasOID aliasOID = new AliasOID();
		//alias명을 사용하기 위해 caAlias와 alias OID값을 추가
		StringBuffer caFilter = new StringBuffer();
		StringBuffer oidFilter = new StringBuffer();
		//CA인증서 필터처리
		if(generalFilter.toString().equals("") && caCerts != null) {
			String[] caCertSplit = caCerts.split("\\|");
			
			String caCertPath = moaSignPolicy.getString("CaCertStorePath");
			
			//로드할 수 없는 CA 인증서는 무시한다.
			for(String caCertThumbprint : caCertSplit) {
				IniSafeLog.debug("MoaSignCertificate", "CaCert: " + caCertThumbprint);
				X509Certificate caCert = null;
				
				try {
					caCert = loadCaCertificate(caCertThumbprint, caCertPath);
					if(caCert == null) {
						continue;
					}
				} catch(Exception e) {
					IniSafeLog.warn("로드 할 수 없는 CA인증서: " + caCertThumbprint);
					continue;
				}
				
				String caAliasStr = caCert.getSubjectDN().toString();
				
				IniSafeLog.debug("MoaSignCertificate", "caAlias: " + caAliasStr);
				caFilter.append(caAliasStr);
				caFilter.append("|");
			}
			
			//각 oid 별 구분 값은 \n 값을 통해 구분되도록 한다.
			if(certOids != null) {
				// CertOIDs holds one OID per line.
				String []certOidsSplit = certOids.split("\n");
				
				for(String certOidsStr: certOidsSplit) {
					IniSafeLog.debug("MoaSignCertificate", "certOids: " + certOidsStr);
					// OIDs are translated to alias names here, unlike getFilterInfo, which passes
					// the raw OID text.
					oidFilter.append(aliasOID.getAlias(certOidsStr));
					oidFilter.append("|");
				}
				
				IniSafeLog.debug("MoaSignCertificate", "oidFilter: " + oidFilter.toString());
			}
			
			IniSafeLog.debug("MoaSignCertificate", "caFilter: " + caFilter.toString());
			
			//CA + OID 인증서 필터링
			if(certOids != null && !certOids.equals("")) {
				IniSafeLog.debug("MoaSignCertificate", "CA 인증서 필터링 + OID 필터링");
				filteredCertList = certificateManager.getCACertFilter(caFilter.toString()	, oidFilter.toString(), true);
			//CA필터링만
			} else {
				IniSafeLog.debug("MoaSignCertificate", "CA 인증서 필터링");
				filteredCertList = certificateManager.getCACertFilter(caFilter.toString(), null, true);
			}
		//설치된 인증서 리스트를 가져오면서 필터링을 동시에 처리한다.
		} else if(!generalFilter.toString().equals("")) {
			IniSafeLog.debug("MoaSignCertificate", "generalFilter: " + generalFilter.toString());
			IniSafeLog.debug("MoaSignCertificate", "certList: " + certificateManager.getUserCertFilter(generalFilter.toString()));
			// The manager's pipe-separated result is split into entries whose certificate indices
			// are resolved further down.
			filteredCertList = certificateManager.getUserCertFilter(generalFilter.toString()).split("\\|");
		//필터링 X
		} else if(generalFilter.toString().equals("") && caCerts == null) {
			certInfoList = certificateManager.getCertList();
			filterCertInfoList = certInfoList.toArray(new CertInfo[certInfoList.size()]);
			
			//유효성 보기
			if(viewValidCert.equals("1")) {
				ArrayList<CertInfo> rstCertInfoList = new ArrayList<CertInfo>();
				
				for(CertInfo certInfo : filterCertInfoList) {
					//만료되지 않았다면 List ArrayList에 포함
					if(certInfo.expire.equals("0")) {
						rstCertInfoList.add(certInfo);
					}
				}
				
				filterCertInfoList = rstCertInfoList.toArray(new CertInfo[rstCertInfoList.size()]);
			}
			
			return filterCertInfoList;
		}
		
		// The full list is fetched to map the filtered indices back to CertInfo objects, so its
		// order must match the indices returned by the manager.
		certInfoList = certificateManager.getCertList();
		
		ArrayList<CertInfo> filteredCertInfoArrayList = new ArrayList<CertInfo>();
		
		if(filteredCertList != null) {
			IniSafeLog.debug("MoaSignCertificate", "필터링 된 인증서 개수 : " + filteredCertList.length);
			for(String certIndexStr : filteredCertList) {
				//'&'가 포함된 항목에서 인증서 인덱스를 추출한다.
				if(certIndexStr.indexOf("&") > 0) {
					int filteredCertIndex = Integer.parseInt(certIndexStr.split("&")[0].split("=")[1]);
					filteredCertInfoArrayList.add(certInfoList.get(filteredCertIndex));
				}
			}
		}
		
		filterCertInfoList = filteredCertInfoArrayList.toArray(new CertInfo[filteredCertInfoArrayList.size()]);
		
		//유효성 보기
		if(viewValidCert.equals("1")) {
			ArrayList<CertInfo> rstCertInfoList = new ArrayList<CertInfo>();
			
			for(CertInfo certInfo : filterCertInfoList) {
				//만료되지 않았다면 List ArrayList에 포함
				if(certInfo.expire.equals("0")) {
					rstCertInfoList.add(certInfo);
				}
			}
				
			filterCertInfoList = rstCertInfoList.toArray(new CertInfo[rstCertInfoList.size()]);
		}
			
		return filterCertInfoList;
	}
	
	/**
	 * MoaSign에 설정된 속성정보를 사용하여모아 싸인 서비스에서 사용할 필터정보를 반환한다.
	 * @param moaSignPolicy 정책을 입력한다. (MoaSignPolicy정보)
	 * @return 모아싸인 필터정보 및 속성정보
	 */
	public MoaSignFilterInfo getFilterInfo(MoaSignPolicy moaSignPolicy) {
		MoaSignFilterInfo moaSignFilterInfo = new MoaSignFilterInfo();
		
		// Mode 0 means no filter. It becomes 3 for issuer, subject or serial filtering, 2 for CA
		// plus OID filtering and 1 for CA filtering only.
		moaSignFilterInfo.setMode(0);
		
		String caCerts = moaSignPolicy.getString("CACerts");
		// Any value other than "1", including the default "0", turns viewValid off.
		String viewValidCert = moaSignPolicy.getString("ViewValidCert", "0");
		
		if("1".equals(viewValidCert)) {
			moaSignFilterInfo.setViewValid(true);
		} else {
			moaSignFilterInfo.setViewValid(false);
		}
		
		
		IniSafeLog.debug("caCerts: " + caCerts);
		IniSafeLog.debug("viewValidCert: " + viewValidCert);
			
		//cert oids 파라미터 처리
		String certOids = moaSignPolicy.getString("CertOIDs");
		String certOidIssuers = moaSignPolicy.getString("CertOIDIssuers");
		
		IniSafeLog.debug("certOids: " + certOids);
		IniSafeLog.debug("certOidIssuers: " + certOidIssuers);
		
		//발급자/소유자/시리얼넘버를 필터링에 사용한다.
		String certIssuerDN = moaSignPolicy.getString("CertIssuerDN");
		String certSubjectDN = moaSignPolicy.getString("CertSubjectDN");
		String certSerialNumber = moaSignPolicy.getString("CertSerialNumber");
		
		IniSafeLog.debug("certIssuerDN: " + certIssuerDN);
		IniSafeLog.debug("certSubjectDN: " + certSubjectDN);
		IniSafeLog.debug("certSerialNumber: " + certSerialNumber);
		
		if(certIssuerDN != null || certSubjectDN != null || certSerialNumber != null) {
			IniSafeLog.debug("MoaSignCertificate", "[issuerDN + subjectDN + serialNumber] 인증서 필터");
			
			if(certIssuerDN != null && !"".equals(certIssuerDN)) {
				moaSignFilterInfo.setIssuerDN(certIssuerDN.replaceAll(", ", ","));
			}
			
			if(certSubjectDN != null && !"".equals(certSubjectDN)) {
				moaSignFilterInfo.setSubjectDN(certSubjectDN.replaceAll(", ", ","));
			}
			
			if(certSerialNumber != null && !"".equals(certSerialNumber)) {
				// Unlike getCertListWithPolicy, the serial number is stored as given, without
				// hex-to-decimal conversion.
				moaSignFilterInfo.setSerialNumber(certSerialNumber);
			}
			
			// Mode 3 is set only if at least one value is non-empty; keys that are present but all
			// empty leave mode 0 and allow the CA branch to run.
			if((moaSignFilterInfo.getIssuerDN() != null && !"".equals(moaSignFilterInfo.getIssuerDN()))
					|| (moaSignFilterInfo.getSubjectDN() != null && !"".equals(moaSignFilterInfo.getSubjectDN()))
					|| (moaSignFilterInfo.getSerialNumber() != null && !"".equals(moaSignFilterInfo.getSerialNumber()))) {
				moaSignFilterInfo.setMode(3);
			}
		}
		
		//alias명을 사용하기 위해 caAlias와 alias OID값을 추가
		StringBuffer caFilter = new StringBuffer();
		StringBuffer oidFilter = new StringBuffer();
		//CA인증서 필터처리
		if(3 != moaSignFilterInfo.getMode() 
				&& caCerts != null) {
			
			String[] caCertSplit = caCerts.split("\\|");
			
			String caCertPath = moaSignPolicy.getString("CaCertStorePath");
			
			//로드할 수 없는 CA 인증서는 무시한다.
			for(String caCertThumbprint : caCertSplit) {
				IniSafeLog.debug("MoaSignCertificate", "CaCert: " + caCertThumbprint);
				X509Certificate caCert = null;
				
				try {
					caCert = loadCaCertificate(caCertThumbprint, caCertPath);
					if(caCert == null) {
						continue;
					}
				} catch(Exception e) {
					IniSafeLog.warn("로드 할 수 없는 CA인증서: " + caCertThumbprint);
					continue;
				}
				
				String caAliasStr = caCert.getSubjectDN().toString();
				
				IniSafeLog.debug("MoaSignCertificate", "caAlias: " + caAliasStr);
				caFilter.append(caAliasStr);
				caFilter.append("|");
			}
			
			//각 oid 별 구분 값은 \n 값을 통해 구분되도록 한다.
			if(certOids != null) {
				String []certOidsSplit = certOids.split("\n");
				
				for(String certOidsStr: certOidsSplit) {
					IniSafeLog.debug("MoaSignCertificate", "certOids: " + certOidsStr);
					// The raw OID text is appended here, not its alias name.
					oidFilter.append(certOidsStr);
					oidFilter.append("|");
				}
				
				IniSafeLog.debug("MoaSignCertificate", "oidFilter: " + oidFilter.toString());
			}
			
			IniSafeLog.debug("MoaSignCertificate", "caFilter: " + caFilter.toString());
			
			//CA + OID 인증서 필터링
			if(certOids != null && !certOids.equals("")) {
				IniSafeLog.debug("MoaSignCertificate", "CA 인증서 필터링 + OID 필터링");
				// CertOIDs that is present and non-empty selects mode 2 and sets both filters;
				// otherwise mode 1 sets only the CA filter.
				moaSignFilterInfo.setMode(2);
				moaSignFilterInfo.setCAFilter(caFilter.toString());
				moaSignFilterInfo.setOIDFilter(oidFilter.toString());
				
			//CA필터링만
			} else {
				IniSafeLog.debug("MoaSignCertificate", "CA 인증서 필터링");
				moaSignFilterInfo.setMode(1);
				moaSignFilterInfo.setCAFilter(caFilter.toString());
			}
		} 
		
		return moaSignFilterInfo;
	}
}
