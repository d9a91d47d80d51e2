package com.lordara.license.textpattern;

import java.util.regex.Pattern;

/**
 * 정규식 도구 (java.util.regex).
 */
public class PatternMatcher
{
	public static boolean matches(String regex, String s)
	{
		return Pattern.matches(regex, s);
	}

	public static Pattern compile(String regex)
	{
		return Pattern.compile(regex);
	}
}
