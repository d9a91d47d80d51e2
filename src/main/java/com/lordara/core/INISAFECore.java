package com.lordara.core;

import com.lordara.core.crypto.CryptoVerification;
import com.lordara.core.util.TimeServerClient;
import com.lordara.inibase.logger.Logger;
import com.lordara.pki.INISAFEPKI;
import com.lordara.provider.crypto.LordaraProvider;

import java.lang.reflect.Method;
import java.net.SocketException;

/**
 * Static facade. Because it extends CryptoVerification, loading this class first runs that class's
 * static block, which registers the provider in non-verify mode.
 */
public class INISAFECore extends CryptoVerification {

	private static String version = "2.2.26";

	public static boolean NTPUseable;

	public static boolean isCoreLog;

	public static Logger CoreLogger;

	public static final int FATAL = 0;
	public static final int ERROR = 1;
	public static final int WARN = 2;
	public static final int INFO = 3;
	public static final int DEBUG = 4;

	public static boolean changeMode = true;

	public static boolean cryptoMode = true;


	/**
	 * Messages are dropped until setCoreLogger has been called. A level outside 0 to 4 is ignored.
	 */
	public static void CoreLogger(int logLevel, String logMsg){
		if(isCoreLog){

			if(logLevel == FATAL){
				CoreLogger.fatal("[CoreLog] " + logMsg);
			}else if(logLevel == ERROR){
				CoreLogger.error("[CoreLog] " + logMsg);
			}else if(logLevel == WARN){
				CoreLogger.warn("[CoreLog] " + logMsg);
			}else if(logLevel == INFO){
				CoreLogger.info("[CoreLog] " + logMsg);
			}else if(logLevel == DEBUG){
				CoreLogger.debug("[CoreLog] " + logMsg);
			}
		}
	}


	public static boolean NTPEnable(){
		return NTPUseable;
	}//End NTPEnable Method

	public static long getTimeServer;

	public static long diffTime;

	/**
	 * NTP초기화 시켜주는 메소드
	 */
	public static void INISAFECoreNTPInit(String sServerIP, int port){
		// Set before the server is contacted, and cleared below if the client cannot be
		// created.
		NTPUseable = true;

		TimeServerClient timeServerClient = null;
		try {
			timeServerClient = new TimeServerClient(sServerIP, port);
		} catch (SocketException e) {
			e.printStackTrace();
			NTPUseable = false;
			return;
		}

		getTimeServer = timeServerClient.getTimefromTimeServer();

		long sysidcalltime = System.currentTimeMillis();

		// Server time minus local time. For example, server 1000 ms and local 1200 ms gives -200.
		diffTime = getTimeServer - sysidcalltime;

	}//End INISAFECoreNTPInit Method


	/**
	 * Crypto Self Test 결과를 리턴한다.
	 *
	 * @return Crypto Self Test 결과
	 */
	public static String getCryptoStatus(){
		String className = "com.lordara.cryptox.SelfTest";
		// Only a version exactly equal to 4.1 switches to the provider package. Every other
		// version, including other 4.x, keeps the cryptox class.
		if(LordaraProvider.VERSION_DOUBLE == 4.1)
			className = "com.lordara.provider.crypto.SelfTest";
		else if(LordaraProvider.VERSION_DOUBLE >= 4.0)
			className = "com.lordara.cryptox.SelfTest";
		String selfTestResult = "";
		try {
			System.out.println("com.lordara.provider.crypto.LordaraProvider.VERSION_DOUBLE : " + LordaraProvider.VERSION_DOUBLE);
			// Loaded reflectively so only the class for the installed version must exist. Any
			// failure is printed and "" is returned.
			Class cls=Class.forName(className);
			Method method = cls.getMethod("getStateString", null);
			selfTestResult = (String) method.invoke(null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return selfTestResult;
	}//End getCryptoStatus Method

	/**
	 * Crypto 버전을 리턴한다.
	 *
	 * @return Crypto version.
	 */
	public static String getCryptoVersion(){
		return LordaraProvider.VERSION;
	}//End getCryptoVersion Method

	public static LordaraProvider getLordaraProvider() {
		return new LordaraProvider();
	}//End getLordaraProvider Method

	public static long getNTPValue(){
		return getTimeServer;
	}

	/**
	 * 현재 NTP 시간과 OS 시간의 차이를 리턴한다.
	 * -n 일 경우 OS 시간이 빠름
	 */
	public static long getNTPnSysTimeDiff(){
		return diffTime;
	}

	/**
	 * INISAFEPKI 버전을 리턴한다.
	 * @return PKI Version(INISAFE PKI for Java version)
	 */
	public static String getPKIVersion(){
		return INISAFEPKI.getVersion();
	}//End getPKIVersion Method

	/**
	 * INISAFECore Module 제품명을 리턴한다.
	 * @return INISAFE Core JAVA Module Name.(String)
	 */
	public static String getProductName(){
		return "INISAFECore for Java";
	}//End getProductName Method

	/**
	 *  Provider 이름을 리턴한다.
	 * @return Crypto provider name.
	 */
	public static String getProviderName(){
		return LordaraProvider.NAME;
	}//End getProviderName Method

	/**
	 * INISAFECore Module의 버전을 리턴한다.
	 *
	 * @return INISAFE Core JAVA Module Version.
	 */
	public static String getVersion(){
		return version;
	}//End getVersion Method

	/**
	 * Crypto 검증/비검증 모드를 전환한다.
	 *
	 * @param b (boolean) - (true: 비검증 모드로 전환, false: 검증 모드로 전환)
	 */
	public static void setChangeMode(boolean b) {
		// true requests non-verify mode. changeMode records the request; cryptoMode records the
		// mode actually reached.
		changeMode = b;

		if(changeMode)
			enterNonVerifyMode();
		else
			enterVerifyMode();
	}//End setChangeMode Method

	/**
	 * Crypto 시스템 로그 설정
	 *
	 * @param logger
	 */
	public static void setCoreLogger(Logger logger){
		isCoreLog = true;
		CoreLogger = logger;
	}//End setCoreLogger Method

	/**
	 * 이니세이프 Logger에 대하여 암호화 모드로 출력 여부를 설정한다.
	 * @param isEncryptLog
	 */
	public static void setEnryptLogger(boolean isEncryptLog){
		Logger.setEnryptLogger(isEncryptLog);
	}//End setEnryptLogger Method

}//End INISAFECore Class
