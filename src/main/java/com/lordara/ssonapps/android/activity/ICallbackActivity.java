/*
 * Receives the API name, request and response once a CommandThread finishes its command.
 */
package com.lordara.ssonapps.android.activity;

import com.lordara.ssonapps.android.command.SSORequest;
import com.lordara.ssonapps.android.command.SSOResponse;

public interface ICallbackActivity {

	public void updateSsoActivity(String apiName, SSORequest req, SSOResponse res);
	
}
