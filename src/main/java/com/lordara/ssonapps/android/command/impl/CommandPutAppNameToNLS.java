/*
 * Sends an HTTP GET to the "appName.url" property from the request's Properties and reports in an
 * SSOResponse whether a body came back. Missing configuration is thrown to the caller through
 * sneakyThrow, while network and HTTP failures are logged and leave the result false. A new client
 * is built on each call, and its connection manager is shut down in the finally block.
 */
package com.lordara.ssonapps.android.command.impl;

import android.util.Log;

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
 * Command of executing SSO Authenticator and Application&#39;s PackageName to
 * NLS
 * 
 */
public class CommandPutAppNameToNLS implements ICommand {

	/**
	 * execute SSO Authenticator and Application&#39;s PackageName to NLS
	 * 
	 * @param request
	 *            command request
	 * @return Response of executing command
	 */
	@Override
	public SSOResponse execute(SSORequest request) {
		SSOResponse response = new SSOResponse(false);
		Properties prop = request.getProp();
		// This is thrown before the try block, so it reaches the caller rather than the catch
		// below.
		if (prop == null)
			throw sneakyThrow(new Exception("prop is null."));
		String url = prop.getProperty("appName.url");
		if (url == null)
			throw sneakyThrow(new Exception("appName.url is null."));
		HttpClient client = new DefaultHttpClient();
		try {
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			HttpGet get = new HttpGet(url);
			get.setHeader("User-Agent", "android");
			String responseBody = client.execute(get, responseHandler);
			// BasicResponseHandler throws for status codes of 300 or above, so any non-null body
			// counts as success and its content is never read.
			if (responseBody != null) {
				response.setResult(true);
			}
		} catch (Exception e) {
			Log.e(CommandPutAppNameToNLS.class.getSimpleName(), e.getMessage(),e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return response;
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is erased, so the cast never fails at runtime and the caller infers an unchecked type
		// for T. The method never returns normally.
		throw (T) thrown;
	}
}
