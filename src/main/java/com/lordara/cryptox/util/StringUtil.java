package com.lordara.cryptox.util;

public class StringUtil
{
	/**
	 * Appends n spaces.
	 */
	public static void indent(StringBuffer sb, int n)
	{
		for (int i = 0; i < n; i++)
			sb.append(' ');
	}
}
