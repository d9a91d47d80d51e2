package com.lordara.pkix.cmp.crmf;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;

/** POPOSigningKey Structure of CRMF.
     <pre>
     POPOSigningKey ::= SEQUENCE {
            poposkInput           [0] POPOSigningKeyInput OPTIONAL,
            algorithmIdentifier   AlgorithmIdentifier,
            signature             BIT STRING }
            -- The signature (using "algorithmIdentifier")
            -- is on the DER-encoded value of poposkInput.  NOTE: If the
            -- CertReqMsg certReq CertTemplate contains the subject
            -- field, then poposkInput MUST be omitted and the signature
            -- MUST be computed on the DER-encoded value of CertReqMsg
            -- certReq.  If the CertReqMsg certReq CertTemplate does not
            -- contain the subject field, poposkInput MUST be present and
            -- MUST be signed.  This strategy ensures that the public key
            -- is not present in both the poposkInput and CertTemplate
            -- fields.
            </pre>
        */
public class POPOSigningKey extends ASN1Object
{    
	/** The input to be signed.*/	    
    public POPOSigningKeyInput ski;
    
    /** The algorithm used to sign.*/	
    public AlgorithmID algId;
    
    /** The signature.*/    
    public ASN1BitString signature;
    
    
    public POPOSigningKey()
    {
        ski = new POPOSigningKeyInput();
        algId = new AlgorithmID();
        signature = new ASN1BitString();
    }
    
    @Override
    public void decode(ASN1Decoder dec)
    {                       
        int dummySeq = dec.decodeSequence();
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(0)))
        {
            this.ski=null;
        }
        else 
        {
            if (this.ski==null) this.ski = new POPOSigningKeyInput();
            dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
            this.ski.decode(dec);
        }       
        this.algId.decode(dec);
        this.signature = dec.decodeBitString();
        dec.endOf(dummySeq);
    }

    @Override
    public void encode(ASN1Encoder enc)
    {
        int start = enc.encodeSequence();
        if (this.ski != null) 
        {
            enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
            this.ski.encode(enc);
        }
        this.algId.encode(enc);
        enc.encodeBitString(this.signature);
        enc.endOf(start);
    }
    
    
    public void itsModified()
    {
        this.dirty = true;
    }
    
    
}
