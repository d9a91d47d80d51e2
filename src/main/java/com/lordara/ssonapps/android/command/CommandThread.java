/*
 * Worker thread that runs one ICommand for one API and then updates SessionManager from the
 * outcome. The command instance comes from CommandRegistry in the constructor, so a bad class name
 * fails in the caller rather than in run. run records user and device ids before a login, executes
 * the command, and in its finally block sets login state for login, logout and session results
 * before passing the response to the callback, if one was given. The callback runs on this thread,
 * not the UI thread.
 */
package com.lordara.ssonapps.android.command;

import android.util.Log;

import com.lordara.ssonapps.android.activity.ICallbackActivity;
import com.lordara.ssonapps.android.api.SSOApi;
import com.lordara.ssonapps.android.session.SessionManager;

public class CommandThread extends Thread {

	private String apiName = null;
	private String apiClassName = null;
	private SSORequest request = null;
	/**
	 * Stays null when the command throws, which the finally block treats as failure for a login.
	 */
	private SSOResponse response = null;
	/**
	 * Null when built with the three-argument constructor, so that result is never reported.
	 */
	private ICallbackActivity callback = null;
	
	/**
	 * Shared through CommandRegistry with every other thread built for the same class name.
	 */
	private ICommand command = null;
	
	public CommandThread(String apiName, String apiClassName, SSORequest request) {
		try {
			// Checked exceptions are rethrown unchecked through sneakyThrow, so the constructors
			// declare none.
			if (apiName == null) throw new Exception("api is null.");
			if (apiClassName == null) throw new Exception("apiClass is null");
			if (request == null) throw new Exception("request is null.");
			
			this.apiName = apiName;
			this.apiClassName = apiClassName;
			this.request = request;
			
			this.command = CommandRegistry.getInstance().getCommand(this.apiClassName);
		} 
		catch (Exception e) {
			throw sneakyThrow(e);
		}
	}
	
	public CommandThread(String apiName, String apiClassName, SSORequest request, ICallbackActivity callbackActivity) {
		try {
			if (apiName == null) throw new Exception("api is null.");
			if (apiClassName == null) throw new Exception("apiClass is null");
			if (request == null) throw new Exception("request is null.");
			if (callbackActivity == null) throw new Exception("callbackActivity is null.");
			
			this.apiName = apiName;
			this.apiClassName = apiClassName;
			this.request = request;
			this.callback = callbackActivity;
			
			this.command = CommandRegistry.getInstance().getCommand(this.apiClassName);
		} 
		catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public void run() {
		try {
			if (apiName.equals(SSOApi.API_LOGIN)) {
				SessionManager.setId(request.getUserId());
				SessionManager.setUniqueId(request.getDevId());
			}			
			
			// Any exception is only logged; the finally block still runs, with a null response.
			response = command.execute(request);
			
		} catch (Exception e) {
			Log.e(CommandThread.class.getSimpleName(), e.getMessage(), e);
		}
		finally {
			if (apiName.equals(SSOApi.API_LOGIN)) {
				// Example: a command that throws leaves response null, so the session is marked
				// logged out.
				if (response != null) SessionManager.setLogin(response.isResult());
				else SessionManager.setLogin(false);
			}
			else if (apiName.equals(SSOApi.API_LOGOUT)) {
				// A failed or missing logout response leaves login state unchanged.
				if (response != null && response.isResult())
					SessionManager.setLogin(false);
			}
			else if (apiName.equals(SSOApi.API_SESSION)) {
				if (response != null && response.isResult()) {
					SessionManager.setLogin(true);			
					SessionManager.setId(response.getUserId());
					SessionManager.setUniqueId(request.getDevId());
				}
			}
			else if (apiName.equals(SSOApi.API_GET_DEVICE_ID)) return;
			
	
			if (callback != null)
				callback.updateSsoActivity(apiName, request, response);			
		}
	}

	// 검사 예외를 선언 없이 그대로 던진다.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
