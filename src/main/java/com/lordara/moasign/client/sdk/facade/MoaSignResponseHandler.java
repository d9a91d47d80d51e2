/*
 * Callback for a sent result, with one method for the response text and one for an error message.
 */
package com.lordara.moasign.client.sdk.facade;

public abstract interface MoaSignResponseHandler {
	public abstract void handleResponse(String result);

	public abstract void handleError(String error_msg);
}
