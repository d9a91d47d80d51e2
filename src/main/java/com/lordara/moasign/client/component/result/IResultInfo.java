package com.lordara.moasign.client.component.result;

/**
 * 프로세스 처리 결과 값이 저장되는 객체의 인터페이스
 */
public interface IResultInfo {

    /** 정의된 코드 중 성공하였을 때의 코드값 */
    public static final int PROCESS_SUCCESS = 0;
    /** 정의된 코드 중 에러가 발생하였을 때의 코드값 */
    public static final int PROCESS_ERROR = -1;
    /** 정의된 코드 중 예외가 발생하였을 때의 코드값 */
    public static final int PROCESS_EXCEPTION = -2;

    /**
     * 현재 적용하고 있는 패턴의 사용법을 보여주는 함수<br/>
     * 각 Activity는 패턴에 사용되는 문자열을 구별할 수 있는 String 값을 지정하고,<br/>
     * updateUI 에서는 getRequest() 함수를 이용하여 같은 Activity 내의 updateUI 함수를 구분한다.
     * @return 요청 id
     */
    public String getRequest();

    /**
     * 도메인에서 전달받은 예외 코드
     * @return 예외 코드
     */
    public int getResultCode();
}
