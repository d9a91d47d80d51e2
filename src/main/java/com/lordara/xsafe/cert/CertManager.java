/*
 * Finds certificate files in per-OS store directories, or under a path the caller gives, and keeps
 * a summary of each one it can read. Each constructor runs init first, because init loads the
 * policy OID table that getCertType needs. It then fills certList with signing certificates and
 * caCertList with the certificate files found one level below each store root. findCertDirectories
 * supplies the candidate roots, loadCertInfo turns a file into a CertInfo, and addCertInfo appends
 * that CertInfo only when the file could be read.
 */
package com.lordara.xsafe.cert;

import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.xsafe.INISAFEXSAFE;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

public class CertManager {

	/**
	 * Passed to File.listFiles so that every certificate scan below keeps only files with these
	 * extensions.
	 */
	public static final FileFilter PUBLIC_CERT_FILTER = new InnerExtensionFilter(
			new String[] { "cer", "der", "cert" });

	public static final FileFilter PUBLIC_KEY_FILTER = new InnerExtensionFilter(
			new String[] { "key" });

	public static INISAFEXSAFE xsafe_logger = new INISAFEXSAFE();

	/**
	 * Issuer subdirectories probed under an NPKI root; a certificate under any other issuer
	 * directory is not found by loadAllUserCert or loadUserCert.
	 */
	private String[] caDirectoryNames = { "CrossCert", "KICA", "KISA",
			"NCASign", "SignKorea", "TradeSign", "yessign", "INIPASS" };

	public Properties prop = null;
	private String certPolicyCount = null;
	public String[] cert_oid = null;
	private String certPolicyPrefix = "CertPolicy";

	public String base_path = "";

	/**
	 * Both lists hold CertInfo objects. Within one loadAllUserCert or loadCACert run, each added
	 * entry takes the next index from 0, so an entry's index equals its position when the list
	 * started empty.
	 */
	public ArrayList certList;// 사용자 인증서
	public ArrayList caCertList;	// ROOTCA + CA 인증서

	/**
	 * init must come first, because every certificate read goes through getCertType, which reads
	 * the cert_oid array that init fills.
	 */
	public CertManager() {
		this.certList = new ArrayList();
		this.caCertList = new ArrayList();
		init();
		loadAllUserCert();	// 모든 인증서 스토어 검색
		loadCACert();		// CA인증서 찾기
	}

	/**
	 * Only user certificates are restricted to path; CA certificates are still looked for in the
	 * default store roots.
	 */
	public CertManager(String path) {
		this.base_path = path;
		this.certList = new ArrayList();
		this.caCertList = new ArrayList();
		init();
		loadUserCert(path);	// 지정된 경로에서만 인증서 찾기
		loadCACert();
	}

	/**
	 * 입력받은 인증서 경로에서 인증서 정보를 추출해냄
	 * @param cert_index
	 * @param cert_path
	 * @return
	 */
	private CertInfo loadCertInfo(int cert_index, String cert_path) {
		final String separator = System.getProperty("file.separator");
		X509Certificate tempCert = null;
		try {
			tempCert = x509CertificateInfo.loadCertificateFromFile(cert_path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		CertInfo temp_info = null;

		// Returns null when cert_path does not name a readable certificate.
		if (tempCert == null) {
			return null;
		}
		// user comes from the subject's CN or OU, and issuer is the upper-cased O= value of the
		// issuer DN.
		String user = getCNfromSubjectDN(tempCert);
		String issuer = getOValue("O=", tempCert.getIssuerDN().toString());
		String certType = getCertType(tempCert);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String expireDate = dateFormat.format(tempCert.getNotAfter());
		// expired is "0" while the current time lies within the validity period and "1" otherwise,
		// so expired and not-yet-valid certificates look the same here.
		String expired = CertValidateCheck(tempCert) ? "0" : "1";

		String argument_arr = "index=" + cert_index + "&user=" + user
				+ "&issuer=" + issuer + "&type=" + certType + "&expire=" + expireDate
				+ "&expired=" + expired;

		// The key is looked for in the certificate's own directory: it is the first entry
		// listFiles returns that passes PUBLIC_KEY_FILTER, and File does not guarantee that order.
		// keyPath stays null when no such file exists.
		String keyPath = null;
		File certDir = new File(cert_path).getParentFile();
		File[] keys = certDir.listFiles(PUBLIC_KEY_FILTER);
		if ((keys.length > 0) && (keys[0].exists())) {
			keyPath = keys[0].getAbsolutePath();
		}

		temp_info = new CertInfo(cert_index, user, issuer, certType, expired,
				certDir.getAbsolutePath(), cert_path, keyPath);
		return temp_info;
	}

	/**
	 * Returns whether the file gave a CertInfo, so callers advance their index only for entries
	 * actually added.
	 */
	private boolean addCertInfo(ArrayList list, int index, String path) {
		CertInfo info = loadCertInfo(index, path);
		if (info == null)
			return false;
		list.add(info);
		return true;
	}

	/**
	 * Builds candidate roots for the running OS in a fixed order and keeps only those that exist
	 * as directories. An os.name not starting with Win or Mac takes the last branch. The load
	 * methods later route each root by whether its path contains NPKI, PPKI or UserCert.
	 */
	private static ArrayList findCertDirectories() {
		final ArrayList certDirectories = new ArrayList();
		String osName = System.getProperty("os.name");
		if (osName.startsWith("Win")) {
			// Each getWindowsEnvironmentValue call starts a new cmd.exe process. That makes two
			// per Windows search, and four for the no-argument constructor, which searches twice.
			String programFiles = getWindowsEnvironmentValue("ProgramFiles");
			String userHome = System.getProperty("user.home");
			String separator = System.getProperty("file.separator");
			
			String systemroot = getWindowsEnvironmentValue("windir");
			File directory = new File(programFiles + separator + "NPKI");
			if (directory.isDirectory()) {
				certDirectories.add(directory.getAbsolutePath());
			}
			
			directory = new File(programFiles + " (x86)" + separator + "NPKI");
			if (directory.isDirectory()) {
				certDirectories.add(directory.getAbsolutePath());
			}
			
			directory = new File(userHome + separator + "Application Data"+ separator + "locallow" + separator + "NPKI");
			if (directory.isDirectory()) {
				certDirectories.add(directory.getAbsolutePath());
			}

			directory = new File("C:" + separator + "Gpki" + separator
					+ "Certificate" + separator + "class1");
			if (directory.isDirectory()) {
				certDirectories.add(directory.getAbsolutePath());
			}
			
			directory = new File("C:" + separator + "Gpki" + separator
					+ "Certificate" + separator + "class2");
			if (directory.isDirectory()) {
				certDirectories.add(directory.getAbsolutePath());
			}			

			directory = new File(userHome + separator + "Gpki" + separator
					+ "Certificate" + separator + "class1");
			if (directory.isDirectory()) {
				certDirectories.add(directory.getAbsolutePath());
			}
			
			directory = new File(userHome + separator + "Gpki" + separator
					+ "Certificate" + separator + "class2");
			if (directory.isDirectory()) {
				certDirectories.add(directory.getAbsolutePath());
			}
		
			directory = new File(programFiles + separator + "PPKI" + separator + "lordara");
			if (directory.isDirectory()) {
				certDirectories.add(directory.getAbsolutePath());
			}
			
			directory = new File(programFiles + " (x86)" + separator + "PPKI" + separator + "lordara");
			if (directory.isDirectory()) {
				certDirectories.add(directory.getAbsolutePath());
			}
			
			directory = new File(userHome + separator + "Application Data" + separator + "locallow" + separator + "PPKI" + separator + "lordara");
			
			if (directory.isDirectory()) {
				certDirectories.add(directory.getAbsolutePath());
			}		
			
	        // This candidate and the next contain UserCert but neither NPKI nor PPKI, so both load
	        // methods reach their empty UserCert branch and read nothing from them.
	        directory = new File(systemroot + separator + "Application Data" + separator + "lordara"+ separator + "KeyContainer" + separator + "UserCert");
	        if (directory.isDirectory())
	        	certDirectories.add(directory.getAbsolutePath());			
	        
			directory = new File(userHome + separator + "Application Data" + separator + "locallow" + separator
					+ "lordara" + separator + "inisafeweb v6" + separator + "Application Data" + separator 
					+ "lordara"+ separator + "KeyContainer" + separator + "UserCert");
	        if (directory.isDirectory())
	        	certDirectories.add(directory.getAbsolutePath());
		

		}else if (osName.startsWith("Mac")) {
				String userHome = System.getProperty("user.home");
				String separator = System.getProperty("file.separator");
				File directory = new File(userHome + separator + "Library"
						+ separator + "Preferences" + separator + "NPKI");
				if (directory.isDirectory()) {
					certDirectories.add(directory.getAbsolutePath());
				}
				
				directory = new File(userHome + separator + "Library" + separator
						+ "Preferences" + separator + "PPKI");
				if (directory.isDirectory()) {
					certDirectories.add(directory.getAbsolutePath());
				}

				directory = new File(userHome + separator + "Library"
						+ separator + "Preferences" + separator + "gpki"
						+ separator + "certificate" + separator + "class1");
				if (directory.isDirectory()) {
					certDirectories.add(directory.getAbsolutePath());
				}
				
				directory = new File(userHome + separator + "Library"
						+ separator + "Preferences" + separator + "gpki"
						+ separator + "certificate" + separator + "class2");
				if (directory.isDirectory()) {
					certDirectories.add(directory.getAbsolutePath());
				}

			} else {
				String userHome = System.getProperty("user.home");
				String separator = System.getProperty("file.separator");
				File directory = new File(userHome + separator + "NPKI");
				if (directory.isDirectory()) {
					certDirectories.add(directory.getAbsolutePath());
				}
				
				directory = new File("/home/gpki" + separator
						+ "certificate" + separator + "class1");
				if (directory.isDirectory()) {
					certDirectories.add(directory.getAbsolutePath());
				}
				
				directory = new File("/home/gpki" + separator
						+ "certificate" + separator + "class2");
				if (directory.isDirectory()) {
					certDirectories.add(directory.getAbsolutePath());
				}
				
				directory = new File(userHome + separator + "PPKI");
				if (directory.isDirectory()) {
					certDirectories.add(directory.getAbsolutePath());
				}
			}
		return certDirectories;
	}

	/**
	 * Returns the upper-cased text between key and the next comma; the +2 fits a two-character key
	 * such as "O=". Example: "O=" in "CN=x, O=Abc, C=KR" gives "ABC". A comma must follow the
	 * value, since an end index of -1 makes substring throw.
	 */
	public static String getOValue(String key, String str) {
		String temp = null;
		int start_index = str.indexOf(key);
		int end_index = str.indexOf(",", start_index);

		temp = str.substring(start_index + 2, end_index).toUpperCase();

		return temp;
	}

    /**
     * Looks name up in the environment listed by cmd.exe /c set, ignoring case. Returns null when
     * the process cannot be run or the name is absent.
     */
    public static String getWindowsEnvironmentValue(String name) {
        try {
            final Properties env = new Properties();

            Runtime runtime = Runtime.getRuntime();

            Process process = runtime.exec(
               new String[]{ "cmd.exe", "/c",  "set" });
            InputStream in = process.getInputStream();
            try {
                StringBuffer sb = new StringBuffer();
                int c;
                // Each byte read becomes one char, with no charset decoding.
                while ((c = in.read()) >= 0) {
                   sb.append((char) c);
                   // Properties.load 가 역슬래시를 이스케이프로 읽으므로 두 번 넣음
                   if (c == '\\') {
                       sb.append((char) c);
                   }
                }
                ByteArrayInputStream bais = 
                		new ByteArrayInputStream(sb.toString().getBytes());

                Properties rawProps = new Properties();
                rawProps.load(bais);
                bais.close();

                Properties ucProps = new Properties();
                // Keys are upper-cased so the lookup below ignores case; for example, ProgramFiles
                // is stored and found as PROGRAMFILES.
                for (Enumeration e = rawProps.keys(); e.hasMoreElements();) {
                    String key = (String) e.nextElement();
                    ucProps.setProperty(key.toUpperCase(), rawProps.getProperty(key));
                }
                env.putAll(ucProps);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
                process.destroy();
            }
            return env.getProperty(name.toUpperCase());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }	
	  
	
	public static void main(String[] args) {
	}

	/**
	 * Checks the validity period against the current time. Returns false when the certificate is
	 * expired or not yet valid, and logs the exception text in both cases.
	 */
	public boolean CertValidateCheck(X509Certificate cert) {

		boolean result = true;
		String tempStr = "";
		try {
			cert.checkValidity();
			return true;
		} catch (CertificateExpiredException e) { // 인증서가 만료되었을 경우.
			result = false;
			tempStr = e.toString();
		} catch (CertificateNotYetValidException e) { // 인증서가 아직 유효하지 않은 경우
			result = false;
			tempStr = e.toString();
		}
		IniSafeLog.error(tempStr);
		return result;

	}

	/**
	 * Returns the value of the first of CN=, cn=, OU=, ou= found; all are three characters long,
	 * hence the +3. Example: "CN=abc, O=xyz, C=KR" gives "abc". With none of them the whole DN is
	 * returned, and a match runs to the next comma or to the end of the DN.
	 */
	public String getCNfromSubjectDN(X509Certificate tempCert) {
		int index = -1, end = -1;
		String result = tempCert.getSubjectDN().toString();

		IniSafeLog.debug("Full DN: " + result);

		index = result.indexOf("CN=");
		if (index == -1) {
			index = result.indexOf("cn=");
			if (index == -1) {
				index = result.indexOf("OU=");
				if (index == -1) {
					index = result.indexOf("ou=");
					if (index == -1)
						return result;
				}
			}
		}
		end = result.indexOf(",", index);
		if (end == -1)
			end = result.length();
		result = result.substring(index + 3, end);

		return result;
	}

	public ArrayList getCaCertList() {
		return caCertList;
	}

	public ArrayList getCertList() {
		return this.certList;
	}

	
	/**
	 * 정책 OID 찾기
	 * @param cert
	 * @return
	 */
	public String getCertType(X509Certificate cert) {
		// Each cert_oid entry has the form oid[name]. For "1.2.3[Name]", the OID is "1.2.3" and
		// the name is "Name", because the last character is dropped. The first exact OID match
		// wins, and a fixed default label is returned when none matches.
		String cert_oid = x509CertificateInfo.getCertOID(cert);
		for (int i = 0; i < this.cert_oid.length; i++) {
			int cp = this.cert_oid[i].indexOf("[");
			String oid = this.cert_oid[i].substring(0, cp);
			String cn = this.cert_oid[i].substring(cp + 1,
					this.cert_oid[i].length() - 1);
			
			// OID.properties의 cn값 인코딩 수정
			try {
				// Properties.load reads text as ISO-8859-1, so the name's bytes are decoded again
				// as UTF-8.
				cn = new String(cn.getBytes("8859_1"), "utf-8");
			} catch (UnsupportedEncodingException e) {
				IniSafeLog.error(e.toString(), e);
			}
			
			if (oid.equals(cert_oid)) {
				return cn;
			}
		}
		return "일반 인증서";
	}

	public void init() {
		this.prop = new Properties();
		
		// The relative resource name is resolved in CertificateManager's package. CertPolicyNum
		// gives a count n, and CertPolicy.1 through CertPolicy.n fill cert_oid in order. When the
		// count is 0, cert_oid stays null.
		InputStream fins = CertificateManager.class.getResourceAsStream("OID.properties");
		
		try {
			this.prop.load(fins);
			this.certPolicyCount = this.prop.getProperty("CertPolicyNum", "0");

			int cpCount = Integer.parseInt(this.certPolicyCount);
			if (cpCount > 0) {
				this.cert_oid = new String[cpCount];
				for (int i = 0; i < cpCount; i++)
					this.cert_oid[i] = this.prop.getProperty(this.certPolicyPrefix + "." + (i + 1));
			} 
			fins.close();

		} catch (IOException e) {
			IniSafeLog.error(e.toString(), e);
		}
	}

	/**
	 * Appends to certList without clearing it. NPKI roots are searched as
	 * root/issuer/USER/subject/, and PPKI roots as root/any/USER/any/. Only files whose absolute
	 * path contains signCert or SignCert are read. A root containing both NPKI and PPKI is treated
	 * as NPKI.
	 */
	public void loadAllUserCert() {
		ArrayList userCert_path_list = findCertDirectories();

		String separator = System.getProperty("file.separator");

		// j counts only certificates actually added, so indices run on across all roots: two
		// readable files under NPKI and then one under PPKI get 0, 1 and 2.
		int j = 0;
		for (int i = 0; i < userCert_path_list.size(); i++) {
			String certDirectory = (String) userCert_path_list.get(i);
			if (certDirectory.indexOf("NPKI") != -1) {
				for (int k = 0; k < this.caDirectoryNames.length; k++) {
					String userDirectory = certDirectory + separator + caDirectoryNames[k] + separator + "USER";
					if ((new File(userDirectory).isDirectory()) && (new File(userDirectory).exists())) {
						File rdn_path = new File(userDirectory);
						File[] rdn_array = rdn_path.listFiles();
						for (int l = 0; l < rdn_array.length; l++)
							if (rdn_array[l].isDirectory()) {
								File[] cert_array = rdn_array[l].listFiles(PUBLIC_CERT_FILTER);
								for (int z = 0; z < cert_array.length; z++) {
									String cert_path = cert_array[z].getAbsolutePath();
									if ((cert_path.indexOf("signCert") > 0) || (cert_path.indexOf("SignCert") > 0)) {
										if (addCertInfo(this.certList, j, cert_path))
											j++;
									}
								}
							}
					}
				}
			} else if (certDirectory.indexOf("PPKI") != -1) {
				File rdn_path = new File(certDirectory);
				File[] rdn_array = rdn_path.listFiles();
				for (int l = 0; l < rdn_array.length; l++) {
					File user_path = new File(rdn_array[l].getAbsolutePath() + separator + "USER");
					if (user_path.isDirectory()) {
						File[] cert_path_list = user_path.listFiles();

						for (int m = 0; m < cert_path_list.length; m++) {
							File[] cert_array = cert_path_list[m]
									.listFiles(PUBLIC_CERT_FILTER);
							// listFiles returns null for an entry that is not a directory, so
							// plain files under USER are skipped.
							if (cert_array == null)
								continue;
							for (int z = 0; z < cert_array.length; z++) {
								String cert_path = cert_array[z].getAbsolutePath();
								if ((cert_path.indexOf("signCert") > 0) || (cert_path.indexOf("SignCert") > 0)) {
									if (addCertInfo(this.certList, j, cert_path))
										j++;
								}
							}
						}
					}
				}
	        }else if (certDirectory.indexOf("UserCert") != -1) {
	        	// UserCert 경로는 검색하지 않음
	        }

		}
	}

	/**
	 * Appends to caCertList without clearing it. For NPKI and PPKI roots alike, it reads every
	 * certificate-extension file directly inside each immediate subdirectory, with no signCert
	 * filter. It calls findCertDirectories again, so on Windows two more cmd.exe processes run.
	 */
	public void loadCACert() {
		ArrayList CA_path_list = findCertDirectories();
		int j = 0;
		for (int i = 0; i < CA_path_list.size(); i++) {
			String operDir = (String) CA_path_list.get(i);
			if (new File(operDir).isDirectory()) {					
				if (operDir.indexOf("NPKI") != -1) {
					File rdn_path = new File(operDir);
					File[] rdn_array = rdn_path.listFiles();
					for (int l = 0; l < rdn_array.length; l++)
						if (rdn_array[l].isDirectory()) {
							File[] cert_array = rdn_array[l]
									.listFiles(PUBLIC_CERT_FILTER);
							for (int z = 0; z < cert_array.length; z++) {
								String cert_path = cert_array[z]
										.getAbsolutePath();
								if (addCertInfo(this.caCertList, j, cert_path))
									j++;
							}
						}
				} else if (operDir.indexOf("PPKI") != -1) {
					
					if (new File(operDir).isDirectory()) {	
						File rdn_path = new File(operDir);
						File[] rdn_array = rdn_path.listFiles();
						for (int l = 0; l < rdn_array.length; l++)
							if (rdn_array[l].isDirectory()) {
								File[] cert_array = rdn_array[l]
										.listFiles(PUBLIC_CERT_FILTER);
								for (int z = 0; z < cert_array.length; z++) {
									String cert_path = cert_array[z]
											.getAbsolutePath();
									if (addCertInfo(this.caCertList, j, cert_path))
										j++;
								}
							}
					}
				} else if(operDir.indexOf("UserCert") != -1){
					// UserCert 경로는 검색하지 않음
				}
			}
	    	
		}
	}

	/**
	 * Replaces certList. Looks in customPath/NPKI/<CA>/USER/<subject dir> and in customPath +
	 * "PPKI/Lordara".
	 */
	public void loadUserCert(String customPath) { 
		// Unlike the other loaders, this one clears its list first, so a repeated call replaces
		// entries instead of duplicating them.
		this.certList.clear();
		String separator = System.getProperty("file.separator");
		int j = 0;
		for (int i = 0; i < this.caDirectoryNames.length; i++) {
			String cert_path = customPath + separator + "NPKI" + separator
					+ this.caDirectoryNames[i] + separator + "USER";
			if ((new File(cert_path).exists())
					&& (new File(cert_path).isDirectory())) {
				File rdn_path = new File(cert_path);
				File[] rdn_array = rdn_path.listFiles();
				for (int l = 0; l < rdn_array.length; l++)
					if (rdn_array[l].isDirectory()) {
						File[] cert_array = rdn_array[l]
								.listFiles(PUBLIC_CERT_FILTER);
						for (int z = 0; z < cert_array.length; z++) {
							String file_path = cert_array[z].getAbsolutePath();
							if ((file_path.indexOf("signCert") > 0)
									|| (file_path.indexOf("SignCert") > 0)) {
								addCertInfo(this.certList, j, file_path);
							}
							// j advances for every certificate-extension file, whether or not it
							// is read. If listFiles returns kmCert.der and then signCert.der, the
							// signCert entry gets index 1 but becomes certList element 0.
							j++;
						}
					}
			}
		}

		String PPKI_path = customPath + "PPKI" + separator + "Lordara";
		if ((new File(PPKI_path).exists())
				&& (new File(PPKI_path).isDirectory())) {
			File temp_PPKI = new File(PPKI_path);
			File[] PPKI_rdn_array = temp_PPKI.listFiles();
			for (int p = 0; p < PPKI_rdn_array.length; p++)
				if (PPKI_rdn_array[p].isDirectory()) {
					File user_path = new File(PPKI_rdn_array[p]
							.getAbsolutePath()
							+ separator
							+ "USER");
					File[] cert_path_array = user_path.listFiles();
					// listFiles returns null when USER is missing, so subject directories without
					// one are skipped.
					if (cert_path_array == null)
						continue;
					for (int x = 0; x < cert_path_array.length; x++) {
						File[] cert_array = cert_path_array[x]
								.listFiles(PUBLIC_CERT_FILTER);
						if (cert_array == null)
							continue;
						for (int z = 0; z < cert_array.length; z++) {
							String file_path = cert_array[z]
									.getAbsolutePath();
							if ((file_path.indexOf("signCert") > 0)
									|| (file_path.indexOf("SignCert") > 0))
								addCertInfo(this.certList, j,
										file_path);
							j++;
						}
					}
				}
		}
	}
}
