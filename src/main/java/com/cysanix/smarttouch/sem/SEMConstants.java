package com.cysanix.smarttouch.sem;

/**
 * Fields are implicitly public static final compile-time constants, inlined into callers, so
 * changing one needs every user recompiled. Errors are negative; none and connected are not.
 */
public interface SEMConstants {

	/**
	 * 아무 이벤트도 없는 상태
	 */
	int EVENT_STATE_NONE = 0;

	/**
	 * SEM 서비스 연결에 성공
	 */
	int EVENT_STATE_CONNECTED = 50;


	/**
	 * App Key가 유효 하지 않음.
	 */
	int EVENT_STATE_INVAILD_APPKEY_ERROR = -1;

	/**
	 * NOP Key가 유효 하지 않음.
	 */
	int EVENT_STATE_INVAILD_NOPKEY_ERROR = -2;

	/**
	 * 미지정 Error
	 */
	int EVENT_STATE_UNKNOWN_ERROR = -99;
	
	/**
	 * Permission Error
	 */
	int EVENT_STATE_GET_PERMISSION_ERROR = -10;
	
	/**
	 * Component 사용 Permission Error
	 */
	int EVENT_STATE_COMPONENT_PERMISSION_ERROR = -20;
	
	/**
	 * SEIO Agent 서비스와 바인드 되지 않음.
	 */
	int EVENT_STATE_SEIOAGENT_BIND_FAIL_ERROR = -30;	
	
	/**
	 * SEIO 서비스와 바인드 되지 않음.
	 */
	int EVENT_STATE_SEIO_BIND_FAIL_ERROR = -40;	

}
