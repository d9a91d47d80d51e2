/*
 * Holds the ordered list of trusted certificates that DefaultTrustManager searches; insertion
 * order is search order.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.TrustManagerParameters;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <PRE>
 * Parameters for Default TrustManager
 * </PRE>
 */
public class DefaultTrustManagerParameters implements TrustManagerParameters
{

    /**
     * Duplicates are kept, and the first matching entry wins in certificate lookups.
     */
    private ArrayList trustCerts = new ArrayList();

    protected Iterator trustCertIterator()
    {
        return trustCerts.iterator();
    }

    /**
     * Adds trusted certificate.
     *
     * @param cert  Trusted Certificate.
     */
    public void addTrustCert(X509Certificate cert)
    {
        trustCerts.add(cert);
    }

    public List getTrustCertList()
    {
        // Returns the backing list, not a copy, so edits through it change what later lookups see.
        return trustCerts;
    }

}
