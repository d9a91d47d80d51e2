package com.soltato.usim.smartcert3rd.client;

import com.soltato.usim.smartcert3rd.SmartCertResult;

/**
 * Callbacks of the host: the service bind result (SmartCertAidl) and the end of an install (SmartCertInstall).
 */
public interface SmartCertListener {
    void onSmartCertBind(SmartCertResult result);

    void onSmartCertIntalled(SmartCertResult result);
}
