/*
 * One SSO action: takes a request, returns its response, or throws.
 */
package com.lordara.ssonapps.android.command;

public interface ICommand {
	
	public SSOResponse execute(SSORequest request) throws Exception;

}
