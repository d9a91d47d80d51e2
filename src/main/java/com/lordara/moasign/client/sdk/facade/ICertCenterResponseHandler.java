/*
 * Callback that receives the CMPResult when a certificate-center operation finishes.
 */
package com.lordara.moasign.client.sdk.facade;

import com.lordara.xsafe.iniplugin.CMPResult;

public interface ICertCenterResponseHandler {
	void finish(CMPResult cmp);
}
