/*
 * Sets authentication cookies for a given URL in the WebView CookieManager, but only when the
 * configured useWebview value is the string "true". The cookies carry the SessionManager id, fixed
 * IP and TOA values, the current time in seconds, and an HMAC over those four values from
 * CryptoManager. Any exception is printed and swallowed, so callers get no failure signal.
 */
package com.lordara.ssonapps.android.cookie;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;

import com.lordara.ssonapps.android.config.ConfigManager;
import com.lordara.ssonapps.android.crypto.CryptoManager;
import com.lordara.ssonapps.android.session.SessionManager;

import java.net.URLEncoder;

public class EamCookieWriter {

	public static void setEamCookies(Context context, String url) {
		try {
			ConfigManager configManager = ConfigManager.getInstance(context);
			if ("true".equals(configManager.getUseWebview())) {
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				CryptoManager crypto = CryptoManager
						.getInstance();
				// setAlgorithm writes CryptoManager's static algorithm, so it also affects every
				// later digest call in the process.
				crypto.setAlgorithm(configManager.getCookieAlgorithm());

				String uid = SessionManager.getId();
				String ip = "172.20.24.119";
				String lat = new Long(System.currentTimeMillis() / 1000).toString();
				String toa = "3";

				// The four values are joined with no separators in this order. If digest returns
				// null, the encode call below throws and no cookies are set.
				String digest = crypto.digest(uid + ip + lat + toa);

				String uidCookie = "LordaraEamUID=" + uid;
				String ipCookie = "LordaraEamIP=" + ip;
				String latCookie = "LordaraEamLAT=" + lat;
				String toaCookie = "LordaraEamTOA=" + toa;
				String hmacCookie = "LordaraEamHMAC="
						+ URLEncoder.encode(digest, "UTF-8");
				
				Log.d("CookieCreate", url);
				Log.d("CookieCreate", latCookie);
				Log.d("CookieCreate", "LordaraEamHMAC set");
				
				cookieManager.setCookie(url, uidCookie);
				cookieManager.setCookie(url, ipCookie);
				cookieManager.setCookie(url, latCookie);
				cookieManager.setCookie(url, toaCookie);
				cookieManager.setCookie(url, hmacCookie);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
