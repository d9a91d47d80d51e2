/*
 * Callback pair for policy loading: one method receives the loaded MoaSignPolicy, the other
 * receives the exception when loading fails.
 */
package com.lordara.moasign.client.sdk.facade;

import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;

public interface IMoaSignLoadPolicy {
    public void policyDidFinishLoading(MoaSignPolicy policy);
    public void policyLoadingError(MoaSignClientSdkException exception);
}
