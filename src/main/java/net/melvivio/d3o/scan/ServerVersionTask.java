package net.melvivio.d3o.scan;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.engine.bengine.BEngineHelper;

/**
 * Asks the update server for its pattern version and hands the reply to the {@link BEngineHelper}.
 */
public class ServerVersionTask extends AsyncTask<String, Void, String> {
	public final BEngineHelper helper;

	public ServerVersionTask(BEngineHelper helper) {
		this.helper = helper;
	}

	@Override
	protected String doInBackground(String... urls) {
		String body = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int read;
				while ((read = in.read(buf)) != -1) {
					out.write(buf, 0, read);
				}
				in.close();
				body = out.toString("UTF-8");
			}
			conn.disconnect();
		} catch (Exception e) {
			DXLog.LOGE(ServerVersionTask.class.getSimpleName(), String.valueOf(e.getMessage()));
		}
		BEngineHelper.setServerVersion(body);
		BEngineHelper.setServerVersionPending(false);
		return body;
	}
}
