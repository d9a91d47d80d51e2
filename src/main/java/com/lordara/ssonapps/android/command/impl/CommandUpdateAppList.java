/*
 * Fetches a list of app package names from the "applist.url" property and stores it in
 * ConfigManager, which carries the state between calls. The isProcessCountEnabled flag gates the
 * fetch. While it is false, a GET is made, the comma-separated body is parsed, the count and each
 * name are saved, and the flag is set. Once it is true, later calls succeed without any request.
 * Missing configuration is thrown via sneakyThrow, and request or parsing failures are logged and
 * return false.
 */
package com.lordara.ssonapps.android.command.impl;

import android.util.Log;

import com.lordara.ssonapps.android.config.ConfigManager;
import com.lordara.ssonapps.android.command.ICommand;
import com.lordara.ssonapps.android.command.SSORequest;
import com.lordara.ssonapps.android.command.SSOResponse;

import java.util.Properties;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Command for updating app&#39;s process list
 * 
 */
public class CommandUpdateAppList implements ICommand {
	/**
	 * update app&#39;s process list
	 * 
	 * @param request
	 *            command request
	 * @return Response of executing command
	 */
	@Override
	public SSOResponse execute(SSORequest request) {
		SSOResponse response = new SSOResponse(false);
		Properties prop = request.getProp();
		if (prop == null)
			throw sneakyThrow(new Exception("prop is null."));
		String url = prop.getProperty("applist.url");
		if (url == null)
			throw sneakyThrow(new Exception("applist.url is null."));
		HttpClient client = new DefaultHttpClient();
		try {
			ConfigManager cm = ConfigManager.getInstance(request.getContext());
			if (cm.isProcessCountEnabled() == false) {
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				HttpGet get = new HttpGet(url);
				get.setHeader("User-Agent", "android");
				String responseBody = client.execute(get, responseHandler);
				// Returning here still runs the finally block, and the result stays false.
				if (responseBody == null)
					return response;
				Log.d(getClass().getSimpleName(), responseBody);
				// The first field is skipped. For example, "x,com.a,com.b" gives a count of 2 and
				// adds "com.a" and "com.b". A body with no comma gives a count of 0 but still sets
				// the flag.
				String packageNames[] = responseBody.split(",");
				Log.d(getClass().getSimpleName(), "packageCount=" + (packageNames.length - 1));
				cm.setProcessCount(packageNames.length - 1);
				for (int i = 1; i < packageNames.length; i++) {
					Log.d(getClass().getSimpleName(), "packageName#" + i + "=" + packageNames[i]);
					cm.addAppName(packageNames[i]);
				}
				// This is set last, so an exception earlier in the block leaves the flag false and
				// the next call fetches again.
				cm.setProcessCountEnabled(true);
			}
			response.setResult(true);
		} catch (Exception e) {
			Log.e(CommandUpdateAppList.class.getSimpleName(), e.getMessage(),e);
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
