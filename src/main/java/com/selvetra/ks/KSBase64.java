package com.selvetra.ks;

import android.util.Base64;

public class KSBase64 {

	/**
	 * 줄바꿈이 섞인 Base64 도 읽는다. 잘못된 문자열이면 IllegalArgumentException.
	 */
	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
