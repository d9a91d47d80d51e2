/*
 * Activity base that reads the "api" query parameter of its incoming URI and acts on one of three
 * values. getDeviceId and AppToApp start commands through SSOApi, with this activity as both
 * callback and UI activity, and their results come back on the worker thread through
 * updateSsoActivity. A getDeviceId result triggers a second call built from the URI's loginform
 * and uurl parameters, and an AppToApp result goes to the subclass's appToAppResult. putCookie
 * stores the cookie and forwards the intent to the class set by setActivity.
 */
package com.lordara.ssonapps.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.lordara.ssonapps.android.api.SSOApi;
import com.lordara.ssonapps.android.command.SSORequest;
import com.lordara.ssonapps.android.command.SSOResponse;
import com.lordara.ssonapps.android.controller.ApplicationController;
import com.lordara.ssonapps.android.device.DeviceManager;
import com.lordara.ssonapps.android.session.SessionManager;

abstract public class SsonAppsApiActivity extends Activity implements ICallbackActivity {
	
	/**
	 * Activity class that a putCookie URI is forwarded to; it is set only through setActivity.
	 */
	private Class targetActivity = null;

	/**
	 * Context passed to each SSOApi.execute call made from this activity; set through setActivity.
	 */
	private Context context = null;
	
	/**
	 * Called from updateSsoActivity on the command's worker thread when an AppToApp command
	 * finishes.
	 */
	public abstract void appToAppResult(String apiName, SSORequest req, SSOResponse res);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Uri uri = intent.getData();
		
		Log.d("URI", uri.toString());
		String api = uri.getQueryParameter("api");
		if (api!=null) Log.d("api", api);
		
		// deviceId 요청
		if ("getDeviceId".equals(api)) {
			SSORequest request = new SSORequest();
			request.setProperty("command", "getDeviceId");

			try {
				// API_APPLIST makes SSOApi add applist.url to the request before the command runs;
				// the command property set above routes the result in updateSsoActivity.
				SSOApi.getInstance().execute(SSOApi.API_APPLIST, request, this, this, context, false);
			} catch (Exception e) {
				Log.e(SsonAppsApiActivity.class.getSimpleName(), e.getMessage(), e);
			}
		}
		// cookie를 받아 SDK의 변수에 저장 한다.
		else if ("putCookie".equals(api)) {
			String cookie = uri.getQueryParameter("cookie");
			if (cookie!=null) {
				Log.d("cookies", cookie);
				SessionManager.setCookie(cookie);
			}
			
			// SSOApi fetches a new cookie only while this flag is on and no cookie is held, so
			// clearing it keeps the stored cookie in use.
			ApplicationController.getInstance().setEnabled(false);
			
			// Reuses the incoming intent, keeping its data URI, and retargets it at the configured
			// activity before this one finishes.
			intent.setClass(getApplicationContext(), targetActivity);
			startActivity(intent);
			finish();
		}
		// 현재 서버에 세션정보가 있는지 확인을 한다.
		else if ("AppToApp".equals(api)) {
			SSORequest request = new SSORequest();
			try {
				request.setProperty("command", "AppToApp");
				// SSOApi's session path appends this device id to the appName and cookie URLs.
				request.setDevId(DeviceManager.getUniqueId(getApplication()));
				SSOApi.getInstance().execute(SSOApi.API_SESSION, request, this, this, context, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setActivity(Class clazz, Context context) {		
		this.targetActivity = clazz;
		this.context = context;
	}
	
	
	@Override
	public void updateSsoActivity(String apiName, SSORequest request, SSOResponse response) {
		// The command property set in onCreate tells which first-step call has finished.
		String command = request.getProperty("command");
		// deviceId를 포함한 URL로 deviceId 조회 API를 호출
		if ("getDeviceId".equals(command)) {
			Uri uri = getIntent().getData();
			String uurl = uri.getQueryParameter("uurl");
			String loginform = uri.getQueryParameter("loginform");
			if (uurl!=null) Log.d("uurl", uurl);
			if (loginform!=null) Log.d("loginform", loginform);
			String deviceId = DeviceManager.getUniqueId(getApplication());
			
			try {
				ApplicationController controller = ApplicationController.getInstance();
				int appProcessCount = controller.countRunningApps(getApplicationContext(), this); 
				// Example: loginform "L", deviceId "D", count 2 and uurl "U" give
				// "L?deviceId=D&appProcessCount=2&uurl=U"; values are joined as they are, and an
				// absent parameter appears as "null".
				request.setProperty("url.protocol", loginform+"?deviceId="+deviceId + "&appProcessCount=" + appProcessCount + "&uurl=" + uurl);
				
				// CommandThread returns before calling back for API_GET_DEVICE_ID, so this second
				// call does not come back into this method.
				SSOApi.getInstance().execute(SSOApi.API_GET_DEVICE_ID, request, this, this, context, false);
			} catch (Exception e) {
				Log.e(SsonAppsApiActivity.class.getSimpleName(), e.getMessage(), e);
			}
		}
		else if ("AppToApp".equals(command)) {
			appToAppResult(apiName, request, response);
		}
	}
	
}
