/*
 * Keeps an ordered list of X509CRL objects and converts it to and from an ASN.1 SEQUENCE OF.
 * Decoding turns each element's raw DER into an X509CRLImpl. Encoding writes each CRL's own
 * encoding back into the sequence, and the accessors expose the list as a Vector, an Enumeration
 * or an array.
 */
package com.lordara.x509;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;

import java.security.cert.CRLException;
import java.security.cert.X509CRL;
import java.util.Enumeration;
import java.util.Vector;

public class CRLs implements ASN1Type
{
    Vector  crls = new Vector();
    
    public CRLs() { }

    public void add(X509CRL crl)
    {
        crls.addElement(crl);
    }
    
    public void clear()
    {
        crls.removeAllElements();
    }
    
    @Override
    public void decode(ASN1Decoder decoder)
    {
        // Decoding replaces the current contents. If a later element fails to parse, the list
        // keeps only the CRLs decoded before it.
        crls.removeAllElements();
        X509CRLImpl crl;
        
        int seq = decoder.decodeSequenceOf();
        while( ! decoder.endOf(seq))
        {
            byte[] derCrl = decoder.decodeAnyAsByteArray();
            try
            {
                crl = new X509CRLImpl(derCrl);
            }
            catch (CRLException e)
            {
                // decode declares no checked exceptions, so the CRLException is wrapped in
                // ASN1Exception and the parse error still reaches the caller.
                throw new ASN1Exception(e);
            }
            crls.addElement(crl);
        }
    }
    
    public Enumeration elements()
    {
        return (crls.elements());
    }

    @Override
    public void encode(ASN1Encoder encoder)
    {
        X509CRL     crl;
        int seq = encoder.encodeSequenceOf();
        for(int i = 0; i < crls.size(); i++)
        {
            crl = (X509CRL)crls.elementAt(i);
            try
            {
                // Each CRL is written as its complete DER element, so decode can later read it
                // back with decodeAnyAsByteArray.
                encoder.encodeAny(crl.getEncoded());
            }
            catch (CRLException e)
            {
                throw new ASN1Exception(e);
            }
        }
        encoder.endOf(seq);
    }

    public Vector getAsVector()
    {
        // Returns the internal vector itself, so adding to or removing from it changes this
        // object.
        return (crls);
    }

    /**
     * getCRLs--retrieve the list of crls as an array.
     * 
     * @return X509CRL[] The array of contained crls, or null if there are none.
     */
	public X509CRL[] getCRLs()
	{
		X509CRL[] crlarr = null;
		// An empty list gives null rather than a zero-length array, so callers must check for
		// null.
		if(crls.size() > 0){
		    crlarr = new X509CRL[crls.size()];
			for(int i = 0; i < crls.size(); i++)
			{
				crlarr[i] = (X509CRL)crls.elementAt(i);
			}
		}
		return crlarr;
	}

    public int size()
    {
        return(crls.size());
    }
}
