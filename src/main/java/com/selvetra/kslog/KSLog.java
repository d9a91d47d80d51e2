package com.selvetra.kslog;

/**
 * KS 라이브러리 로그 설정.
 */
public class KSLog {
	/** 로그 출력 여부 */
	public static boolean FLAG = false;
}
