package com.lordara.license.crypto;

/**
 * 라이센스 암호 연산 오류.
 */
public class CryptoException extends Exception
{
	public CryptoException(String msg)
	{
		super(msg);
	}
}
