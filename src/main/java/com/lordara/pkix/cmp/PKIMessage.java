package com.lordara.pkix.cmp;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Mac;
import com.lordara.pkix.cmp.client.USIMAdapter;
import com.lordara.provider.crypto.rsa.RSAAutoSignature;
import com.lordara.provider.pkix.mac.CMPMacKey;
import com.lordara.x509.Certificates;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

/**
 * class PKIMessage implements PKIMessage defined in CMP specification
 *
 * <pre>
 *    PKIMessage ::= SEQUENCE {
 *	header            PKIHeader,
 *	body              PKIBody,
 *	protection    [0] PKIProtection OPTIONAL,
 *	extraCerts    [1] SEQUENCE SIZE (1..MAX) OF CMPCertificate
 *                                                          OPTIONAL }
 *
 *		PKIProtection ::= BIT STRING
 *</pre>
 */
public class PKIMessage extends ASN1Object implements Cloneable
{
	private PKIHeader	header;   
    private PKIBody		body; 
    private Certificates	extraCertificates;
    /**
     * DER bytes of the body as last encoded for protection. While protectedBodyStale is false,
     * encode and getProtectedBody reuse them instead of encoding the body again.
     */
    private byte[]		protectedBody;
    /**
     * True whenever body may differ from protectedBody. The constructors, setContent, mac and sign
     * set it, and only getProtectedBody clears it.
     */
    private boolean		protectedBodyStale;
    /**
     * Null means the optional [0] protection field is absent. hasProtection and the verify methods
     * test for it.
     */
    private ASN1BitString	protection; 
    
    /**
     *	Create a new PKIMessage instance
     */
    public PKIMessage() {
    	header = new PKIHeader();
    	body = new PKIBody();
    	extraCertificates = new Certificates();
    	protectedBody = null;
    	protectedBodyStale = true;
    	dirty = true;
    	protection = null;
    }
    
    /**
     *	Create a new PKIMessage instance
     *	@param	encoded		PKIMessage in DER encoding form
     */
    public PKIMessage(byte[] encoded) {
    	header = new PKIHeader();
    	body = new PKIBody();
    	extraCertificates = new Certificates();
        protectedBody = null;
        protectedBodyStale = true;
        dirty = true;
	protection = null;

	// Decode first. The inherited encoded copy and dirty flag are set only after decode returns.
	// The array clone keeps later changes to the caller's array out of this object.
	this.decode( new DERDecoder(encoded) );
	this.encoded =  (byte[])encoded.clone();
	this.dirty = false;
    }
    
    /**
     *	Add extra certificate to protect
     *	@param	cert	X509Certificate
     */
    public void addExtraCertificate(X509Certificate cert) {
   		extraCertificates.add(cert);
    }
    
   /**
     * Clone this PKIMessage.
     */
    public Object clone()
    {
    	PKIMessage	copy;
    	
    	try {
    		// Round-tripping through the encoding gives a copy that shares no header, body or
    		// certificate objects with this message.
    		byte[]	encoded = getEncoded();
    		copy = new PKIMessage(encoded);
    	} catch(Exception e) {
    		try {
				// If encoding or re-decoding fails, fall back to a shallow copy that shares every
				// field with this message.
				copy = (PKIMessage)super.clone();
			} catch (CloneNotSupportedException e1) {
				copy = null;
			}
    	}
    	
    	return copy;
    }
    
    /**
     * Decodes PKIMessage from the provided decoder
     * @param	decoder		ASN1Decoder containing PKIMessage
     */
    public void decode(ASN1Decoder decoder)
    {
    	int	seqOfs = decoder.decodeSequence();
    	
    	header.decode(decoder);
    	body.decode(decoder);
    	
    	// An absent [0] leaves protection null, so hasProtection reports false after decoding an
    	// unprotected message.
    	if (decoder.nextIsOptional(
    	    ASN1Tag.makeExplicitTag(0)))
    	{
    	    protection = null;
    	}
    	else
    	{
    		int	protOfs = decoder.decodeExplicit(
    		    ASN1Tag.makeContextTag(0));
    		
    		protection = decoder.decodeBitString();
    		
    		decoder.endOf(protOfs);
    	}

    	// An absent [1] empties the list, dropping any certificates added before decode.
    	if (decoder.nextIsOptional(ASN1Tag.makeExplicitTag(
    	    1))) 
    	{
    	    extraCertificates.clear();
    	} 
    	else
    	{
    	    int eConsOfs = decoder.decodeExplicit(
    	        ASN1Tag.makeContextTag(1));
    	    
    	    extraCertificates.decode(decoder);
    	    decoder.endOf(eConsOfs);
        }

    	decoder.endOf(seqOfs);
    }

    /**
     *	Encodes PKIMessage into the provided encoder
     *	@param	encoder		ASN1Encoder 
     */
    public void encode(ASN1Encoder encoder)
    {
    	int	consOfs = encoder.encodeSequence();
    	
    	
    	// The header is always encoded from its current state, so a protection algorithm set by
    	// mac or sign appears here.
    	encoder.encodeAny(header.getEncoded());
    	
    	// Cached body bytes are written only while they still match the body. Otherwise the body
    	// is encoded afresh.
    	if ((!protectedBodyStale) && (protectedBody != null))
    	    encoder.encodeAny(protectedBody);
    	else
    	    body.encode(encoder);
    	
    	if (protection != null)
    	{
    	    int	pConsOfs = encoder.encodeExplicit(  
    	        ASN1Tag.makeContextTag(0));
    	    
    	    encoder.encodeBitString(protection);
    	    
    	    encoder.endOf(pConsOfs);
    	}
    	
    	// extraCerts is written only when non-empty, because the field holds one or more
    	// certificates and never zero.
    	if (extraCertificates.size() > 0)
    	{
    	    int	eConsOfs = encoder.encodeExplicit(
    	        ASN1Tag.makeContextTag(1));
    	    
    	    extraCertificates.encode(encoder);
    	    encoder.endOf(eConsOfs);
        }
 	
    	encoder.endOf(consOfs);
    }

    /**
     *	Get body content
     *	@return content of body object or null
     */
    public Object getContentBody() {
    	return body.getContentBody();
    }
    
    /**
     *	Get body type
     *	@return content type
     */
    public int getContentType()
    {
    	return body.getContentType();
    }

   /**
     *	Get PKIHeader object of PKIMessage
     *	@return PKIHeader object
     */
    public PKIHeader getHeader()
    {
    	return header;
    }

    /**
     *	Get DER encoded protected body  
     *	@return	DER encoded protected body ( = header + body )
     */
    public byte[] getProtectedBody()
    {
        // Builds SEQUENCE { header, body }, the bytes that mac, sign and the verify methods
        // process. Only the body part is cached, and the header is encoded on every call.
        DEREncoder	encoder = new DEREncoder();
        int   consOfs = encoder.encodeSequence();

        encoder.encodeAny(header.getEncoded());
        
        // Encode the body once and reuse those bytes until a change marks them stale.
        if (protectedBodyStale) {
            DEREncoder temporaryEncoder = new DEREncoder();
            
            body.encode(temporaryEncoder);
            protectedBody = temporaryEncoder.toByteArray();
            protectedBodyStale = false;
        }

        encoder.encodeAny(protectedBody);

        encoder.endOf(consOfs);

        return encoder.toByteArray();
    }

    /**
     * Get the DER encoded protection bits field(cmp message signature)
     * @return a DER encoded protection bits field, or null if the field is 
     *		uninitialized.
     */
    public byte[] getProtection()
    {
    	if (protection == null) 
			return null;
    	return protection.getAsByteArray();
    }
    
    /**
     * Check whether or not this PKIMessage has protection field information
     * @return true if so 
     */
    public boolean hasProtection() 
    {
    	return (protection != null);
    }
    
    /**
     * Initiate mac signature service.
     * @param key	key to generate mac signature
     * @param algoID	algorithm to generate mac signature
     */
	public void mac(byte[] key, AlgorithmID algoID)
		throws InvalidAlgorithmParameterException, InvalidKeyException, 
				NoSuchAlgorithmException, SignatureException
	{
		mac(key, algoID, "LordaraPKIX");
	}
    
    /**
     * Initiate mac signature service.
     * @param key	key to generate mac signature
     * @param algoID	algorithm to generate mac signature
     * @param provider	provider name
     */
    public void mac(byte[] key, AlgorithmID algoID, String provider)
		throws InvalidAlgorithmParameterException, InvalidKeyException, 
				NoSuchAlgorithmException, SignatureException {
		AlgorithmParameterSpec spec;

	try {
		// Only the two identifiers handled by PBMParameter and DHBMParameter are accepted. Any
		// other raises NoSuchAlgorithmException, and unreadable parameters become
		// SignatureException.
		if ( "1.2.840.113533.7.66.13".
			equals(algoID.getAlg()) ) {
			spec = new PBMParameter(algoID.getParameter()); 
		} else if ( "1.2.840.113533.7.66.30".
			equals(algoID.getAlg()) ){
		    spec = new DHBMParameter(algoID.getParameter());
		} else {
		    throw new NoSuchAlgorithmException(algoID.getAlg());
		}
	} catch (ASN1Exception e) {
		throw new SignatureException(e.toString());
	}

	Mac	m;

    try {		
    	// For PBM with MAC algorithm 1.3.14.3.2.10 the PasswordBasedMacETRI engine is used. It is
    	// taken from the given provider first, and if that lookup fails for any reason, from any
    	// installed provider offering it.
    	if((spec instanceof PBMParameter)
    			&& ((PBMParameter) spec).getMACAlg().equals("1.3.14.3.2.10"))
    	{
    		try
        	{
    			m = Mac.getInstance("PasswordBasedMacETRI", provider);
        	}
    		catch(Exception ex)
    		{
    			m = Mac.getInstance("PasswordBasedMacETRI");
    		}
    	}
    	else    		
    		m = Mac.getInstance(algoID.getAlgName(), provider);
    } catch (NoSuchProviderException e) {
    	throw new SignatureException(e.toString());
    }

	// The algorithm is set only after the engine is found, so a failed lookup leaves the header
	// unchanged. It must precede getProtectedBody, because the header is part of the MACed bytes
	// and verifyMac reads the algorithm back from it.
	header.setProtectionAlg(algoID);
    
    try {
	m.init(new CMPMacKey(key), spec);
	m.update(getProtectedBody());
	if (protection == null)
	    protection = new ASN1BitString();
	protection.setByteArray(m.doFinal());
	// protection has changed, so both the inherited encoding and the cached body are marked for
	// rebuilding on the next encode.
	protectedBodyStale = true;
	dirty = true;
    } catch(ASN1Exception e) {
	throw new SignatureException(e.toString());
    }
    }

    /**
     *	Set body of PKIMessage
     *	@param	type	body content type
     *	@param	value	body content
     */
    public void setContent(int type, Object value)
    {
    	// Both flags are needed: dirty for the whole message and protectedBodyStale for the cached
    	// body bytes. Any earlier protection no longer covers the new content until mac or sign
    	// runs again.
    	dirty = true;
    	protectedBodyStale = true;
    	body.setContent(type, value);
    }
    
    /**
     *	Set header of PKIMessage
     *	@param	header	PKIHeader object 
     */
    public void setHeader(PKIHeader header)
    {
    	// protectedBodyStale is left alone because only the body is cached. The header object is
    	// held by reference, so later changes to it alter this message.
    	dirty = true;
    	this.header = header;
    }
    
    /**
     * Set the protection bits in this PKIMessage.
     *
     * @param data    the protection bits to be set
     */
    public void setProtection(byte[] data)
    {
    	// The bytes are stored without being checked against the message.
    	dirty = true;
    	if (protection == null) {
    	    protection = new ASN1BitString(0, data);
    	}
    	else {
    	    protection.setByteArray(data);
    	}
    }
    
    /**
     * Initiate sign with USIM
     * @param signer	signer object
     * @param algoID	signature algorithm
     * @param userverify	passed to the signer
     */
	public void sign(USIMAdapter signer, AlgorithmID algoID, boolean userverify) 
    	throws SignatureException 
	{
        // Set before signing because the algorithm is part of the signed header.
        header.setProtectionAlg(algoID);

    	try {
    	    if (protection == null)
        		protection = new ASN1BitString();
    	    // userverify is handed to the signer unchanged.
    	    byte[]	post = signer.sign(algoID,getProtectedBody(),userverify);
    	    protection.setByteArray(post);
            dirty = true;
            protectedBodyStale = true;
    	} catch(NoSuchProviderException e) {
    	    throw new SignatureException(e.toString());
    	} catch(ASN1Exception e) {
    	    throw new SignatureException(e.toString());
    	}
    }
    
    /**
     * Initiate sign service
     * @param prv	private key object
     * @param algoID algorithm name 
     */
	public void sign(PrivateKey prv, AlgorithmID algoID) 
					throws InvalidKeyException, NoSuchAlgorithmException, SignatureException 
	{
		sign (prv, algoID, "Lordara");
	}
	
	public void sign(PrivateKey prv, AlgorithmID algoID, String provider) 
					throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
	java.security.Signature	sig;

	try {
		// A missing provider surfaces as SignatureException, not NoSuchProviderException.
		sig = java.security.Signature.getInstance(
		    algoID.getAlgName(),provider);
	} catch (NoSuchProviderException e) {
		throw new SignatureException(e.toString());
	}

	// Set only after the engine is found, so an unknown algorithm or provider leaves the header
	// unchanged. It must come before getProtectedBody, since the header is signed.
	header.setProtectionAlg(algoID);

	try {
		sig.initSign(prv);
		sig.update(getProtectedBody());
	
		if (protection == null)
			protection = new ASN1BitString();
		protection.setByteArray(sig.sign());
		dirty = true;
		protectedBodyStale = true;
	} catch(ASN1Exception e) {
		throw new SignatureException(e.toString());
	}
    }
	
	/**
     * Verify mac or signature of this PKIMessage.
     * @param key	mac secret key or public key
     */
    public boolean verify(Object key)
    	throws InvalidAlgorithmParameterException, 
			    InvalidKeyException, NoSuchAlgorithmException, SignatureException
    {
    	// A PublicKey selects signature verification, and a byte[] selects MAC verification with
    	// the LordaraPKIX provider. Any other key, including null, throws InvalidKeyException.
    	if(key instanceof PublicKey) 
    		return this.verifySign((PublicKey)key);
    	else if(key instanceof byte[])
    		return this.verifyMac((byte[])key,"LordaraPKIX");
    	else
    		throw new InvalidKeyException();
    }

    public boolean verify(Object key, String provider)
    	throws InvalidAlgorithmParameterException, 
			    InvalidKeyException, NoSuchAlgorithmException, SignatureException
    {
    	if(key instanceof PublicKey) 
    		return this.verifySign((PublicKey)key, provider);
    	else if(key instanceof byte[])
    		return this.verifyMac((byte[])key,provider);
    	else
    		throw new InvalidKeyException();
    }

	/**
     * Verify mac of this PKIMessage.
     * @param key mac secret key
     * @return if mac is correct, then true, otherwise false
     */
    public boolean verifyMac(byte[] key)
		throws InvalidAlgorithmParameterException, InvalidKeyException,
	       NoSuchAlgorithmException, SignatureException 
    {
    	return this.verifyMac(key,"LordaraPKIX");
    }
    /**
     * Verify mac of this PKIMessage.
     * @param key mac secret key
     * @param provider	provider name
     * @return if mac is correct, then true, otherwise false
     */
    public boolean verifyMac(byte[] key, String provider)
		throws InvalidAlgorithmParameterException, InvalidKeyException,
	       NoSuchAlgorithmException, SignatureException 
    {
		// A message without protection or without a protection algorithm verifies as false rather
		// than throwing.
		if (protection == null)
		    return false;

		AlgorithmID	algoID = header.getProtectionAlg();

		if (algoID == null)
		    return false;

			Mac m;
			AlgorithmParameterSpec spec = null;
			
		try {
			if ( "1.2.840.113533.7.66.13".
			equals(algoID.getAlg()) ) {		
			    final PBMParameter _spec;
			    // When the PBM identifier carries no parameters, the defaults set by setETRIParam
			    // are used.
			    if ( algoID.getParameter() == null ) {
				   _spec = new PBMParameter();
				   spec = _spec;
				   _spec.setETRIParam();
			    } else {
				    _spec = new PBMParameter(algoID.getParameter());
				    spec = _spec;
			    }

				if(new String(_spec.getMACAlg()).equals("1.3.14.3.2.10"))
				{
					try
			    	{
			    		m = Mac.getInstance("PasswordBasedMacETRI", provider);
			    	}
					catch(Exception ex)
					{
						m = Mac.getInstance("PasswordBasedMacETRI");
					}
				}
				else    		
		    		m = Mac.getInstance(algoID.getAlgName(), provider);
			} else if ( "1.2.840.113533.7.66.30".equals(algoID.getAlg()) )
			{
		    	// DHBM uses only the named provider, with no fallback lookup as for
		    	// PasswordBasedMacETRI.
		    	spec = new DHBMParameter(algoID.getParameter());
		    	m = Mac.getInstance(algoID.getAlgName(), provider);
			} else {
		    	throw new NoSuchAlgorithmException(algoID.getAlg());
			}

		} catch (NoSuchProviderException e) {
		    throw new SignatureException(e.toString());
		} catch (ASN1Exception e) {
		    throw new SignatureException(e.toString());
		}
	
		try {
		    m.init(new CMPMacKey(key), spec);
		    m.update(getProtectedBody());

		    byte[] newmac = m.doFinal();

		    // The MAC is recomputed over header and body as they are now and compared byte for
		    // byte with the stored protection.
		    return java.security.MessageDigest.isEqual(newmac,protection.getAsByteArray());
		} catch (ASN1Exception e) {
		    throw new SignatureException(e.toString());
		}
    }

	/**
     * Verify signature of this PKIMessage.
     * @param key	message signer's public key
     * @return if signature is verified, then true, otherwise false
     */
	public boolean verifySign(PublicKey key)
			throws SignatureException 
	{
		if (protection == null)
			return false;

		AlgorithmID	algoID = header.getProtectionAlg();

		if (algoID == null)
			return false;

		RSAAutoSignature	verifier;

		try {
			String	signAlg = algoID.getAlgName();
			// Only the text before "with" is passed on, so "SHA256withRSA" becomes "SHA256". A
			// name without "with" is passed whole.
			int	withIndex = signAlg.indexOf("with");

			if (withIndex != -1) {
				// if algorithm name include hash algorithm, then 
				// take only signature algorithm name
				signAlg = signAlg.substring(0, withIndex);
			}

			verifier = new RSAAutoSignature(
			    key,
			    getProtectedBody(),    /* data to verify */
			    protection.getAsByteArray(),           /* signature to verify */
			    signAlg);
		} catch (Exception e) {
			// Any failure while building the verifier, including a malformed protection field, is
			// reported as SignatureException.
			throw new SignatureException(e.toString());
		}

		return verifier.verify();
    }

	public boolean verifySign(PublicKey key, String provider)
			throws SignatureException 
	{
		if (protection == null)
			return false;

		AlgorithmID	algoID = header.getProtectionAlg();

		if (algoID == null)
			return false;

		RSAAutoSignature	verifier;

		try {
			String	signAlg = algoID.getAlgName();
			int	withIndex = signAlg.indexOf("with");

			if (withIndex != -1) {
				// if algorithm name include hash algorithm, then 
				// take only signature algorithm name
				signAlg = signAlg.substring(0, withIndex);
			}

			verifier = new RSAAutoSignature(
			    key,
			    getProtectedBody(),    /* data to verify */
			    protection.getAsByteArray(),           /* signature to verify */
			    signAlg);
		} catch (Exception e) {
			throw new SignatureException(e.toString());
		}

		return verifier.verify();
    }
}
