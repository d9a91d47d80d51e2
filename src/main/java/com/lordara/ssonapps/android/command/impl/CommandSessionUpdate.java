/*
 * Reports session state with a GET to the configured session-update URL, carrying the device id,
 * the app process count and the URI-encoded cookie string as query parameters. A missing URL is
 * thrown to the caller via sneakyThrow, and any failure during the request is logged and leaves
 * the result false. Success requires the first comma-separated field of the response body to be
 * exactly "retCode=0".
 */
package com.lordara.ssonapps.android.command.impl;

import android.net.Uri;
import android.util.Log;

import com.lordara.ssonapps.android.config.ConfigManager;
import com.lordara.ssonapps.android.command.ICommand;
import com.lordara.ssonapps.android.command.SSORequest;
import com.lordara.ssonapps.android.command.SSOResponse;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Command for updating session
 * 
 */
public class CommandSessionUpdate implements ICommand {
	/**
	 * execute session updating
	 * 
	 * @param request
	 *            command request
	 * @return Response of executing command
	 */
	@Override
	public SSOResponse execute(SSORequest request) {
		SSOResponse response = new SSOResponse(false);
		String url = ConfigManager.getInstance(request.getContext()).getSessionUpdateUrl();
		if (url == null)
			throw sneakyThrow(new Exception("ssonapps.api.session.update is null."));
		HttpClient client = new DefaultHttpClient();
		// Each parameter starts with '&', so the configured URL is expected to already carry a
		// query string.
		url += "&deviceId=" + request.getDevId();
		url += "&appProcessCount=" + request.getProcessCnt();
		// session cookies are kept out of the log
		Log.d(CommandSessionUpdate.class.getSimpleName(), url);
		// Uri.encode escapes '&', '=' and ';', so the whole cookie string stays a single parameter
		// value.
		url += "&cookies=" + Uri.encode(request.getCookies());
		try {
			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			HttpGet get = new HttpGet(url);
			get.setHeader("User-Agent", "android");
			String responseBody = client.execute(get, responseHandler);
			Log.d(getClass().getSimpleName(), responseBody);
			// For example, "retCode=0,ok" gives true, while "retCode=1" or "retCode=0 ,x" gives
			// false. A null body throws inside the try block and is caught, so the result stays
			// false.
			if ("retCode=0".equals(responseBody.split(",")[0]))
				response.setResult(true);
			else
				response.setResult(false);
		} catch (Exception e) {
			Log.e(CommandSessionUpdate.class.getSimpleName(), e.getMessage(),e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return response;
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
