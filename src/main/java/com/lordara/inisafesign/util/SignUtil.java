package com.lordara.inisafesign.util;

import java.io.IOException;

import com.lordara.core.util.FileHandler;
import com.lordara.pki.util.Base64Util;

/**
 * 서명 파일 도구.
 */
public class SignUtil
{
	public static byte[] getBytesFromFile(String path) throws IOException
	{
		return FileHandler.readFile(path);
	}

	/** PKCS#7 SignedData(DER)를 PEM 문자열로 만든다. */
	public static String covertP7SignedDataToPem(byte[] p7) throws IOException
	{
		String b64 = new String(Base64Util.encode(p7)).replaceAll("\\s", "");
		StringBuilder sb = new StringBuilder("-----BEGIN PKCS7-----\n");
		for (int i = 0; i < b64.length(); i += 64)
			sb.append(b64, i, Math.min(b64.length(), i + 64)).append('\n');
		sb.append("-----END PKCS7-----\n");
		return sb.toString();
	}
}
