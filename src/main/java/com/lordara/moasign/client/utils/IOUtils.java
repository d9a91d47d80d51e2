package com.lordara.moasign.client.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * 스트림 처리 유틸
 */
public class IOUtils {

	/**
	 * null 이거나 닫기에 실패해도 예외 없이 닫는다.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (IOException e) {
		}
	}
}
