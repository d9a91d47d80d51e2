/*
 * Finds user and CA certificates in the NPKI, PPKI and GPKI directory layouts of Windows, macOS,
 * Linux and Android, turns each into a CertInfo and keeps them in static lists shared by every
 * instance. The loaders (loadAllUserCert, loadUserCert, loadCACert) rebuild those lists only when
 * their static loaded flag is clear, and a completed save or a successful delete clears the flags
 * so the next load rescans the disk. A signing certificate's list position doubles as its index,
 * and KM or GPKI encryption entries carrying the same index are treated as its companions by the
 * password, export and lookup methods. Import paths decrypt or unpack certificate and key bytes
 * and funnel into saveCertificateFiles, which picks an OS-specific directory and writes the DER
 * certificate and the encrypted key.
 */
package com.lordara.xsafe.cert;

import android.content.Context;

import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.INICipher;
import com.lordara.core.crypto.INIHandlerKeyPair;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.cryptox.util.Hex;
import com.lordara.inibase.logger.PropertyConfigurator;
import com.lordara.license.LicenseException;
import com.lordara.license.LicenseManager;
import com.lordara.pki.util.Base64Util;
import com.lordara.moasign.client.sdk.biz.AliasOID;
import com.lordara.xsafe.INISAFEXSAFE;
import com.lordara.xsafe.util.AndroidExternalStorage;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * State lives mostly in static fields, so every instance, including subclasses that override
 * getManagerName, sees the same certificate lists and loaded flags; instance fields hold only the
 * configuration, the policy OID table and the Android Context.
 */
public class CertificateManager {

	public static final String PRODUCT_NAME_SHORT = "INISAFEXSafe";

	/**
	 * Passed to listFiles when collecting certificate files in user, GPKI and CA directories; the
	 * accepted extensions include "0" alongside the usual certificate ones.
	 */
	public static final FileFilter CERT_FILTER = new InnerExtensionFilter(new String[] { "cer", "der", "cert", "0" });
	/**
	 * Used by loadCertInfo to list candidate private key files in the certificate's own directory.
	 */
	public static final FileFilter KEY_FILTER = new InnerExtensionFilter(new String[] { "key", "priv" });
	public static final FileFilter ANY_FILE_FILTER = new InnerExtensionFilter(null);
	
	/**
	 * Canonical spellings of CA directory names; saveCertificateFiles replaces an issuer name that
	 * equals one of these ignoring case with the listed spelling when saving to Android internal
	 * storage. The loaders match against an upper-case copy of the same names.
	 */
	public static final String[] caLists = new String[] {
			"CrossCert",
			"KICA",
			"KISA",
			"NCASign",
			"SignKorea",
			"TradeSign",
			"yessign",
			"INIPASS"
	};

	public static final FileFilter USER_DIRECTORY_FILTER = new InnerDirectoryFilter(new String[] { "USER" });

	/**
	 * Replaced by loadConfig with the Base_PKI_Path property (null when that key is absent) and by
	 * setBaseCertificatePath.
	 */
	public static String Base_NPKI_Path = "/sdcard/NPKI/";
	/** 개인(SIGN/KM포함) 인증서 목록 */
	public static ArrayList CertStorage = new ArrayList();
	/** 루트 인증서 목록 */
	public static ArrayList CACertStorage = new ArrayList();
	/** KM 인증서 목록 */
	public static ArrayList KMCertStorage = new ArrayList();
	/** GPKI 암호화 인증서 목록 */
	public static ArrayList GPKIEncCertStorage = new ArrayList();
	
	/**
	 * Each flag is set by its own loader after a scan (allCertsLoaded by loadAllUserCert,
	 * userCertsLoaded by loadUserCert, caCertsLoaded by loadCACert), and all three are cleared
	 * together by reloadCertificates and resetLoadedFlags; being static, one instance clearing
	 * them forces every instance to rescan.
	 */
	private static boolean allCertsLoaded = false;
	private static boolean userCertsLoaded = false;
	private static boolean caCertsLoaded = false;

	/**
	 * 인증서 발급자 DN 필터 (CN 이면 CN=, 그 외에는 O= 사용)
	 */
	private static String issuerDnFilter = "O";
	
	/**
	 * 인증서 로딩 Locale 설정(true=영문 OID로 변경)
	 */
	private static boolean englishLocale = false;

	/**
	 * Runtime detection in this class reads the java.runtime.name property, through
	 * isAndroidRuntime and in the constructors, rather than this flag.
	 */
	public static boolean isAndroid = false;
	
	/**
	 * 설정 정보
	 */
	public Properties prop = null;
	
	/**
	 * Crypto 암호검증사용 여부
	 */
	private String cryptoChangeMode = "true";
	
	/**
	 * 인증서 정책의 갯수
	 */
	private String certPolicyNum = null;
	/**
	 * Policy entries are read as CertPolicy.1 through CertPolicy.N, where N is CertPolicyNum, and
	 * land in cert_oid[0] through cert_oid[N-1].
	 */
	private String certPolicyPrefix = "CertPolicy";

	/**
	 * 인증서 정책별 OID
	 */
	public String[] cert_oid = null;

	/**
	 * 가져오기(import)한 개인키(Base64) 및 인증서 데이터
	 */
	private String base64CertData = null;
	/**
	 * The import methods fill base64CertData with the text before the "||" delimiter and
	 * certificateText with the text after it; both values stay on the instance after the import
	 * returns.
	 */
	private String certificateText = null;

	/**
	 * 암호화 객체
	 */
	protected INICipher cipher = new INICipher();
	/**
	 * Hashes the user VID string with SHA1 in the import methods to derive the SEED key and IV.
	 */
	protected INIMessageDigest messageDigest = new INIMessageDigest();

	/**
	 * Android Application Context
	 */
	private Context context = null;

	/**
	 * 생성자
	 */
	public CertificateManager() {
		// init must run first: it loads the policy OID table that getCertType consults while
		// loadCertInfo builds each entry during the scans below.
		init();

		// Only when the runtime name equals "android" ignoring case does this constructor scan the
		// fixed "/sdcard/" base through loadUserCert and skip CA loading; any other runtime scans
		// every OS-specific location and loads CA certificates as well.
		String javaRuntimeName = System.getProperty("java.runtime.name");
		if (javaRuntimeName.equalsIgnoreCase("android")) {
			loadUserCert("/sdcard/");
		} else {
			loadAllUserCert();
			loadCACert();
		}
	}

	/**
	 * Android Application Context를 설정한다.
	 */
	public CertificateManager(Context ctx) {
		// The Context is stored before loading because getUserCertPaths, through
		// getInternalStoragePath, adds the app's internal NPKI, PPKI and GPKI directories only
		// when a Context is present.
		init();
		this.context = ctx;

		// Unlike the no-argument constructor, this one always runs the full OS-dependent user scan
		// and the CA scan, whatever the runtime name.
		loadAllUserCert();
		loadCACert();
	}
	
	/**
	 * 라이선스를 검증한 후 인증서를 로딩한다.
	 */
	public CertificateManager(InputStream licenseIs) throws INIXSAFEException {
		// A null stream skips license verification and goes straight to initialization and
		// loading.
		if (licenseIs != null) {
			try {
				// Verification runs against the "XSAFE(J)" product id; a LicenseException is
				// logged and rethrown as INIXSAFEException with code 9001, so no certificates are
				// loaded on failure.
				LicenseManager.getVerifier(licenseIs, "XSAFE(J)").doVerify();
			} catch (LicenseException e) {
				IniSafeLog.error("Fail to verify license", e);
				throw new INIXSAFEException("Fail to verify license - " + e, "9001");
			}
		}

		init();

		String javaRuntimeName = System.getProperty("java.runtime.name");
		if (javaRuntimeName.equalsIgnoreCase("android")) {
			loadUserCert("/sdcard/");
		} else {
			loadAllUserCert();
			loadCACert();
		}
	}

	/**
	 * Properties config 파일 사용시 로딩
	 * @param configPath - properties config 파일 경로
	 */
	public CertificateManager(String configPath) {
		// This constructor does not call init: prop and cert_oid come from the config file through
		// loadConfig, which also reconfigures logging and the crypto change mode before the scans.
		loadConfig(configPath);
		loadAllUserCert();
		loadCACert();
	}

	/**
	 * Static Class 기본 설정
	 */
	static {

		// Each version string is cut to its first three characters and parsed as a float, so
		// "4.0.2" becomes 4.0 and "2.1.5" becomes 2.1. Any Exception here, such as a string
		// shorter than three characters or one that does not parse, only logs a notice and class
		// initialization still completes.
		try {
			float fCryptoVersion = Float.parseFloat(INISAFECore.getCryptoVersion().substring(0, 3));
			float fPKIVersion = Float.parseFloat(INISAFECore.getPKIVersion().substring(0, 3));
			float fCoreVersion = Float.parseFloat(INISAFECore.getVersion().substring(0, 3));
			// Minimums are 4.0, 1.1 and 2.1 respectively; falling below any of them only logs the
			// notice block and does not stop the class from loading.
			if ((fCryptoVersion < 4.0f) || ((fPKIVersion < 1.1f) || fCoreVersion < 2.1f)) {
				IniSafeLog.error("");
				IniSafeLog.error("[Notice]");
				IniSafeLog.error("It needs to import INISAFE Crypto v4.0.0 (and above).");
				IniSafeLog.error("It needs to import INISAFE PKI v1.1.0 (and above).");
				IniSafeLog.error("It needs to import INISAFE Core v2.1.0 (and above).");
				IniSafeLog.error("It needs to import JDK/JRE v1.4 (and above).");
				IniSafeLog.error("Current version of INISAFE Crypto : " + fCryptoVersion);
				IniSafeLog.error("Current version of INISAFE PKI : " + fPKIVersion);
				IniSafeLog.error("Current version of INISAFE Core : " + fCoreVersion);
				IniSafeLog.error("");
			}
			IniSafeLog.info(INISAFEXSAFE.getProductInfo());
		} catch (Exception e) {
			IniSafeLog.error("[Notice]");
			IniSafeLog.error("It CANNOT import INISAFE Crypto, INISAFE PKI or INISAFE Core.");
		}
	}

	/**
	 * 인증서 파일을 읽어 CertInfo를 만든다(대응하는 개인키 경로 포함).
	 * @param index 인증서 목록 INDEX
	 * @param certPath 인증서 파일 경로
	 * @return CertInfo
	 */
	private CertInfo loadCertInfo(int index, String certPath) throws Exception {
		// A load failure from the library is printed, and a still-null cert is replaced by a bare
		// Exception; every loader catches it and skips that file, so one unreadable certificate
		// does not end a directory scan.
		X509Certificate cert = null;
		try {
			cert = x509CertificateInfo.loadCertificateFromFile(certPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (cert == null) {
			IniSafeLog.error("Fail to load certificate : " + certPath);
			throw new Exception();
		}
	
		String subjectDN = getSubjectCommonName(cert);
		String issuerDN = cert.getIssuerDN().toString();
		// The issuer label is the O= value by default and the CN= value after
		// setIssuerDnFilter("CN"); for an issuer DN "CN=Root CA, O=ExampleOrg, C=KR" the default
		// yields "ExampleOrg".
		String issuerFilter = "O=";
		if (issuerDnFilter != null && issuerDnFilter.equalsIgnoreCase("CN")) {
			issuerFilter = "CN=";
		}
		issuerDN = extractDnValue(issuerFilter, issuerDN);
		String cert_type = getCertType(cert);
		String expiredDate = (new SimpleDateFormat("yyyy-MM-dd")).format(cert
				.getNotAfter());
		// "0" means currently valid and "1" means expired or not yet valid, the same coding the
		// expire filter in filterUserCerts compares against.
		final String expiredYN = CertValidateCheck(cert) ? "0" : "1";
		CertInfo certInfo = null;
		String priKeyPath = null;
		IniSafeLog.info("index=" + index + "&user=" + subjectDN
				+ "&issuer=" + issuerDN + "&type=" + cert_type
				+ "&expire=" + expiredDate + "&expired=" + expiredYN);
		// The key file is searched for only in the certificate's parent directory, and that
		// directory's absolute path is also passed to the CertInfo constructor.
		File vid_Dir = new File(certPath).getParentFile();

		int GPKIClass = CertUtil.getGPKIClass(cert);
		// GPKI certificates pair with a key whose base name, the part before the last dot, equals
		// the certificate's ignoring case, so "Hong_sig.cer" pairs with "Hong_sig.key"; if several
		// keys match, the last one listed wins.
		if (GPKIClass != 0) {
			File[] file = vid_Dir.listFiles(KEY_FILTER);
			if (file != null && file.length > 0) {
				for (int j = 0; j < file.length; j++) {
					File tmpFile = file[j];
					String name = tmpFile.getName();
					name = name.substring(0, name.lastIndexOf("."));
					String fileName = new File(certPath).getName();

					fileName = fileName.substring(0, fileName.lastIndexOf("."));
					if (tmpFile.exists() && name.equalsIgnoreCase(fileName)) {
						priKeyPath = tmpFile.getAbsolutePath();
					}
				}
			}
		} else {
			// Other certificates pick a key by name: a certificate file name containing "signcert"
			// takes the last key containing "signpri", one containing "kmcert" takes the last key
			// containing "kmpri", and any other name, such as a CA certificate's, leaves
			// priKeyPath null.
			File[] files = vid_Dir.listFiles(KEY_FILTER);
			int fileLen = files.length;
			String certfilename = new File(certPath).getName();
			String[] keyPathArray = new String[2];
			for (int j = 0; j < fileLen; j++) {
				if (!files[j].exists()) {
					continue;
				}
				String priFileName = files[j].getName().toLowerCase();
				if (priFileName.indexOf("signpri") != -1) {
					keyPathArray[0] = files[j].getAbsolutePath();
				}
				if (priFileName.indexOf("kmpri") != -1) {
					keyPathArray[1] = files[j].getAbsolutePath();
				}

			}
			if (certfilename.toLowerCase().indexOf("signcert") != -1) {
				priKeyPath = keyPathArray[0];
			}
			if (certfilename.toLowerCase().indexOf("kmcert") != -1) {
				priKeyPath = keyPathArray[1];
			}
		}
		// Only the last constructor argument differs: 1 when a subclass reports the manager name
		// "InternalCertificateManager", 0 otherwise.
		if ("InternalCertificateManager".equals(getManagerName())) {
			certInfo = new CertInfo(index, subjectDN, issuerDN,
					cert_type, expiredYN, vid_Dir.getAbsolutePath(),
					certPath, priKeyPath, getSignPriExtPath(certPath), 1);
		} else {
			certInfo = new CertInfo(index, subjectDN, issuerDN,
					cert_type, expiredYN, vid_Dir.getAbsolutePath(),
					certPath, priKeyPath, getSignPriExtPath(certPath), 0);
		}
		
		return certInfo;
	}

	/**
	 * DN 문자열에서 지정한 속성(filter)의 값을 추출한다.
	 */
	private static String extractDnValue(String filter, String dn) {
		// Returns the text between the first occurrence of filter and the next comma, so it
		// expects a comma after the value: with filter "O=" and dn "CN=Hong, O=ExampleOrg, C=KR"
		// it returns "ExampleOrg".
		int idx1 = dn.indexOf(filter);
		int idx2 = dn.indexOf(",", idx1);
		int len = filter.length();
		return dn.substring((idx1 + len), idx2);
	}

	/**
	 * 인증서 정보로 만든 디렉토리/파일 이름이 하나의 경로 요소인지 확인한다.
	 */
	private static String checkPathSegment(String name) throws INIXSAFEException {
		// Rejects null, any forward or backward slash, and "." or ".." after trimming, so a name
		// taken from a certificate DN stays a single directory level under the computed storage
		// root; rejection uses error code 2006.
		if (name == null || name.indexOf('/') != -1 || name.indexOf('\\') != -1
				|| name.trim().equals(".") || name.trim().equals("..")) {
			throw new INIXSAFEException("지정된 경로를 찾을 수 없습니다.", "2006");
		}
		return name;
	}

	/**
	 * 구독자 CN 앞문자열 제거
	 */
	private static String getSubjectCommonName(X509Certificate cert) {
		// Tries CN=, then cn=, then OU=, then ou=, and returns the text after that three-character
		// prefix up to the next comma or the end; for "OU=People, CN=Hong" it returns "Hong"
		// because CN= is tried first, and a DN with none of them comes back whole.
		String subjectDN = cert.getSubjectDN().toString();
		IniSafeLog.debug("Full DN: " + subjectDN);
		int startIndex = subjectDN.indexOf("CN=");
		if (startIndex == -1) {
			startIndex = subjectDN.indexOf("cn=");
			if (startIndex == -1) {
				startIndex = subjectDN.indexOf("OU=");
				if (startIndex == -1) {
					startIndex = subjectDN.indexOf("ou=");
					if (startIndex == -1) {
						return subjectDN;
					}
				}
			}
		}
		int endIndex = subjectDN.indexOf(",", startIndex);
		if (endIndex == -1) {
			endIndex = subjectDN.length();
		}
		subjectDN = subjectDN.substring((startIndex + 3), endIndex);
		return subjectDN;
	}

	/**
	 * Version 1.2 인증서 내보내기
	 * @param certPaths 멀티 인증서
	 * @param priKeyPaths 멀티 개인키
	 * @param certPassword 인증서 비밀번호
	 * @param userPassword 사용자 비밀번호
	 * @return base64
	 */
	private static String exportCertificateV12(String[] certPaths, String[] priKeyPaths, char[] certPassword, char[] userPassword) {
		try {
			// Every exception from the library export, whatever its cause, is reported as the
			// wrong-password error 4000 and thrown unchecked through rethrow.
			String result_b64cert = CertUtil.exportCertificate_v12(certPaths, priKeyPaths, certPassword, userPassword);
			return result_b64cert;
		}
		catch (Exception e) {
			throw rethrow(new INIXSAFEException("개인키 비밀번호가 맞지 않습니다.", "4000"));
		}
	}

	/**
	 * Collects the signing entry at list position index plus any KM and GPKI encryption entries
	 * whose index field equals index, in that order; changePasswordChars relies on the order for
	 * its rollback. Position and index coincide because the loaders number signing certificates 0,
	 * 1, 2 in the order they append them, and an index outside CertStorage throws
	 * IndexOutOfBoundsException from getCertInfo.
	 */
	private ArrayList getCertInfosByIndex(int index) {
		// SignCertInfo
		ArrayList certInfos = new ArrayList();
		CertInfo certInfo = getCertInfo(index);
		CertInfo kmCertInfo = getKmCertInfo(index);
		CertInfo gpkiEncCertInfo = getGpkiEncCertInfo(index);
		if (certInfo != null) {
			certInfos.add(certInfo);
		}
		// KMCertInfo
		if (kmCertInfo != null) {
			certInfos.add(kmCertInfo);
		}
		// GPKIEncCertInfo
		if (gpkiEncCertInfo != null) {
			certInfos.add(gpkiEncCertInfo);
		}

		return certInfos;
	}

	/**
	 * 사용자 인증서 필터(사용자 지정 정보)
	 * @param filter subjectDN=, issuerDN=, serialNumber=, expire= 조건을 '|'로 연결(AND 조건)
	 * @return 조건에 일치하는 인증서 정보 목록
	 */
	private ArrayList filterUserCerts(String filter, boolean serialNumberHex) {
		// Each filter token is compared against a freshly read copy of the certificate file rather
		// than against cached CertInfo data.
		IniSafeLog.debug("<-- [" + getManagerName() + ".getUserCertList()]");
		IniSafeLog.debug("- filter : " + filter);
		ArrayList result = new ArrayList();

		// A null filter returns null, which getUserCertFilter turns into "" and
		// getUserCertListFilter into null.
		if (filter == null) {
			return null;
		}
        
		// Triggers a full scan only when the list is empty; a populated list is filtered as it
		// stands, even if the loaded flags were cleared.
		if (getCertList() == null || getCertList().size() == 0) {
			loadAllUserCert();
		}

		String filter_str = null;
		String filter_value = null;
		/**
		 * 인증서 로딩
		 */
		int cnt = getCertList().size();
		// A certificate that cannot be read aborts the whole filter with null instead of skipping
		// that entry.
		for (int i = 0; i < cnt; i++) {
			CertInfo certInfo = (CertInfo) getCertList().get(i);
			// 각 인증서 구분
			X509Certificate cert = null;
			try {
				cert = x509CertificateInfo.loadCertificateFromFile(certInfo.certPath);
			} catch (Exception e) {
				IniSafeLog.error("Error occurred during loading certificate.", e);
				e.printStackTrace();
				return null;
			}
			/**
			 * 사용자 입력 필터(필터 지정 정보) 구분
			 */
			StringTokenizer tokenier = new StringTokenizer(filter, "|");

			String user_filter = null;
			int filterCount = tokenier.countTokens();
			int cntToken = 0;
			while (tokenier.hasMoreTokens()) {
				String filter_temp = tokenier.nextToken();

				// A token with no '=' leaves filter_str empty, which falls into the unsupported
				// branch below and makes the whole call return null.
				int idx = filter_temp.indexOf("=");
				if (idx != -1) {
					filter_str = filter_temp.substring(0, idx);
					filter_value = filter_temp.substring((idx + 1), filter_temp
							.length());
					IniSafeLog.debug("- filter_str : " + filter_str
							+ " , filter : " + filter_value);
				} else {
					filter_str = "";
				}

				/**
				 * 필터값 정보에서 subjectDN,issuerDN,serialNumber,expire 구분
				 */
				Principal subject = null;
				// Keys match ignoring case; subjectDN and issuerDN compare the whole Principal
				// string, serialNumber compares decimal or, with serialNumberHex, lower-case hex
				// without leading zeros (the comparison below ignores case), and expire compares
				// "0" for valid or "1" otherwise.
				if (filter_str.equalsIgnoreCase("subjectDN")) {
					subject = cert.getSubjectDN();
					user_filter = subject.toString();
				} else if (filter_str.equalsIgnoreCase("issuerDN")) {
					subject = cert.getIssuerDN();
					user_filter = subject.toString();
				} else if (filter_str.equalsIgnoreCase("serialNumber")) {
					if (serialNumberHex) {
						user_filter = cert.getSerialNumber().toString(16);
					} else {
						user_filter = cert.getSerialNumber().toString();
					}
				} else if (filter_str.equalsIgnoreCase("expire")) {
					user_filter = CertValidateCheck(cert) ? "0" : "1";
				} else {
					IniSafeLog.error("Filter value is NOT in a supported formats(SubjectDN, IssuerDN, SerialNumber).");
					IniSafeLog.error("[Ex] SerialNumber=1234");
					IniSafeLog.error("Your filter value is [ " + filter_temp + " ].");
					return null;
				}
				IniSafeLog.debug("- user_filter : " + user_filter);
				/**
				 * 입력한 인증서 필터 정보와 조건에 일치하는지 체크
				 * 입력한 필터값 조건이 2개 이상일경우에는 AND 조건으로 체크해서 추가한다.
				 */
				if (user_filter.equalsIgnoreCase(filter_value)) {
					cntToken++;
					if (cntToken == filterCount) {
						IniSafeLog.debug("- Add : " + certInfo.toString());
						result.add(certInfo.toString());
					}
				} else {
					break;
				}
			} // while (tokenier.hasMoreTokens())
		} // for (int i = 0; i < cnt; i++)

		if(result.size() <= 0){
			IniSafeLog.error("There is NO certificate matched by filter, dn=[" + filter + "].");
		}
		IniSafeLog.debug("--> [" + "getUserCertList" + " method]");

		return result;
	}

	/**
	 * Windows 환경변수를 읽음(cmd.exe /c set)
	 * @param key 환경변수 이름
	 * @return String
	 */
	private static String readEnvironmentVariable(String key) {
		// Windows only: runs "cmd.exe /c set", reads its output one byte per char, parses it as a
		// Properties file and looks the key up by upper-cased name, so "ProgramFiles" and
		// "PROGRAMFILES" both work. Any exception prints a stack trace and the method returns
		// null.
		InputStream is = null;
		try {
			Runtime runTime = Runtime.getRuntime();
			String[] cmds = new String[3];
			cmds[0] = "cmd.exe";
			cmds[1] = "/c";
			cmds[2] = "set";
			Process process = runTime.exec(cmds);
			is = process.getInputStream();
			StringBuffer sb = new StringBuffer();
			char ch;
			while (true) {
				int ci = is.read();
				if (ci < 0) {
					break;
				}
				ch = (char) ci;
				sb.append(ch);
				// Each backslash is doubled because Properties.load treats a backslash as an
				// escape; "C:\Program Files" would otherwise lose its separator.
				if (ch == '\\') {
					sb.append(ch);
				}
			}
			final ByteArrayInputStream bais = new ByteArrayInputStream(sb
					.toString().getBytes());
			Properties prop = new Properties();
			prop.load(bais);
			bais.close();

			// Keys are upper-cased into a second table so the final lookup, which upper-cases the
			// requested key too, ignores case.
			Properties capitalsSystemProperties = new Properties();
			Enumeration<?> enumeration = prop.keys();
			while (enumeration.hasMoreElements()) {
				String propName = (String) enumeration.nextElement();
				String propValue = prop.getProperty(propName);
				capitalsSystemProperties.setProperty(propName.toUpperCase(),
						propValue);
			}

			return capitalsSystemProperties.getProperty(key.toUpperCase());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close(); 
				} catch (Exception e) {
				}
			}
		}
		return null;
	}
	
	/**
	 * PKCS12 파일에서 인증서/개인키 데이터를 읽어온다(저장하지 않음).
	 * @param pkcs12_path PKCS12 파일 경로
	 * @param certPassword PKCS12 비밀번호
	 * @return 인증서/개인키 정보의 2차원바이트 리스트
	 */
	private ArrayList<byte[][]> loadPkcs12Data(String pkcs12_path, char[] certPassword) 
	throws INIXSAFEException {

		// Logs under the importCertificate_v12 name because it mirrors that flow; each element of
		// the returned list is a certificate/key byte array pair straight from the PKCS12 loader,
		// and nothing is written to disk.
		IniSafeLog.debug("<-- [" + getManagerName() + ".importCertificate_v12()]");
		IniSafeLog.debug("- pkcs12 : " + pkcs12_path);
		
		ArrayList<byte[][]> dataList = new ArrayList<byte[][]>();

		try {
			Vector vData = INIHandlerKeyPair.loadsPKCS12(pkcs12_path, certPassword);

			// PKCS12로 부터 인증서/개인키 생성
			int certCount = vData.size();
			IniSafeLog.debug("#### " + certCount + " certificates from PKCS12.");
			for (int i = 0; i < certCount; i++) {
				dataList.add((byte[][])vData.get(i));
			}
		} catch (Exception e) {
			// The cause is recognised by an exception message equal to a simple class name:
			// BadPaddingException maps to 4000, NoSuchAlgorithmException to 4001,
			// NoSuchProviderException to 4002, PKCS12Exception to 4003 and ASN1Exception to 4004;
			// any other message wraps the original exception.
			String exName = String.valueOf(e.getMessage());
			if (exName.equals("BadPaddingException")) {
				throw new INIXSAFEException("개인키 비밀번호가 맞지 않습니다.", "4000");
			} else if (exName.equals("NoSuchAlgorithmException"))  {
				throw new INIXSAFEException("지원하지 않는 알고리즘입니다.", "4001");
			} else if (exName.equals("NoSuchProviderException"))  {
				throw new INIXSAFEException("지원하지 않는 Provider입니다.", "4002");
			} else if (exName.equals("ASN1Exception"))  {
				throw new INIXSAFEException("잘못된 데이터입니다.", "4004");
			} else if (exName.equals("PKCS12Exception"))  {
				throw new INIXSAFEException("PKCS12 형식이 아닙니다.", "4003");
			}
			// 기타 설정되지 않은 예외처리
			throw new INIXSAFEException(e);
		}
		IniSafeLog.debug("--> [" + "importCertificate_v12" + " method]");
		
		return dataList;

	}

	/**
	 * INISAFEXSAFE을 설정을 읽어온다.
	 * @param configPath properties config 파일
	 */
	private void loadConfig(String configPath) {
		// loadProperties replaces prop with an empty table before reading, so an unreadable config
		// leaves every lookup below on its default: change mode on, Base_NPKI_Path null and no
		// policy OIDs.
		loadProperties(configPath);
		PropertyConfigurator.configure(configPath);
		//사용자 설정파일에 CryptoChangeMode 정보가 있을경우에는 해당 정보로 설정한다.
		cryptoChangeMode = prop.getProperty("CryptoChangeMode", "true");
		// Any value other than "false" ignoring case, including a missing key, turns change mode
		// on.
		if (cryptoChangeMode.equalsIgnoreCase("false")) {
			INISAFECore.setChangeMode(false);
		} else {
			INISAFECore.setChangeMode(true);
		}
		IniSafeLog.debug("Crypto 암호검증 사용 여부 옵션(false: 검증모드, true: 비검증모드) : CryptoChangeMode [ " + cryptoChangeMode + " ]");
		//루트 경로 설정. 설정파일에서 읽어온다.
		Base_NPKI_Path = prop.getProperty("Base_PKI_Path");
		IniSafeLog.debug("Base_NPKI_Path: " + Base_NPKI_Path);
		//인증서 정책 설정 정보를 읽어온다.
		certPolicyNum = prop.getProperty("CertPolicyNum", "0");
		// With CertPolicyNum=2 the entries CertPolicy.1 and CertPolicy.2 fill cert_oid[0] and
		// cert_oid[1]; 0 leaves cert_oid untouched, and a non-numeric value throws
		// NumberFormatException out of the constructor.
		int policyNum = Integer.parseInt(certPolicyNum);
		if (policyNum > 0) {
			cert_oid = new String[policyNum];
			for (int i = 0; i < policyNum; i++) {
				cert_oid[i] = prop.getProperty(certPolicyPrefix + "."
						+ (i + 1));
			}
		}

	}

	/**
	 * Writes the certificate first and then the key, each through FileOutputStream, which
	 * truncates an existing file; the certificate bytes are hex-dumped to the debug log while the
	 * key bytes are not. A missing file or directory maps to 2003, other write errors to 2001.
	 */
	private static void saveCertFiles(String fileCert, byte[] arrCert, String fileKey, byte[] arrKey) throws INIXSAFEException {
		FileOutputStream fos = null;
		FileOutputStream fos1 = null;
		try {
			fos = new FileOutputStream(fileCert);
			IniSafeLog.debug("- data: " + Hex.dumpHex(arrCert));
			fos.write(arrCert);
			fos.flush();

			fos1 = new FileOutputStream(fileKey);
			IniSafeLog.debug("- data: (private key omitted)");
			fos1.write(arrKey);
			fos1.flush();
		} catch (FileNotFoundException e) {
			IniSafeLog.error("CANNOT find certificate or private key file."+ e.toString(), e);
			throw new INIXSAFEException("인증서/개인키 파일 또는 폴더를 찾을 수 없습니다.", "2003");
		} catch (IOException e) {
			IniSafeLog.error("Error occurred during saving certificate."+ e.toString(), e);
			throw new INIXSAFEException("인증서를 저장하는 중 오류가 발생하였습니다.", "2001");
		} finally {
			try {
				fos.close();
				fos1.close(); 
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * @param index Certificate 수신목록(List)에서의 인증서 리스트 INDEX
	 * @param certPassword 인증서 비밀번호
	 * @return 입력한 인증서 비밀번호의 정합성 체크
	 * @throws INIXSAFEException 
	 */
	private boolean verifyPassword(int index, char[] certPassword) throws INIXSAFEException {

		// 인덱스에 해당하는 SignCert정보 + KMCert정보 + GPKICert(서명+암호화)정보
		ArrayList certInfos = getCertInfosByIndex(index);
		// Checks the password against every key in the index group (signing, KM, GPKI encryption)
		// and counts how many reject it.
		boolean isOkPwd = false;
		int count = certInfos.size();
		IniSafeLog.debug(count + " CertInfos are matched by Index " + index);
		int errorCount = 0;
		String errorMsg = "";
		String errorCode = "";
		for (int i=0; i<count; i++) {
			CertInfo certInfo = (CertInfo)certInfos.get(i);
			try {
				String priKeyPath = certInfo.privKeyPath;
				// A null privKeyPath surfaces as NullPointerException and maps to 2006, a missing
				// key file to 2003, and a core library error to 2005.
				isOkPwd = CertUtil.checkPassword(CertUtil.filePathToByteArray(priKeyPath), certPassword);
				if (!isOkPwd) {
					errorCount++;

					// error mapping
					if (priKeyPath.toLowerCase().indexOf("kmpri")!=-1) {
						errorMsg = "Password Error : kmPri.key";
						errorCode = "4011";
					} else if (priKeyPath.toLowerCase().indexOf("signpri")!=-1) {
						errorMsg = "Password Error : signPri.key";
						errorCode = "4010";
					} else {
						// 기타 인증서
						errorMsg = "password Error : " + priKeyPath;
						errorCode = "4000";
					}
				}
			} catch (INICoreException e) {
				IniSafeLog.error(e.toString());
				throw new INIXSAFEException(e.toString(), "2005");
			} catch (NullPointerException e) {
				IniSafeLog.error(e.toString());
				throw new INIXSAFEException(e.toString(), "2006");
			} catch (FileNotFoundException e) {
				IniSafeLog.error(e.toString());
				throw new INIXSAFEException(e.toString(), "2003");
			}
		}

		// All keys accepting gives true and all rejecting gives false; a mix throws with the last
		// rejecting key's message and code, so a signing key that opens alongside a KM key that
		// does not produces 4011.
		if (errorCount == 0) {
			isOkPwd = true;
		} else if (errorCount != count) {
			throw new INIXSAFEException(errorMsg, errorCode);
		} else {
			isOkPwd = false;
		}

		return isOkPwd;
	}

	/**
	 * 비밀번호 변경(검증 암호사용 메소드를 사용하는 경우 해당 메소드로 처리)
	 * 실패하면 이미 변경한 개인키는 이전 비밀번호로 되돌린다.
	 * @param index Certificate 수신목록(List)에서의 인증서 리스트 INDEX
	 * @param curPassword 기존 비밀번호
	 * @param newPassword 변경할 새 비밀번호
	 * @return 변경 결과
	 */
	private boolean changePasswordChars(int index, char[] curPassword, char[] newPassword) {
		// 변경처리
		try {
			// 인덱스에 해당하는 SignCert정보 + KMCert정보 + GPKICert(서명+암호화)정보
			ArrayList certInfos = getCertInfosByIndex(index);
			// Re-encrypts each key of the index group in order under the new password and stops at
			// the first failure.
			boolean isSuc = false;
			int count = certInfos.size();
			IniSafeLog.debug(count + " CertInfos are matched by Index " + index);
			for (int i=0; i<count; i++) {
				CertInfo certInfo = (CertInfo)certInfos.get(i);
				String priKeyPath = certInfo.privKeyPath;
				isSuc = CertUtil.changePassword(priKeyPath, curPassword, newPassword);
				if (!isSuc) {
					IniSafeLog.debug("Failed to change password of " + (i) + "-PriKey.("+priKeyPath+")");

					// Keys already changed, positions 0 to i-1, are switched back from newPassword
					// to curPassword so the group keeps one common password after a partial
					// failure.
					for (int j=0; j<i; j++) {
						CertInfo oldCertInfo = (CertInfo)certInfos.get(j);
						CertUtil.changePassword(oldCertInfo.privKeyPath, newPassword, curPassword);
					}

					// error mapping
					if (priKeyPath.toLowerCase().indexOf("signpri")!=-1) {
						throw new INIXSAFEException("개인키 비밀번호 변경 중 오류가 발생하였습니다.(SignCert)", "4007");
					} else if (priKeyPath.toLowerCase().indexOf("kmpri")!=-1) {
						throw new INIXSAFEException("개인키 비밀번호 변경 중 오류가 발생하였습니다.(KMCert)", "4008");
					} else if (priKeyPath.toLowerCase().indexOf("_env")!=-1) {
						throw new INIXSAFEException("개인키 비밀번호 변경 중 오류가 발생하였습니다.(GPKIEncCert)", "4009");
					}
					break;
				}
			}

			return isSuc;
		} catch (Throwable t) {
			// rethrow lets a checked INIXSAFEException leave a method that declares no checked
			// exceptions.
			throw rethrow(t);
		}

	}

	/**
	 * PKCS12파일을 Import 처리(검증 암호사용 메소드를 사용하는 경우 해당 메소드로 처리)
	 * @param pkcs12_path PKCS12 파일 경로
	 * @param certPassword PKCS12 비밀번호
	 * @return 처리 결과 boolean
	 */
	private boolean importPkcs12(String pkcs12_path, char[] certPassword) {

		// Every certificate/key pair in the PKCS12 file is saved through saveCertificate, which
		// overwrites files without deleting them first.
		IniSafeLog.debug("<-- [" + getManagerName() + ".importCertificate_v12()]");
		IniSafeLog.debug("- pkcs12 : " + pkcs12_path);
		try {
			Vector vData = INIHandlerKeyPair.loadsPKCS12(pkcs12_path, certPassword);

			// PKCS12로 부터 인증서/개인키 생성
			int certCount = vData.size();
			IniSafeLog.debug("#### " + certCount + " certificates from PKCS12.");
			for (int i = 0; i < certCount; i++) {
				byte[][] certKey = (byte[][])vData.get(i);
				// certKey[0] holds the certificate encoding and certKey[1] the encrypted private
				// key.
				saveCertificate(x509CertificateInfo.loadCertificate(certKey[0]), certKey[1]);
			}
		} catch (INIXSAFEException re) {
			throw rethrow(re);
		} catch (Exception e) {
			String exName = String.valueOf(e.getMessage());
			if (exName.equals("BadPaddingException")) {
				throw rethrow(new INIXSAFEException("개인키 비밀번호가 맞지 않습니다.", "4000"));
			} else if (exName.equals("NoSuchAlgorithmException"))  {
				throw rethrow(new INIXSAFEException("지원하지 않는 알고리즘입니다.", "4001"));
			} else if (exName.equals("NoSuchProviderException"))  {
				throw rethrow(new INIXSAFEException("지원하지 않는 Provider입니다.", "4002"));
			} else if (exName.equals("ASN1Exception"))  {
				throw rethrow(new INIXSAFEException("잘못된 데이터입니다.", "4004"));
			} else if (exName.equals("PKCS12Exception"))  {
				throw rethrow(new INIXSAFEException("PKCS12 형식이 아닙니다.", "4003"));
			}
			// 기타 설정되지 않은 예외처리
			throw rethrow(new INIXSAFEException(e));
		}
		IniSafeLog.debug("--> [" + "importCertificate_v12" + " method]");

		return true;
	}

	/**
	 * 개인키 비밀번호 맞는지 체크함.
	 */
	private static boolean checkPrivateKeyPassword(byte[] key, char[] password) {
		// Tries both key loaders in turn and reports true if either accepts the password; when
		// both fail, the first loader's exception is the one logged.
		boolean result = false;
		try {
			INIHandlerKeyPair.loadPrivateKey(key, password);
			result = true;
		} catch(Exception e) {
			try {
				INIHandlerKeyPair.loadUserPrivateKey(key, password);
				result = true;
			} catch(Exception ignore) {
				IniSafeLog.error(e.toString(), e);
			}
		}
		return result;
	}

	/**
	 * 인증서와 개인키를 OS별 저장 경로에 저장하고 저장된 파일 경로를 반환한다.
	 * @param index 1이면 기존 파일을 삭제한 후 저장한다.
	 */
	private String[] saveCertificateFiles(X509Certificate cert, byte[] encryptedKey, int index) throws INIXSAFEException {
		String certName;
		String priKeyName;
		// Non-signing certificates get the kmCert.der/kmPri.key names and signing ones
		// signCert.der/signPri.key; GPKI certificates replace these names further down.
		if (!CertUtil.isSignCert(cert)) {
			certName = "kmCert.der";
			priKeyName = "kmPri.key";
		} else {
			certName = "signCert.der";
			priKeyName = "signPri.key";
		}

		int gpkiClass = CertUtil.getGPKIClass(cert);
		int GPKIClassFromCert = CertUtil.getGPKIClass(cert);
		String path = null;

		// Desktop layouts: certificates with a KR OID go under NPKI/<issuer O>/USER/<subject DN>,
		// GPKI certificates under a GPKI classN directory, and the rest under a PPKI user
		// directory.
		if(!isAndroidRuntime()){
			/**
			 * 윈도우즈일경우 OS 버전(5 이하 여부)에 따라 저장 경로가 다르다.
			 */
			String osName = System.getProperty("os.name");
			// Only the first character of os.version is read: "5.1" gives 5 and selects the
			// Program Files layout, while "6.1" gives 6 and selects the per-user AppData/LocalLow
			// layout.
			if (osName.indexOf("Win") != -1) {
				String versionNo = System.getProperty("os.version");
				String str_SystemVersion = "" + versionNo.charAt(0);
				int int_SystemVersion = Integer.parseInt(str_SystemVersion);
				if (int_SystemVersion <= 5) {
					if (CertUtil.isKROID(cert)) {
						String kro_CN = checkPathSegment(extractDnValue("O=", cert.getIssuerDN().toString()));
						// The whole subject DN string, commas included, becomes the user directory
						// name, for example "CN=Hong,OU=People,O=Org"; checkPathSegment makes sure
						// it holds no separator.
						path = "C:/Program Files/NPKI/" + kro_CN + "/USER/" + checkPathSegment(cert.getSubjectDN().getName());
					} else if (GPKIClassFromCert != 0) {
						path = "C:/GPKI/certificate/class" + GPKIClassFromCert;
					} else {
						getSubjectCommonName(cert);
						path = "C:/Program Files/PPKI/Lordara/LORDARA CA/USER/" + checkPathSegment(cert.getSubjectDN().getName());
					}
				} else {
					String userName = System.getProperty("user.home");
					if (CertUtil.isKROID(cert)) {
						String kro_CN = checkPathSegment(extractDnValue("O=", cert.getIssuerDN().toString()));
						path = userName + "/AppData/LocalLow/NPKI/" + kro_CN + "/USER/" + checkPathSegment(cert.getSubjectDN().getName());
					} else if (GPKIClassFromCert != 0) {
						path = userName + "/GPKI/certificate/class" + GPKIClassFromCert;
					} else {
						String non_kro_CN = checkPathSegment(extractDnValue("O=", cert.getIssuerDN().toString()));
						path = userName + "/AppData/LocalLow/PPKI/Lordara/" + non_kro_CN + "/USER/" + checkPathSegment(cert.getSubjectDN().getName());
					}
				}
			} else if(osName.indexOf("Mac") != -1) {
				String userName = System.getProperty("user.home");
				if (CertUtil.isKROID(cert)) {
					String kro_CN = checkPathSegment(extractDnValue("O=", cert.getIssuerDN().toString()));
					path = userName + "/Library/Preferences/NPKI/" + kro_CN +"/USER/"+ checkPathSegment(cert.getSubjectDN().getName());
				} else if (GPKIClassFromCert != 0) {
					path = userName + "/Library/Preferences/GPKI/certificate/class" + GPKIClassFromCert;
				} else {
					String non_kro_CN = checkPathSegment(getSubjectCommonName(cert));
					path = userName + "/Library/Preferences/PPKI/Lordara/" + non_kro_CN +"/USER/"+ checkPathSegment(cert.getSubjectDN().getName());
				}
			} else {
				/**
				 * 리눅스 경우
				 */
				String userName = System.getProperty("user.home");
				if (CertUtil.isKROID(cert)) {
					String kro_CN = checkPathSegment(extractDnValue("O=", cert.getIssuerDN().toString()));
					path = userName + "/NPKI/" + kro_CN +"/USER/"+ checkPathSegment(cert.getSubjectDN().getName());
				} else  if (GPKIClassFromCert != 0) {
					// Linux GPKI certificates go to a fixed /home/GPKI tree rather than under
					// user.home.
					path = "/home/GPKI/certificate/class" + GPKIClassFromCert;
				} else {
					path = userName + "/PPKI/Lordara/LORDARA CA/USER/"+ checkPathSegment(cert.getSubjectDN().getName());
				}
			}
		} else {
			/**
			 * 안드로이드 경우
			 */
			String storePath = getStoragePath();
			IniSafeLog.debug("Android current storePath: "+storePath);
			if (CertUtil.isKROID(cert)) {
				String kro_CN = checkPathSegment(extractDnValue("O=", cert.getIssuerDN().toString()));
				String internalPath = getInternalStoragePath();
				if(internalPath != null){
					//내부저장소여부 판단.
					if(storePath.toLowerCase().indexOf(internalPath) != -1){
						//CA 디렉토리명을 caLists의 대소문자로 맞춘다.
						for(int i=0; i<caLists.length; i++){
							if(kro_CN.equalsIgnoreCase(caLists[i])){
								kro_CN = caLists[i];
								break;
							}
						}
					}
				}
				path = "NPKI/" + kro_CN + "/USER/" + checkPathSegment(cert.getSubjectDN().getName());
			} else if (!CertUtil.isGPKICert(cert)) {
				path = "PPKI/Lordara/LORDARA CA/USER/"
						+ checkPathSegment(cert.getSubjectDN().getName());
			} else {
				path = "GPKI/certificate/class" + GPKIClassFromCert;
			}
		}
		File file;
		String changeNormalPath = null;
		if (isAndroidRuntime()) {
			String base_path = getStoragePath();
			IniSafeLog.debug("base_path: "+base_path);

			String[] split = null;
			// For "NPKI/IssuerX/USER/CN=Hong", split[0] "NPKI" joins the root directly and
			// segments 1 to 3 are walked; if the existing directory already holds "ISSUERX", that
			// spelling replaces "IssuerX" so no second directory differing only in case is
			// created.
			split = path.split("/");
			String rootPath = base_path + split[0];
			int loop = split.length - 1;
			IniSafeLog.debug("paths len : " + split.length + " , changePath : " + rootPath);
			// 이미 존재하는 디렉토리의 대소문자를 그대로 사용한다.
			for (int i = 1; i <= loop; i++) {
				File dir = new File(rootPath);
				IniSafeLog.debug("[Path] : " + split[i]);
				if (dir.isDirectory()) {
					File[] files = dir.listFiles();
					if (files != null) {
						for (File sub_file : files) {
							String fileName = sub_file.getName();
							IniSafeLog.debug("- list File name : "+fileName);
							// An exact-case match stops the search; a case-insensitive match
							// adopts the existing name but keeps looking, so a later exact match
							// still ends it.
							if(fileName.equalsIgnoreCase(split[i])){
								if(fileName.equals(split[i])){
									IniSafeLog.debug("- equals case : " + split[i]);
									break;
								}
								IniSafeLog.debug("- equals Ignore case : " + split[i]);
								split[i] = fileName;
							}
						}
					}
					rootPath = rootPath+"/"+split[i];
				} else {
					rootPath = rootPath+"/"+split[i];
				}
			}

			// Looks under the root for another entry equal to the second segment ignoring case but
			// different in exact spelling; when both spellings exist, changeNormalPath points at
			// that variant and the files are written there as well.
			File checkFile = new File(base_path + split[0]);
			String[] list = checkFile.list();
			if(list != null){
				for(String changeName : list){
					if(changeName.equalsIgnoreCase(split[1])){
						if(!changeName.equals(split[1])){
							changeNormalPath = rootPath.replaceFirst("/"+split[1], "/"+changeName);
							break;
						}
					}
				}
			}

			IniSafeLog.debug("[changePath] : " + rootPath);
			if(changeNormalPath != null)
				IniSafeLog.debug("[sparePath] : " + changeNormalPath);

			// The final path is converted to NFC so Hangul from subject DNs is in composed form; a
			// name stored decomposed (NFD) would not compare equal to it.
			path = Normalizer.normalize(rootPath, Normalizer.Form.NFC);

			/**
			 * 폴더생성로직
			 * android 의 경우 nfd 가 매칭이 안되어 정상으로 읽어오지 못하므로 이것을 직접 변환해준다.
			 */
			file = new File(path);
			// mkdirs returns false when the directory already exists; then a sibling whose name
			// equals the last segment after NFC but is stored non-NFC has its .der and .key files
			// moved to the NFC path, a file that cannot be renamed is deleted, and the sibling is
			// removed once empty.
			if(!file.mkdirs()){ //이미 폴더가 생성되었다면, 그 경로로 변환이 일어나지 않을 수 있으므로 nfc 로 변경처리함.
				File[] listFile = file.getParentFile().listFiles();
				String compStr = split[loop];
				if(listFile != null){
					for (File sub_file : listFile) {
						String subName = sub_file.getName();
						IniSafeLog.debug("[directory name] : "+subName);
						subName = Normalizer.normalize(subName, Normalizer.Form.NFC);
						if(subName.equals(compStr) && !Normalizer.isNormalized(sub_file.getName(), Normalizer.Form.NFC)){
							//nfc 가 아닌경우에는 인증서/개인키 파일을 nfc 경로로 옮긴다.
							File listFiles[] = sub_file.listFiles();
							if(listFiles != null){
								for(File copyFile : listFiles){
									String copyName = copyFile.getName();
									if(copyName.toLowerCase().indexOf(".der") != -1 || copyName.toLowerCase().indexOf(".key") != -1){
										String normalizedPath = Normalizer.normalize(copyFile.getPath(), Normalizer.Form.NFC);
										boolean result = copyFile.renameTo(new File(normalizedPath));
										IniSafeLog.debug("- copy : " + result);
										if(!result){ //copy가 이루어지지 않았다면 delete 해준다.
											result = copyFile.delete();
											IniSafeLog.debug("- delete : " + result);
										}
									}
								}
							}

							//directory 에 파일이 없다면 삭제해준다.
							String remain[] = sub_file.list();
							if(remain.length == 0){
								boolean delResult = sub_file.delete();
								IniSafeLog.debug("[directory delete] : " + delResult);
							}
						}
					}
				}
			}
		} else {
			file = new File(path);
			file.mkdirs();
		}

		// Reached after mkdirs in every branch; a directory that still does not exist ends the
		// save with 2006.
		if (!file.exists()) {
			throw new INIXSAFEException("지정된 경로를 찾을 수 없습니다.", "2006");
		}

		String destCertPath = "";
		String destPriKeyPath = "";
		String normalCertPath = "";
		String normalPriKeyPath = "";
		// GPKI files are named after the subject's common name: a signing certificate for CN
		// "Hong" becomes Hong_sig.cer and Hong_sig.key, an encryption one Hong_env.cer and
		// Hong_env.key.
		if (gpkiClass != 0) {
			String certExt = "";
			if (!CertUtil.isSignCert(cert)) {
				certExt = "_env.cer";
				priKeyName = "_env.key";
			} else {
				certExt = "_sig.cer";
				priKeyName = "_sig.key";
			}
			String cn = checkPathSegment(getSubjectCommonName(cert));
			destCertPath = path + File.separator + cn + certExt;
			destPriKeyPath = path + File.separator + cn + priKeyName;
			if (changeNormalPath == null) {
				normalPriKeyPath = "";
			} else {
				normalCertPath = changeNormalPath + File.separator + cn + certExt;
				normalPriKeyPath = changeNormalPath + File.separator + cn + priKeyName;
			}
		} else {
			destCertPath = path + File.separator + certName;
			destPriKeyPath = path + File.separator + priKeyName;
			if (changeNormalPath == null) {
				normalPriKeyPath = "";
			} else {
				normalCertPath = changeNormalPath + File.separator + certName;
				normalPriKeyPath = changeNormalPath + File.separator + priKeyName;
			}
		}

		IniSafeLog.debug("Save to "+destCertPath);
		IniSafeLog.debug("Save to "+destPriKeyPath);

		try {
			// With index 1 the existing certificate and key, and their copies in the
			// alternate-case directory, are deleted before writing.
			if (index == 1) {
				deleteFile(destCertPath);
				deleteFile(destPriKeyPath);
				if(changeNormalPath != null){
					deleteFile(normalCertPath);
					deleteFile(normalPriKeyPath);
				}
			}

			// The alternate-case copy is written only when that directory exists and
			// getManagerName() is exactly "CertificateManager", so subclasses reporting another
			// name write a single copy.
			saveCertFiles(destCertPath, cert.getEncoded(), destPriKeyPath, encryptedKey);
			if (changeNormalPath != null && new File(changeNormalPath)
					.exists() && "CertificateManager".equals(getManagerName())) {
				saveCertFiles(normalCertPath, cert.getEncoded(), normalPriKeyPath, encryptedKey);
			}
		} catch (CertificateEncodingException e) {
			IniSafeLog.error("Error occurred during encoding certificate."+ e.toString(), e);
			throw new INIXSAFEException("인증서 인코딩 중 오류가 발생하였습니다.", "1002");
		}

		// Returns the primary certificate and key paths even when a second copy was written;
		// clearing the flags makes the next loader call rescan and pick up the new files, while
		// the lists stay as they are until then.
		String[] returnPath = new String[] { destCertPath, destPriKeyPath };
		//인증서 추가 사용자 목록 다시 로딩한다.
		resetLoadedFlags();
		return returnPath;
	}

	/**
	 * 인증서 정보 가져오기 (인덱스번호에 따른 사용자 인증서와 SIGN 인증서 정보)
	 * @param idx Certificate 수신목록(List)에서의 인증서 리스트 INDEX
	 * @return 생성자로 특정 형태의 내용을 전달한다(CertInfo).
	 */
	private CertInfo getCertInfo(int idx) {
		// Looks up by list position, not by the index field; a position outside CertStorage throws
		// IndexOutOfBoundsException.
		return ((CertInfo) getCertList().get(idx));
	}

	/**
	 * 서명인증서 개인키 비밀번호 체크
	 * @param index Certificate 수신목록(List)에서의 인증서 리스트 INDEX
	 * @param certPassword 인증서 비밀번호
	 * @return 비밀번호 일치 여부(개인키를 읽지 못하면 false)
	 */
	private boolean checkPasswordAt(int index, char[] certPassword) throws INIXSAFEException {
		// Checks only the signing key. A core error while reading the key file yields false rather
		// than an exception, a null key path maps to 2006 and a missing file to 2003.
		IniSafeLog.debug("CertInfos are matched by Index " + index);
		byte[] key;
		try {
			key = CertUtil.filePathToByteArray(getCertInfo(index).privKeyPath);
		} catch (INICoreException e) {
			return false;
		} catch (NullPointerException e) {
			IniSafeLog.error(e.toString());
			throw new INIXSAFEException(e.toString(), "2006");
		} catch (FileNotFoundException e) {
			IniSafeLog.error(e.toString());
			throw new INIXSAFEException(e.toString(), "2003");
		}
		return CertUtil.checkPassword(key, certPassword);
	}

	/**
	 * 인증서 정보 가져오기 (인덱스번호에 따른KM 인증서와 KM 개인키 정보)
	 * @param idx Certificate 수신목록(List)에서의 인증서 리스트 INDEX
	 * @return 생성자로 특정 형태의 내용을 전달한다(CertInfo).
	 */
	private CertInfo getKmCertInfo(int idx) {
		// Linear scan over KM entries by their index field, where the last match wins; KM-only
		// entries carry negative indexes, so they never match a signing index.
		CertInfo ci = null;
		int sz = getKMCertList().size();
		for (int i = 0; i < sz; i++) {
			CertInfo ci2 = ((CertInfo) getKMCertList().get(i));
			if (ci2.index == idx) {
				ci = ci2;
			}
		}

		return ci;
	}

	/**
	 * Returns the tail of the certificate's directory from the separator before NPKI (or
	 * PPKI/GPKI) plus "/SignPriExt.key": for "/sdcard/NPKI/CA1/USER/CN=Hong/signCert.der", "NPKI"
	 * sits at 8 in the parent path, so i is 7 and the result is
	 * "/NPKI/CA1/USER/CN=Hong/SignPriExt.key". A null path gives "".
	 */
	private static String getSignPriExtPath(String userCertPath) {
		String extPath = "";
		if (userCertPath != null) {
			String parentPath = new File(userCertPath).getParent();

			int i = parentPath.indexOf("NPKI") - 1;
			if (i < 0) // PPKI, GPKI
				i = Math.max(parentPath.indexOf("PPKI"), parentPath.indexOf("GPKI")) - 1;
			extPath = parentPath.substring(i) + "/SignPriExt.key";
		}
		return extPath;
	}		
	/**
	 * 인증서 정보 가져오기 (인덱스번호에 따른GPKI 암호화 인증서와 GPKI 암호화 개인키 정보)
	 * @param idx Certificate 수신목록(List)에서의 인증서 리스트 INDEX
	 * @return 생성자로 특정 형태의 내용을 전달한다(CertInfo).
	 */
	private CertInfo getGpkiEncCertInfo(int idx) {
		// Same last-match lookup over the GPKI encryption list; encryption-only entries use
		// negative indexes and never match.
		CertInfo ci = null;
		int sz = getGPKIEncCertList().size();
		for (int i = 0; i < sz; i++) {
			CertInfo ci2 = ((CertInfo) getGPKIEncCertList().get(i));
			if (ci2.index == idx) {
				ci = ci2;
			}
		}

		return ci;
	}

	/**
	 * 지정된 OS 파일삭제
	 * @param path String
	 */
	private static void deleteFile(String path) {

		// Deletes only an existing file; the delete result is logged and not reported to the
		// caller.
		IniSafeLog.debug("delFile : " + path);

		File file = new File(path);
		if (file.exists()) {
			boolean result = file.delete();
			IniSafeLog.debug("result : " + result);
		}
	}
		
		
	/**
	 * 인증서 정보의 개인키를 키패드로 입력된 비밀번호로 읽어온다.
	 * 
	 * @param certInfo 인증서 정보
	 * @param password pad로 입력된 패스워드
	 * @param length 키패드 길이
	 * @return PrivateKey 객체
	 * @exception INICoreException
	 * @exception INIXSAFEException
	 */
	public static PrivateKey loadPrivateKey(CertInfo certInfo, String password, int length) throws INICoreException, INIXSAFEException {
		// The keypad input becomes a char array that is zeroed in finally, whether the key loads
		// or an exception leaves the method.
		char[] charPw = KeyPadCipher.decryptByMode(password, length);

		try {
			byte[] privateKey = CertUtil.filePathToByteArray(certInfo.privKeyPath);
			PrivateKey pri = INIHandlerKeyPair.loadPrivateKey(privateKey, charPw);
			return pri;
		} catch (NullPointerException e) {
			IniSafeLog.error(e.toString());
			throw new INIXSAFEException(e.toString(), "2006");
		} catch (FileNotFoundException e) {
			IniSafeLog.error(e.toString());
			throw new INIXSAFEException(e.toString(), "2003");
		} catch (Exception e) {
			IniSafeLog.error("INIXSAFE Exception: " + e.toString());
			// Exceptions other than the two mapped above are rethrown unchanged after logging.
			throw e;
		} finally {
			if (charPw != null) {
				Arrays.fill(charPw, '\0');
			}
		}
	}
			
	/**
	 * 개인키 읽기
	 * 
	 * @param certInfo : 인증서 정보
	 * @param password : 개인키의 비밀번호
	 * @param isKeyCrypted : 개인키의 비밀번호 암호화 여부 
	 * @return PrivateKey
	 * @exception INIXSAFEException
	 */
	@Deprecated
	public static PrivateKey loadPrivateKey(CertInfo certInfo, String password, boolean isKeyCrypted) throws INIXSAFEException {
		// The password is handed as a String to the path-based loader, so there is no array to
		// zero afterwards.
		password = KeyPadCipher.maybeDecrypt(password, isKeyCrypted);
		return INIHandlerKeyPair.loadPrivateKey(certInfo.privKeyPath, password);
	}
	
	/**
	 * 안드로이드 Runtime 확인
	 */
	private static boolean isAndroidRuntime() {

		// Matches "android" anywhere in the runtime name ignoring case, a looser test than the
		// constructors' exact comparison.
		String javaRuntimeName = System.getProperty("java.runtime.name");
		IniSafeLog.debug("Java runtime name: "+javaRuntimeName);
		
		String mRuntimeName = javaRuntimeName.toLowerCase();
		if (mRuntimeName.indexOf("android") != -1) {
			return true;
		}
		
		return false;
	}

	/**
	 * 프로그래밍적인 사용자 인증서 재로딩
	 */
	public static void reloadCertificates() {
		// Only the flags are cleared; the lists keep their entries until the next loader call
		// rebuilds them.
		allCertsLoaded = false;
		userCertsLoaded = false;
		caCertsLoaded = false;
	}

	/**
	 * 기본 인증서 경로 설정
	 */
	public static void setBaseCertificatePath(String fullPath) {
		Base_NPKI_Path = fullPath;
	}

	/**
	 * CA 정보를 추출할 때 O= 를 이용할지 CN= 를 이용할지 설정
	 * @param prefix "O" or "CN"
	 */
	public static void setIssuerDnFilter(String prefix) {
		// Only "CN" ignoring case switches loadCertInfo to the CN= value; any other value, null
		// included, keeps O=.
		issuerDnFilter = prefix;
	}

	/**
	 * 인증서 Locale(영문/국문)을 설정하고 인증서를 다시 로딩하게 한다.
	 * @param shortCode "en" if English, Korean or others otherwise.
	 */
	public static void setLocale(String shortCode) {
		// Also affects init for instances created afterwards, which then read OID_en.properties,
		// and the labels getCertType returns.
		englishLocale = shortCode.equalsIgnoreCase("en");
		reloadCertificates();
	}

	/**
	 * Certificate 유효기간 체크 method
	 * @return 유효기간 내이면 true, 만료되었거나 아직 유효하지 않으면 false
	 */
	public boolean CertValidateCheck(X509Certificate cert) {
		// Checks against the current time; both failure kinds are logged and return false.
		try {
			cert.checkValidity();
			return true;
		} catch (CertificateExpiredException e) {
			IniSafeLog.error(e.toString());
			return false;
		} catch (CertificateNotYetValidException e) {
			IniSafeLog.error(e.toString());
			return false;
		}

	}
	
	/**
	 * VID 인증서 Check
	 * 개인키내의 VID 정보와 Client에서 암호화된 VID 정보를 비교
	 * @param index Certificate 수신목록(List)에서의 인증서 리스트 INDEX
	 * @param password 비밀번호
	 * @param VID 가상 식별자 정보
	 * @return boolean
	 * @exception INIXSAFEException
	 */
	public boolean CheckVID(int index, String password, String VID) throws INIXSAFEException {
		// A null certificate or key path surfaces as NullPointerException and maps to 2006; every
		// other exception is logged and the result stays false.
		boolean isReturn = false;
		/**
		 * 인덱스의 해당 인증서정보는 개인키를 가져와 패스워드 체크를 한다.
		 */
		CertInfo ci = getCertInfo(index);
		try {
			isReturn = CertUtil.checkVID(ci.certPath, ci.privKeyPath, VID, password);
		} catch (NullPointerException e) {
			IniSafeLog.error(e.toString());
			throw new INIXSAFEException(e.toString(), "2006");
		} catch (Exception e) {
			IniSafeLog.error(e.toString(), e);
		}

		return isReturn;
	}

	/**
	 * VID 인증서 Check
	 * 개인키내의 VID 정보와 Client에서 암호화된 VID 정보를 비교
	 * @param index Certificate 수신목록(List)에서의 인증서 리스트 INDEX
	 * @param password 비밀번호
	 * @param VIDavailability VID 앞부분
	 * @param VID 가상 식별자 정보
	 * @return boolean
	 * @exception INIXSAFEException
	 */
	@Deprecated
	public boolean CheckVID(int index, String password, String VIDavailability, String VID) throws INIXSAFEException {
		// decryptPair is called with decryption forced on; its first element is appended to
		// VIDavailability to form the VID and its second is used as the password.
		String[] keyPadInput = KeyPadCipher.decryptPair(VID, password, true);
		boolean isReturn = false;
		/**
		 * 인덱스의 해당 인증서정보는 개인키를 가져와 패스워드 체크를 한다.
		 */
		CertInfo ci = getCertInfo(index);
		try {
			isReturn = CertUtil.checkVID(ci.certPath, ci.privKeyPath, VIDavailability + keyPadInput[0], keyPadInput[1]);
		} catch (NullPointerException e) {
			IniSafeLog.error(e.toString());
			throw new INIXSAFEException(e.toString(), "2006");
		} catch (Exception e) {
			IniSafeLog.error(e.toString(), e);
		}

		return isReturn;
	}
	
	/**
	 * VID 인증서 Check(키보드보안 적용) 
	 * 개인키내의 VID 정보와 Client에서 암호화된 VID 정보를 비교
	 * @param index Certificate 수신목록(List)에서의 인증서 리스트 INDEX
	 * @param password 비밀번호
	 * @param VID 가상 식별자 정보 
	 * @param isKeyCrypted 비밀번호 암호화 여부
	 * @return boolean
	 * @exception INIXSAFEException
	 */
	@Deprecated
	public boolean CheckVID(int index, String password, String VID, boolean isKeyCrypted) throws INIXSAFEException {
		// Decrypts the password only when isKeyCrypted is set, then delegates to the String
		// overload.
		password = KeyPadCipher.maybeDecrypt(password, isKeyCrypted);
		return CheckVID(index, password, VID);
	}

	@Deprecated
	public boolean CheckVID(String certPath, String priKeyPath, String userVID, String password, String encVID) throws INIXSAFEException {
		// The first decrypted element is appended to the password argument to form the VID value,
		// and the second is passed as the password.
		String[] decVID = KeyPadCipher.decryptPair(encVID, userVID, true);
		boolean isReturn = false;
		try {
			isReturn = CertUtil.checkVID(certPath, priKeyPath, password + decVID[0], decVID[1]);
		} catch (NullPointerException e) {
			IniSafeLog.error(e.toString());
			throw new INIXSAFEException(e.toString(), "2006");
		} catch (Exception e) {
			IniSafeLog.error(e.toString(), e);
		}
		return isReturn;
	}	

	public boolean CheckVIDEx(int index, String password, String VID, int keyPadLength) throws INIXSAFEException {
		boolean isReturn = false;
		// The keypad password is decrypted into a char array that is wiped in finally; exceptions
		// other than NullPointerException are logged and return false.
		char[] charPw = KeyPadCipher.decryptByMode(password, keyPadLength);

		/**
		 * 인덱스의 해당 인증서정보는 개인키를 가져와 패스워드 체크를 한다.
		 */
		CertInfo ci = getCertInfo(index);
		try {
			isReturn = CertUtil.checkVID(ci.certPath, ci.privKeyPath, VID, charPw);
		} catch (NullPointerException e) {
			IniSafeLog.error(e.toString());
			throw new INIXSAFEException(e.toString(), "2006");
		} catch (Exception e) {
			IniSafeLog.error(e.toString(), e);
		} finally {
			if (charPw != null) {
				Arrays.fill(charPw, '\0');
			}
		}

		return isReturn;
	}
	
	public boolean CheckVIDEx(int index, String password, String VID, int keyPadLength, boolean isVIDcrypted) throws INIXSAFEException{
		IniSafeLog.debug("CheckVIDEx : orgSSN = ****");
		// With isVIDcrypted set, the VID is decrypted with the same keypad length and turned into
		// a String before delegating; the log line masks it.
		if (isVIDcrypted) {
			VID = String.valueOf(KeyPadCipher.decryptByMode(VID, keyPadLength));
		}

		return CheckVIDEx(index, password, VID, keyPadLength);
	}

	/**
	 * 루트 인증서 목록 초기화
	 */
	protected void clearCaCertStorage() {
		CACertStorage.clear();
	}

	protected void addCaCert(CertInfo caCertInfo) {
		IniSafeLog.debug("- addCACertStorage : " + caCertInfo.toString());
		CACertStorage.add(caCertInfo);
	}

	/**
	 * 전체 사용자 인증서 로딩 완료 여부 설정
	 */
	protected void setAllCertsLoaded(boolean parameter) {
		allCertsLoaded = parameter;
	}

	protected void addCert(CertInfo certInfo) {
		IniSafeLog.debug("- addCertStorage : " + certInfo.toString());
		CertStorage.add(certInfo);
	}

	/**
	 * 루트 인증서 로딩 완료 여부 설정
	 */
	protected void setCaCertsLoaded(boolean parameter) {
		caCertsLoaded = parameter;
	}
	/**
	 * Recreates any list that is null, which can happen because the lists are public static
	 * fields, and then clears all loaded flags; loaders skip their scan only when their flag is
	 * set and this returns false.
	 */
	protected boolean ensureStorageInitialized() {
		boolean stateReset = false;

		if (CertStorage == null) {
			CertStorage = new ArrayList();
			stateReset = true;
		}
		if (KMCertStorage == null) {
			KMCertStorage = new ArrayList();
			stateReset = true;
		}
		if (GPKIEncCertStorage == null) {
			GPKIEncCertStorage = new ArrayList();
			stateReset = true;
		}
		if (CACertStorage == null) {
			CACertStorage = new ArrayList();
			stateReset = true;
		}

		if (stateReset) {
			resetLoadedFlags();
		}
		return stateReset;
	}

	/**
	 * 개인 인증서(Sign, KM 포함) 객체 초기화
	 */
	protected void clearCertStorage() {
		// The three user lists are cleared together so signing, KM and GPKI encryption indexes
		// restart from the same point.
		CertStorage.clear();
		KMCertStorage.clear();
		GPKIEncCertStorage.clear();
	}

	protected void addGpkiEncCert(CertInfo gpkiEncInfo) {
		IniSafeLog.debug("- addGPKIEncCertStorage : " + gpkiEncInfo.toString());
		GPKIEncCertStorage.add(gpkiEncInfo);
	}

	protected void setUserCertsLoaded(boolean parameter) {
		userCertsLoaded = parameter;
	}
	
	/**
	 * 비밀번호 변경
	 * @param index Certificate 수신목록(List)에서의 인증서 리스트 INDEX
	 * @param curPassword 기존 비밀번호
	 * @param newPassword 변경할 새 비밀번호
	 * @return 암호변경 결과 boolean
	 */
	public boolean changePassword(int index, String curPassword, String newPassword) {
		// 인덱스에 해당하는 SignCert정보 + KMCert정보 + GPKICert(서명+암호화)정보
		ArrayList certInfos = getCertInfosByIndex(index);
		// Same rollback as changePasswordChars, but a failure only returns false, with no error
		// code.
		boolean isSuc = false;
		int count = certInfos.size();
		IniSafeLog.debug(count + " CertInfos are matched by Index " + index);
		for (int i=0; i<count; i++) {
			CertInfo certInfo = (CertInfo)certInfos.get(i);
			String priKeyPath = certInfo.privKeyPath;
			isSuc = CertUtil.changePassword(priKeyPath, curPassword, newPassword);
			if (!isSuc) {
				IniSafeLog.debug("Failed to change password of " + (i) + "-PriKey.");

				for (int j=0; j<i; j++) {
					CertInfo oldCertInfo = (CertInfo)certInfos.get(j);
					CertUtil.changePassword(oldCertInfo.privKeyPath, newPassword, curPassword);
				}
				break;
			}
		}

		return isSuc;
	}
	
	/**
	 * 암호변경(키보드 보안 적용)
	 * @param index Certificate 수신목록(List)에서의 인증서 리스트 INDEX
	 * @param curPassword 기존 비밀번호
	 * @param newPassword 변경할 새 비밀번호
	 * @param keyPadLength 키패드 길이
	 * @return 암호변경 결과 boolean
	 * @exception INIXSAFEException
	 */
	public boolean changePassword(int index, String curPassword, String newPassword, int keyPadLength) {
		boolean result = false;

		// Both keypad inputs are decrypted with the same length and wiped in finally once the
		// change finishes or throws.
		char[] curPasswordChar = KeyPadCipher.decryptByMode(curPassword, keyPadLength);
		char[] newPasswordChar = KeyPadCipher.decryptByMode(newPassword, keyPadLength);

		try {
			result = changePasswordChars(index, curPasswordChar, newPasswordChar);
		} finally {
			if (curPasswordChar != null) {
				Arrays.fill(curPasswordChar, '\0');
			}
			if (newPasswordChar != null) {
				Arrays.fill(newPasswordChar, '\0');
			}
		}

		return result;
		
	}
	
	/**
	 * 암호변경 해당 메소드 호출 또는 changePasswordEX() 호출
	 * @param index Certificate 수신목록(List)에서의 인증서 리스트 INDEX
	 * @param curPassword 기존 비밀번호
	 * @param newPassword 변경할 새 비밀번호
	 * @param isKeyCrypted 암호화 여부
	 * @return 암호변경 결과 boolean
	 * @exception INIXSAFEException
	 */
	@Deprecated
	public boolean changePassword(int index, String curPassword, String newPassword, boolean isKeyCrypted) throws INIXSAFEException {
		// Both passwords are decrypted only when isKeyCrypted is set, then handed to
		// changePasswordEX.
		String[] decPw = KeyPadCipher.decryptPair(curPassword, newPassword, isKeyCrypted);

		return changePasswordEX(index, decPw[0], decPw[1]);
	}
	
	/**
	 * 암호변경(키보드 보안 적용)
	 * @param key 개인키원본
	 * @param curPassword 기존 비밀번호
	 * @param newPassword 변경할 새 비밀번호
	 * @param keyPadLength 키패드 길이
	 * @return byte[] 변경된 개인키 원본
	 * @throws INIXSAFEException
	 * @throws CloneNotSupportedException
	 */
	public byte[] changePassword(byte[] key, String curPassword, String newPassword, int keyPadLength) throws INIXSAFEException, CloneNotSupportedException {
		// Works on key bytes in memory and returns the re-encrypted key without touching any file;
		// both password arrays are zeroed in finally.
		char[] curPasswordChar = KeyPadCipher.decryptByMode(curPassword, keyPadLength);
		char[] newPasswordChar = KeyPadCipher.decryptByMode(newPassword, keyPadLength);

		try {
			return INIHandlerKeyPair.doPrivateKeyChangePassword(key, curPasswordChar, newPasswordChar);
		} catch (INICoreException e) {
			throw new INIXSAFEException(e);
		} finally {
			if (curPasswordChar != null) {
				Arrays.fill(curPasswordChar, '\0');
			}
			if (newPasswordChar != null) {
				Arrays.fill(newPasswordChar, '\0');
			}
		}
	}

	/**
	 * 암호 변경
	 * @param index Certificate 수신목록(List)에서의 인증서 리스트 INDEX
	 * @param curPassword 기존 비밀번호
	 * @param newPassword 변경할 새 비밀번호
	 * @return 암호변경 결과 boolean
	 */
	public boolean changePasswordEX(int index, String curPassword, String newPassword) {
		// Converts both passwords to char arrays and goes through changePasswordChars, so failures
		// carry the 4007 to 4009 codes.
		return changePasswordChars(index, curPassword.toCharArray(), newPassword.toCharArray());
	}
	/**
	 * 인증서 필터 체크
	 * @param cert
	 * @param filter
	 * @return 필터의 '=' 뒤 값을 반환한다(지원하지 않는 필터면 빈 문자열).
	 */
	public String checkCertFilter(X509Certificate cert, String filter) {
		// Returns the text after the first '=': "SerialNumber=1234" gives "1234". Without '=' the
		// prefix is empty and the result is "". Only subjectDN, issuerDN and serialNumber are
		// accepted here, whereas filterUserCerts also accepts expire.
		int size = 0;
		/**
		 * 필터 구분자 '=' 찾기
		 */
		if(filter.indexOf("=") >= 0) {
			size = filter.indexOf("=");
		}
		/**
		 * 사용자 입력 필터(필터 지정 정보) 앞문자열 구분
		 */
		String filter_str = filter.substring(0, size);

		if(filter_str != null && (!filter_str.equalsIgnoreCase("subjectdn") && !filter_str.equalsIgnoreCase("issuerdn") && !filter_str.equalsIgnoreCase("serialnumber"))) {
			IniSafeLog.error("Filter value is NOT in a supported formats(SubjectDN, IssuerDN, SerialNumber).");
			IniSafeLog.error("[Ex] SerialNumber=1234");
			IniSafeLog.error("Your filter value is [ " + filter + " ].");
			return "";
		}

		return filter.substring((size + 1),filter.length());
	}
	
	/**
	 * 비밀번호 체크
	 * @param index Certificate 수신목록(List)에서의 인증서 리스트 INDEX
	 * @param certPassword 인증서 비밀번호
	 * @return 입력한 인증서 비밀번호의 정합성 체크
	 * @throws INIXSAFEException 
	 */
	public boolean checkPassword(int index, String certPassword) throws INIXSAFEException {

		// Checks the password against the whole index group, so a mixed result throws instead of
		// returning false.
		return verifyPassword(index, certPassword.toCharArray());
	}

	/**
	 * 비밀번호 체크(키보드 보안 적용)
	 * @param index Certificate 수신목록(List)에서의 인증서 리스트 INDEX
	 * @param certPassword  인증서 비밀번호
	 * @param keyPadLength 키패드 길이
	 * @return
	 * @throws INIXSAFEException 
	 */
	public boolean checkPassword(int index, String certPassword, int keyPadLength) throws INIXSAFEException {
		// The decrypted password is zeroed once verifyPassword returns.
		char[] charPw = KeyPadCipher.decryptByMode(certPassword, keyPadLength);

		boolean isReturn = verifyPassword(index, charPw);

		if (charPw != null) {
			Arrays.fill(charPw, '\0');
		}

		return isReturn;
	}
	
	/**
	 * 암호 확인
	 * @param index Certificate 수신목록(List)에서의 인증서 리스트 INDEX
	 * @param certPassword 인증서 비밀번호
	 * @param isKeyCrypted 암호화 여부
	 * @return 입력한 인증서 비밀번호의 정합성 체크
	 * @throws INIXSAFEException 
	 */
	@Deprecated
	public boolean checkPassword(int index, String certPassword, boolean isKeyCrypted) throws INIXSAFEException {
		certPassword = KeyPadCipher.maybeDecrypt(certPassword, isKeyCrypted);
		return checkPassword(index, certPassword);
	}

	/**
	 * 서명인증서 비밀번호 체크
	 * @param index Certificate 수신목록(List)에서의 인증서 리스트 INDEX
	 * @param certPassword 인증서 비밀번호
	 * @return 입력한 인증서 비밀번호의 정합성 체크
	 * @throws INIXSAFEException 
	 */
	public boolean checkSignCertPassword(int index, String certPassword) throws INIXSAFEException {
		// Checks the signing key only, unlike checkPassword, which covers the whole index group.
		IniSafeLog.debug("CertInfos are matched by Index " + index);

		return checkPasswordAt(index, certPassword.toCharArray());
	}
	
	/**
	 * 서명인증서 비밀번호 체크(화면에서 비밀번호를 키보드보안 적용의 경우 사용)
	 * @param index Certificate 수신목록(List)에서의 인증서 리스트 INDEX
	 * @param keyPadLength 키패드 입력 길이
	 * @return 입력한 인증서 비밀번호의 정합성 체크
	 * @throws INIXSAFEException 
	 */
	public boolean checkSignCertPassword(int index, String certPassword, int keyPadLength) throws INIXSAFEException {
		// A core error while reading the key is wrapped as INIXSAFEException here, whereas
		// checkPasswordAt returns false in that case.
		CertInfo certInfo = null;
		byte[] key = null;
		try {
			certInfo = getCertInfo(index);
			key = CertUtil.filePathToByteArray(certInfo.privKeyPath);
		} catch (INICoreException e){
			throw new INIXSAFEException(e);
		} catch(NullPointerException e) {
			IniSafeLog.error(e.toString());
			throw new INIXSAFEException(e.toString(), "2006");
		} catch(FileNotFoundException e) {
			IniSafeLog.error(e.toString());
			throw new INIXSAFEException(e.toString(), "2003");
		}

		return checkSignCertPassword(key, certPassword, keyPadLength);
	}
	
	@Deprecated
	public boolean checkSignCertPassword(int index, String certPassword, boolean isKeyCrypted) throws INIXSAFEException {
		certPassword = KeyPadCipher.maybeDecrypt(certPassword, isKeyCrypted);
		return checkSignCertPassword(index, certPassword);
	}

	/**
	 * 서명인증서 비밀번호 체크
	 * @param key 개인키원본
	 * @param certPassword 인증서 비밀번호
	 * @return true or false
	 */
	public boolean checkSignCertPassword(byte[] key, String certPassword) {
		// Uses checkPrivateKeyPassword, so a key accepted by either key loader counts as a match.
		char[] password = certPassword.toCharArray();// 입력받은 비밀번호
		return checkPrivateKeyPassword(key, password);
	}

	public boolean checkSignCertPassword(byte[] key, String certPassword, int keyPadLength) {
		boolean isReturn = false;
		// Decrypts the keypad input, checks it against the key bytes and zeroes the array.
		char[] charPw = KeyPadCipher.decryptByMode(certPassword, keyPadLength);
		isReturn = checkPrivateKeyPassword(key, charPw);
		if (charPw != null) {
			Arrays.fill(charPw, '\0');
		}

		return isReturn;
	}
		
	@Deprecated
	public boolean checkSignCertPassword(byte[] key, String certPassword, boolean isKeyCrypted) throws INIXSAFEException {
		certPassword = KeyPadCipher.maybeDecrypt(certPassword, isKeyCrypted);
		return checkSignCertPassword(key, certPassword);
	}
		
	/**
	 * Android 내부 경로 얻기
	 */
	protected String getInternalStoragePath() {
		String rootPath = null;
		// Null without a Context, which makes the callers skip internal storage.
		if (context != null) {
			File filesDir = context.getFilesDir();
			rootPath = filesDir.getAbsolutePath();
		}
		return rootPath;
	}

	protected void addKmCert(CertInfo certInfo) {
		IniSafeLog.debug("- addKMCertStorage : " + certInfo.toString());
		KMCertStorage.add(certInfo);
	}

	/**
	 * 사용자 인증서 파일을 삭제
	 * @param index Certificate 수신목록(List)에서의 인증서 리스트 INDEX
	 * @return boolean
	 */
	public boolean deleteUserCert(int index) {
		// 삭제 성공시 재로딩함.
		boolean result = CertUtil.deleteUserCert(getCertInfo(index).path);
		// The CertInfo's path value is handed to CertUtil.deleteUserCert; on success the flags are
		// cleared so the next load drops the deleted certificate.
		if (result) {
			resetLoadedFlags();
		}
		return result;
	}
		
	/**
	 * 인증서 저장 경로 얻기(SD 카드, 내부 저장소 순)
	 */
	protected String getStoragePath() {
		String androidPath;
		// Prefers writable external storage, then the Context's internal files directory plus "/",
		// then the fixed "/mnt/sdcard/"; callers append relative names directly, so the result is
		// expected to end with a separator.
		boolean androidSDCardAvailable = AndroidExternalStorage.isWritable();
		if (androidSDCardAvailable) {
			androidPath = AndroidExternalStorage.getSdCardPath();
		} else if (context != null) {
			androidPath = getInternalStoragePath() + "/";
		} else {
			androidPath = "/mnt/sdcard/";
		}
		
		return androidPath;
	}
		
	/**
	 * Version 1.0 인증서 내보내기
	 * @param index Certificate 수신목록(List)에서의 인증서 리스트 INDEX
	 * @param certPassword_a 개인키의 비밀번호
	 * @param vID VID(Virtual ID)
	 * @return
	 */
	public String exportCertificate_v10(int index, String certPassword_a, String vID) throws Exception {
		// Index overloads resolve the signing certificate and key paths with
		// getUserCertificatePath and getUserPrivateKeyPath before delegating.
		return exportCertificate_v10(getUserCertificatePath(index), getUserPrivateKeyPath(index), certPassword_a, vID);
	}
		
	/**
	 * Version 1.0 인증서 내보내기(키보드 보안 적용)
	 * @param index
	 * @param certPassword_a
	 * @param certPassword_s
	 * @param vID_a
	 * @param vID_s
	 * @return
	 * @throws Exception
	 */
	public String exportCertificate_v10(int index, String certPassword_a, String certPassword_s, String vID_a, String vID_s) throws Exception {
		return exportCertificate_v10(getUserCertificatePath(index), getUserPrivateKeyPath(index), certPassword_a, certPassword_s, vID_a, vID_s);
	}

	@Deprecated
	public String exportCertificate_v10(int index, String certPassword_a, String certPassword_s, String vID_a, String vID_s, boolean isKeyCrypted) throws Exception {
		// The two VID values are decrypted only when isKeyCrypted is set.
		String[] decAuthorized = KeyPadCipher.decryptPair(vID_a, vID_s, isKeyCrypted);

		return exportCertificate_v10(index, certPassword_a, certPassword_s, decAuthorized[0], decAuthorized[1]);
	}
		
	/**
	 * Version 1.0 인증서 내보내기 
	 * @param cert_path 인증서 경로
	 * @param priKey_path 개인키 경로
	 * @param gwUserPassWord 개인키의 비밀번호
	 * @param vID VID(Virtual ID)
	 */
	public String exportCertificate_v10(String cert_path, String priKey_path, String gwUserPassWord, String vID) throws Exception {
		// Export failures propagate as CertUtil throws them; the v1.1 variants below instead map
		// them to error codes.
		return CertUtil.exportCertificate_v10(cert_path, priKey_path, gwUserPassWord, vID);

	}
	
	/**
	 * Version 1.0 인증서 내보내기(키보드 보안 적용)
	 * @param cert_path
	 * @param priKey_path
	 * @param certPassword_a
	 * @param certPassword_s
	 * @param vID_a
	 * @param vID_s
	 * @return
	 * @throws Exception
	 */
	public String exportCertificate_v10(String cert_path, String priKey_path, String certPassword_a, String certPassword_s, String vID_a, String vID_s) throws Exception {
		return CertUtil.exportCertificate_v10(cert_path, priKey_path, certPassword_a, certPassword_s, vID_a, vID_s);
	}

	@Deprecated
	public String exportCertificate_v10(String cert_path, String priKey_path, String certPassword_a, String certPassword_s, String vID_a, String vID_s, boolean isKeyCrypted) throws Exception {
		String[] decAuthorized = KeyPadCipher.decryptPair(vID_a, vID_s, isKeyCrypted);

		return exportCertificate_v10(cert_path, priKey_path, certPassword_a, certPassword_s, decAuthorized[0], decAuthorized[1]);
	}
		
	/**
	 * Version 1.1 인증서 내보내기 
	 * @param index Certificate 수신목록(List)에서의 인증서 리스트 INDEX
	 * @param certPassword 개인키 비밀번호
	 * @throws INIXSAFEException 
	 */
	public String exportCertificate_v11(int index, String certPassword) throws INIXSAFEException {
		return exportCertificate_v11(getUserCertificatePath(index), getUserPrivateKeyPath(index), certPassword);
	}
	
	/**
	 * Version 1.1 인증서 내보내기
	 * @param index
	 * @param certPassword
	 * @param gwUserPassWord
	 * @param CNPasswd
	 * @return
	 * @throws INIXSAFEException
	 */
	public String exportCertificate_v11(int index, String certPassword, String gwUserPassWord, String CNPasswd) throws INIXSAFEException {
		return exportCertificate_v11(getUserCertificatePath(index), getUserPrivateKeyPath(index), certPassword, gwUserPassWord, CNPasswd);
	}
	
	/**
	 * Version 1.1 인증서 내보내기
	 * @param index
	 * @param certPassword
	 * @param gwUserPassWord
	 * @param CNPasswd
	 * @param length
	 * @return
	 * @throws INIXSAFEException
	 */
	public String exportCertificate_v11(int index, String certPassword, String gwUserPassWord, String CNPasswd, int length) throws INIXSAFEException {
		return exportCertificate_v11(getUserCertificatePath(index), getUserPrivateKeyPath(index), certPassword, gwUserPassWord, CNPasswd, length);
	}

	@Deprecated
	public String exportCertificate_v11(int index, String certPassword, String gwUserPassWord, String CNPasswd, boolean isKeyCrypted) throws INIXSAFEException {
		String[] decAuthorized = KeyPadCipher.decryptPair(gwUserPassWord, CNPasswd, isKeyCrypted);

		return exportCertificate_v11(index, certPassword, decAuthorized[0], decAuthorized[1]);
	}
	
	/**
	 * Version 1.1 인증서 내보내기
	 * @param cert_path 인증서 경로
	 * @param priKey_path 개인키 경로
	 * @param certPassword 개인키 비밀번호
	 * @throws INIXSAFEException 
	 */
	public String exportCertificate_v11(String cert_path, String priKey_path, String certPassword) throws INIXSAFEException {
		// Every exception is reported as the wrong-password error 4000, whatever its real cause.
		String result_b64cert = "";
		try {
			result_b64cert = CertUtil.exportCertificate_v11(cert_path, priKey_path, certPassword);
			return result_b64cert;
		}
		catch (Exception e) {
			//비밀번호가 맞지 않은 경우. 
			throw new INIXSAFEException("개인키 비밀번호가 맞지 않습니다.", "4000");
		}
	}
	
	/**
	 * Version 1.1 인증서 내보내기
	 * @param cert_path
	 * @param priKey_path
	 * @param certPassword
	 * @param gwUserPassWord
	 * @param CNPasswd
	 * @return
	 * @throws INIXSAFEException
	 */
	public String exportCertificate_v11(String cert_path, String priKey_path, String certPassword, String gwUserPassWord, String CNPasswd) throws INIXSAFEException {
		// Same mapping: every exception becomes 4000.
		String result_b64cert = "";
		try {
			result_b64cert = CertUtil.exportCertificate_v11(cert_path, priKey_path, certPassword, gwUserPassWord, CNPasswd);
			return result_b64cert;
		}
		catch (Exception e){
			//비밀번호가 맞지 않은 경우. 
			throw new INIXSAFEException("개인키 비밀번호가 맞지 않습니다.", "4000");
		}
	}
	
	/**
	 * Version 1.1 인증서 내보내기
	 * @param cert_path
	 * @param priKey_path
	 * @param certPassword
	 * @param gwUserPassWord
	 * @param CNPasswd
	 * @param length
	 * @throws INIXSAFEException
	 */
	public String exportCertificate_v11(String cert_path, String priKey_path, String certPassword, String gwUserPassWord, String CNPasswd, int length) throws INIXSAFEException {
		// Both keypad inputs are decrypted with the same length and wiped in finally; failures are
		// wrapped rather than mapped to 4000.
		char[] charGW = KeyPadCipher.decryptByMode(gwUserPassWord, length);
		char[] charCN = KeyPadCipher.decryptByMode(CNPasswd, length);
		try {
			return CertUtil.exportCertificate_v11(cert_path, priKey_path, certPassword, charGW, charCN);
		}
		catch (Exception e){
			throw new INIXSAFEException(e);
		} finally {
			if (charGW != null) {
				Arrays.fill(charGW, '\0');
			}
			if (charCN != null) {
				Arrays.fill(charCN, '\0');
			}
		}
	}	
	
	/**
	 * Version 1.1 인증서 내보내기
	 * @param cert_path
	 * @param priKey_path
	 * @param certPassword
	 * @param gwUserPassWord
	 * @param CNPasswd
	 * @return
	 * @throws INIXSAFEException
	 */
	@Deprecated
	public String exportCertificate_v11(String cert_path, String priKey_path, String certPassword, String gwUserPassWord, String CNPasswd, boolean isKeyCrypted) throws INIXSAFEException {
		// Decrypts the two values only when isKeyCrypted is set.
		String[] decAuthorized = KeyPadCipher.decryptPair(gwUserPassWord, CNPasswd, isKeyCrypted);

		return exportCertificate_v11(cert_path, priKey_path, certPassword, decAuthorized[0], decAuthorized[1]);
	}

	/**
	 *  Version 1.2 인증서 내보내기
	 *  @param index Certificate 수신목록(List)에서의 인증서 리스트 INDEX
	 *  @param certPassword 인증서 비밀번호
	 *  @return Encoded Base64 RawData
	 */
	public String exportCertificate_v12(int index, String certPassword) {
		// 인덱스에 해당하는 SignCert정보 + KMCert정보 + GPKICert(서명+암호화)정보
		ArrayList<String> listCertPaths = new ArrayList<String>();
		// Builds parallel certificate and key path arrays in the order signing, KM, GPKI
		// encryption, taking companions from entries whose index field equals index.
		ArrayList<String> listKeyPaths = new ArrayList<String>();
		listCertPaths.add(getUserCertificatePath(index));
		listKeyPaths.add(getUserPrivateKeyPath(index));


		// KMCert정보
		String kmCertPath = getUserKMCertificatePath(index);
		if (kmCertPath != null) {
			listCertPaths.add(kmCertPath);
			listKeyPaths.add(getUserKMPrivateKeyPath(index));
		}

		// GPKIEncCertInfo
		String gpkiCertPath = getUserGPKIEncCertificatePath(index);
		if (gpkiCertPath != null) {
			listCertPaths.add(gpkiCertPath);
			listKeyPaths.add(getUserGPKIEncPrivateKeyPath(index));
		}

		// Both arrays are sized from the certificate list; each add above pushes one path to each
		// list, so the lengths match.
		final String[] arrCerts = new String[listCertPaths.size()];
		final String[] arrKeys = new String[listCertPaths.size()];
		listCertPaths.toArray(arrCerts);
		listKeyPaths.toArray(arrKeys);

		return exportCertificate_v12(arrCerts, arrKeys, certPassword);

	}

	public String exportCertificate_v12(int index, String certPassword, int length) {
		// The same keypad input serves as both the export password and the private key password.
		return exportCertificate_v12(index, certPassword, certPassword, length);
	}

	/**
	 * Same grouping as the String-password overload, but both passwords arrive as keypad input
	 * decrypted with length.
	 */
	public String exportCertificate_v12(int index, String certPassword, String certKeyPassword, int length) {
		// 인덱스에 해당하는 SignCert정보 + KMCert정보 + GPKICert(서명+암호화)정보
		ArrayList<String> listCertPaths = new ArrayList<String>();
		ArrayList<String> listKeyPaths = new ArrayList<String>();
		listCertPaths.add(getUserCertificatePath(index));
		listKeyPaths.add(getUserPrivateKeyPath(index));


		// KMCert정보
		String kmCertPath = getUserKMCertificatePath(index);
		if (kmCertPath != null) {
			listCertPaths.add(kmCertPath);
			listKeyPaths.add(getUserKMPrivateKeyPath(index));
		}

		// GPKIEncCertInfo
		String gpkiCertPath = getUserGPKIEncCertificatePath(index);
		if (gpkiCertPath != null) {
			listCertPaths.add(gpkiCertPath);
			listKeyPaths.add(getUserGPKIEncPrivateKeyPath(index));
		}

		final String[] arrCerts = new String[listCertPaths.size()];
		final String[] arrKeys = new String[listCertPaths.size()];
		listCertPaths.toArray(arrCerts);
		listKeyPaths.toArray(arrKeys);

		return exportCertificate_v12(arrCerts, arrKeys, certPassword, certKeyPassword, length);
	}
	
	@Deprecated
	public String exportCertificate_v12(int index, String certPassword, boolean isKeyCrypted) throws INIXSAFEException {
		certPassword = KeyPadCipher.maybeDecrypt(certPassword, isKeyCrypted);
		return exportCertificate_v12(index, certPassword);
	}

	/**
	 *  Version 1.2 인증서 내보내기
	 *  @param certPaths
	 *  @param priKeyPaths
	 *  @param certPassword 인증서 비밀번호
	 *  @return Encoded Base64 RawData
	 */
	public String exportCertificate_v12(String[] certPaths, String[] priKeyPaths, String certPassword) {
		// Uses one password for both the export container and the private keys.
		return exportCertificate_v12(certPaths, priKeyPaths, certPassword, certPassword);
	}

	public String exportCertificate_v12(String[] certPaths, String[] priKeyPaths, String certPassword, int length) {
		return exportCertificate_v12(certPaths, priKeyPaths, certPassword, certPassword, length);
	}

	public String exportCertificate_v12(String[] certPaths, String[] priKeyPaths, String certPassword, String certKeyPassword) {
		// Converts both passwords to char arrays for exportCertificateV12.
		return exportCertificateV12(certPaths, priKeyPaths, certPassword.toCharArray(), certKeyPassword.toCharArray());
	}

	public String exportCertificate_v12(String[] certPaths, String[] priKeyPaths, String certPassword, String certKeyPassword, int length) {
		String result_b64cert = "";
		// 인증서 비밀번호
		final char[] charCert = KeyPadCipher.decryptByMode(certPassword, length);
		// The certificate and key passwords are decrypted with the same keypad length and both
		// arrays are zeroed in finally, even when the export throws.
		final char[] charKey = KeyPadCipher.decryptByMode(certKeyPassword, length);

		try {
			result_b64cert = exportCertificateV12(certPaths, priKeyPaths, charCert, charKey);
		}
		finally {
			if (charCert != null) {
				Arrays.fill(charCert, '\0');
			}
			if (charKey != null) {
				Arrays.fill(charKey, '\0');
			}
		}

		return result_b64cert;
	}
	
	@Deprecated
	public String exportCertificate_v12(String[] certPaths, String[] priKeyPaths, String certPassword, String certKeyPassword, boolean isKeyCrypted) throws INIXSAFEException {
		// Decrypts the two passwords only when isKeyCrypted is set.
		String[] decAuthorized = KeyPadCipher.decryptPair(certPassword, certKeyPassword, isKeyCrypted);
		return exportCertificate_v12(certPaths, priKeyPaths, decAuthorized[0], decAuthorized[1]);
	}
	
	@Deprecated
	public String exportCertificate_v12(String[] certPaths, String[] priKeyPaths, String certPassword, boolean isKeyCrypted) throws INIXSAFEException {
		certPassword = KeyPadCipher.maybeDecrypt(certPassword, isKeyCrypted);
		return exportCertificate_v12(certPaths, priKeyPaths, certPassword);
	}

	/**
	 * SD 카드 경로 얻기
	 */
	protected String getSdCardPath() {
		String sdcardPath;
		// Null when external storage is reported unavailable.
		boolean androidSdcardAvailable = AndroidExternalStorage.isAvailable();

		if (androidSdcardAvailable) {
			sdcardPath = AndroidExternalStorage.getSdCardPath();
		} else {
			sdcardPath = null;
		}

		return sdcardPath;
	}	
	
	/**
	 * Used in log lines and in two decisions: loadCertInfo sets the CertInfo flag to 1 for
	 * "InternalCertificateManager", and saveCertificateFiles writes the alternate-case copy only
	 * for "CertificateManager"; subclasses override it to change both.
	 */
	protected String getManagerName() {
		return "CertificateManager";
	}
	
	/**
	 * 루트 인증서 필터
	 * @param dn 인증서DN(null 판별 지원)
	 * @return 배열형태의 String
	 */
	public String[] getCACertFilter(String dn) {
		// Filters the user list (CertStorage) by issuer DN only, keeping certificates regardless
		// of validity, and logs when nothing matches.
		String[] sPolicyFilter = getCACertFilter(dn, null, false, 0);
		if(sPolicyFilter == null || sPolicyFilter.length <= 0){
			IniSafeLog.error("There is NO certificate matched by filter, CA=[" + dn + "].");
		}
		return sPolicyFilter;
	}
	
	/**
	 * 루트 인증서 필터
	 * @param dn 인증서DN(null 판별 지원)
	 * @return 배열형태의 String
	 */
	public String[] getCACertFilter(String dn, int keyPadLength) {
		// keyPadLength is passed through as certMode, so a value of 1 keeps only currently valid
		// certificates.
		String[] sPolicyFilter = getCACertFilter(dn, null, false, keyPadLength);

		if(sPolicyFilter == null || sPolicyFilter.length <= 0){
			IniSafeLog.error("There is NO certificate matched by filter, CA=[" + dn + "].");
		}

		return sPolicyFilter;
	}

	/**
	 * 루트 인증서 필터
	 * @param dn 인증서DN(null 판별 지원)
	 * @param oid 인증서 OID(null 판별 지원)
	 * @return 배열형태의 String
	 */
	public String[] getCACertFilter(String dn, String oid) {
		return getCACertFilter(dn, oid, false, 0);
	}

	public String[] getCACertFilter(String dn, String oid, int keyPadLength) {
		return getCACertFilter(dn, oid, false, keyPadLength);
	}

	public String[] getCACertFilter(String dn, String oid, boolean fullMatching) {
		return getCACertFilter(dn, oid, fullMatching, 0);
	}

	/**
	 * 루트 인증서 필터
	 * @param dnFilter 발급자 DN 필터
	 * @param RAG 인증서 OID 필터
	 * @param useOnlyLeftDN true면 DN 필터를 전체일치로 비교
	 * @param certMode 1이면 유효기간 내의 인증서만 포함
	 * @return 배열형태의 String(일치하는 인증서가 없으면 null)
	 */
	public String[] getCACertFilter(String dnFilter, String RAG, boolean useOnlyLeftDN, int certMode) {
		// Returns null at once when both filters are null; otherwise each user certificate is read
		// from disk and tested by AliasCA for the DN and by AliasOID for the OID.
		IniSafeLog.debug("<-- [" + getManagerName() + ".getCACertFilter()]");
		if ((dnFilter == null) && (RAG == null)) {
			return null;
		}
		AliasCA acDnFinder = new AliasCA();
		AliasOID acOIDFinder = new AliasOID();
		ArrayList al = new ArrayList();

		// Scans only when the user list is empty.
		if (getCertList() == null || getCertList().size() == 0) {
			loadAllUserCert();
		}

		/**
		 * 인증서 로딩
		 */
		int cnt = getCertList().size();
		for (int i = 0; i < cnt; i++) {
			CertInfo certInfo = (CertInfo) getCertList().get(i);
			// 각 인증서 구분
			X509Certificate cert = null;
			// A certificate that cannot be read ends the call with null for the whole list.
			try {
				cert = x509CertificateInfo.loadCertificateFromFile(certInfo.certPath);
			} catch (Exception e) {
				IniSafeLog.error("Error occurred during loading certificate.", e);
				return null;
			}
			/**
			 * 인증서 구분 
			 * certMode = 1 : 유효기간 내의 인증서만 허용
			 * 그 외 : 허용방식의 인증서구분이 없다.
			 */
			if (certMode == 1) {
				// certMode 1 drops expired and not-yet-valid certificates; any other value keeps
				// them all.
				boolean certificateCheck = CertValidateCheck(cert);
				if (!certificateCheck) {
					continue;
				}
			}
			boolean isAllow;
			// Both branches AND the DN test with the OID test; they differ only in calling
			// isMatchedFullCertByFilter instead of isMatchedCertByFilter for the DN.
			if (useOnlyLeftDN) { // 전체일치 연산
				isAllow = (acDnFinder.isMatchedFullCertByFilter(cert, dnFilter) && acOIDFinder.isMatchedCertByFilter(cert, RAG));
				if (isAllow) {
					IniSafeLog.debug("- Add : " + certInfo.toString());
					al.add(certInfo.toString());
					
				}
			} else {
				isAllow = (acDnFinder.isMatchedCertByFilter(cert, dnFilter) && acOIDFinder.isMatchedCertByFilter(cert, RAG));
				if (isAllow) {
					IniSafeLog.debug("- Add : " + certInfo.toString());
					al.add(certInfo.toString());
					
				}
			}

		} // for (int i = 0; i < cnt; i++)

		// No match returns null rather than an empty array.
		if (al.size() <= 0) {
			return null;
		} // if(al.size() <= 0)

		String[] sCertInfo = (String[]) al.toArray(new String[al.size()]);
		IniSafeLog.debug("--> [" + "getCACertFilter" + " method]");

		return sCertInfo;
	}

	/**
	 * 루트 인증서 정보 가져오기
	 */
	public String getCACertList() {
		// Every entry is followed by '|', including the last, so two entries give "a|b|" and none
		// gives "".
		IniSafeLog.debug("<-- [" + getManagerName() + ".getCACertList()]");
		int cnt = getCaCertList().size();
		IniSafeLog.debug("- Size of CACertStorage : " + cnt);
		String realVal = "";
		for (int i = 0; i < cnt; i++) {
			CertInfo certInfo = (CertInfo) getCaCertList().get(i);
			realVal += certInfo.toString();
			realVal += "|";
		}
		IniSafeLog.debug("--> [" + "getCACertList" + " method]");
		return realVal;
	}

	public ArrayList getCaCertList() {
		return CACertStorage;
	}

	public ArrayList getCertList() {
		return CertStorage;
	}
	
	/**
	 * 인증서 정책 OID에 해당하는 인증서 종류 이름을 반환한다.
	 * @param cert 인증서
	 * @return 인증서 타입
	 */
	public String getCertType(X509Certificate cert) {
		// cert_oid entries have the form OID[label]: "1.2.3[Label]" splits into "1.2.3" and
		// "Label", and the label is re-decoded from ISO-8859-1 bytes as UTF-8 because
		// Properties.load reads files as ISO-8859-1. No OID gives the private-certificate label,
		// and an OID missing from the table gives the common-certificate label.
		String oid = x509CertificateInfo.getCertOID(cert);
		
		if (oid != null && oid.length() > 0) {
			for (int i=0; cert_oid != null && i < cert_oid.length; i++) {
				int idx = cert_oid[i].indexOf("[");
				String az = cert_oid[i].substring(0, idx);
				String az2 = cert_oid[i].substring((idx + 1), cert_oid[i].length() - 1);
				try {
					az2 = new String(az2.getBytes("8859_1"), "utf-8");
				} catch (UnsupportedEncodingException e) {
					IniSafeLog.error(e.toString(), e);
				}
				if (az.equals(oid)) {
					return az2;
				} 
			}
			if (isEnglishLocale()) {
				return "Common Certificate";
			} else {
				return "일반 인증서";
			}
		} else {
			if (isEnglishLocale()) {
				return "Private Certificate";
			} else {
				return "사설 인증서";
			}
		}
	}
	
	
	/*
	 * 인덱스 번호에 해당하는 인증서 데이터(바이트 배열)를 반환
	 */
	public byte[][] getCertificateData(int index) throws INIXSAFEException {

		// Returns {certificate DER, raw key file bytes}; null when either path is null or when an
		// unexpected error is logged, while a null-related failure maps to 2006 and a missing file
		// to 2003.
		String methodName = "getCertificateData";

		IniSafeLog.debug("<-- [" + getManagerName() + "." + methodName + "()]");
		IniSafeLog.debug("- idx : " + index);
		byte[][] publicAndPrivate = null;

		String userCertPath, userPriKeyPath;

		try {
			userCertPath = getUserCertificatePath(index);
			userPriKeyPath = getUserPrivateKeyPath(index);
			
			if(userCertPath != null && userPriKeyPath != null) {
				byte[] publicByte = CertUtil.getCertificate(userCertPath).getEncoded();
				byte[] privateByte = CertUtil.filePathToByteArray(userPriKeyPath);
				publicAndPrivate = new byte[][] { publicByte, privateByte };
			}
		} catch (NullPointerException e) {
			IniSafeLog.error(e.toString());
			throw new INIXSAFEException(e.toString(), "2006");
		} catch (FileNotFoundException e) {
			IniSafeLog.error(e.toString());
			throw new INIXSAFEException(e.toString(), "2003");
		} catch (Exception e) {
			IniSafeLog.error(e.toString(), e);
		}
		IniSafeLog.debug("--> ["+getManagerName()+"."+methodName+" method]");

		return publicAndPrivate;
	}	
		
	/**
	 * GPKI 암호화 인증서 목록
	 */
	public ArrayList getGPKIEncCertList() {
		return GPKIEncCertStorage;
	}

	/**
	 * KM 인증서 목록
	 */
	public ArrayList getKMCertList() {
		return KMCertStorage;
	}

	/**
	 * KM Certificate, private key, 2차원 배열로 반환
	 */
	public byte[][] getKmCertificateData(int index) throws INIXSAFEException {

		// Same as getCertificateData for the KM pair of the index, so no KM entry gives null; its
		// log lines reuse the getCertificateData name.
		String methodName = "getCertificateData";

		IniSafeLog.debug("<-- [" + getManagerName() + "." + methodName + "()]");
		IniSafeLog.debug("- idx : " + index);
		byte[][] publicAndPrivate = null;

		String userCertPath, userPriKeyPath;

		try {
			userCertPath = getUserKMCertificatePath(index);
			userPriKeyPath = getUserKMPrivateKeyPath(index);
			
			if(userCertPath != null && userPriKeyPath != null) {
				byte[] publicByte = CertUtil.getCertificate(userCertPath).getEncoded();
				byte[] privateByte = CertUtil.filePathToByteArray(userPriKeyPath);
				publicAndPrivate = new byte[][] { publicByte, privateByte };
			}
			
		} catch (NullPointerException e) {
			IniSafeLog.error(e.toString());
			throw new INIXSAFEException(e.toString(), "2006");
		} catch (FileNotFoundException e) {
			IniSafeLog.error(e.toString());
			throw new INIXSAFEException(e.toString(), "2003");
		} catch (Exception e) {
			IniSafeLog.error(e.toString(), e);
		}
		IniSafeLog.debug("--> [" + getManagerName() + "." + methodName + " method]");

		return publicAndPrivate;
	}

	/**
	 * OID 루트 인증서 필터
	 * @param oid 인증서 OID(null 판별 지원)
	 * @return 배열 형태의 String
	 */
	public String[] getOIDCertFilter(String oid) {
		IniSafeLog.debug("<-- [" + getManagerName() + ".getOIDCertFilter()]");
		// Delegates with no DN filter, partial DN matching and no validity check.
		String[] sOIDCert = getCACertFilter(null, oid);
		if (sOIDCert == null || sOIDCert.length <= 0) {
			IniSafeLog.error("There is NO certificate matched by filter, OID=[" + oid + "].");
		}
		IniSafeLog.debug("--> [" + "getOIDCertFilter" + " method]");
		
		return sOIDCert;
	}

	/**
	 * 인덱스에 해당하는 인증서 및 개인키의 path 반환
	 */
	public String[] getSeletedUserKey(int idx) {
		// Returns {certificate path, key path} of the signing entry at position idx.
		String cp = getUserCertificatePath(idx);
		String pkp = getUserPrivateKeyPath(idx);
		String[] r = new String[2];
		r[0] = cp;
		r[1] = pkp;
		return r;
	}

	/**
	 * 사용자 인증서 필터(사용자 지정 정보)
	 * @param filter subjectDN=, issuerDN=, serialNumber=의 각각의 SET씩 지원함.
	 * @return 배열 형태의 String(구분자'|')
	 */
	public String getUserCertFilter(String filter) {
		// Serial numbers are compared in decimal.
		return getUserCertFilter(filter, false);
	}

	/**
	 * @return 배열 형태의 String(구분자'|')
	 */
	public String getUserCertFilter(String filter, boolean serialNumberHex) {
		// Joins matches with a trailing '|'; an error or a null filter gives "".
		ArrayList al = filterUserCerts(filter, serialNumberHex);
		String realVal = "";
		if (al == null) {
			return "";
		} else {
			for (int i = 0; i < al.size(); i++) {
				realVal += al.get(i);
				realVal += "|";
			}
		}
		return realVal;
	}
	
	/**
	 * 사용자 인증서 정보 가져오기(구분자 '|')
	 */
	public String getUserCertList() {
		// Reads the current list without loading, so it returns "" before any scan.
		IniSafeLog.debug("<-- [" + getManagerName() + ".getUserCertList()]");
		int cnt = getCertList().size();
		IniSafeLog.debug("- Size of CertStorage : " + cnt);
		String realVal = "";
		for (int i = 0; i < cnt; i++) {
			CertInfo certInfo = (CertInfo) getCertList().get(i);
			realVal += certInfo.toString();
			realVal += "|";
		}
		IniSafeLog.debug("--> [" + getManagerName() + ".getUserCertList()]");
		return realVal;
	}

	public String[] getUserCertListFilter(String filter) {
		return getUserCertListFilter(filter, false);
	}

	public String[] getUserCertListFilter(String filter, boolean serialNumberHex) {
		// Null both for an error and for an empty result.
		ArrayList al = filterUserCerts(filter, serialNumberHex);
		if (al == null || al.size() == 0) {
			return null;
		}
		String[] sCertInfo = (String[]) al.toArray(new String[al.size()]);

		return sCertInfo;
	}

	/**
	 * 사용자 인증서 정보 가져오기
	 */
	public String[] getUserCertLists() {
		IniSafeLog.debug("<-- [" + getManagerName() + ".getUserCertLists()]");
		ArrayList sCertInfo = new ArrayList();
		int cnt = getCertList().size();
		IniSafeLog.debug("- Size of CertStorage : " + cnt);
		for (int i = 0; i < cnt; i++) {
			CertInfo certInfo = (CertInfo) getCertList().get(i);
			sCertInfo.add(certInfo.toString());
		}
		// Null when the list is empty.
		if (sCertInfo.size() <= 0) {
			return null;
		}
		String[] realVal = (String[]) sCertInfo.toArray(new String[sCertInfo.size()]);

		IniSafeLog.debug("--> [" + getManagerName() + ".getUserCertLists()]");
		return realVal;
	}
	
	/**
	 * 선택된 인덱스에 대한 사용자 인증서 파일 경로 전달
	 * @param idx Certificate 수신목록(List)에서의 인증서 리스트 INDEX
	 * @return String 파일 경로
	 */
	public String getUserCertificatePath(int idx) {
		// Position-based, like getCertInfo.
		return getCertInfo(idx).certPath;
	}
	/**
	 * GPKI 암호화 사용자 인증서 정보 가져오기 (구분자 '|')
	 */
	public String getUserGPKIEncCertList() {
		IniSafeLog.debug("<-- [" + getManagerName() + ".getUserGPKIEncCertList()]");
		int cnt = getGPKIEncCertList().size();
		IniSafeLog.debug("- Size of GPKIEncCertStorage : " + cnt);
		String realVal = "";
		for (int i = 0; i < cnt; i++) {
			CertInfo certInfo = (CertInfo) getGPKIEncCertList().get(i);
			realVal += certInfo.toString();
			realVal += "|";
		}
		IniSafeLog.debug("--> [" + getManagerName() + ".getUserGPKIEncCertList()]");
		return realVal;
	}
	
	/**
	 * 선택된 인덱스에 대한 GPKI 암호화 사용자 인증서 파일 경로 전달
	 */
	public String getUserGPKIEncCertificatePath(int idx) {
		// Null when no GPKI encryption entry carries this index.
		CertInfo ci = getGpkiEncCertInfo(idx);
		if (ci != null) {
			return ci.certPath;
		} else {
			return null;
		}
	}
	
	/**
	 * 선택된 인덱스에 대한 GPKI 개인키 파일 경로 전달
	 */
	public String getUserGPKIEncPrivateKeyPath(int idx) {
		CertInfo ci = getGpkiEncCertInfo(idx);
		if (ci != null) {
			return ci.privKeyPath;
		} else {
			return null;
		}
	}
	
	/**
	 * KM사용자 인증서 정보 가져오기 (구분자 '|')
	 */
	public String getUserKMCertList() {
		IniSafeLog.debug("<-- [" + getManagerName() + ".getUserKMCertList()]");
		int cnt = getKMCertList().size();
		IniSafeLog.debug("- Size of KMCertStorage : " + cnt);
		String realVal = "";
		for (int i = 0; i < cnt; i++) {
			CertInfo certInfo = (CertInfo) getKMCertList().get(i);
			realVal += certInfo.toString();
			realVal += "|";
		}
		IniSafeLog.debug("--> [" + getManagerName() + ".getUserKMCertList()]");
		return realVal;
	}
	/**
	 * 선택된 인덱스에 대한 KM 사용자 인증서 파일 경로 전달
	 */
	public String getUserKMCertificatePath(int idx) {
		// Null when no KM entry carries this index.
		CertInfo ci = getKmCertInfo(idx);
		if (ci != null) {
			return ci.certPath;
		} else {
			return null;
		}
	}
	
	/**
	 * 선택된 인덱스에 대한 KM 개인키 파일 경로 전달
	 */
	public String getUserKMPrivateKeyPath(int idx) {
		CertInfo ci = getKmCertInfo(idx);
		if (ci != null) {
			return ci.privKeyPath;
		} else {
			return null;
		}
	}
	
	/**
	 * 선택된 인덱스에 대한 SIGN 사용자 개인키 파일 경로 전달
	 * @param idx Certificate 수신목록(List)에서의 인증서 리스트 INDEX
	 * @return String 파일 경로
	 */
	public String getUserPrivateKeyPath(int idx) {
		return getCertInfo(idx).privKeyPath;
	}
		
	/**
	 * 개인키의 VID용 Random값을 추출
	 * @param idx Certificate 수신목록(List)에서의 인증서 리스트 INDEX
	 * @param password 개인키 패스워드
	 * @return Base64 인코딩된 Random 값
	 */
	public byte[] getVIDRandom(int idx, String password) throws INIXSAFEException {
		/**
		 * 인덱스에 해당하는 CertInfo정보를 가져온다.
		 */
		CertInfo ci = getCertInfo(idx);
		// Reads the signing key's VID random value through its file path.
		return getVIDRandom(ci.privKeyPath, password);
	}
	
	public byte[] getVIDRandom(String keyPath, String password) throws INIXSAFEException {
		try {
			// The raw random bytes come back Base64-encoded; a core failure maps to 1004 and an
			// encoding failure to 1003.
			byte[] base64VIDRandom = Base64Util.encode(INIHandlerKeyPair.getVIDRandom(keyPath, password));
			return base64VIDRandom;
		} catch (INICoreException ex) {
			IniSafeLog.error("Error occurred during reading Random value from private key.");
			throw new INIXSAFEException("개인키에서 Random 값 읽어오는 중 오류가 발생했습니다.", "1004");
		} catch (IOException ex) {
			IniSafeLog.error("Error occurred during BASE64 encoding Random value.");
			throw new INIXSAFEException("Random 값 Base64encoding 하는 중 오류가 발생했습니다.", "1003");
		}
	}

	protected boolean isEnglishLocale() {
		return englishLocale;
	}

	/**
	 * OS별 사용자 인증서 저장 경로 중 존재하는 디렉토리 목록을 읽어옴.
	 * @return 인증서 저장 경로 반환
	 */
	protected ArrayList getUserCertPaths() {
		// Only directories that exist are added, in a fixed order per platform; os.name is checked
		// for Windows and macOS before the runtime name is checked for Android, and any other
		// system gets the Linux set.
		IniSafeLog.debug("<-- [" + getManagerName() + ".getUserCertPath()]");
		ArrayList list = new ArrayList();
		String osName = System.getProperty("os.name");
		String javaRuntimeName = System.getProperty("java.runtime.name");
		IniSafeLog.debug("- OS : " + osName);
		if (osName.startsWith("Win")) {
			// 윈도우즈인 경우 경로 설정
			String ProgramFiles = readEnvironmentVariable("ProgramFiles");
			String HOME = System.getProperty("user.home");
			String src = System.getProperty("file.separator");
			String windir = readEnvironmentVariable("windir");
			File npkiPath = new File(ProgramFiles + src + "NPKI");
			if (npkiPath.isDirectory()){list.add(npkiPath.getAbsolutePath());}
			// The " (x86)" variant covers the 32-bit Program Files directory on 64-bit Windows.
			npkiPath = new File(ProgramFiles + " (x86)" + src + "NPKI");
			if (npkiPath.isDirectory()){list.add(npkiPath.getAbsolutePath());}
			npkiPath = new File(HOME + src + "AppData" + src + "LocalLow" + src + "NPKI");
			if (npkiPath.isDirectory()){list.add(npkiPath.getAbsolutePath());}
			npkiPath = new File("C:" + src + "Gpki" + src + "Certificate" + src + "class1");
			if (npkiPath.isDirectory()){list.add(npkiPath.getAbsolutePath());}
			npkiPath = new File("C:" + src + "Gpki" + src + "Certificate" + src + "class2");
			if (npkiPath.isDirectory()){list.add(npkiPath.getAbsolutePath());}
			npkiPath = new File(HOME + src + "Gpki" + src + "Certificate" + src + "class1");
			if (npkiPath.isDirectory()){list.add(npkiPath.getAbsolutePath());}
			npkiPath = new File(HOME + src + "Gpki" + src + "Certificate" + src + "class2");
			if (npkiPath.isDirectory()){list.add(npkiPath.getAbsolutePath());}
			npkiPath = new File(ProgramFiles + src + "PPKI" + src + "lordara");
			if (npkiPath.isDirectory()){list.add(npkiPath.getAbsolutePath());}
			npkiPath = new File(ProgramFiles + " (x86)" + src + "PPKI" + src + "lordara");
			if (npkiPath.isDirectory()){list.add(npkiPath.getAbsolutePath());}
			npkiPath = new File(HOME + src + "AppData" + src + "LocalLow" + src + "PPKI" + src + "lordara");
			if (npkiPath.isDirectory()){list.add(npkiPath.getAbsolutePath());}
			npkiPath = new File(windir + src + "AppData" + src + "lordara" + src + "KeyContainer" + src + "UserCert");
			if (npkiPath.isDirectory()){list.add(npkiPath.getAbsolutePath());}
			npkiPath = new File(HOME + src + "AppData" + src + "LocalLow" + src + "lordara" + src + "inisafeweb v6" + src + "AppData" + src + "lordara" + src + "KeyContainer" + src + "UserCert");
			if (npkiPath.isDirectory()) {
				list.add(npkiPath.getAbsolutePath());
			}
		} else if (osName.startsWith("Mac")) {
			/**
			 * MacOSX case
			 */
			String HOME = System.getProperty("user.home");
			String src = System.getProperty("file.separator");
			File npkiPath = new File(HOME + src + "Library" + src + "Preferences" + src + "NPKI");
			if (npkiPath.isDirectory()){list.add(npkiPath.getAbsolutePath());}
			npkiPath = new File(HOME + src + "Library" + src + "Preferences" + src + "PPKI");
			if (npkiPath.isDirectory()){list.add(npkiPath.getAbsolutePath());}
			npkiPath = new File(HOME + src + "Library" + src + "Preferences" + src + "gpki" + src + "certificate" + src + "class1");
			if (npkiPath.isDirectory()){list.add(npkiPath.getAbsolutePath());}
			npkiPath = new File(HOME + src + "Library" + src + "Preferences" + src + "gpki" + src + "certificate" + src + "class2");
			if (npkiPath.isDirectory()){list.add(npkiPath.getAbsolutePath());}
		} else if (javaRuntimeName.toLowerCase().indexOf("android") != -1) {
			/**
			 * 안드로이드 경로잡기
			 */
			String sdcard = getSdCardPath();
			IniSafeLog.debug("- SD card : " + sdcard);
			File npkiPath = new File(sdcard + "NPKI");
			if (npkiPath.isDirectory()){list.add(npkiPath.getAbsolutePath());}
			npkiPath = new File(sdcard + "PPKI/Lordara");
			if (npkiPath.isDirectory()){list.add(npkiPath.getAbsolutePath());}
			npkiPath = new File(sdcard + "GPKI/Certificate/class1");
			if (npkiPath.isDirectory()){list.add(npkiPath.getAbsolutePath());}
			npkiPath = new File(sdcard + "GPKI/Certificate/class2");
			if (npkiPath.isDirectory()){list.add(npkiPath.getAbsolutePath());}
			
			/**
			 * context 가 있을때만, 내부메모리 경로를 구함
			 */
			String internalStorePath = getInternalStoragePath();
			IniSafeLog.debug("- Internal memory : " + internalStorePath);
			if (internalStorePath != null) {
				npkiPath = new File(internalStorePath + "/NPKI");
				if (npkiPath.isDirectory()){list.add(npkiPath.getAbsolutePath());}
				npkiPath = new File(internalStorePath + "/PPKI/Lordara");
				if (npkiPath.isDirectory()){list.add(npkiPath.getAbsolutePath());}
				npkiPath = new File(internalStorePath +"/GPKI/Certificate/class1");
				if (npkiPath.isDirectory()){list.add(npkiPath.getAbsolutePath());}
				npkiPath = new File(internalStorePath +"/GPKI/Certificate/class2");
				if (npkiPath.isDirectory()){list.add(npkiPath.getAbsolutePath());}
			}

		} else {
			// Any other system: NPKI and PPKI under user.home, and GPKI classes under /home/gpki.
			String HOME = System.getProperty("user.home");
			String src = System.getProperty("file.separator");
			File npkiPath = new File(HOME + src + "NPKI");
			if (npkiPath.isDirectory()){list.add(npkiPath.getAbsolutePath());}
			npkiPath = new File("/home/gpki" + src + "certificate" + src + "class1");
			if (npkiPath.isDirectory()){list.add(npkiPath.getAbsolutePath());}
			npkiPath = new File("/home/gpki" + src + "certificate" + src + "class2");
			if (npkiPath.isDirectory()){list.add(npkiPath.getAbsolutePath());}
			npkiPath = new File(HOME + src + "PPKI");
			if (npkiPath.isDirectory()) {
				list.add(npkiPath.getAbsolutePath());
			}

		}
		IniSafeLog.debug("--> [" + getManagerName() + ".getUserCertPath()]");
		return list;
	}

	/**
	 * 인증서 Import 및 Save 처리
	 * @param userVID 복호화 키 생성용 인증 문자열
	 * @param vID 암호화된 인증서/개인키 정보
	 * @return import 결과
	 */
	public boolean importCertificate(String userVID, String vID) {
		// Passing null for VIDavailability selects the key derived by hashing userVID twice.
		return importCertificate(null, userVID,vID);
	}
	
	public boolean importCertificate(String VIDavailability, String userVID, String vID) {
		IniSafeLog.debug("<-- [" + getManagerName() + ".importCertificate()]");
		IniSafeLog.debug("- ssnStr : ****");
		IniSafeLog.debug("- authStr : ****");
		IniSafeLog.debug("- encinfo : " + vID);
		byte[] decodeCert = null;
		try {
			// vID is Base64 text; the decoded bytes are the SEED ciphertext.
			decodeCert = Base64Util.decode(vID.getBytes());
			// The IV is the first 16 bytes of SHA1(userVID); the key is the first 16 bytes of SHA1
			// over that full 20-byte digest when VIDavailability is null, or of
			// SHA1(VIDavailability) otherwise.
			byte[] pkiDecrypt = new byte[16];
			byte[] digest = messageDigest.doDigest(userVID.getBytes(), "SHA1");
			System.arraycopy(digest, 0, pkiDecrypt, 0, 16);
			byte[] key = new byte[16];
			if (VIDavailability == null) {
				digest = messageDigest.doDigest(digest, "SHA1");
				System.arraycopy(digest, 0, key, 0, 16);
			} else {
				digest = messageDigest.doDigest(VIDavailability.getBytes(), "SHA1");
				System.arraycopy(digest, 0, key, 0, 16);
			}
			try {
				// SEED in CBC mode with PKCS5 padding; a decryption failure returns false with no
				// error code.
				decodeCert = cipher.Symmetric_decrypt(key, pkiDecrypt, "SEED/CBC/PKCS5Padding", decodeCert);
			} catch (Exception e) {
				IniSafeLog.error(e.toString(), e);
				return false;
			}
			// The plaintext is decoded with the platform default charset and is expected to hold
			// Base64 key text, then "||", then certificate text.
			String certChunk = new String(decodeCert);

			// 개인키(Base64)와 인증서를 '||' 구분자로 분리한다.
			int base = certChunk.indexOf("||");
			if (base >= 0) {
				base64CertData = certChunk.substring(0, base);
				certificateText = certChunk.substring(base + 2);
				try {
					X509Certificate cert = x509CertificateInfo.loadCertificate(certificateText); 
					byte[] decoV11KeyChunk = Base64Util.decode(base64CertData.getBytes());
					// Saved with index 0, so existing files at the target path are overwritten but
					// not deleted first.
					saveCertificate(cert, decoV11KeyChunk);
				} catch (Exception e) {
					IniSafeLog.error("Error occurred during loading certificate.", e);
					return false;
				}
			} else {
				IniSafeLog.error("There is no exported certificate. To export certificate has to precede.");
				// A missing delimiter returns false.
				return false;
			}
		} catch (Exception e) {
			IniSafeLog.error(e.toString(), e);
			return false;
		}

		IniSafeLog.debug("--> [" + "importCertificate" + " method]");
		return true;

	}

	/**
	 * Behaves like importCertificate but reports each failure as INIXSAFEException: 1001 for
	 * decryption, 2002 for a missing delimiter, 2001 for save failures and 2004 for anything else,
	 * while errors that already carry a code keep it.
	 */
	public boolean importCertificateEX(String userVID, String vID) throws INIXSAFEException {
		return importCertificateEX(null,userVID,vID);
	}
	
	public boolean importCertificateEX(String VIDavailability, String userVID, String vID) {
		
		IniSafeLog.debug("<-- [" + getManagerName() + ".importCertificateEX()]");
		IniSafeLog.debug("- ssnStr : ****");
		IniSafeLog.debug("- authStr : ****");
		IniSafeLog.debug("- encinfo : " + vID);
		byte[] decodeCert = null;
		try {
			decodeCert = Base64Util.decode(vID.getBytes());
			byte[] pkiDecrypt = new byte[16];
			byte[] digest = messageDigest.doDigest(userVID.getBytes(), "SHA1");
			System.arraycopy(digest, 0, pkiDecrypt, 0, 16);
			byte[] key = new byte[16];
			if (VIDavailability == null) {
				digest = messageDigest.doDigest(digest, "SHA1");
				System.arraycopy(digest, 0, key, 0, 16);
			} else {
				digest = messageDigest.doDigest(VIDavailability.getBytes(), "SHA1");
				System.arraycopy(digest, 0, key, 0, 16);
			}
			try {
				decodeCert = cipher.Symmetric_decrypt(key, pkiDecrypt, "SEED/CBC/PKCS5Padding", decodeCert);
			} catch (Exception e) {
				IniSafeLog.error("Failure to Decrypt: " + "복호화 오류가 발생하였습니다." + e.toString(), e);
				throw new INIXSAFEException("Failure to Decrypt: " + "복호화 오류가 발생하였습니다.", "1001");
			}
			String certChunk = new String(decodeCert);

			// 개인키(Base64)와 인증서를 '||' 구분자로 분리한다.
			int base = certChunk.indexOf("||");
			if (base >= 0) {
				base64CertData = certChunk.substring(0, base);
				certificateText = certChunk.substring(base + 2);
				try {
					X509Certificate cert = x509CertificateInfo.loadCertificate(certificateText); 
					byte[] decoV11KeyChunk = Base64Util.decode(base64CertData.getBytes());
					saveCertificate(cert, decoV11KeyChunk);

				} catch (INIXSAFEException re) {
					throw re;
				} catch (Exception e) {
					IniSafeLog.error("Failure to Save Certificate." , e);
					throw new INIXSAFEException("Failure to Save Certificate: " + "인증서를 저장하는 중 오류가 발생하였습니다.", "2001");
				}
			} else {
				IniSafeLog.error("There is no exported certificate. To export certificate has to precede.");
				throw new INIXSAFEException("Failure to Get Certificate: " + "게시된 인증서가 없습니다. PC에서 인증서 보내기를 수행하십시오.", "2002");
			}
		} catch (INIXSAFEException re) {
			// rethrow lets the checked exception pass although the method declares none.
			throw rethrow(re);
		} catch (Exception e) {
			IniSafeLog.error("Error occurred during reading encrypted certificate or private key." + e.toString(), e);
			throw rethrow(new INIXSAFEException("암호화된 인증서 또는 개인키를 읽는 중 오류가 발생하였습니다.", "2004"));
		}

		IniSafeLog.debug("--> [" + "importCertificateEX" + " method]");
		return true;

	}
	
	public String[] importCertificateReturnPath(String userVID, String vID) throws INIXSAFEException {
		return importCertificateReturnPath(userVID, vID, null, 0);
	}

	/**
	 * Always derives the key by hashing userVID twice, with no VIDavailability, and returns the
	 * saved paths instead of a flag.
	 */
	public String[] importCertificateReturnPath(String userVID, String vID, String gwUserPassWord, int length) {

		IniSafeLog.debug("<-- [" + getManagerName() + ".importCertificateReturnPath()]");
		IniSafeLog.debug("- authStr : ****");
		IniSafeLog.debug("- encinfo : " + vID);
		byte[] decodeCert = null;
		try {
			decodeCert = Base64Util.decode(vID.getBytes());
			byte[] pkiDecrypt = new byte[16];
			byte[] digest = messageDigest.doDigest(userVID.getBytes(), "SHA1");
			System.arraycopy(digest, 0, pkiDecrypt, 0, 16);
			byte[] key = new byte[16];

			digest = messageDigest.doDigest(digest, "SHA1");
			System.arraycopy(digest, 0, key, 0, 16);

			try {
				decodeCert = cipher.Symmetric_decrypt(key, pkiDecrypt, "SEED/CBC/PKCS5Padding", decodeCert);
			} catch (Exception e) {
				IniSafeLog.error("Failure to Decrypt: " + "복호화 오류가 발생하였습니다." + e.toString(), e);
				throw new INIXSAFEException("Failure to Decrypt: " + "복호화 오류가 발생하였습니다.", "1001");
			}
			String certChunk = new String(decodeCert);

			// 개인키(Base64)와 인증서를 '||' 구분자로 분리한다.
			int base = certChunk.indexOf("||");
			if (base >= 0) {
				base64CertData = certChunk.substring(0, base);
				certificateText = certChunk.substring(base + 2);
				try {
					X509Certificate cert = x509CertificateInfo.loadCertificate(certificateText); 
					byte[] decoV11KeyChunk = Base64Util.decode(base64CertData.getBytes());

					// 비밀번호가 주어지면 개인키를 읽어 비밀번호를 검증한다.
					if (gwUserPassWord != null && gwUserPassWord.length() > 0) {
						// With a non-empty password the key must open before anything is saved;
						// loadPrivateKey wraps any failure as INIXSAFEException, which passes
						// through unchanged, so nothing is written.
						loadPrivateKey(decoV11KeyChunk, gwUserPassWord, length);
					}
					// Index 0, so existing files are overwritten without prior deletion; the
					// result is {certificate path, key path}.
					String[] returnPath = saveCertificateFiles(cert, decoV11KeyChunk, 0);
					IniSafeLog.debug("--> [" + "importCertificateEX" + " method]");
					return returnPath;
				} catch (INIXSAFEException re) {
					throw re;
				} catch (Exception e) {
					IniSafeLog.error("Failure to Save Certificate." , e);
					throw new INIXSAFEException("Failure to Save Certificate: " + "인증서를 저장하는 중 오류가 발생하였습니다.", "2001");
				}
			} else {
				IniSafeLog.error("There is no exported certificate. To export certificate has to precede.");
				throw new INIXSAFEException("Failure to Get Certificate: " + "게시된 인증서가 없습니다. PC에서 인증서 보내기를 수행하십시오.", "2002");
			}
		} catch (INIXSAFEException re) {
			throw rethrow(re);
		} catch (Exception e) {
			IniSafeLog.error("Error occurred during reading encrypted certificate or private key." + e.toString(), e);
			throw rethrow(new INIXSAFEException("암호화된 인증서 또는 개인키를 읽는 중 오류가 발생하였습니다.", "2004"));
		}
	}


	/**
	 * Version 1.2 인증서(PKCS12) 가져오기
	 * @param pkcs12_path PKCS12 파일 경로
	 * @param certPassword PKCS12 비밀번호
	 * @return boolean
	 */
	public boolean importCertificate_v12(String pkcs12_path, String certPassword) throws INIXSAFEException {
		// The char array from toCharArray goes straight to importPkcs12.
		return importPkcs12(pkcs12_path, certPassword.toCharArray());
	}
	
	/**
	 * Version 1.2 인증서(PKCS12) 가져오기(키보드 보안 적용)
	 * @param pkcs12_path PKCS12 파일 경로
	 * @param certPassword 개인키 비밀번호
	 * @param length 키패드 길이
	 * @return boolean
	 */
	public boolean importCertificate_v12(String pkcs12_path, String certPassword, int length) {
		// The keypad password is wiped in finally; failures propagate unchecked from importPkcs12,
		// so true is the only value returned.
		char[] charPw = KeyPadCipher.decryptByMode(certPassword, length);

		try {
			importPkcs12(pkcs12_path, charPw);
		} finally {
			if (charPw != null) {
				Arrays.fill(charPw, '\0');
			}
		}

		return true;
	}
	
	@Deprecated
	public boolean importCertificate_v12(String pkcs12_path, String encPassword, boolean isKeyCrypted) throws INIXSAFEException {
		// Decrypts only when isKeyCrypted is set.
		encPassword = KeyPadCipher.maybeDecrypt(encPassword, isKeyCrypted);
		return importCertificate_v12(pkcs12_path, encPassword);
	}

	/**
	 * PKCS12 파일의 인증서/개인키 데이터를 저장하지 않고 반환한다.
	 */
	public ArrayList<byte[][]> importCertificate_v12_ReturnData(String pkcs12_path, String encPassword, int length) throws INIXSAFEException {
		// Reads the pairs without saving; any failure, including the coded errors from
		// loadPkcs12Data, is wrapped in a new INIXSAFEException.
		char[] charPw = KeyPadCipher.decryptByMode(encPassword, length);

		try {
			return loadPkcs12Data(pkcs12_path, charPw);
		} catch (Exception e) {
			throw new INIXSAFEException(e);
		} finally {
			if (charPw != null) {
				Arrays.fill(charPw, '\0');
			}
		}
	}

	/**
	 * 초기화 메소드로 OID 설정 파일을 읽어 들인다.
	 */
	protected void init() {
		// Replaces prop with the bundled OID table chosen by the locale in effect at the call.
		IniSafeLog.debug("<-- [" + getManagerName() + ".init() : get OID properties]");
		prop = new Properties();
		String definedOID = "OID.properties";
		if (isEnglishLocale()) {
			definedOID = "OID_en.properties";
		}
		// Resolved relative to this class's package on the classpath.
		InputStream oidProperties = CertificateManager.class.getResourceAsStream(definedOID);
		try {
			prop.load(oidProperties);
			//인증서 정책 설정 정보를 읽어온다.
			certPolicyNum = prop.getProperty("CertPolicyNum", "0");
			int oidnum = Integer.parseInt(certPolicyNum);
			IniSafeLog.debug("- oidnum : " + oidnum);
			if (oidnum > 0) {
				cert_oid = new String[oidnum];
				for (int i = 0; i < oidnum; i++) {
					cert_oid[i] = prop.getProperty(certPolicyPrefix + "." + (i + 1));
					IniSafeLog.debug("OID : " + cert_oid[i]);
				}
			}
			oidProperties.close();
		} catch (IOException e) {
			IniSafeLog.error(e.toString(), e);
		}
		
		IniSafeLog.debug("--> [" + getManagerName() + ".init() : get OID properties]");
	}

	/**
	 * 전체 사용자 인증서 로딩 완료 여부
	 */
	protected boolean isAllCertsLoaded() {
		return allCertsLoaded;
	}

	/**
	 * 루트 인증서 로딩 완료 여부
	 */
	protected boolean isCaCertsLoaded() {
		return caCertsLoaded;
	}

	/**
	 * 사용자 인증서 정보를 읽어 들인다.
	 */
	public void loadAllUserCert() {
		IniSafeLog.debug("<-- [" + getManagerName() + ".loadAllUserCert()]");
		// Skips the scan only when already loaded and no list had to be recreated.
		if (isAllCertsLoaded() && !ensureStorageInitialized()) {
			// 기등록완료됨.
			IniSafeLog.debug("--> [" + getManagerName() + ".loadAllUserCert()]");
			return;
		}
		// All three user lists are cleared and rebuilt together, so indexes restart at 0 for
		// signing certificates and at -1 for KM-only ones.
		clearCertStorage();

		/**
		 * NPKI 디렉토리 설정.
		 */
		ArrayList npkiPathList = getUserCertPaths();
		// cntUserCert is both the index and the list position of each signing entry, and its KM or
		// GPKI encryption companion gets the same value; kmCntUserCert counts down from -1 for KM
		// certificates with no signing certificate. Directory A with sign and KM, B with KM only
		// and C with sign give sign 0 and KM 0, then KM -1, then sign 1.
		int cntUserCert = 0;
		int kmCntUserCert = -1;
		String src = System.getProperty("file.separator");
		for (int z = 0; z < npkiPathList.size(); z++) {
			String npki_path = (String) npkiPathList.get(z);
			IniSafeLog.debug("- " + npki_path);

			/**
			 * NPKI/{발급기관명}/USER/{사용자}/{인증서} 구조
			 */
			if (npki_path.toUpperCase().indexOf("NPKI") != -1) {
				File npki = new File(npki_path);
				File[] childs = npki.listFiles();
				if (childs != null) {
					// A child is processed when its upper-cased path contains one of these CA
					// names.
					String[] nArray = new String[] { "CROSSCERT", "KICA",
							"KISA", "NCASIGN", "SIGNKOREA", "TRADESIGN", "YESSIGN", "INIPASS" };
					for (int m = 0; m < childs.length; m++) {
						for (int n = 0; n < nArray.length; n++) {
							String fileName = childs[m].toString().toUpperCase();
							if (-1 != fileName.indexOf(nArray[n])) {
								String nin_path = childs[m].getAbsolutePath();
								
								File file = new File(nin_path);

								/**
								 * USER 디렉토리는 대소문자 구분 하지 않고 인식
								 */
								if (file.exists()) {
									File childFiles[] = file.listFiles();
									if (childFiles != null) {
										for (int i = 0; i < childFiles.length; i++) {
											File file2 = childFiles[i];
											String filePath = file2.toString().toUpperCase();
											// The USER directory is recognised by an upper-cased
											// substring test, so "user" and "User" both qualify.
											if (-1 != filePath.indexOf("USER") && file2.isDirectory()) {
												String usrPath = file2.toString();
												File user = new File(usrPath);
												File[] usrChilds = user.listFiles();
												if (usrChilds != null) {
													for (int j = 0; j < usrChilds.length; j++) {

														IniSafeLog.debug("- User Dir : " + usrChilds[j].toString());
														File userDir = usrChilds[j];
														if (userDir.isDirectory()) {
															File[] listFiles = userDir.listFiles(CERT_FILTER);
															if (listFiles != null) {
																// Within one user directory the last file whose path
																// contains "signcert", or "kmcert", wins that slot.
																String[] fileList = new String[2];
																for (int k = 0; k < listFiles.length; k++) {
																	String userCertPath = listFiles[k].getAbsolutePath();
																	IniSafeLog.debug("- User Cert : " + userCertPath);
																	try {
																		String cnf = "signcert";
																		if (userCertPath.toLowerCase().indexOf(cnf) != -1) {
																			fileList[0] = userCertPath;
																		}
																		cnf = "kmcert";
																		if (userCertPath.toLowerCase().indexOf(cnf) != -1) {
																			fileList[1] = userCertPath;
																		}
																	} catch(Exception e) {;}
																} // listFiles.length
																
																// A KM certificate is numbered with the signing
																// index only when a signing certificate is present;
																// a failure to build an entry is swallowed so the
																// scan continues with the next directory.
																try {
																		// 서명 인증서가 있으면 서명/KM 인증서를 같은 인덱스로 등록하고, KM만 있으면 음수 인덱스로 등록
																		if (fileList[0] != null && !"".equals(fileList[0])) {
																			IniSafeLog.debug("- make to SignCerts : (cnt)"+cntUserCert+" : " + fileList[0]);
																			addCert(loadCertInfo(cntUserCert, fileList[0]));
																			if (fileList[1] != null && !"".equals(fileList[1])) {
																				IniSafeLog.debug("- make to KMCerts : (cnt)"+cntUserCert+" : " + fileList[1]);
																				addKmCert(loadCertInfo(cntUserCert, fileList[1]));
																			}

																			cntUserCert++;
																		} else if (fileList[1] != null && !"".equals(fileList[1])) {
																			IniSafeLog.debug("- make to KMCerts : (kmCnt)"+kmCntUserCert+" : " + fileList[1]);
																			addKmCert(loadCertInfo(kmCntUserCert, fileList[1]));
																			kmCntUserCert--;
																		}
																} catch (Exception e) {
																	;
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			// PPKI일경우
			else if (npki_path.toUpperCase().indexOf("PPKI") != -1) {
				// PPKI layout: <root>/<CA directory>/USER/<user directory>/<certificate files>,
				// with USER spelled exactly.
				File npki = new File(npki_path);
				File[] npki_list = npki.listFiles();
				if (npki_list != null) {
					for (int m = 0; m < npki_list.length; m++) {
						File temp = new File(npki_list[m].getAbsolutePath() + src + "USER");
						boolean isDir = temp.isDirectory();
						if (isDir) {
							File[] ppkiPathList = temp.listFiles();
							if (ppkiPathList != null) {
								for (int i = 0; i < ppkiPathList.length; i++) {
									IniSafeLog.debug("- User Dir : " + ppkiPathList[i]);
									File userDir = ppkiPathList[i];
									if (userDir.isDirectory()) {
										File[] listFiles = userDir.listFiles(CERT_FILTER);
										if (listFiles != null) {
											String[] fileList = new String[2];
											for (int k = 0; k < listFiles.length; k++) {
												String userCertPath = listFiles[k].getAbsolutePath();
												IniSafeLog.debug("- User Cert : " + userCertPath);
												try {
													String cnf = "signcert";
													if (userCertPath.toLowerCase().indexOf(cnf) != -1) {
														fileList[0] = userCertPath;
													}
													cnf = "kmcert";
													if (userCertPath.toLowerCase().indexOf(cnf) != -1) {
														fileList[1] = userCertPath;
													}
												} catch(Exception e) {;}
											} 
											
											try {
												if (fileList[0] != null && !"".equals(fileList[0])) {
													IniSafeLog.debug("- make to SignCerts : (cnt)"+cntUserCert+" : " + fileList[0]);
													addCert(loadCertInfo(cntUserCert, fileList[0]));
													if (fileList[1] != null && !"".equals(fileList[1])) {
														IniSafeLog.debug("- make to KMCerts : (cnt)"+cntUserCert+" : " + fileList[1]);
														addKmCert(loadCertInfo(cntUserCert, fileList[1]));
													}
													
													cntUserCert++;
												} else if (fileList[1] != null && !"".equals(fileList[1])) {
													IniSafeLog.debug("- make to KMCerts : (kmCnt)"+kmCntUserCert+" : " + fileList[1]);
													addKmCert(loadCertInfo(kmCntUserCert, fileList[1]));
													kmCntUserCert--;
												}
											} catch(Exception e) {;}
										}
									}
								}
							}
						}
					}
				}
			}
			// GPKI일경우
			else if (npki_path.toUpperCase().indexOf("GPKI") != -1) {
				// GPKI layout: certificate files sit directly in the class directory, and signing
				// and encryption files are recognised by "sig" and "env" in the lower-cased full
				// path.
				File npki = new File(npki_path);
				if (npki.isDirectory()) {
					File[] npki_list = npki.listFiles(CERT_FILTER);
					if (npki_list != null) {
						// 파일명 순으로 정렬
						for (int i = 0; i < npki_list.length - 1; i++) {
							boolean swapped = false;
							for (int j = 0; j < npki_list.length - 1; j++) {
								String key1 = npki_list[j].getName();
								String key2 = npki_list[j + 1].getName();
								int t = key1.compareTo(key2);
								if (t > 0) {
									File f = npki_list[j];
									npki_list[j] = npki_list[j + 1];
									npki_list[j + 1] = f;
									swapped = true;
								}
							}
							if (!swapped) {
								break;
							}
						}
						String[] fileList = new String[2];
						for (int k = 0; k < npki_list.length; k++) {
							String userCertPath = npki_list[k].getAbsolutePath();
							
							try {
								String cnf = "sig";
								if (userCertPath.toLowerCase().indexOf(cnf) != -1) {
									fileList[0] = userCertPath;
								}
								cnf = "env";
								if (userCertPath.toLowerCase().indexOf(cnf) != -1) {
									fileList[1] = userCertPath;
								}
							} catch(Exception e) {;}
						}
						
						try {
							if (fileList[0] != null && !"".equals(fileList[0])) {
								IniSafeLog.debug("- make to SignCerts : (cnt)"+cntUserCert+" : " + fileList[0]);
								addCert(loadCertInfo(cntUserCert, fileList[0]));
								if (fileList[1] != null && !"".equals(fileList[1])) {
									IniSafeLog.debug("- make to GPKIEnc : (cnt)"+cntUserCert+" : " + fileList[1]);
									addGpkiEncCert(loadCertInfo(cntUserCert, fileList[1]));
								}
								cntUserCert++;
							} else if (fileList[1] != null && !"".equals(fileList[1])) {
								IniSafeLog.debug("- make to GPKIEnc : (envCnt)"+(-1)+" : " + fileList[1]);
								// Encryption-only GPKI entries always get index -1.
								addGpkiEncCert(loadCertInfo((-1), fileList[1]));
							}
						} catch(Exception e){;}

					}
				}
			}
		} // for (int z=0; z < npkiPathList.size(); z++) {
		// Set even when no certificate was found, so an empty result is not rescanned until the
		// flags are cleared.
		setAllCertsLoaded(true);
		IniSafeLog.debug("--> [" + getManagerName() + ".loadAllUserCert()]");
	}

	/**
	 * 인증서 정보 가져오기 (루트 인증서)
	 */
	public void loadCACert() {
		IniSafeLog.debug("<-- [" + getManagerName() + ".loadCACert()]");
		// Same skip rule as loadAllUserCert, tied to caCertsLoaded.
		if (isCaCertsLoaded() && !ensureStorageInitialized()) {
			// 기등록완료됨.
			IniSafeLog.debug("--> [" + getManagerName() + ".loadCACert()]");
			return;
		}
		clearCaCertStorage();
		/**
		 * NPKI 디렉토리 설정.
		 */
		ArrayList npkiPathList = getUserCertPaths();
		// CA entries are numbered 0, 1, 2 in load order, independently of the user indexes.
		int certCount = 0;
		for (int z = 0; z < npkiPathList.size(); z++) {

			String npki_path = (String) npkiPathList.get(z);
			// NPKI디렉토리의 리스트 불러오기 (루트 인증서 디렉토리들)
			File npki = new File(npki_path);

			if(!npki.isDirectory()){
				continue;
			}

			// CA certificates are the certificate files sitting directly in each CA directory, not
			// the USER subtree; the NPKI test here is case-sensitive, unlike the user loader's.
			if (npki_path.indexOf("NPKI") != -1) {

				File[] npki_list = npki.listFiles();
				if (npki_list != null) {
					for (int i = 0; i < npki_list.length; i++) {
						if (npki_list[i].isDirectory()) {
							File[] lists = npki_list[i].listFiles(CERT_FILTER);
							for (int j = 0; j < lists.length; j++) {
								String userCertPath = lists[j].getAbsolutePath();
								try {
									IniSafeLog.debug("- add : " + certCount + " : " + userCertPath);
									addCaCert(loadCertInfo(certCount, userCertPath));
									certCount++;
								} catch (Exception e) {;}
							}
						}
					}
				}
			}
			// PPKI일때
			else if (npki_path.indexOf("PPKI") != -1) {
				// Same rule for each directory under a PPKI root.
				File npkiPath = new File(npki_path);
				if(npkiPath.isDirectory()) {
					File[] ppkiPathList = npkiPath.listFiles();
					if(ppkiPathList != null) {
						for (int i = 0; i < ppkiPathList.length; i++) {
							if (ppkiPathList[i].isDirectory()) {
								File[] lists = ppkiPathList[i]
										.listFiles(CERT_FILTER);
								for (int j = 0; j < lists.length; j++) {
									String userCertPath = lists[j]
											.getAbsolutePath();
									try {
										IniSafeLog.debug("- add : " + certCount + " : " + userCertPath);
										addCaCert(loadCertInfo(certCount, userCertPath));
										certCount++;
									} catch (Exception e) {;}
								}
							}
						}
					}
				}
			}
			// UserCert 경로는 처리하지 않음
			else if (npki_path.indexOf("UserCert") != -1) {
				// UserCert paths are skipped, and GPKI paths match no branch, so they add nothing
				// either.
				continue;
			}
		}

		setCaCertsLoaded(true);
		IniSafeLog.debug("--> [" + getManagerName() + ".loadCACert()]");
	}

	/**
	 * 개인키 원본을 키패드로 입력된 비밀번호로 읽어온다.
	 * @param key 개인키 RAW Data
	 * @param tmpPassword 개인키 비밀번호
	 * @param keyPadLength 키패드 길이
	 * @return PrivateKey
	 * @throws INIXSAFEException
	 */
	public PrivateKey loadPrivateKey(byte[] key, String tmpPassword, int keyPadLength) throws INIXSAFEException {
		// Decrypts the keypad input, loads the key from raw bytes and zeroes the password array in
		// finally; any failure is wrapped in INIXSAFEException.
		PrivateKey priKey = null;
		char[] charPw = KeyPadCipher.decryptByMode(tmpPassword, keyPadLength);

		try {
			priKey = INIHandlerKeyPair.loadPrivateKey(key, charPw);
		} catch (Exception e) {
			throw new INIXSAFEException(e);
		} finally {
			if (charPw != null) {
				Arrays.fill(charPw, '\0');
			}
		}

		return priKey;
	}

	/**
	 * 속성 정보 가져오기
	 * @param configPath 설정 파일 경로
	 */
	public void loadProperties(String configPath) {
		// A missing or unreadable file is logged and leaves prop empty rather than throwing.
		IniSafeLog.debug("설정파일 경로: " + configPath);
		prop = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(configPath);
			prop.load(fis);
		} catch (Exception e) {
			IniSafeLog.error(e.toString(), e);
			return;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e1) {;}
			}
		}
	}

	/**
	 * 지정된 기본 경로(basePath) 아래의 NPKI, PPKI, GPKI 사용자 인증서를 읽어 들인다.
	 * @param basePath 인증서 저장 기본 경로
	 */
	public void loadUserCert(String basePath) {

		// Scans only under basePath and shares the user lists with loadAllUserCert, clearing and
		// refilling the same storage, so whichever loader ran last defines the indexes.
		IniSafeLog.debug("<-- [" + getManagerName() + ".loadUserCert()]");
		if (isUserCertsLoaded() && !ensureStorageInitialized()) {
			// 기등록완료됨.
			IniSafeLog.debug("--> [" + getManagerName() + ".loadUserCert()]");
			return;
		}
		clearCertStorage();
		/**
		 * NPKI 디렉토리 설정.
		 */
		int cnt = 0;
		// kmCnt and envCnt count down separately from -1 for KM-only and encryption-only entries.
		int kmCnt = -1;
		int envCnt = -1;
		String src = System.getProperty("file.separator");
		
		// basePath is joined without a separator, so "/sdcard/" gives "/sdcard/NPKI".
		String currentDir = basePath + "NPKI";
		File npki = new File(currentDir);
		File[] childs = npki.listFiles();
		// A missing NPKI directory is treated as empty so the PPKI and GPKI sections still run.
		if (childs == null) {
			childs = new File[0];
		}
        
        String[] nArray = new String[] { "CROSSCERT", "KICA", "KISA", "NCASIGN", "SIGNKOREA", "TRADESIGN", "YESSIGN", "INIPASS" };
        for (int m = 0; m < childs.length; m++) {
            for (int n = 0; n < nArray.length; n++) {
                String fileName = childs[m].toString().toUpperCase();
                if (-1 != fileName.indexOf(nArray[n])) {
                    String nin_path = childs[m].getAbsolutePath();
                    
                    File file = new File(nin_path);
                    
                    /**
                     * USER 디렉토리는 대소문자 구분 하지 않고 인식
                     */
                    if (file.exists()) {
                        File childFiles[] = file.listFiles();
                        if (childFiles != null) {
                            for (int i = 0; i < childFiles.length; i++) {
                                File file2 = childFiles[i];
                                String filePath = file2.toString().toUpperCase();
                                // USER is matched ignoring case by substring, as in
                                // loadAllUserCert.
                                if (-1 != filePath.indexOf("USER") && file2.isDirectory()) {
                                    String usrPath = file2.toString();
                                    
                                    File user = new File(usrPath);
                                    File[] usrChilds = user.listFiles();
                                    for (int j = 0; j < usrChilds.length; j++) {
                                        File userDir = usrChilds[j];
                                        if (userDir.isDirectory()) {
                                            File[] listFiles = userDir.listFiles(CERT_FILTER);
                                            String[] fileList = new String[2];
                                            for (int k = 0; k < listFiles.length; k++) {
                                                String userCertPath = listFiles[k].getAbsolutePath();
                                                try {
                                                    String cnf = "signcert";
                                                    if (userCertPath.toLowerCase().indexOf(cnf) != -1) {
                                                        fileList[0] = userCertPath;
                                                    }
                                                    cnf = "kmcert";
                                                    if (userCertPath.toLowerCase().indexOf(cnf) != -1) {
                                                        fileList[1] = userCertPath;
                                                    }
                                                } catch(Exception e) {;}
                                            }
                                            
                                            try {
                                                if (fileList[0] != null && !"".equals(fileList[0])) {
                                                    IniSafeLog.debug("- add to SignCerts : (cnt)"+cnt+" : " + fileList[0]);
                                                    addCert(loadCertInfo(cnt, fileList[0]));
                                                    if (fileList[1] != null && !"".equals(fileList[1])) {
                                                        IniSafeLog.debug("- add to KMCerts : (cnt)"+cnt+" : " + fileList[1]);
                                                        addKmCert(loadCertInfo(cnt, fileList[1]));
                                                    }
                                                    
                                                    cnt++;
                                                } else if (fileList[1] != null && !"".equals(fileList[1])) {
                                                    IniSafeLog.debug("- add to KMCerts : (kmCnt)"+kmCnt+" : " + fileList[1]);
                                                    addKmCert(loadCertInfo(kmCnt, fileList[1]));
                                                    kmCnt--;
                                                }
                                            } catch (Exception e) {
                                                ;
                                            }
                                            
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
		// PPKI certificates are looked for only under the fixed PPKI subdirectory below basePath,
		// then <CA directory>/USER/<user directory>.
		currentDir = basePath + "PPKI" + src + "Lordara";
		File ppkiPath = new File(currentDir);
		File temp = ppkiPath;
		File[] ppkiPathList = null;
		File tmp = null;

		if(temp.exists()) {
			if (temp.isDirectory()) {
				ppkiPathList = temp.listFiles();
				for (int i = 0; i < ppkiPathList.length; i++) {
					if(ppkiPathList[i].isDirectory()){
						
						String strUserPath = ppkiPathList[i].getAbsolutePath() + src + "USER";
						tmp = new File(strUserPath);
						File[] ppki_list = tmp.listFiles();
						// A CA directory with no USER directory lists as null and is skipped.
						if (ppki_list == null) {
							continue;
						}
						for (int k = 0; k < ppki_list.length; k++) {

							File userDir = null;
							userDir = ppki_list[k];
							File[] listFiles = userDir.listFiles(CERT_FILTER);
							if (listFiles == null) {
								continue;
							}
							String[] fileList = new String[2];
							for (int m = 0; m < listFiles.length; m++) {
								String userCertPath = listFiles[m].getAbsolutePath();
								try {
									String cnf = "signcert";
									if (userCertPath.toLowerCase().indexOf(cnf) != -1) {
										fileList[0] = userCertPath;
									}
									cnf = "kmcert";
									if (userCertPath.toLowerCase().indexOf(cnf) != -1) {
										fileList[1] = userCertPath;
									}
								} catch(Exception e) {;}
							} 
							
							try {
								if (fileList[0] != null && !"".equals(fileList[0])) {
									IniSafeLog.debug("- add to SignCerts : (cnt)"+cnt+" : " + fileList[0]);
									addCert(loadCertInfo(cnt, fileList[0]));
									if (fileList[1] != null && !"".equals(fileList[1])) {
										IniSafeLog.debug("- add to KMCerts : (cnt)"+cnt+" : " + fileList[1]);
										addKmCert(loadCertInfo(cnt, fileList[1]));
									}
									
									cnt++;
								} else if (fileList[1] != null && !"".equals(fileList[1])) {
									IniSafeLog.debug("- add to KMCerts : (kmCnt)"+kmCnt+" : " + fileList[1]);
									addKmCert(loadCertInfo(kmCnt, fileList[1]));
									kmCnt--;
								}
							} catch(Exception e) {;}
						}
					}
				}
			}
		}

		// Unlike loadAllUserCert, class1 files are not sorted here, so when several names contain
		// "sig" or "env" the choice follows listFiles order.
		currentDir = basePath + "GPKI" + src + "Certificate" + src + "class1";
		File class1 = new File(currentDir);
		File[] list1 = null;
		String[] fileList = null;
		if(class1.exists() && class1.isDirectory()) {
			list1 = class1.listFiles(CERT_FILTER);
			fileList = new String[2];
			for (int n = 0; n < list1.length; n++) {
				String userCertPath = list1[n].getAbsolutePath();
				try {
					String cnf = "sig";
					if (userCertPath.toLowerCase().indexOf(cnf) != -1) {
						fileList[0] = userCertPath;
					}
					cnf = "env";
					if (userCertPath.toLowerCase().indexOf(cnf) != -1) {
						fileList[1] = userCertPath;
					}
				} catch(Exception e) {
					;
				}
			}
				
			try {
				if (fileList[0] != null && !"".equals(fileList[0])) {
					IniSafeLog.debug("- add to SignCerts : (cnt)"+cnt+" : " + fileList[0]);
					addCert(loadCertInfo(cnt, fileList[0]));
					if (fileList[1] != null && !"".equals(fileList[1])) {
						IniSafeLog.debug("- add to GPKIEnc : (cnt)"+cnt+" : " + fileList[1]);
						addGpkiEncCert(loadCertInfo(cnt, fileList[1]));
					}

					cnt++;
				} else if (fileList[1] != null && !"".equals(fileList[1])) {
					IniSafeLog.debug("- add to GPKIEnc : (envCnt)"+envCnt+" : " + fileList[1]);
					addGpkiEncCert(loadCertInfo(envCnt, fileList[1]));
					envCnt--;
				}
			} catch(Exception e) {
				;
			}
		}
		
		// class2 is handled the same way; cnt is not advanced afterwards because nothing is
		// numbered after it.
		currentDir = basePath + "GPKI" + src + "Certificate" + src + "class2";

		File class2 = new File(currentDir);
		File[] list2 = null;
		if (class2.exists() && class2.isDirectory()) {
			list2 = class2.listFiles(CERT_FILTER);
			fileList = new String[2];
			for (int n = 0; n < list2.length; n++) {
				String userCertPath = list2[n].getAbsolutePath();
				try {
					String cnf = "sig";
					if (userCertPath.toLowerCase().indexOf(cnf) != -1) {
						fileList[0] = userCertPath;
					}
					cnf = "env";
					if (userCertPath.toLowerCase().indexOf(cnf) != -1) {
						fileList[1] = userCertPath;
					}
				} catch(Exception e) {
					;
				}
			}
		
			try {
				if (fileList[0] != null && !"".equals(fileList[0])) {
					IniSafeLog.debug("- add to SignCerts : (cnt)" + cnt + " : " + fileList[0]);
					addCert(loadCertInfo(cnt, fileList[0]));
					if (fileList[1] != null && !"".equals(fileList[1])) {
						IniSafeLog.debug("- add to GPKIEnc : (cnt)" + cnt + " : " + fileList[1]);
						addGpkiEncCert(loadCertInfo(cnt, fileList[1]));
					}
				} else if (fileList[1] != null && !"".equals(fileList[1])) {
					IniSafeLog.debug("- add to GPKIEnc : (envCnt)" + envCnt + " : " + fileList[1]);
					addGpkiEncCert(loadCertInfo(envCnt, fileList[1]));
				}
			} catch (Exception e) {
				;
			}
		}
		// Sets userCertsLoaded only; allCertsLoaded keeps its value.
		setUserCertsLoaded(true);
		IniSafeLog.debug("--> [" + getManagerName() + ".loadUserCert()]");
	}

	protected boolean isUserCertsLoaded() {
		return userCertsLoaded;
	}

	/**
	 * 인증서 로딩 상태 초기화
	 */
	protected void resetLoadedFlags() {
		// Same effect as reloadCertificates, reachable from instances and subclasses.
		allCertsLoaded = false;
		userCertsLoaded = false;
		caCertsLoaded = false;
	}

	/**
	 * 인증서 Save
	 */
	public void saveCertificate(X509Certificate cert, byte[] encryptedKey) throws INIXSAFEException {
		// Index 0, so there is no prior deletion.
		saveCertificateFiles(cert, encryptedKey, 0);
	}
		
	/**
	 * 개인키 비밀번호를 변경한 후 인증서와 개인키를 저장한다.
	 * @param certificateRawData 인증서 RawData
	 * @param priKeyRawData 개인키 RawData
	 * @param tmpGwUserPassword 현재 개인키 비밀번호
	 * @param tmpGwUserNewPassword 새 개인키 비밀번호
	 * @param length 키패드 길이
	 * @throws INIXSAFEException
	 */
	public void saveCertificate(byte[] certificateRawData, byte[] priKeyRawData, String tmpGwUserPassword, String tmpGwUserNewPassword, int length) throws INIXSAFEException {
		// The key is re-encrypted from the current to the new password in memory before saving, so
		// the saved key opens only with the new one; any failure is wrapped and both password
		// arrays are zeroed.
		char[] charCur = KeyPadCipher.decryptByMode(tmpGwUserPassword, length);
		char[] charNew = KeyPadCipher.decryptByMode(tmpGwUserNewPassword, length);

		try {
			byte[] newPriKey_Der = INIHandlerKeyPair.doPrivateKeyChangePassword(priKeyRawData, charCur, charNew);
			X509Certificate certificate = x509CertificateInfo.loadCertificate(certificateRawData); 
			saveCertificateFiles(certificate, newPriKey_Der, 0);
		} catch (Exception e) {
			throw new INIXSAFEException(e);
		} finally {
			if (charCur != null) {
				Arrays.fill(charCur, '\0');
			}
			if (charNew != null) {
				Arrays.fill(charNew, '\0');
			}
		}
	}

	/**
	 * 인증서와 개인키를 저장하고 저장된 경로를 반환한다.
	 * @param cert 인증서
	 * @param encryptedKey 개인키
	 * @param vidCache 1이면 기존 파일을 삭제한 후 저장
	 * @return String[2]
	 * @throws INIXSAFEException
	 */
	public String[] saveCertificateExt(X509Certificate cert, byte[] encryptedKey, int vidCache) throws INIXSAFEException {
		// vidCache 1 deletes the existing certificate and key files before writing; other values
		// overwrite in place.
		return saveCertificateFiles(cert, encryptedKey, vidCache);
	}

	/**
	 * INISAFECore 암호 검증 모드 설정
	 */
	public void setChangeMode(boolean isCrossOver) {
		// Passes the flag straight to the core library, the same setting loadConfig derives from
		// CryptoChangeMode.
		INISAFECore.setChangeMode(isCrossOver);
	}
	
	/**
	 * 선택된 인덱스의 인증서 반환
	 * @param idx Certificate 수신목록(List)에서의 인증서 리스트 INDEX
	 * @return X509Certificate (읽지 못하면 null)
	 */
	public X509Certificate viewCertificateInfo(int idx) {
		// Reads the file again on each call; failures are logged and return null.
		String selectCert = getUserCertificatePath(idx);

		X509Certificate cert;
		try {
			cert = x509CertificateInfo.loadCertificateFromFile(selectCert);
		} catch (Exception e) {
			IniSafeLog.error(e.toString(), e);
			return null;
		}

		return cert;
	}

	/**
	 * 선언되지 않은 검사 예외를 그대로 던진다.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so any Throwable, checked or not, is thrown
		// without being declared; callers write "throw rethrow(x)" so the compiler sees the
		// statement end, and the declared RuntimeException is never returned.
		throw (T) thrown;
	}

}
