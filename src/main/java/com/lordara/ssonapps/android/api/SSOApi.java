/*
 * Single entry point that prepares an SSORequest for a named API and runs the command class that
 * ConfigManager maps to it on a new CommandThread. For API_SESSION it first checks that a browser
 * is running and SSO is enabled; when the controller is enabled and no cookie is held, it starts
 * two commands without a callback, API_PUT_APPNAME and API_GET_COOKIE, and returns without running
 * the session command. Otherwise it attaches the held cookie, or clears it, and may add a
 * running-app count. For API_APPLIST it adds the list URL before the command starts.
 */
package com.lordara.ssonapps.android.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lordara.ssonapps.android.activity.ICallbackActivity;
import com.lordara.ssonapps.android.command.CommandThread;
import com.lordara.ssonapps.android.command.SSORequest;
import com.lordara.ssonapps.android.config.ConfigManager;
import com.lordara.ssonapps.android.controller.ApplicationController;
import com.lordara.ssonapps.android.session.SessionManager;

import java.util.Date;

public class SSOApi {

	/**
	 * Shared instance created lazily by getInstance; the class keeps no other state.
	 */
	private static SSOApi instance = null;
	
	/**
	 * API_* values are keys for ConfigManager.getApiClassName and are compared by name in
	 * CommandThread; PARA_* values are request property keys.
	 */
	public static final String API_LOGIN = "ssonapps.api.login";
	
	public static final String API_LOGOUT = "ssonapps.api.logout";
	
	public static final String API_SESSION = "ssonapps.api.session";
	
	public static final String PARA_APPLIST_URL = "applist.url";

	public static final String API_GET_COOKIE = "ssonapps.api.get.cookie";
	
	public static final String API_GET_DEVICE_ID = "ssonapps.api.get.deviceid";
	
	public static final String PARA_APP_NAME_URL = "appName.url";
	
	public static final String API_PUT_APPNAME = "ssonapps.api.put.appname";
	
	public static final String PARA_URL_PROTOCOL = "url.protocol";
	
	public static final String API_APPLIST = "ssonapps.api.applist";
	
	public static final String API_SESSION_UPDATE = "ssonapps.api.session.update";
	

	/*
	 * Singleton 패턴을 Lazy initialization으로 생성한다.
	 */
	public static SSOApi getInstance() {
		if(instance == null) { 
			instance = new SSOApi(); 
		}
		return instance;
	}
	
	/**
	 * SSO APP Library 실행 시작 메소드
	 */
	public void execute(String api, SSORequest request, ICallbackActivity activity, Activity uiActivity, Context context, boolean finishActivity) {
		try {		
			// Commands can read the UI activity and context back from the request.
			request.setActivity(uiActivity);
			request.setContext(context);
			
			// 실행될 Activity에 요청된 Activity로 전달 하기 위한 정보를 가져온다.
			if(api.equals(API_SESSION)) {								
				ApplicationController controller = ApplicationController.getInstance();
				ConfigManager manager = ConfigManager.getInstance(context);
				boolean isBrowserRunning = controller.isBrowserRunning(context, uiActivity);
				
				if(isBrowserRunning && manager.isSsoEnabled()){					
					// A cookie is fetched only while the controller is enabled and SessionManager
					// holds none; putCookie in SsonAppsApiActivity disables the controller after
					// storing one.
					if(controller.getEnabled() && SessionManager.getCookie() == null) {	
						/* appName.url */
						String appNameUrl  = manager.getAppNameUrl();
						// Example: appName URL "A?x=1", device "D" and scheme "s" give
						// "A?x=1&deviceId=D&appName=s"; parameters are appended with '&', so they
						// form a query only if the configured URL already has one.
						appNameUrl += "&deviceId=";
						appNameUrl += request.getDevId();
						appNameUrl += "&appName=";						
						appNameUrl += manager.getScheme();
						
						Log.d(this.getClass().getSimpleName(), PARA_APP_NAME_URL+"="+appNameUrl);							
						request.setProperty(PARA_APP_NAME_URL, appNameUrl);				
						
						String apiName = API_PUT_APPNAME;
						String commandClass = ConfigManager.getInstance(context).getApiClassName(apiName);				
						// Started without a callback, so no activity is notified when it finishes.
						CommandThread thread = new CommandThread(apiName, commandClass, request);
						thread.start();
																		
						/* get.cookie */
						Date d = new Date();
						String cookieUrl = manager.getCookieUrl();
						cookieUrl +=  "&deviceId=" + request.getDevId(); 
														
						// Appends the current time in milliseconds as a fragment, e.g. "#12345",
						// so each cookie URL differs.
						cookieUrl += "#" + d.getTime();
						Log.d(this.getClass().getSimpleName(), PARA_URL_PROTOCOL+"="+cookieUrl);
						// Sets url.protocol on the same request object the appName thread was
						// given.
						request.setProperty(PARA_URL_PROTOCOL, cookieUrl);					
						
						apiName = API_GET_COOKIE;
						commandClass = ConfigManager.getInstance(context).getApiClassName(apiName);				
						thread = new CommandThread(apiName, commandClass, request);
						thread.start();
						
						if(finishActivity) {
							uiActivity.finish();							
						}
						
						// Returning here skips the session command, so the callback is not invoked
						// on this path.
						return;
					} else {
						// setCookies turns a null cookie into an empty string.
						request.setCookies(SessionManager.getCookie());
						Log.d("SSOApi_deviceId", request.getDevId());
					}
				} else {
					// Without a running browser, or with SSO disabled, any held cookie is
					// discarded.
					SessionManager.setCookie(null);
				}
				
				// Reached by every API_SESSION call that does not return above, whether or not a
				// cookie was found.
				if (manager.isProcessCountEnabled()) {
					request.setProcessCnt(controller.countRunningApps(context, uiActivity));
				}				
			} else if (api.equals(API_APPLIST)) {
				/* set applist.url */
				request.setProperty(PARA_APPLIST_URL, ConfigManager.getInstance(context).getAppListUrl());
			}
			
			// 그리고, API를 호출하게 되면, SsonApps 측에서, 그 해당 API를 호출 하면, Activity의 "updateSsoActivity"가 동작
			String apiName = ConfigManager.getInstance(context).getApiClassName(api);
			// This constructor rejects a null callback and loads the command instance before the
			// thread starts.
			CommandThread thread = new CommandThread(api, apiName, request, activity);
			thread.start();
			
		} catch (Exception e) {
			throw e;
		}
	}
}
