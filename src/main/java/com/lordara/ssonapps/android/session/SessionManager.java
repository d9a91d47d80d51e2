package com.lordara.ssonapps.android.session;

/**
 * SSO 세션 상태 (프로세스 하나에 하나): 쿠키, 로그인 여부, 사용자 ID, 기기 고유 ID
 */
public class SessionManager {

	private static String cookie = null;
	private static boolean login = false;
	private static String id = null;
	private static String uniqueId = null;

	public static synchronized void setCookie(String value) {
		cookie = value;
	}

	public static synchronized String getCookie() {
		return cookie;
	}

	public static synchronized boolean isLogin() {
		return login;
	}

	public static synchronized void setLogin(boolean value) {
		login = value;
	}

	public static synchronized void setId(String value) {
		id = value;
	}

	public static synchronized String getId() {
		return id;
	}

	public static synchronized void setUniqueId(String value) {
		uniqueId = value;
	}
}
