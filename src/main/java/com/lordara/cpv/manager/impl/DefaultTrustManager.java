/*
 * Looks up issuer certificates among the trusted certificates held by a
 * DefaultTrustManagerParameters, searched in list order. For a CRL, a trusted certificate whose
 * Subject Key Identifier equals the CRL's Authority Key Identifier wins at once, and subject-name
 * equality is the fallback. For a certificate, a candidate must match the issuer name and, when
 * both identifiers exist, the key identifier too. The two static helpers parse key identifier
 * extensions and return null when an extension is absent or malformed.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Name;
import com.lordara.cpv.manager.TrustManagerParameters;
import com.lordara.cpv.manager.TrustManagerSpi;
import com.lordara.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DefaultTrustManager extends TrustManagerSpi
{

    private DefaultTrustManagerParameters parameters;

    public DefaultTrustManager(TrustManagerParameters params)
            throws InvalidAlgorithmParameterException
    {
        super(params);
        // Null or any other parameter type is rejected, so parameters is set for every lookup.
        if (!(params instanceof DefaultTrustManagerParameters))
        {
            throw new InvalidAlgorithmParameterException(
                    "Parameters must be DefaultTrustManagerParameters.");
        }
        parameters = (DefaultTrustManagerParameters)params;
    }

    private static AuthorityKeyIdentifier getAuthorityKeyIdentifier(X509Certificate cert)
            throws CloneNotSupportedException
    {
        AuthorityKeyIdentifier aki = null;

        try
        {
            byte[] bytAki = cert.getExtensionValue("2.5.29.35");
            if (bytAki != null)
            {
                aki = new AuthorityKeyIdentifier(bytAki);
            }
        }
        catch (ASN1Exception ex)
        {
            // A parse failure is printed and yields null, the same as an absent extension.
            System.out.println("AKI IS NULL - " + cert.getSubjectDN());
        }
        return aki;
    }

    private static SubjectKeyIdentifier getSubjectKeyIdentifier(X509Certificate cert)
            throws CloneNotSupportedException
    {

        SubjectKeyIdentifier ski = null;

        try
        {
            byte[] bytSki = cert.getExtensionValue("2.5.29.14");
            if (bytSki != null)
            {
                ski = new SubjectKeyIdentifier(bytSki);
            }
        }
        catch (ASN1Exception ex)
        {
            // As with the AKI helper, a malformed SKI is printed and reported as null.
            System.out.println("SKI IS NULL - " + cert.getSubjectDN());
        }
        return ski;
    }

    @Override
    protected X509Certificate findIssuerCert(X509CRL crl)
    {

        // Names are compared as parsed Name objects rather than raw DN strings.
        Name crlName = new Name(crl.getIssuerDN().getName());
        Iterator trustCerts = parameters.trustCertIterator();

        X509Certificate nameMatch = null;

        while (trustCerts.hasNext())
        {
            X509Certificate cert = (X509Certificate)trustCerts.next();
            byte[] bytSki = cert.getExtensionValue("2.5.29.14");
            byte[] bytAki = crl.getExtensionValue("2.5.29.35");

            // Name matching is used only when either identifier is missing. A certificate that has
            // an SKI with a different value is not considered by name at all.
            if (bytAki != null && bytSki != null)
            {
                try
                {
                    SubjectKeyIdentifier ski = new SubjectKeyIdentifier(bytSki);
                    AuthorityKeyIdentifier aki = new AuthorityKeyIdentifier(bytAki);

                    if (Arrays.equals(ski.getKID(), aki.getKID())) return cert;
                }
                catch (Exception ex)
                {
                    // unparsable key identifier: skip this certificate
                }
            }
            else
            {
                Name certName = new Name(cert.getSubjectDN().getName());
                // Later name matches overwrite earlier ones. With A and C both lacking an SKI and
                // matching by name, C is returned.
                if (certName.equals(crlName)) nameMatch = cert;
            }
        }

        // Null results only when no key identifier and no name matched.
        if (nameMatch != null)
            return nameMatch;
        else
            return null;
    }

    @Override
    protected X509Certificate findIssuerCert(X509Certificate cert) throws CloneNotSupportedException
    {
        AuthorityKeyIdentifier aki = getAuthorityKeyIdentifier(cert);

        Name certIssuerName = new Name(cert.getIssuerDN().getName());

        Iterator trustCerts = parameters.trustCertIterator();

        while (trustCerts.hasNext())
        {
            X509Certificate registedCert = (X509Certificate)trustCerts.next();
            SubjectKeyIdentifier ski = getSubjectKeyIdentifier(registedCert);
            Name registedCertSubjectName = new Name(registedCert.getSubjectDN().getName());

            // Defaults to true, so a missing AKI or SKI leaves the issuer name as the only test.
            boolean keyIdMatch = true;
            if (ski != null && aki != null)
            {
                keyIdMatch = Arrays.equals(ski.getKID(), aki.getKID());
            }

            // The first trusted certificate passing both tests is returned, so list order decides
            // between duplicates.
            if (keyIdMatch && certIssuerName.equals(registedCertSubjectName)) { return registedCert; }

        }

        // With no match, the input certificate itself is returned, so this method does not return
        // null for a non-null input.
        return cert;
    }

    @Override
    protected List getTrustedCertificates()
    {
        // Returns the parameters' own list, the same one addTrustCert appends to.
        return parameters.getTrustCertList();
    }

}
