package com.priretec.common;

import java.util.Base64;

/**
 * Base64 (줄바꿈 없이 인코딩, 줄바꿈이 섞인 입력도 디코딩).
 */
public class KSBase64 {

	public static byte[] encode(byte[] data) {
		return Base64.getEncoder().encode(data);
	}

	public static byte[] decode(String text) {
		return Base64.getMimeDecoder().decode(text);
	}
}
