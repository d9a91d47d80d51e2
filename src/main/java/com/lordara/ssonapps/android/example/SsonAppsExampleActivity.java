package com.lordara.ssonapps.android.example;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.lordara.moasign.client.R;
import com.lordara.moasign.client.page.LocalMainActivity;
import com.lordara.ssonapps.android.activity.SsonAppsApiActivity;
import com.lordara.ssonapps.android.command.SSORequest;
import com.lordara.ssonapps.android.command.SSOResponse;
import com.lordara.ssonapps.android.cookie.EamCookieWriter;

/**
 * Example host of the SSO library, started by a VIEW of the settings' scheme
 * (ssonapps.andriod.api.scheme, "ssoexample"): ssoexample://sso?api=AppToApp[&uurl=page],
 * ?api=getDeviceId&loginform=URL&uurl=URL, ?api=putCookie&cookie=C. Its target after putCookie is the
 * program's main screen. It shows the session check's result; when a session holds, it writes the SSO
 * cookies for the page named by uurl and shows that page.
 */
public class SsonAppsExampleActivity extends SsonAppsApiActivity {
	private TextView result;
	private WebView page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivity(LocalMainActivity.class, this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ssonapps_example);
		result = (TextView) findViewById(R.id.ssonapps_example_result);
		page = (WebView) findViewById(R.id.ssonapps_example_page);
	}

	@Override
	public void appToAppResult(String apiName, SSORequest req, final SSOResponse res) {
		// called on the command's thread
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean session = res != null && res.isResult();
				result.setText(session ? "session" : "no session");
				String url = getIntent().getData().getQueryParameter("uurl");
				if (session && url != null) {
					EamCookieWriter.setEamCookies(SsonAppsExampleActivity.this, url);
					page.loadUrl(url);
				}
			}
		});
	}
}
