/*
 * Wraps the caller's IMoaSignLoadPolicy that MoaSignClientSdk.loadPolicy hands to the policy
 * loader. It logs each result, then passes the same policy or exception on unchanged.
 */
package com.lordara.moasign.client.sdk;

import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.moasign.client.sdk.facade.IMoaSignLoadPolicy;
import com.lordara.xsafe.util.mlog.IniSafeLog;

final class PolicyForwarder implements IMoaSignLoadPolicy {
	private IMoaSignLoadPolicy delegate;

	PolicyForwarder(MoaSignClientSdk sdk, IMoaSignLoadPolicy ilpa) {
		this.delegate = ilpa;
	}

	@Override
	public final void policyDidFinishLoading(MoaSignPolicy policy) {
		IniSafeLog.debug("policyDidFinishLoading");
		delegate.policyDidFinishLoading(policy);
	}

	@Override
	public final void policyLoadingError(MoaSignClientSdkException e) {
		// The error is logged with its stack trace here, so it is already recorded when the
		// caller's callback receives it.
		IniSafeLog.error(e.toString(), e);
		delegate.policyLoadingError(e);
	}

}
