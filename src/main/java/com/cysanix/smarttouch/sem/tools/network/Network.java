package com.cysanix.smarttouch.sem.tools.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.cymetor.utils.LOG;

/**
 * JSON over HTTP to the SEMS, NRMS, OTA and coupon servers. Their hosts are fixed in the request
 * classes; the setting smarttouch.server (a system property, default http://127.0.0.1:8095) is
 * the base that every request is sent to, keeping the path and query.
 */
public class Network {
	public static final String SERVER_SETTING = "smarttouch.server";

	/** The URL with its scheme and host replaced by the smarttouch.server setting. */
	public static String route(String url) {
		int hostStart = url.indexOf("://") + 3;
		int pathStart = url.indexOf('/', hostStart);
		String base = System.getProperty(SERVER_SETTING, "http://127.0.0.1:8095");
		return base + (pathStart < 0 ? "" : url.substring(pathStart));
	}

	public static String getServerMessage(String url, String token) {
		return getServerMessage(url, token, null, "GET");
	}

	/** The response body, or null when the server can't be reached. */
	public static String getServerMessage(String url, String token, String body, String method) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(route(url)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			if (token != null)
				conn.setRequestProperty("Authorization", token);
			if (body != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in == null)
				return null;
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) > 0;)
				buf.write(chunk, 0, n);
			in.close();
			return buf.toString("UTF-8");
		} catch (Exception e) {
			LOG.error(e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
