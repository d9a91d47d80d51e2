package com.lordara.moasign.client.component.result;

import com.lordara.moasign.client.sdk.data.MoaSignPolicy;

/**
 * Holds a loaded MoaSignPolicy for the task named by getRequest(), with a result code of 0, -1 or
 * -2.
 */
public class ResultMoaSignPolicyInfo implements IResultInfo {

	/**
	 * These defaults are always overwritten by the only constructor, so a null policy passed in
	 * stays null.
	 */
	private int resultCode = PROCESS_ERROR;
	private String request = "";
	private MoaSignPolicy result = null;

	/**
	 * 생성자
	 * @param resultCode		도메인에서 전달받은 예외 코드
	 * @param request			요청 UpdateUI 함수 구분을 위한 아이디
	 * @param result			도메인에서 전달한 정상적인 처리시 결과값
	 */
	public ResultMoaSignPolicyInfo(int resultCode, String request, MoaSignPolicy result) {
		this.resultCode = resultCode;
		this.request = request;
		this.result = result;
	}

	/**
	 * 현재 적용하고 있는 패턴의 사용법을 보여주는 함수<br/>
	 * 각 Activity는 패턴에 사용되는 문자열을 구별할 수 있는 String 값을 지정하고,<br/>
	 * updateUI 에서는 getRequest() 함수를 이용하여 같은 Activity 내의 updateUI 함수를 구분한다.
	 * @return 요청 id
	 */
	@Override
	public String getRequest() {
		return request;
	}

	/**
	 * 도메인에서 전달받은 정상적인 프로세서 결과 객체
	 * @return 프로세스 결과 객체
	 */
	public MoaSignPolicy getResult() {
		return result;
	}

	/**
	 * 도메인에서 전달받은 예외 코드
	 * @return 예외 코드
	 */
	@Override
	public int getResultCode() {
		return resultCode;
	}

	/**
	 * 현재 적용하고 있는 패턴의 사용법을 보여주는 함수<br/>
	 * 각 Activity는 패턴에 사용되는 문자열을 구별할 수 있는 String 값을 지정하고,<br/>
	 * 프로세서 실행/업데이트 UI 에서는 getRequest() 함수를 이용하여 같은 Activity 내의 구분한다.
	 * @param request 요청 id
	 */
	public void setRequest(String request) {
		this.request = request;
	}

	/**
	 * 결과 객체 저장
	 * @param result 도메인에서 전달한 정상적인 처리시 결과값
	 */
	public void setResult(MoaSignPolicy result) {
		this.result = result;
	}

	/**
	 * 도메인에서 전달받은 예외 코드
	 * @param resultCode 예외 코드
	 */
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
}
