/*
 * Response handler that ignores both the response body and any error, so the request's outcome is
 * dropped.
 */
package com.lordara.moasign.client.sdk.biz;

import com.lordara.moasign.client.sdk.facade.MoaSignResponseHandler;

final class NoOpResponseHandler implements MoaSignResponseHandler {

	NoOpResponseHandler(MoaSignPolicyLoader moaSignPolicyLoader) {}

	@Override
	public void handleResponse(String response) {}

	@Override
	public void handleError(String reasonPhrase) {}

}
