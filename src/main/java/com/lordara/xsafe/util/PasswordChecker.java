package com.lordara.xsafe.util;

import com.lordara.xsafe.cert.INIXSAFEException;
import com.lordara.xsafe.cert.KeyPadCipher;

/**
 * 인증서 비밀번호 규칙 검사.
 */
public class PasswordChecker
{
	private final String password;
	private int minLength = 0;
	private int maxLength = 0;

	/**
	 * @param password 비밀번호
	 * @param isNavigatorWindow true 이면 보안 키패드 창의 암호화된 입력값 (KeyPadCipher 로 푼다)
	 */
	public PasswordChecker(String password, boolean isNavigatorWindow)
	{
		this.password = KeyPadCipher.maybeDecrypt(password, isNavigatorWindow);
	}

	public void setMinLength(int minLength)
	{
		this.minLength = minLength;
	}

	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}

	public boolean checkMinLength()
	{
		return password.length() >= minLength;
	}

	/** 최대 길이 0 이하는 제한 없음. */
	public boolean checkMaxLength()
	{
		return maxLength <= 0 || password.length() <= maxLength;
	}

	/** count 자 이상 연속으로 1씩 오르거나 내리는 문자 (abc, 321) 가 있으면 false. count 0 이하는 검사 안 함. */
	public boolean checkContinousLetter(int count)
	{
		if (count <= 1)
			return count <= 0;
		int up = 1, down = 1;
		for (int i = 1; i < password.length(); i++) {
			int d = password.charAt(i) - password.charAt(i - 1);
			up = d == 1 ? up + 1 : 1;
			down = d == -1 ? down + 1 : 1;
			if (up >= count || down >= count)
				return false;
		}
		return true;
	}

	/** 같은 문자가 count 번 이상 이어지면 false. count 0 이하는 검사 안 함. */
	public boolean checkRepeatedLetter(int count)
	{
		if (count <= 1)
			return count <= 0;
		int run = 1;
		for (int i = 1; i < password.length(); i++) {
			run = password.charAt(i) == password.charAt(i - 1) ? run + 1 : 1;
			if (run >= count)
				return false;
		}
		return true;
	}

	public boolean checkAlphabetType()
	{
		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
				return true;
		}
		return false;
	}

	public boolean checkNumberType()
	{
		for (int i = 0; i < password.length(); i++)
			if (password.charAt(i) >= '0' && password.charAt(i) <= '9')
				return true;
		return false;
	}

	/**
	 * 특수문자가 있으면 true.
	 * @param allowed 허용하는 특수문자 목록 (null 또는 빈 값이면 모두 허용)
	 * @throws INIXSAFEException 허용하지 않는 특수문자가 있을 때
	 */
	public boolean checkSpecialCharType(String allowed) throws INIXSAFEException
	{
		boolean found = false;
		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			if (Character.isLetterOrDigit(c) && c < 0x80)
				continue;
			if (allowed != null && allowed.length() > 0 && allowed.indexOf(c) < 0)
				throw new INIXSAFEException("허용되지 않는 특수문자: " + c, "3006");
			found = true;
		}
		return found;
	}
}
