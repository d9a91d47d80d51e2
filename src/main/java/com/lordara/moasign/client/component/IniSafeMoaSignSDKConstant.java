package com.lordara.moasign.client.component;

/**
 * Intent 목적 코드 및 작업 결과 코드 정의
 */
public class IniSafeMoaSignSDKConstant {

	public static final String PRODUCT = "NET SAMPLE";
	
	public static final String PURPOSE_OF_INTENT = "porpose_of_intent";
	
	/** PKI 작업 완료 */
	public static final int DONE_PKI_WORK = 0;
	/** 사인 완료 */
	public static final int DONE_SIGN = 1;
	/** 로그인 완료 */
	public static final int DONE_LOGIN = 2;
	/** 인증서 발급, 재발급, 갱신, 폐기, 가져오기, 내보내기, 관리 */
	public static final int PURPOSE_OF_INTENT_CERT_ISSUE = 3;
	public static final int PURPOSE_OF_INTENT_CERT_REISSUE = 4;
	public static final int PURPOSE_OF_INTENT_CERT_UPDATE = 5;
	public static final int PURPOSE_OF_INTENT_CERT_REVOKE = 6;
	public static final int PURPOSE_OF_INTENT_CERT_IMPORT = 7;
	public static final int PURPOSE_OF_INTENT_CERT_EXPORT = 8;
	/**
	 * Shares the value 2 with DONE_LOGIN.
	 */
	public static final int PURPOSE_OF_INTENT_CERT_MANAGE = 2;
	public static final int PURPOSE_OF_INTENT_CERT_LOCAL_MANAGE = -2;  // 로컬 인증서 관리
	public static final int PURPOSE_OF_INTENT_CERT_LIST_IMPORT = -3;        // 인증서 목록 가져오기
	
	/**
	 * DONE values reuse numbers of the PURPOSE_OF_INTENT codes (4, 5, 7, 8), so an int alone does
	 * not tell which set it came from.
	 */
	public static final int DONE_UPDATE = 4;
	public static final int DONE_REVOKE = 5;
	public static final int DONE_IMPORT = 7;
	public static final int DONE_EXPORT = 6;
	public static final int DONE_MANAGER = 8;

	/**
	 * 20 and 21 match no other code in this class.
	 */
	public static final int RESULT_COPY_OK = 21;
	public static final int RESULT_DEL_OK = 20;
	
	public static final int ERROR = -1;
	
	/** 아이디/비밀번호 로그인 */
	public static final int PURPOSE_OF_INTENT_LOGIN_ID_PWD = 9;
	
}
