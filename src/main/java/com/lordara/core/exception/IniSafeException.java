package com.lordara.core.exception;

/**
 * 제품 공통 예외 (오류코드, 오류메시지, 원인 예외).
 */
public class IniSafeException extends RuntimeException
{
	protected static String productName = "";
	protected static String productShortName = "";
	protected static String productVersion = "";

	private int errorCode;
	private String errorMessage;

	public IniSafeException(Exception e, int code)
	{
		this(e, code, e == null ? null : e.getMessage());
	}

	public IniSafeException(Exception e, int code, String message)
	{
		super("[" + productShortName + code + "] " + message, e);
		this.errorCode = code;
		this.errorMessage = message;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public static void initProductName(String name)
	{
		productName = name;
	}

	public static void initProductShortName(String name)
	{
		productShortName = name;
	}

	public static void initProductVersion(String version)
	{
		productVersion = version;
	}
}
