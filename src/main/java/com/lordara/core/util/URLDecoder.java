package com.lordara.core.util;

import java.io.UnsupportedEncodingException;

/**
 * URL 디코딩 (UTF-8, 실패 시 입력 그대로).
 */
public class URLDecoder
{
	public static String decode(String s)
	{
		try {
			return java.net.URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
