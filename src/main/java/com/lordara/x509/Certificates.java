package com.lordara.x509;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * ASN.1 SEQUENCE (or SET) OF Certificate, holding each one as an X509Certificate in insertion order.
 */
public class Certificates implements ASN1Type
{
    Vector  certs = new Vector();
    
    public Certificates() { }

    public void add(X509Certificate cert)
    {
        certs.addElement(cert);
    }
    
    public void clear()
    {
        certs.removeAllElements();
    }
    
    @Override
    public void decode(ASN1Decoder decoder)
    {
        // Decoding replaces any existing contents.
        certs.removeAllElements();
        X509CertImpl cert;
        
        int seq = decoder.decodeSequenceOf();
        while( ! decoder.endOf(seq))
        {
            byte[] derCert = decoder.decodeAnyAsByteArray();
            try
            {
                cert = new X509CertImpl(derCert);
            }
            catch (CertificateException e)
            {
                throw new ASN1Exception(e);
            }
            certs.addElement(cert);
        }
    }
    
    @Override
    public void encode(ASN1Encoder encoder)
    {
        X509Certificate cert;
        int seq = encoder.encodeSequenceOf();
        for(int i = 0; i < certs.size(); i++)
        {
            cert = (X509Certificate)certs.elementAt(i);
            try
            {
                encoder.encodeAny(cert.getEncoded());
            }
            catch (CertificateEncodingException e)
            {
                throw new ASN1Exception(e);
            }
        }
        encoder.endOf(seq);
    }

    public Vector getAsVector()
    {
        // Returns the live Vector, so changes made through it change this object.
        return (certs);
    }

    public Certificate elementAt(int index)
    {
        return (Certificate)certs.elementAt(index);
    }

    /**
     * The contained certificates as an array, or null if there are none.
     */
    public X509Certificate[] getCertificates()
    {
        if (certs.size() == 0)
            return null;
        X509Certificate[] arr = new X509Certificate[certs.size()];
        certs.copyInto(arr);
        return arr;
    }

    public int size()
    {
        return(certs.size());
    }
}
