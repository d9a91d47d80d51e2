package com.lordara.xsafe.iniplugin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 서버 시간 URL 을 HTTP GET 으로 읽는다. 응답 본문 = Base64(epoch 초), 실패 시 null.
 */
public class AndroidServerTimeManager implements InterfaceServerTimeManager
{
	private final String url;
	private int timeout = 10000;

	public AndroidServerTimeManager(String url)
	{
		this.url = url;
	}

	public String getServerTime()
	{
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[256];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			return new String(out.toByteArray(), "US-ASCII").trim();
		} catch (Exception e) {
			return null;
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	public void setTimeout(int ms)
	{
		this.timeout = ms;
	}
}
