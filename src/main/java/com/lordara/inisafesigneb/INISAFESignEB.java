package com.lordara.inisafesigneb;

import lombok.SneakyThrows;

import com.lordara.core.INISAFECore;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.FileHandler;
import com.lordara.core.util.LogUtil;
import com.lordara.core.wrapper.pkcs.pkcs7.PKCS7Manager;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.inibase.logger.Logger;
import com.lordara.inibase.logger.PropertyConfigurator;
import com.lordara.pki.util.Base64Util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.X509Certificate;
import java.util.Properties;

public class INISAFESignEB {
	private static PKCS7Manager pkcs7Manager = new PKCS7Manager();
	
	private static String signHashAlg = "SHA1";				
	private static String signAlg = "RSA15";				
	private Properties properties = null;
	private String cryptoChangeMode = null;
																	
	private FileHandler fileHandler = new FileHandler();
	
	private String coreLogKey = "isCoreLog";				
	
	private Logger logger = Logger.getLogger(INISAFESignEB.class);
	
	// 필요한 INISAFE 모듈의 버전을 확인하고, 낮으면 안내 문구를 출력한다.
	static {
		try {
			float cryptoVersion = Float.parseFloat(INISAFECore.getCryptoVersion().substring(0, 3));
			float pkiVersion = Float.parseFloat(INISAFECore.getPKIVersion().substring(0, 3));
			float coreVersion = Float.parseFloat(INISAFECore.getVersion().substring(0, 3));
			if (cryptoVersion < 4.0F || pkiVersion < 1.1F || coreVersion < 1.1F) {
				System.out.println("");
				System.out.println("[확인 사항]");
				System.out.println("INISAFE Crypto v4.0.0 이상을 적용하셔야 합니다.");
				System.out.println("INISAFE PKI v1.1.0 이상을 적용하셔야 합니다.");
				System.out.println("INISAFE Core v1.1.0 이상을 적용하셔야 합니다.");
				System.out.println("JDK/JRE버전은 1.4이상을 사용하셔야 합니다.");
				System.out.println("현재 INISAFE Crypto 버전: " + cryptoVersion);
				System.out.println("현재 INISAFE PKI 버전: " + pkiVersion);
				System.out.println("현재 INISAFE Core 버전: " + coreVersion);
				System.out.println("");
			}
		} catch (Exception e) {
			System.out.println("[확인 사항]");
			System.out.println("INISAFE Crypto, INISAFE PKI, INISAFE Core 모듈이 설치되었는지 확인하십시오.");
		}
	}

	/**
	 * INISAFESignEB 기본 생성자 INISAFE Core 모듈내 CryptoChangeMode 설정 강제작업
	 */
	public INISAFESignEB() {
		INISAFECore.setChangeMode(true);	
	}

	/**
	 * INISAFESignEB 설정 파일의 경로로 객체를 생성합니다.
	 * @param propPath 설정 파일 초기화
	 */
	public INISAFESignEB(String propPath) {
		init(propPath);
	}

	 
	/**
	 * 전자결재 서명값의 PKCS7SignedData를 전자 결재 표준 형식으로 변환한다. Base64로 인코딩된
	 * 서명 데이터를 디코딩하여 ContentType을 추가한 뒤, 그 결과를 다시 Base64로 인코딩하여 리턴한다.
	 * 
	 * @param signedData
	 *            ( String ) Base64로 인코딩된 전자결재 서명 데이터
	 * @return Base64로 인코딩된, ContentType이 추가된 PKCS7SignedData
	 */
	@SneakyThrows
	public String addContentType(String signedData) {
		byte[] arrResult = Base64Util.encode(addContentType(Base64Util
				.decode(signedData.getBytes())));
		return new String(arrResult);
	}

	/**
	 * 전자결재의 서명값의 PKCS7SignedData를 전자 결재 표준 형식으로 변환한다. 전자결재의 서명값의
	 * PKCS7SignedData는 ContentType이 제거된 상태로 생성되므로 검증을 위해서 전자결재 서명 데이터에
	 * id-data content를 추가하여야지만 검증을 수행할 수 있다.
	 * 
	 * @param signedData
	 *            전자결재 서명 데이터
	 * @return id-data의 PKCS7SignedData
	 * @throws IllegalArgumentException
	 *             ContentType 추가에 실패한 경우
	 */
	public byte[] addContentType(byte[] signedData) {
		try {
			return pkcs7Manager.addContentType(signedData);
		} catch (Exception ex) {
			logger.error("금결원 타입의 PKCS7SignedData에  ContentType를 추가하는 중 오류가 발생했습니다.", ex);
			LogUtil.writeStackTrace(logger, ex);
			throw new IllegalArgumentException(
					"Argument is not PKCS7 SignedData : maybe ContentType is exist");
		}

	}

	/**
	 * 전자서명 데이터를 PKCS7Manager의 verify 함수로 검증한다. 인자로 주어진 데이터는
	 * 별도의 디코딩이나 가공 없이 그대로 검증된다.
	 * 
	 * @param base64SignedData
	 *            전자서명 데이터
	 * @return 검증 결과 true: 검증성공, false: 검증실패 또는 검증 중 오류
	 */
	public boolean eb_verify(byte[] base64SignedData) {

		
		try {
			return pkcs7Manager.verify(base64SignedData);
		
		}catch (INICoreException  ice) {
			logger.error("서명 데이터 검증 중 오류가 발생했습니다.", ice);
			LogUtil.writeStackTrace(logger, ice);
			
			return false;
		}
		
	}

	/**
	 * 설정파일을 로드하고, 로그 객체를 생성한다.
	 * @param propertyFilePath 설정 파일 경로
	 */
	public void init(String propertyFilePath) {
		loadProperties(propertyFilePath);
		PropertyConfigurator.configure(propertyFilePath);
		
		cryptoChangeMode = properties.getProperty("CryptoChangeMode","true");
		if(cryptoChangeMode.equalsIgnoreCase("false")) INISAFECore.setChangeMode(false);
		logger.debug("Crypto 암호검증 사용 여부 옵션(false: 검증모드, true: 비검증모드) : CryptoChangeMode [ "+cryptoChangeMode+ " ]");		
		
		if(properties.getProperty(coreLogKey,"false").equalsIgnoreCase("true")){
			logger.debug("세부 로그를 남기기 위해 INISAFECore모듈 내의 로그[CoreLog]를 추가합니다.");
			INISAFECore.setCoreLogger(logger);
		}

		signHashAlg = properties.getProperty("inisafesign.signatureHashAlg", "SHA1");
		logger.debug("서명 해쉬 알고리즘 : "+signHashAlg);
		signAlg = properties.getProperty("inisafesign.signatureAlg", "RSA15");
	}
	
	/**
	 * 설정파일을 읽어서 Property에 맵핑한다.
	 * @param propertyFilePath 설정 파일 경로
	 */
	public void loadProperties(String propertyFilePath) {
		properties = new Properties();	
		FileInputStream propFis = null;
		try {
			propFis = new FileInputStream(propertyFilePath);	
			properties.load(propFis);
			
		} catch (Exception e) {
			logger.error("설정파일 로드중에 오류가 발생했습니다. Properties Path=[" + propertyFilePath +"]", e);
			LogUtil.writeStackTrace(logger, e);
		} finally {
			try {
				if (propFis != null) propFis.close();
			} catch (Exception e) {
				LogUtil.writeStackTrace(logger, e);
			}
		}
	}

	/**
	 * 파일이나 개인키 파일을 읽어서 바이너리 형태로 리턴한다.
	 * 
	 * @param file
	 *            파일 이름
	 * @return 바이너리값
	 * @throws FileNotFoundException
	 *             파일이 없는 경우
	 */
	public byte[] readFile(String file) throws FileNotFoundException {
		return fileHandler.readAll(file);
	}

	/**
	 * 전자결재의 표준 전자서명 데이터에서 ContentType을 제거한다.
	 * 
	 * @param signedData
	 *            ContentType을 갖는 PKCS7SignedData.
	 * @return ContentType을 제거한 전자서명데이터를 Base64 Encoding한 결과값
	 */
	public String removeContentType(String signedData) {
		return removeContentType(signedData, false);
	}

	/**
	 * 전자결재의 표준 전자서명 데이터에서 ContentType을 제거한다.
	 * 
	 * @param signedData
	 *            ContentType을 갖는 PKCS7SignedData.
	 * @param lineBreak
	 *            base64로 변환후 개행처리 여부
	 * @return ContentType을 제거한 전자서명데이터를 Base64 Encoding한 결과값
	 */
	@SneakyThrows
	public String removeContentType(String signedData, boolean lineBreak) {
		byte[] arrResult = Base64Util.encode(removeContentType(Base64Util.decode(signedData.getBytes())), lineBreak);
		return new String(arrResult);
	}

	/**
	 * 전자결재의 표준 전자서명 데이터(PKCS7SignedData)에서 ContentInfo(ContentType) 을
	 * 제거한다.
	 * 
	 * @param signedData
	 *            ContentType을 갖는 PKCS7SignedData.
	 * @return ContentType을 제거한 전자서명데이터.
	 */
	public byte[] removeContentType(byte[] signedData) {
		try {
			return pkcs7Manager.removeContentType(signedData);
		} catch (Exception ex) {
			logger.error("PKCS7SignedData에서 ContentInfo를 제거 하는 중 오류가 발생했습니다.", ex);
			LogUtil.writeStackTrace(logger, ex);
			throw ex;
		}

	}

	/**
	 * 평문을 서명하여 금결원 타입의 PKCS7SignedData를 반환한다.
	 * @param certPath 서명용 인증서 경로
	 * @param keyPath 서명용 개인키 경로
	 * @param jumin 서명용 암호
	 * @param plainText 평문
	 * @return SignedData
	 */
	public byte[] sign(String certPath, String keyPath, String jumin, String plainText) {
		logger.info(" sign plainText : " + plainText);
		try {
			X509Certificate cert = x509CertificateInfo.loadCertificateFromFile(certPath);
			byte[] fKey = readFile(keyPath);
						
			return sign(cert, fKey, jumin, plainText.getBytes());
			
		} catch (IOException ie) {
			logger.error("개인키 읽는 중 오류가 발생했습니다. Key Path=[" + keyPath + "]", ie);
			LogUtil.writeStackTrace(logger, ie);
		} catch (Exception ex) {
			logger.error("금결원 타입의 PKCS7SignedData 생성 중 오류가 발생했습니다. Cert=[" + certPath + "],key=[" +keyPath+"],pwd=[****]", ex);
			LogUtil.writeStackTrace(logger, ex);
		}
		return null;
	}	
	
	
	/**
	 * 평문을 서명하여 금결원 타입의 PKCS7SignedData를 반환한다.
	 * @param certPath 서명용 인증서 경로
	 * @param keyPath 서명용 개인키 경로
	 * @param jumin 서명용 암호
	 * @param plainText 평문
	 * @param eb_cryptoVer  알고리즘 정보(오류 로그에만 사용)
	 * @return SignedData
	 */		
	public byte[] sign(String certPath, String keyPath, String jumin, String plainText, String eb_cryptoVer) {		
		logger.info(" sign plainText : " + plainText);
		try {
			X509Certificate cert = x509CertificateInfo.loadCertificateFromFile(certPath);
			byte[] fKey = readFile(keyPath);
						
			return sign(cert, fKey, jumin, plainText.getBytes());
			
		} catch (IOException ie) {
			logger.error("개인키 읽는 중 오류가 발생했습니다. Key Path=[" + keyPath + "]", ie);
			LogUtil.writeStackTrace(logger, ie);
		} catch (Exception ex) {
			logger.error("금결원 타입의 PKCS7SignedData 생성 중 오류가 발생했습니다. Cert=[" + certPath + "],key=[" +keyPath+"],pwd=[****], alg=["+eb_cryptoVer+"]", ex);
			LogUtil.writeStackTrace(logger, ex);
		}
		return null;
	}	
	

	/**
	 * 평문을 서명하여 금결원 타입의 PKCS7SignedData를 반환한다.
	 * @param cert 서명용 인증서 객체
	 * @param key 서명용 개인키
	 * @param jumin 서명용 암호
	 * @param plainText 평문
	 * @return SignedData
	 */
	public byte[] sign(X509Certificate cert, byte[] key, String jumin, byte[] plainText) {
		OutputStream xmlBuffer = null;
		logger.info("Cert=[" + cert.getIssuerDN().toString() + "],key=[****],pwd=[****],plain=[" + plainText + "]");
		try {
			return pkcs7Manager.eb_sign(cert, key, jumin, plainText, signHashAlg, signAlg);
		}catch (INICoreException e) {
			logger.error("금결원 타입의 PKCS7SignedData 생성 중 오류가 발생했습니다.", e);
			LogUtil.writeStackTrace(logger, e);
		}catch (Exception e) {
			logger.error("금결원 타입의 PKCS7SignedData 생성 중 오류가 발생했습니다. ",e);
			LogUtil.writeStackTrace(logger, e);
		}finally {
			try{
				if (xmlBuffer != null)
					xmlBuffer.close();
			}catch(Exception e){
				LogUtil.writeStackTrace(logger, e);
			}
		}
		return null;
	}

	
	/**
	 * 평문을 서명하여 금결원 타입의 PKCS7SignedData를 반환한다.
	 * @param cert 서명용 인증서 객체
	 * @param key 서명용 개인키
	 * @param jumin 서명용 암호
	 * @param plainText 평문
	 * @param base64Encode true이면 결과를 Base64로 인코딩
	 * @return 바이너리 또는 Base64로 인코딩된 SignedData
	 */	
	public byte[] sign(X509Certificate cert, byte[] key, String jumin, byte[] plainText, boolean base64Encode) {
		OutputStream xmlBuffer = null;
		logger.info("Cert=[" + cert.getIssuerDN().toString() + "],key=[****],pwd=[****],plain=[" + plainText + "]");
		byte[] rInfo = null;
		try {
			rInfo = pkcs7Manager.eb_sign(cert, key, jumin, plainText, signHashAlg, signAlg);
			
			if(base64Encode){
				rInfo = Base64Util.encode(rInfo);
			}
			
		}catch (INICoreException e) {
			logger.error("금결원 타입의 PKCS7SignedData 생성 중 오류가 발생했습니다. ", e);
			LogUtil.writeStackTrace(logger, e);
		}catch (Exception e) {
			logger.error("금결원 타입의 PKCS7SignedData 생성 중 오류가 발생했습니다. ",e);
			LogUtil.writeStackTrace(logger, e);
		}finally {
			try{
				if (xmlBuffer != null)
					xmlBuffer.close();
			}catch(Exception e){
				LogUtil.writeStackTrace(logger, e);
			}
		}
		return rInfo;
	}	

	
	/**
	 * 금결원 타입의 전자서명 데이터를 검증하는 함수로 금결원의 전자서명 데이터는 PKCS7 Variation에
	 * 정의된 PKCS7 Type 의 전자서명 데이터와는 다른 데이터 보유 및 비트열 위치상의 차이점으로 전자서명 데이터를 검증하기에 앞서
	 * SignedData 필드에 ContentType 추가 작업이 병행되어야 한다.
	 * 
	 * @param base64SignedData
	 *            Base64Encoding된 전자서명 데이터
	 * @return 검증 결과 true: 검증성공, false: 검증실패
	 */
	public boolean verify(byte[] base64SignedData) {
		byte[] signedData = null;
		try {
			signedData = addContentType(Base64Util.decode(base64SignedData));
		}catch (IOException e) {
			logger.error("서명데이터를 Base64 decode중 오류가 발생했습니다.", e);
			LogUtil.writeStackTrace(logger, e);
		} catch (Exception e) {
			logger.error("금결원 포맷의 서명데이터 검증위해서 ContentType을 추가하는 중 오류가 발생했습니다.", e);
			LogUtil.writeStackTrace(logger, e);
		}
		return eb_verify(signedData);
	}
}
