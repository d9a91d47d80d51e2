package com.lordara.cpv.manager;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * <PRE>
 * TrustManagerSpi provides methods for finding Certificate or CRL issuer
 * certificate in local repository.
 *
 * @see com.lordara.cpv.manager.TrustManager
 * </PRE>
 */
public abstract class TrustManagerSpi
{

    public TrustManagerSpi()
    {
    }

    public TrustManagerSpi(TrustManagerParameters params)
    {
    }

    protected abstract X509Certificate findIssuerCert(X509CRL crl);

    protected abstract X509Certificate findIssuerCert(X509Certificate cert)
            throws CloneNotSupportedException;

    protected abstract List getTrustedCertificates();

}
