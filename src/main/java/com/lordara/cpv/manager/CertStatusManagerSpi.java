/*
 * Abstract base for certificate status checkers. Subclasses implement checkCertStatus for a
 * certificate passed in, and verifyStatus for the certificate stored by setCurrentCertificate, so
 * that setter must run before verifyStatus. Both constructors ignore their argument, so subclasses
 * keep their own parameters. Results can be exposed through the public resultInfo map.
 */
package com.lordara.cpv.manager;

import com.lordara.cpv.exception.UndeterminedCertStatusException;

import java.security.cert.X509Certificate;
import java.util.HashMap;

public abstract class CertStatusManagerSpi {

    protected X509Certificate currentCertificate = null;
    protected String statusMessage = null;
    protected boolean initialized = false;

    public String clientInfo = null;
    public String req_URI = null;
    // 상태 검증 결과 정보
    public HashMap resultInfo = new HashMap();

    public CertStatusManagerSpi()
    {
    }

    public CertStatusManagerSpi(CertStatusManagerParameters params)
    {
    }

    protected boolean isInitialized()
    {
        return initialized;
    }

    protected abstract boolean checkCertStatus(X509Certificate inputCert)
            throws UndeterminedCertStatusException, CloneNotSupportedException;

    protected void setCurrentCertificate(X509Certificate inputCert)
    {
        currentCertificate = inputCert;
    }

    protected abstract boolean isSupported();

    protected abstract boolean verifyStatus();

    protected String getStatusMessage()
    {
        return statusMessage;
    }

    /**
     * Returns the field itself, not a copy, so callers share the map with the manager.
     */
    public HashMap getResultInfo()
    {
        return resultInfo;
    }
}
