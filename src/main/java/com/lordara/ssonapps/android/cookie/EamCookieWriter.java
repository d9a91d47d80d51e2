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
				crypto.setAlgorithm(configManager.getCookieAlgorithm());

				String uid = SessionManager.getId();
				String ip = "172.20.24.119";
				String lat = new Long(System.currentTimeMillis() / 1000).toString();
				String toa = "3";

				String digest = crypto.digest(uid + ip + lat + toa);

				String u = "LordaraEamUID=" + uid;
				String i = "LordaraEamIP=" + ip;
				String l = "LordaraEamLAT=" + lat;
				String t = "LordaraEamTOA=" + toa;
				String m = "LordaraEamHMAC="
						+ URLEncoder.encode(digest, "UTF-8");
				
				Log.d("CookieCreate", url);
				Log.d("CookieCreate", l);
				Log.d("CookieCreate", "LordaraEamHMAC set");
				
				cookieManager.setCookie(url, u);
				cookieManager.setCookie(url, i);
				cookieManager.setCookie(url, l);
				cookieManager.setCookie(url, t);
				cookieManager.setCookie(url, m);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
