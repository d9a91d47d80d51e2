package com.lordara.pki.util;

import java.util.Arrays;

/**
 * Compares byte arrays, e.g. encodings to be put in DER order in a SET OF.
 */
public class ArrayComparator
{
	/**
	 * Compares as unsigned octets, the shorter array padded with zero octets at its end (X.690
	 * 11.6); when that gives a tie, the shorter array comes first.
	 * 
	 * @return a negative number, zero or a positive number as a is before, equal to or after b
	 */
	public static int compare(byte[] a, byte[] b)
	{
		int n = Math.max(a.length, b.length);
		for (int i = 0; i < n; i++) {
			int x = i < a.length ? a[i] & 0xFF : 0;
			int y = i < b.length ? b[i] & 0xFF : 0;
			if (x != y)
				return x - y;
		}
		return a.length - b.length;
	}

	public static boolean equals(byte[] a, byte[] b)
	{
		return Arrays.equals(a, b);
	}
}
