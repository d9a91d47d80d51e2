package com.lordara.license;

/**
 * 라이센스 검증 실패.
 */
public class LicenseException extends Exception
{
	public static final int UNKNOWN_ERROR = 0;
	public static final int NOT_GRATED_HOST = 1;
	public static final int INVALID_LICENSEFILE = 2;
	public static final int INVALID_PRODUCT = 3;
	public static final int INVALID_SIGN = 4;

	private static final String[] MESSAGES = { "알 수 없는 오류", "허가되지 않은 호스트입니다", "잘못된 라이센스 파일입니다",
			"허가되지 않은 제품입니다", "라이센스 파일의 전자서명이 올바르지 않습니다" };

	private final int errorCode;

	public LicenseException(int errorCode)
	{
		this(errorCode, MESSAGES[errorCode]);
	}

	public LicenseException(int errorCode, String msg)
	{
		super(msg);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
