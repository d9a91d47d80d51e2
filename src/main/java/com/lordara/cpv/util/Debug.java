package com.lordara.cpv.util;

/**
 * 경로 검증 디버그 출력. 시스템 속성 cpv.debug=true 일 때만 출력한다.
 */
public class Debug
{
	public static boolean isDebug()
	{
		return Boolean.getBoolean("cpv.debug");
	}

	public static void handleException(Exception e)
	{
		if (isDebug())
			e.printStackTrace();
	}
}
