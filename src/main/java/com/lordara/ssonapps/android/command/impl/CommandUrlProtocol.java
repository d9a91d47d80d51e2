/*
 * Hands the "url.protocol" property to Android as an ACTION_VIEW intent started from the request's
 * activity, so whichever installed app handles that URL is launched. Missing configuration is
 * thrown as a declared checked Exception, and failures to start the activity are logged and leave
 * the result false.
 */
package com.lordara.ssonapps.android.command.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lordara.ssonapps.android.command.ICommand;
import com.lordara.ssonapps.android.command.SSORequest;
import com.lordara.ssonapps.android.command.SSOResponse;

import java.util.Properties;

/**
 * Command for calling SSOAgent Application
 * 
 */
public class CommandUrlProtocol implements ICommand {

	/**
	 * execute calling SSOAgent Application
	 * 
	 * @param request
	 *            command request
	 * @return Response of executing command
	 */
	@Override
	public SSOResponse execute(SSORequest request) throws Exception {
		SSOResponse response = new SSOResponse(false);
		Properties prop = request.getProp();
		if (prop == null)
			throw new Exception("prop is null.");
		String url = prop.getProperty("url.protocol");
		if (url == null)
			throw new Exception("url.protocol is null.");
		Log.d("URL Protocol", url);
		try {
			Activity act = request.getActivity();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			act.startActivity(intent);
			// True only means the intent was dispatched. If no app handles the URL, startActivity
			// throws ActivityNotFoundException and this line is skipped.
			response.setResult(true);
		} catch (Exception e) {
			Log.e(CommandUrlProtocol.class.getSimpleName(), e.getMessage(),e);
		}
		return response;
	}

}
