/*
 * URL-encodes a string in the given charset, falling back to the platform default encoding with a
 * warning when the charset is not supported.
 */
package com.lordara.moasign.client.sdk.biz;

import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MoaSignURLEncoder {
	public static String encode(String str, String charSet) {
		String result = null;
		
		try {
			result = URLEncoder.encode(str,  charSet);
		} catch (UnsupportedEncodingException e) {
			IniSafeLog.warn("UnsupportedEncoding: " + charSet);
			IniSafeLog.warn("Use system default encoding");
			result = URLEncoder.encode(str);
		}
		return result;
	}
}
