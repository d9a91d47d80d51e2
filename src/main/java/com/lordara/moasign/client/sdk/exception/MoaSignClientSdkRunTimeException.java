package com.lordara.moasign.client.sdk.exception;

import com.lordara.core.exception.IniSafeRunTimeException;

/**
 * 모아사인 Client SDK RunTime의 Exception
 * 
 * <br>오류코드 규정<br>
 * 1번 -&gt; 외부요소 에러<br>
 * 2번 -&gt; Data Access Object<br>
 * 3번 -&gt; Function Access Object<br>
 * 4번 -&gt; Business Logic 예외<br>
 */
public class MoaSignClientSdkRunTimeException extends IniSafeRunTimeException
{
	/** 외부요소 에러 */
	public static final int OUT_1001 = 1;
	/** DAO 에러 */
	public static final int DAO_1001 = 2;
	/** FAO 에러 */
	public static final int FAO_1001 = 3;
	/** Business Logic 예외 */
	public static final int BIZ_1001 = 4;


	/**
	 * The constant names end in 1001, but their values are 1 to 4, one per category. Compare
	 * against the constants, not the numbers in their names.
	 */
	public MoaSignClientSdkRunTimeException(Exception e, int code)
	{
		super(e, code);
	}

	public MoaSignClientSdkRunTimeException(Exception e, int code, String message)
	{
		super(e, code, message);
	}
}
