package com.lordara.core.util;

import java.util.Comparator;

/**
 * 정렬 도구.
 */
public class CollectionUtil
{
	/** 키를 문자열로 비교한다. */
	public static final Comparator keyStringSort = new Comparator() {
		public int compare(Object a, Object b)
		{
			return String.valueOf(a).compareTo(String.valueOf(b));
		}
	};
}
