package com.lordara.xsafe.iniplugin;

/**
 *<pre>
 * 서버 시간 정보와 유효 시간 정보를 처리하기 위한 함수들
 *</pre>
 */
public interface InterfaceServerTimeManager {

	/**
	 *<pre>
	 * 서버 시간 정보를 문자열로 반환한다.
	 *</pre>
	 * @return
	 */
	public String getServerTime();

	/**
	 *<pre>
	 * 유효 시간을 설정한다.
	 *</pre>
	 */
	public void setTimeout(int j);

}
