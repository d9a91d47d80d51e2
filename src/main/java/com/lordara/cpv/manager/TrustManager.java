package com.lordara.cpv.manager;

import com.lordara.cpv.manager.impl.DefaultTrustManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * <PRE>
 * TrustManager provides methods for finding Certificate or CRL issuer
 * certificate in local repository.
 *
 * @see com.lordara.cpv.manager.impl.DefaultTrustManager
 * </PRE>
 */
public class TrustManager
{

    private TrustManagerSpi spi;

    public TrustManager(TrustManagerSpi spi)
    {
        this.spi = spi;
    }

    /**
     * <PRE>
     * Creates TrustManager for the given algorithm ("Default" or null).
     * </PRE>
     *
     * @param algorithm
     * @param params
     * @return TrustManager
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchAlgorithmException
     */
    public static TrustManager getInstance(String algorithm, TrustManagerParameters params)
            throws InvalidAlgorithmParameterException, NoSuchAlgorithmException
    {
        TrustManagerSpi spi;
        if (algorithm == null || algorithm.equals("Default"))
            spi = new DefaultTrustManager(params);
        else
            throw new NoSuchAlgorithmException(
                "TrustManager : Algorithm " + algorithm + " does not exist.");
        return new TrustManager(spi);
    }

    /**
     * <PRE>
     * Finds issuer certificate of CRL in local repository.
     * </PRE>
     *
     * @param crl X509CRL
     * @return X509Certificate (Issuer of CRL)
     */
    public X509Certificate findIssuerCert(X509CRL crl)
    {
        return spi.findIssuerCert(crl);
    }

    /**
     * <PRE>
     * Finds issuer certificate of Certificate in local repository.
     * </PRE>
     *
     * @param cert X509Certificate
     * @return X509Certificate (Issuer of Certificate)
     */
    public X509Certificate findIssuerCert(X509Certificate cert) throws CloneNotSupportedException
    {
        return spi.findIssuerCert(cert);
    }

    /**
     * <PRE>
     * Returns trusted certificates.
     * </PRE>
     *
     * @return List of X509Certificate
     */
    public List getTurstedCertificate()
    {
        return spi.getTrustedCertificates();
    }

}
