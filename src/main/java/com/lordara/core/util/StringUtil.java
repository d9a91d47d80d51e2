package com.lordara.core.util;

import java.util.ArrayList;

/**
 * 문자열 도구.
 */
public class StringUtil
{
	/** delim 으로 나눈다. 빈 조각도 남긴다. */
	public static String[] split(String s, char delim)
	{
		ArrayList list = new ArrayList();
		int start = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == delim) {
				list.add(s.substring(start, i));
				start = i + 1;
			}
		}
		list.add(s.substring(start));
		return (String[]) list.toArray(new String[list.size()]);
	}
}
