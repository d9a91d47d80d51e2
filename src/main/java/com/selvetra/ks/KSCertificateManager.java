package com.selvetra.ks;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class KSCertificateManager implements CertStorageConfig{

	public static String InnerNativeLibraryPath;

	// 인증서 삭제
	public static boolean DeleteCerts(String sPath) {
		boolean ret = true;
		File file = new File(sPath);

		if (!file.exists()) return false;

		if (file.isDirectory()) {
			String fileArray[] = file.list(new CertFilter());
			for(int i=0; i< fileArray.length; i++){
				ret &= DeleteCerts(new File(file, fileArray[i]).getPath());
			}
		} else
			return file.delete();

		return ret;
	}

	/**
	 * 키 교환
	 * @param conn CRL 서버와 연결된 CrlConnection 객체
	 * @param crypto KSClient 객체
	 * @return 키 교환 결과, 실패시 음수값
	 */
	private static int exchangeKeys(CrlConnection conn, KSClient crypto) throws CrlException {

		// 1. Send init
		byte[] clientKeyInit = crypto.keyInit();
		conn.send(clientKeyInit, (byte)1);

		// 2. Receive
		byte[] serverKeyInit = conn.receive();

		return crypto.keyFinal(serverKeyInit);
	}

	private static String md5Hex(String pwd) {
		String hex = null;
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");

			md.update(pwd.getBytes());
			byte[] raw = md.digest();
			StringBuffer hash = new StringBuffer();
			for (int i=0; i < raw.length; i++) {
				String tmp = Integer.toString((raw[i]&0xFF)+0x100, 16).substring(1);
				hash.append(tmp);
			}

			hex = hash.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return hex;
	}

	private static String userCertSubPath(String cname, String name) {
		return cname + "/USER/" + name;
	}

	private static boolean isWithin(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 외부 저장소에 인증기관별 인증서 디렉터리를 생성하고 그 경로를 반환한다.
	 */
	private static String ensureCertDir(String cname, String name, Context oContext) {
		String path = cname.equals("yessign") ? (baseDir + "/" + "NPKI" + "/" + "yessign" + "/" + "USER" + "/" + name) : 
			(cname.equals("SignKorea") ? (baseDir + "/" + "NPKI" + "/" + "SignKorea" + "/" + "USER" + "/" + name): 
			(cname.equals("KICA") ? (baseDir + "/" + "NPKI" + "/" + "KICA" + "/" + "USER" + "/" + name): 
			(cname.equals("CrossCert") ? (baseDir + "/" + "NPKI" + "/" + "CrossCert" + "/" + "USER" + "/" + name): 
			(cname.equals("TradeSign") ? (baseDir + "/" + "NPKI" + "/" + "TradeSign" + "/" + "USER" + "/" + name): 
			(cname.equals("NCASign") ? (baseDir + "/" + "NPKI" + "/" + "NCASign" + "/" + "USER" + "/" + name): 
			(cname.equals("Government of Korea") || "Republic of Korea".equals(cname) || "Public of Korea".equals(cname) || "Private of Korea".equals(cname)? (baseDir + "/" + "GPKI" + "/" + "Certificate" + "/" + "class2"):
				baseDir + "/" + "NPKI" + "/" + cname + "/" + "USER" + "/" + name))))));

		String base = path.equals(baseDir + "/" + "GPKI" + "/" + "Certificate" + "/" + "class2") ? (baseDir + "/" + "GPKI") : (baseDir + "/" + "NPKI");
		if (!isWithin(base, path)) {
			throw new IllegalArgumentException("Invalid certificate directory: " + path);
		}

		File f = new File(path);
		f.mkdirs();
		return path;
	}

	/**
	 * 앱 내부 저장소에 인증기관별 인증서 디렉터리를 생성하고 그 경로를 반환한다.
	 */
	private static String ensureInternalCertDir(String cname, String name, Context oContext) {
		String path = cname.equals("yessign") ? ("/data/data/" + oContext.getPackageName() + "/NPKI/yessign/USER/" + name) : 
			(cname.equals("SignKorea") ? ("/data/data/" + oContext.getPackageName() + "/NPKI/SignKorea/USER/" + name): 
			(cname.equals("KICA") ? ("/data/data/" + oContext.getPackageName() + "/NPKI/KICA/USER/" + name): 
			(cname.equals("CrossCert") ? ("/data/data/" + oContext.getPackageName() + "/NPKI/CrossCert/USER/" + name): 
			(cname.equals("TradeSign") ? ("/data/data/" + oContext.getPackageName() + "/NPKI/TradeSign/USER/" + name): 
			(cname.equals("NCASign") ? ("/data/data/" + oContext.getPackageName() + "/NPKI/NCASign/USER/" + name): 
			(cname.equals("Government of Korea") || "Republic of Korea".equals(cname) || "Public of Korea".equals(cname) || "Private of Korea".equals(cname)? ("/data/data/" + oContext.getPackageName() + "/GPKI/Certificate/class2"):
									"/data/data/" + oContext.getPackageName() + "/NPKI/" + cname + "/USER/" + name))))));

		String base = path.equals("/data/data/" + oContext.getPackageName() + "/GPKI/Certificate/class2") ? ("/data/data/" + oContext.getPackageName() + "/GPKI") : ("/data/data/" + oContext.getPackageName() + "/NPKI");
		if (!isWithin(base, path)) {
			throw new IllegalArgumentException("Invalid certificate directory: " + path);
		}

		File f = new File(path);
		f.mkdirs();
		return path;
	}
	
	/**
	 * 인증서 키파일에 대한 비밀번호를 바이트 배열로 변경한다.
	 * 
	 * @param cert 인증서 정보
	 * @param oldBytePass 기존 비밀번호 문자열
	 * @param newBytePass 새 비밀번호 문자열
	 */
	public static int changeBytePwd(KSCertificate cert, byte[] oldBytePass, byte[] newBytePass) {
		String keyFile = cert.getKeyPath();
		KSPkcs8Util p8 = new KSPkcs8Util();
		return p8.rewriteKeyFileBytes(keyFile, oldBytePass, newBytePass);
	}

	/**
	 * 인증서 키파일에 대한 비밀번호를 바이트 배열로 변경한다. 하나이상의 인자는 TransKey 로 암호화 된 데이터여야한다.
	 * 
	 * @param cert 인증서 정보
	 * @param oldPassBuffer TransKey로 암호화된 기존 비밀번호
	 * @param oldPassKey TransKey로 암호화된 기존 비밀번호의 대칭키
	 * @param newPassBuffer TransKey로 암호화된 새 비밀번호
	 * @param newPassKey TransKey로 암호화된 새 비밀번호의 대칭키
	 */
	public static int changeBytePwd_T(KSCertificate cert, byte[] oldPassBuffer, byte[] oldPassKey, byte[] newPassBuffer, byte[] newPassKey) {
		byte[] oldBytePass = null;
		byte[] newBytePass = null;
		int retCode=0;
		try {
			oldBytePass = KSUtil.getPasswdFromTranskeyEncData(oldPassBuffer, oldPassKey);
			newBytePass = KSUtil.getPasswdFromTranskeyEncData(newPassBuffer, newPassKey);
		} catch (KSException e1) {
			retCode = -3501;
			return retCode;
		}
		
		String keyFile = cert.getKeyPath();
		KSPkcs8Util p8 = new KSPkcs8Util();
		retCode = p8.rewriteKeyFileBytes(keyFile, oldBytePass, newBytePass);
		
		//Remove byte array
		KSUtil.removeBytes(oldBytePass);
		KSUtil.removeBytes(newBytePass);
		
		return retCode;
	}

	/**
	 * 인증서 키파일에 대한 비밀번호를 변경한다.
	 * 
	 * @param cert 인증서 정보
	 * @param sOldPass 기존 비밀번호
	 * @param sNewPass 새 비밀번호
	 */
	public static int changePwd(KSCertificate cert, String sOldPass, String sNewPass) {

		return changeBytePwd(cert, sOldPass.getBytes(), sNewPass.getBytes());
	}

	/**
	 * 인증서 비밀번호를 변경한다.
	 * 
	 * @param sCertPath 인증서 저장 경로
	 * @param sOldPass 기존 비밀번호
	 * @param sNewPass 새 비밀번호
	 */
	public static int changePwd(String sCertPath, String sOldPass, String sNewPass) {

		String keyFilePath = KSUtil.makeKeyFilePath(sCertPath);
		KSPkcs8Util p8 = new KSPkcs8Util();
		return p8.rewriteKeyFile(keyFilePath, sOldPass, sNewPass);
	}

	/**
	 * 인증서의 비밀번호를 바이트 배열로써 검증한다.
	 * 
	 * @param cert 인증서
	 * @param bytePass 검증할 비밀번호
	 */
	public static boolean checkBytePwd(KSCertificate cert, byte[] bytePass) {

		String keyPath = cert.getKeyPath();
		KSPkcs8Util p8 = new KSPkcs8Util();
		return p8.checkFileBytePassword(keyPath, bytePass);
	}

	/**
	 * 인증서의 비밀번호를 바이트 배열로써 검증한다. 검증할 비밀번호 하나이상의 인자는 TransKey 로 암호화 된 데이터여야한다.
	 * 
	 * @param cert 인증서
	 * @param bytePassBuffer TransKey로 암호화된 비밀번호
	 * @param bytePassKey TransKey로 암호화된 비밀번호의 대칭키
	 */
	public static boolean checkBytePwd_T(KSCertificate cert, byte[] bytePassBuffer, byte[] bytePassKey) {
		byte[] bytePass = null;
		try {
			bytePass = KSUtil.getPasswdFromTranskeyEncData(bytePassBuffer, bytePassKey);
		} catch (KSException e) {
			return false;
		}
		
		String keyPath = cert.getKeyPath();
		KSPkcs8Util p8 = new KSPkcs8Util();
		boolean res = p8.checkFileBytePassword(keyPath, bytePass);
		
		//Remove byte array
		KSUtil.removeBytes(bytePass);
		
		return res;
	}

	/**
	 * 인증서의 비밀번호를 검증한다.
	 * 
	 * @param cert 인증서
	 * @param sPass 검증할 비밀번호
	 */
	public static boolean checkPwd(KSCertificate cert, String sPass) {

		String keyPath = cert.getKeyPath();
		KSPkcs8Util p8 = new KSPkcs8Util();
		return p8.checkFilePassword(keyPath, sPass);
	}

	/**
	 * 인증서의 비밀번호를 검증한다.
	 * 
	 * @param sCertPath 인증서
	 * @param sPass 검증할 비밀번호
	 */
	public static boolean checkPwd(String sCertPath, String sPass) {

		String keyPath = KSUtil.makeKeyFilePath(sCertPath);
		KSPkcs8Util p8 = new KSPkcs8Util();
		return p8.checkFilePassword(keyPath, sPass);
	}

	/**
	 * 인증서를 CRL 서버로 전송해 검증한다.
	 * 
	 * @param cert 인증서
	 * @param ip CRL 서버 IP
	 * @param port CRL 서버 포트
	 * @return 인증서가 유효한 경우 "해당 인증서는 유효한 인증서입니다."를, 유효하지 않을 경우 "해당 인증서는 유효하지 않은 인증서입니다."를 반환
	 */
	public static String crlVerify(KSCertificate cert, String ip, int port) {

		return crlVerify(cert.getCertPath(), ip, port);
	}

	/**
	 * 인증서를 CRL 서버로 전송해 검증한다.
	 * 
	 * @param sCertPath 인증서 경로
	 * @param ip CRL 서버 IP
	 * @param port CRL 서버 포트
	 * @return 인증서가 유효한 경우 "해당 인증서는 유효한 인증서입니다."를, 유효하지 않을 경우 "해당 인증서는 유효하지 않은 인증서입니다."를 반환
	 */
	public static String crlVerify(String sCertPath, String ip, int port) {

		KSClient crypto = new KSClient();
		int result = 0;
		byte[] outBuf;

		// Read certificate to verify
		String certPath = KSUtil.makeCertFilePath(sCertPath);
		byte[] inBuf = null;
		
		try {
			inBuf = KSUtil.readFile(certPath);
		} catch (IOException e) {
			return "인증서를 로드할 수 없습니다.";
		}

		CrlConnection crl = null;
		try {

			// Connect
			crl = new CrlConnection(ip, port);
		} catch (CrlException e) {
			return "CRL 검증 서버와 연결할 수 없습니다.";
		}

		// Key exchange
		try {

			result = exchangeKeys(crl, crypto);
			if (result < 0) {
				if (result != -100)
					return "CRL 검증 서버와 키교환을 실패하였습니다.[" + result + "]";

				// Retry
				result = exchangeKeys(crl, crypto);
				if (result < 0)
					return "CRL 검증 서버와 키교환을 실패하였습니다.[" + result + "]";
			}
		} catch (Exception e) {
			return "CRL 검증 서버와 키교환을 실패하였습니다.";
		}

		// Send certificate
		try {

			byte[] len = new byte[2];
			len[0] = (byte) ((inBuf.length >>> 8) & 0xFF);
			len[1] = (byte) ((inBuf.length) & 0xFF);
			int totalSize = inBuf.length + 2;
			byte[] encapBuf = new byte[totalSize];
			System.arraycopy(len, 0, encapBuf, 0, 2);
			System.arraycopy(inBuf, 0, encapBuf, 2, inBuf.length);

			outBuf = crypto.encrypt(encapBuf);

			// Send
			crl.send(outBuf, (byte) 0xf0);
		} catch (Exception e) {
			return "CRL 검증 서버로 메시지를 전송할 수 없습니다.";
		}

		// Receive response
		try {

			inBuf = crl.receive();

			if( inBuf == null )
				return "해당 인증서는 유효하지 않은 인증서입니다.";
		} catch (Exception e) {
			e.printStackTrace();
			return "CRL 검증 서버로부터 메시지를 수신할 수 없습니다.";
		}

		return "해당 인증서는 유효한 인증서입니다.";
	}

	/**
	 * 인증서와 개인키를 삭제한다.
	 * 
	 * @param cert 삭제할 인증서 정보
	 */
	public static int deleteCert(KSCertificate cert) {

		String path = cert.getPath();
		
		if(path.contains("GPKI"))
		{
			
			String sPath = KSUtil.makeCertFilePath(cert.getCertPath());
			String sKeyPath = KSUtil.makeKeyFilePath(cert.getKeyPath());
	
			File certFile = new File(sPath);
			File keyFile = new File(sKeyPath);
	
			if(!certFile.delete()) return -3007;
			else if(!keyFile.delete()) return -3008;
	
		} else
		{
			
			File certPath = new File(cert.getCertPath());
			File keyPath = new File(cert.getKeyPath());		
	
			if(certPath.isDirectory() || keyPath.isDirectory()){
				return deleteCert(path);
			}
	
			if(!(certPath.delete() && keyPath.delete())) return -3008;
		}
		return 0;
	}
	

	/**
	 * 인증서와 개인키를 삭제한다.
	 * 
	 * @param sPath 삭제할 인증서 파일이 위치한 경로
	 */
	public static int deleteCert(String sPath) {		
		
		String dirPath = sPath;
		if(sPath == null || sPath.equals(""))
		{
			return -3007;
		}
		else if (sPath.contains("/signCert.der")) {
			dirPath = sPath.replace("/signCert.der", "");
		} else if (sPath.contains("/signPri.key")) {
			dirPath = sPath.replace("/signPri.key", "");
		}
		
		String certFilePath = KSUtil.makeCertFilePath(sPath);
		String keyFilePath = KSUtil.makeKeyFilePath(sPath);

		File certFile = new File(certFilePath);
		File keyFile = new File(keyFilePath);

		if(!certFile.delete()) return -3007;
		else if(!keyFile.delete()) return -3008;

		File kmCertFile = new File(dirPath + "/kmCert.der");
		if (kmCertFile.exists()) {
			kmCertFile.delete();
		}

		File kmPriKeyFile = new File(dirPath + "/kmPri.key");
		if (kmPriKeyFile.exists()) {
			kmPriKeyFile.delete();
		}

		if (!sPath.contains("GPKI")) {
			File path = new File(dirPath);
			if (path.exists()) {
				path.delete();
			}
		}
		return 0;
	}

	/**
	 * CA 인증서가 저장될 경로를 반환한다.
	 * 
	 * @param cname 인증기관 이름
	 * @oContext oContext 컨텍스트 정보
	 */
	public static String getCaCertPath(String cname, Context oContext) {
		
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			
			if (!Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				return null;
			}
			
			return cname.equals("yessign") ? (baseDir + "/" + "NPKI" + "/" + "yessign") : 
				(cname.equals("SignKorea") ? (baseDir + "/" + "NPKI" + "/" + "SignKorea"):
				(cname.equals("KICA") ? (baseDir + "/" + "NPKI" + "/" + "KICA"):
				(cname.equals("CrossCert") ? (baseDir + "/" + "NPKI" + "/" + "CrossCert"):
				(cname.equals("TradeSign") ? (baseDir + "/" + "NPKI" + "/" + "TradeSign"):
				(cname.equals("NCASign") ? (baseDir + "/" + "NPKI" + "/" + "NCASign"):
				baseDir + "/" + "NPKI" + "/" + cname)))));
		} else {
			return cname.equals("yessign") ? ("/data/data/" + oContext.getPackageName() + "/" + "NPKI" + "/" + "yessign") : 
				(cname.equals("SignKorea") ? ("/data/data/" + oContext.getPackageName() + "/" + "NPKI" + "/" + "SignKorea"):
				(cname.equals("KICA") ? ("/data/data/" + oContext.getPackageName() + "/" + "NPKI" + "/" + "KICA"):
				(cname.equals("CrossCert") ? ("/data/data/" + oContext.getPackageName() + "/" + "NPKI" + "/" + "CrossCert"):
				(cname.equals("TradeSign") ? ("/data/data/" + oContext.getPackageName() + "/" + "NPKI" + "/" + "TradeSign"):
				(cname.equals("NCASign") ? ("/data/data/" + oContext.getPackageName() + "/" + "NPKI" + "/" + "NCASign"):
				"/data/data/" + oContext.getPackageName() + "/" + "NPKI" + "/" + cname)))));
		}
	}

	/**
	 * byte 배열 형태로 인증서 데이터를 얻는다.
	 * 
	 * @param cert 인증서 정보
	 */
	public static byte[] getCert(KSCertificate cert){
		String certPath = cert.getCertPath();
		byte[] certData = null;

		try {			
			certData = KSUtil.readFile(certPath);
			return certData;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * byte 배열 형태로 인증서 데이터를 얻는다. 
	 * 
	 * @param sCertPath 로드할 인증서 파일 경로
	 */
	public static byte[] getCert(String sCertPath){

		byte[] certData = null;
		String certPath = KSUtil.makeCertFilePath(sCertPath);

		try {			
			certData = KSUtil.readFile(certPath);
			return certData;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * byte 배열 형태로 km 인증서 데이터를 얻는다.
	 * 
	 * @param certInfo 로드할 인증서 정보
	 */
	public static byte[] getKmCert(KSCertificate certInfo) {
		String certPath = certInfo.getDirPath();
		byte[] kmCertData = null;

		try {
			kmCertData = KSUtil.readFile(certPath + "/kmCert.der");
		} catch(IOException e) {
			return null;
		}
		if (kmCertData == null) return null;

		return kmCertData;
	}

	/**
	 * byte 배열 형태로 km 인증서 데이터를 얻는다. 
	 * 
	 * @param certPath 로드할 인증서 파일 경로
	 */
	public static byte[] getKmCert(String certPath) {
		byte[] kmCertData = null;

		try {
			kmCertData = KSUtil.readFile(certPath + "/kmCert.der");
		} catch(IOException e) {
			return null;
		}
		if(kmCertData == null) return null;
		return kmCertData;
	}


	/**
	 * byte 배열 형태로 km 개인키 데이터를 얻는다.
	 * 
	 * @param certInfo 로드할 인증서 정보
	 */
	public static byte[] getKmPri(KSCertificate certInfo) {

		String path = certInfo.getDirPath();
		byte[] kmPriKeyData = null;

		try {
			kmPriKeyData = KSUtil.readFile(path + "/kmPri.key");
		} catch (IOException e) {
			return null;
		}

		return kmPriKeyData;
	}

	/**
	 * byte 배열 형태로 km 개인키 데이터를 반환한다.
	 * 
	 * @param sCertPath 로드할 인증서 파일 경로
	 */
	public static byte[] getKmPri(String sCertPath) {
		byte[] kmPriKeyData = null;

		try {
			kmPriKeyData = KSUtil.readFile(sCertPath + "/kmPri.key");
		} catch (IOException e) {
			return null;
		}

		return kmPriKeyData;
	}
	

	/**
	 * byte 배열 형태로 개인키 데이터를 얻는다. 
	 * 
	 * @param cert 인증서 정보
	 */
	public static byte[] getPri(KSCertificate cert) {
		String keyPath = cert.getKeyPath();
		byte[] keyPriData = null;

		try {
			keyPriData = KSUtil.readFile(keyPath);
			return keyPriData;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * byte 배열 형태로 개인키 데이터를 얻는다.
	 * 
	 * @param sCertPath 로드할 인증서 파일 경로
	 */
	public static byte[] getPri(String sCertPath) {

		byte[] keyPriData = null;
		String keyPath = KSUtil.makeKeyFilePath(sCertPath);

		try {
			keyPriData = KSUtil.readFile(keyPath);
			return keyPriData;
		} catch (IOException e) {
			return null;
		}

	}

	/**
	 * 개인키로부터 랜덤을 추출한다.
	 * 
	 * @param cert 로드할 인증서 정보
	 * @param pwd 인증서 비밀번호
	 */
	public static byte[] getRandom(KSCertificate cert, String pwd){

		String keyPath = cert.getKeyPath();
		KSPkcs8Util p8 = new KSPkcs8Util();
		return p8.getRandom(keyPath, pwd);
	}
	
	/**
	 * 개인키로부터 랜덤을 추출한다.
	 * 
	 * @param cert 로드할 인증서 정보
	 * @param pwd 인증서 비밀번호
	 */
	public static byte[] getRandom(KSCertificate cert, byte[] pwd){

		String keyPath = cert.getKeyPath();
		KSPkcs8Util p8 = new KSPkcs8Util();
		return p8.getRandomFromFile(keyPath, pwd);
	}

	/**
	 * 개인키로부터 랜덤을 추출한다.
	 * 
	 * @param sCertPath 로드할 인증서 파일 경로
	 * @param sPass 인증서 비밀번호
	 */
	public static byte[] getRandom(String sCertPath, String sPass){

		String keyPath = KSUtil.makeKeyFilePath(sCertPath);
		KSPkcs8Util p8 = new KSPkcs8Util();
		return p8.getRandom(keyPath, sPass);
	}
	
	/**
	 * 개인키로부터 랜덤을 추출한다. 인자는 TransKey로 암호화된 데이터여야한다.
	 * 
	 * @param cert 로드할 인증서 정보
	 * @param pwdBuffer TransKey로 암호화된 비밀번호
	 * @param pwdKey TransKey로 암호화된 비밀번호의 대칭키
	 */
	public static byte[] getRandom_T(KSCertificate cert, byte[] pwdBuffer, byte[] pwdKey){
		
		byte[] pwd = null;
		try {
			pwd = KSUtil.getPasswdFromTranskeyEncData(pwdBuffer, pwdKey);
		} catch (KSException e) {
			return null;
		}

		String keyPath = cert.getKeyPath();
		KSPkcs8Util p8 = new KSPkcs8Util();
		byte[] random = p8.getRandomFromFile(keyPath, pwd);
		
		//Remove byte array
		KSUtil.removeBytes(pwd);
		
		return random;
	}

	/**
	 * 공인인증서 라이브러리를 초기화한다.
	 * 
	 */
	public static int libInitialize(){

		InnerNativeLibraryPath = null;
		KSNative.getInstance();
		return -3701;
	}

	/**
	 * 공인인증서 라이브러리를 초기화한다.
	 * 
	 * @param oContext 컨텍스트 정보
	 */
	public static int libInitialize(Context oContext) {

		String path = "/data/data/" + oContext.getPackageName() + "/lib/libKeySharp_Android_Core.so";
		InnerNativeLibraryPath = path;
		if(!new File(path).exists()) {
			return -3703;
		}
		KSNative.getInstance();
		return -3700;
	}
	
	/**
	 * 공인인증서 라이브러리를 초기화한다.
	 * 
	 * @param sPath 네이티브 라이브러리 경로
	 */
	public static int libInitialize(String sPath) {

		String path = sPath + "/libKeySharp_Android_Core.so";
		
		if(!new File(path).exists()) {
			return -3703;
		}
		InnerNativeLibraryPath = path;
		KSNative.getInstance();
		return -3702;
	}

	/**
	 * 지정한 경로에 인증서와 개인키를 저장한다.
	 * 
	 * @param sRootPath 저장 경로
	 * @param cert 저장할 인증서 정보
	 * @param key 저장할 개인키 정보
	 * @oContext oContext 컨텍스트 정보
	 */
	public static boolean saveCertAndKey(String sRootPath, byte[] cert, byte[] key, Context oContext){
		
		if (sRootPath == null) return false;
		
		try {
			if (!sRootPath.endsWith("/"))
				sRootPath += "/";

			KSX509Util x509 = new KSX509Util(cert);
			String cname = null;
			String name = null;
			String certPath = null;
			String keyPath = null;
			String path = null;

			if(x509.isGpki())
			{
				cname		= new String(x509.certInfo.getCertFileName());
				certPath 	= sRootPath + "/GPKI/Certificate/class2/";
				keyPath 	= sRootPath + "/GPKI/Certificate/class2/";
				
				if (!isWithin(certPath, certPath + cname + "_sig.cer") || !isWithin(keyPath, keyPath + cname + "_sig.key"))
					return false;
				
				File f = new File(certPath);
				f.mkdirs();
				KSUtil.saveFileAppend(certPath + cname + "_sig.cer", cert, false);
				KSUtil.saveFileAppend(keyPath + cname + "_sig.key", key, false);
				
			} else
			{
				cname	= new String(x509.certInfo.getIssuerOrganization());
				name	= x509.getSubjectDn();

				KSCertificateLoader.initStorage(sRootPath, oContext);

				path 	= sRootPath + "NPKI/" + userCertSubPath(cname, name);
				certPath= path;
				keyPath	= path;
				
				if (!isWithin(sRootPath + "NPKI", path))
					return false;
				
				File f = new File(path);
				f.mkdirs();
				KSUtil.saveFileAppend(certPath + "/signCert.der", cert, false);
				KSUtil.saveFileAppend(keyPath + "/signPri.key", key, false);
				
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 기본 저장소에 인증서와 개인키를 저장한다.
	 * 
	 * @param cert 저장할 인증서 정보
	 * @param key 저장할 개인키 정보
	 * @param oContext 컨텍스트 정보
	 */
	public static boolean saveCertAndKey(byte[] cert, byte[] key, Context oContext){

		String sRootPath = KSCertificateLoader.getAbsolutePath(Environment.getExternalStorageState(),"/", oContext);

		return saveCertAndKey(sRootPath, cert, key, oContext);
	}

	/**
	 * 기본 저장 경로에 인증서와 개인키, km 인증서와 km 개인키를 저장한다.
	 * 
	 * @param cert 저장할 인증서 정보
	 * @param key 저장할 개인키 정보
	 * @param kmCert 저장할 km 인증서 정보
	 * @param kmPriv 저장할 km 개인키 정보
	 * @oContext oContext 컨텍스트 정보
	 */
	public static boolean saveCertAndKey(byte[] cert, byte[] key, byte[] kmCert, byte[] kmPriv, Context oContext){
		return saveCertAndKey(KSCertificateLoader.getDefaultStorageRoot(oContext), cert, key, oContext) &&
				savekmCertAndKey(KSCertificateLoader.getDefaultStorageRoot(oContext), kmCert, kmPriv, oContext);
	}

	/**
	 * ISP 가상카드 형태로 저장한다.
	 * 
	 * @param cert 저장할 인증서 정보
	 * @param key 저장할 개인키 정보
	 * @oContext oContext 컨텍스트 정보
	 */
	public static boolean saveCertAndKey_ISP(String cert, String key, Context oContext) {
		return saveCertAndKey_ISP(cert, key, KSCertificateLoader.getDefaultStorageRoot(oContext) + "/VCard", oContext);
	}
	
	/**
	 * ISP 가상카드 형태로 저장한다.
	 * 
	 * @param cert 저장할 인증서 정보
	 * @param key 저장할 개인키 정보
	 * @param path 저장할 경로
	 * @oContext oContext 컨텍스트 정보
	 */
	public static boolean saveCertAndKey_ISP(String cert, String key, String path, Context oContext) {
		
		boolean result = false;
		try {
			KSX509Util x509 = new KSX509Util(KSPem.decode(cert));
			
			String hex = md5Hex(x509.getSubjectDn());
			hex = hex.substring(24, 32);
			String id = hex.substring(6, 8) + hex.substring(4, 6) + hex.substring(2, 4) + hex.substring(0, 2);
			
			File f = new File(path);
			if(!f.exists()) f.mkdirs();
			if(!f.isDirectory()) return false;
			
			KSUtil.saveFileAppend(path + "/" + id + ".cert", cert.getBytes(), false);
			KSUtil.saveFileAppend(path + "/" + id + ".priv", key.getBytes(), false);
			
			result = true;
		} catch (Exception e) {
			
		}
		
		return result;	
	}


	/**
	 * km 인증서와 km 개인키를 저장한다.
	 * 
	 * @param kmCert 저장할 km 인증서 정보
	 * @param kmPre 저장할 km 개인키 정보
	 * @oContext oContext 컨텍스트 정보
	 */
	public static boolean saveCertAndKey_Km(byte[] kmCert, byte[] kmPre, Context oContext) throws IOException{
		KSX509Util x509 = null;
		try {
			x509 = new KSX509Util(kmCert);
		} catch (KSException e) {
			e.printStackTrace();
			return false;
		}
		String cname = new String(x509.certInfo.getIssuerOrganization());
		String name = x509.getSubjectDn();
		
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			
			try {
				KSCertificateLoader.initStorage("/data/data/" + oContext.getPackageName(), oContext);
				String path = ensureInternalCertDir(cname, name, oContext);
				KSUtil.saveFileAppend(path + "/kmCert.der", kmCert, false);
				KSUtil.saveFileAppend(path + "/kmPri.key", kmPre, false);
				
			} catch (Exception e) {
				e.printStackTrace();
				throw new IOException();
			}
		} else {

			if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
				
				try {
					KSCertificateLoader.initStorage(baseDir, oContext);
					String path = ensureCertDir(cname, name, oContext);
					KSUtil.saveFileAppend(path + "/kmCert.der", kmCert, false);
					KSUtil.saveFileAppend(path + "/kmPri.key", kmPre, false);

				} catch (Exception e) {
					e.printStackTrace();
					throw new IOException();
				}
			}
		}
		
		return true;
	}

	public static boolean saveCertAndKey_Sign_Km(byte[] signCert, byte[] cert, byte[] kmCert, byte[] kmPre, Context oContext) throws IOException{
		
		KSX509Util x509 = null;
		try {
			x509 = new KSX509Util(signCert);
		} catch (KSException e) {
			e.printStackTrace();
			return false;
		}
		String cname = new String(x509.certInfo.getIssuerOrganization());
		String name = x509.getSubjectDn();
		
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			
			try {
				KSCertificateLoader.initStorage("/data/data/" + oContext.getPackageName(), oContext);
				String path = ensureInternalCertDir(cname, name, oContext);
				KSUtil.saveFileAppend(path + "/signCert.der", signCert, false);
				KSUtil.saveFileAppend(path + "/signPri.key", cert, false);
				KSUtil.saveFileAppend(path + "/kmCert.der", kmCert, false);
				KSUtil.saveFileAppend(path + "/kmPri.key", kmPre, false);
				
			} catch (Exception e) {
				e.printStackTrace();
				throw new IOException();
			}
		} else {

			if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
				
				try {
					KSCertificateLoader.initStorage(baseDir, oContext);
					String path = ensureCertDir(cname, name, oContext);
					KSUtil.saveFileAppend(path + "/signCert.der", signCert, false);
					KSUtil.saveFileAppend(path + "/signPri.key", cert, false);
					KSUtil.saveFileAppend(path + "/kmCert.der", kmCert, false);
					KSUtil.saveFileAppend(path + "/kmPri.key", kmPre, false);

				} catch (Exception e) {
					e.printStackTrace();
					throw new IOException();
				}
			}
		}		
		return true;
	}

	/**
	 * 앱 저장소에 인증서와 개인키를 저장한다.
	 * 
	 * @param cert 저장할 인증서 정보
	 * @param key 저장할 개인키 정보
	 * @oContext oContext 컨텍스트 정보
	 */
	public static boolean saveCertAndKeytoApp(byte[] cert, byte[] key, Context oContext){
		return saveCertAndKey(KSCertificateLoader.getAbsolutePath("app", oContext), cert, key, oContext);
	}
	
	/**
	 * 앱 저장소에 인증서와 개인키, km 인증서와 km 개인키를 저장한다.
	 * 
	 * @param cert 저장할 인증서 정보
	 * @param key 저장할 개인키 정보
	 * @param kmCert 저장할 km 인증서 정보
	 * @param kmPriv 저장할 km 개인키 정보
	 * @oContext oContext 컨텍스트 정보
	 */
	public static boolean saveCertAndKeytoApp(byte[] cert, byte[] key, byte[] kmCert, byte[] kmPriv, Context oContext){
		return saveCertAndKey(KSCertificateLoader.getAbsolutePath("app", oContext), cert, key, oContext) &&
				savekmCertAndKey(KSCertificateLoader.getAbsolutePath("app", oContext), kmCert, kmPriv, oContext);
	}
	
	/**
	 * SD 카드에 인증서와 개인키를 저장한다.
	 * 
	 * @param cert 저장할 인증서 정보
	 * @param key 저장할 개인키 정보
	 * @oContext oContext 컨텍스트 정보
	 */
	public static boolean saveCertAndKeytoSDCard(byte[] cert, byte[] key, Context oContext){
		return saveCertAndKey(KSCertificateLoader.getAbsolutePath("mounted", oContext), cert, key, oContext);
	}

	/**
	 * SD 카드에 인증서와 개인키, km 인증서와 km 개인키를 저장한다.
	 * 
	 * @param cert 저장할 인증서 정보
	 * @param key 저장할 개인키 정보
	 * @param kmCert 저장할 km 인증서 정보
	 * @param kmPriv 저장할 km 개인키 정보
	 * @oContext oContext 컨텍스트 정보
	 */
	public static boolean saveCertAndKeytoSDCard(byte[] cert, byte[] key, byte[] kmCert, byte[] kmPriv, Context oContext){
		return saveCertAndKey(KSCertificateLoader.getAbsolutePath("mounted", oContext), cert, key, oContext) &&
				savekmCertAndKey(KSCertificateLoader.getAbsolutePath("mounted", oContext), kmCert, kmPriv, oContext);
	}
	
	/**
	 * 지정한 경로에 km 인증서와 km 개인키를 저장한다.
	 * 
	 * @param sRootPath 저장 경로
	 * @param cert 저장할 인증서 정보
	 * @param key 저장할 개인키 정보
	 * @oContext oContext 컨텍스트 정보
	 */
	public static boolean savekmCertAndKey(String sRootPath, byte[] cert, byte[] key, Context oContext) {

		if (sRootPath == null) return false;
		try {
			if (!sRootPath.endsWith("/")) sRootPath += "/";

			KSX509Util x509 = new KSX509Util(cert);
			String cname = new String(x509.certInfo.getIssuerOrganization());
			String name = x509.getSubjectDn();

			KSCertificateLoader.initStorage(sRootPath, oContext);

			String path = sRootPath + "NPKI/" + userCertSubPath(cname, name);

			if (!isWithin(sRootPath + "NPKI", path)) return false;

			File f = new File(path);
			f.mkdirs();

			KSUtil.saveFileAppend(path + "/kmCert.der", cert, false);
			KSUtil.saveFileAppend(path + "/kmPri.key", key, false);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * 사용자의 비밀번호를 검증한다.
	 * 
	 * @param cert 검증할 인증서 정보
	 * @param crlData 검증할 CRL 경로
	 * @param bytePass 검증할 비밀번호
	 */
	public static int userByteVerify(KSCertificate cert, byte[] crlData, byte[] bytePass) {
		String certPath 	= cert.getCertPath();
		String keyPath 		= cert.getKeyPath();

		KSPkcs8Util p8 = new KSPkcs8Util();
		return p8.verifyVidWithBytePassword(certPath, keyPath, crlData, bytePass);
	}

	/**
	 * 사용자의 비밀번호를 검증한다. 검증할 비밀번호 하나이상의 인자는 TransKey 로 암호화 된 데이터여야한다.
	 * 
	 * @param cert 검증할 인증서 정보
	 * @param crlData 검증할 CRL 경로
	 * @param bytePassBuffer TransKey로 암호화된 비밀번호
	 * @param bytePassKey TransKey로 암호화된 비밀번호의 대칭키
	 */
	public static int userByteVerify_T(KSCertificate cert, byte[] crlData, byte[] bytePassBuffer, byte[] bytePassKey) {
		byte[] bytePass = null;
		try {
			bytePass = KSUtil.getPasswdFromTranskeyEncData(bytePassBuffer, bytePassKey);
		} catch (KSException e) {
			return -3501;
		}
		
		String certPath 	= cert.getCertPath();
		String keyPath 		= cert.getKeyPath();

		KSPkcs8Util p8 = new KSPkcs8Util();
		int res = p8.verifyVidWithBytePassword(certPath, keyPath, crlData, bytePass);
		
		//Remove byte array
		KSUtil.removeBytes(bytePass);
		
		return res;
	}

	/**
	 * 사용자의 비밀번호를 검증한다.
	 * 
	 * @param cert 검증할 인증서 정보
	 * @param sCrlData 검증할 CRL 경로
	 * @param sPass 검증할 비밀번호
	 */
	public static int userVerify(KSCertificate cert, String sCrlData, String sPass) {
		String certPath = cert.getCertPath();
		String keyPath = cert.getKeyPath();

		KSPkcs8Util p8 = new KSPkcs8Util();
		return p8.verifyVidWithPassword(certPath, keyPath, sCrlData, sPass);
	}

	/**
	 * 사용자의 비밀번호를 검증한다.
	 * 
	 * @param sCertPath 검증할 인증서 경로
	 * @param sCRLPath 검증할 CRL 경로
	 * @param sPass 검증할 비밀번호
	 */
	public static int userVerify(String sCertPath, String sCRLPath, String sPass) {

		String certPath = KSUtil.makeCertFilePath(sCertPath);
		String keyPath = KSUtil.makeKeyFilePath(sCertPath);

		KSPkcs8Util p8 = new KSPkcs8Util();
		return p8.verifyVidWithPassword(certPath, keyPath, sCRLPath, sPass);
	}

	/**
	 * 인증서 체인 검증 함수를 호출한다.
	 * 
	 * @param userCert 검증할 인증서
	 * @param caCert CA 인증서와 root 인증서
	 */
	public static int verifyChainCert(byte[] userCert, byte[] caCert){

		KSNative native_func = KSNative.getInstance();
		return native_func.KSVerifyChain(userCert, userCert.length, caCert, caCert.length);
	}
}
