package com.lordara.moasign.client.sdk.biz;

import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.facade.MoaSignResponseHandler;
import com.lordara.moasign.client.sdk.out.MoaSignHttpClient;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * MOASign 서버와의 연동을 처리하기 위한 기능적인 Http Connection연동을 지원하는 처리에 대한 클래스이다.<br>
 */
public class MoaSignConnection {
	private MoaSignHttpClient httpClient = null;
	
	/**
	 * Used only to URL-encode retdata in sendResult.
	 */
	private String charSet = "EUC-KR";
	
	/**
	 * 각 실행 요청에 대한 액션값
	 */
	public static final String ACTION = "Action";
	
	/**
	 * 각 요청에 대한 리턴값
	 */
	public static final String RETURN_VALUE = "returnValue";
	public static final String SET_RESULT = "setResult";
	public static final String RET = "ret=";
	public static final String RET_DATA = "retdata=";

	public MoaSignConnection() {
		httpClient = new MoaSignHttpClient();
	}
	
	public void execute(MoaSignPolicy myPolicy, ArrayList<BasicNameValuePair> queryParam, MoaSignResponseHandler handler) {
		httpClient.execute(myPolicy, queryParam, handler);
	}
	
	public void execute(String url, String queryString, ArrayList<BasicNameValuePair> queryParam, MoaSignResponseHandler handler) {
		httpClient.execute(url, queryString, queryParam, handler);
	}
	
	/**
	 * The first argument is passed on as the URL, with an empty query string.
	 */
	public void execute(String queryString, ArrayList<BasicNameValuePair> queryParam, MoaSignResponseHandler handler) {
		this.execute(queryString, "", queryParam, handler);
	}
	
	/**
	 * SetResult 액션의 실행 결과값을 MOASign 서버단에 전달하기 위한 처리
	 * @param returnValue ret값
	 * @param returnURL retdata값
	 * @param moaSignPolicy Request 개체
	 * @param moaSignResponseHandler Response 데이터 수신결과 반환된 핸들러를 전달(데이터 처리 구현)
	 */
	public void sendResult(int returnValue, String returnURL, MoaSignPolicy moaSignPolicy, MoaSignResponseHandler moaSignResponseHandler) {
		StringBuffer sb = new StringBuffer()
					.append(RET).append(returnValue).append("&")
					.append(RET_DATA).append(MoaSignURLEncoder.encode(returnURL, charSet));
		
		String reqId = moaSignPolicy.getString("reqID");
		
		ArrayList<BasicNameValuePair> queryParam = new ArrayList<BasicNameValuePair>();
		queryParam.add(new BasicNameValuePair(ACTION, SET_RESULT));
		queryParam.add(new BasicNameValuePair("reqID", reqId));
		queryParam.add(new BasicNameValuePair(RETURN_VALUE, sb.toString()));
		
		httpClient.execute(moaSignPolicy, queryParam, moaSignResponseHandler);		
	}
	
	/**
	 * Affects only later sendResult calls.
	 */
	public void setCharSet(String charSet) {
		this.charSet = charSet;
	}
}
