package com.lordara.pkix.cmp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;

import java.util.Enumeration;

/**
 * class PKIStatusInfo implements PKIStatusInfo defined in CMPv2
 *
 * <pre>
 *    PKIStatusInfo ::= SEQUENCE {
 *	status        INTEGER,
 *	statusString  PKIFreeText OPTIONAL,
 *	failInfo      PKIFailureInfo OPTIONAL }
 *
 *    PKIStatus ::= INTEGER {
 *	accepted               (0),
 *	grantedWithMods        (1),
 *	rejection              (2),
 *	waiting                (3),
 *	revocationWarning      (4),
 *	revocationNotification (5)
 *	keyUpdateWarning       (6)
 *	                       } 
 *</pre>
 */
public class PKIStatusInfo implements ASN1Type
{
    // status values
    private int			status;
    /**
     * Never null after construction, since encode and the status string methods call it directly.
     * An empty list stands for the absent optional statusString.
     */
    private PKIFreeText		statusText;
    /**
     * A clear failInfo stands for the absent optional failInfo field.
     */
    private PKIFailureInfo	failInfo;
    
    /**
     *	Create a new PKIStatusInfo instance
     */
    public PKIStatusInfo() {
		status = 0;
		statusText = new PKIFreeText();
		failInfo = new PKIFailureInfo();
    }
    
    /**
     *	Create a new PKIStatusInfo instance
     *	@param	status		PKIStatus in integer value
     */
    public PKIStatusInfo(int status)
    {
	this.status    = status;
	this.statusText = new PKIFreeText();
	failInfo = new PKIFailureInfo();
    }
    
    /**
     *	Create a new PKIStatusInfo instance
     *	@param	encoded		PKIStatusInfo in DER encoding form
     */
    public PKIStatusInfo(byte[] encoded)
    {
    	// Both parts must exist before decode fills them in place. status is set only by decode.
    	statusText = new PKIFreeText();
    	failInfo = new PKIFailureInfo();
    	decode( new DERDecoder(encoded) );
    }
    
    /**
     * Adds an display string to the display string field. 
     *
     * @param str     display string to be added to the display string field
     */
    public void addStatusString(String str)
    {
	statusText.add(str);
    }
    
    /**
     * clear vector containing display string of this PKIStatusInfo.
     */
    public void clearStatusString()
    {
	statusText.clear();
    }
    
    /**
     * Decodes PKIStatusInfo from the provided decoder
     * @param	decoder		ASN1Decoder containing PKIStatusInfo.
     */
    public void decode(ASN1Decoder decoder)
    {
	int	consOfs = decoder.decodeSequence();

	status = decoder.decodeIntegerAsInt();

	// 16 is the universal SEQUENCE tag that PKIFreeText starts with. When it is not next, the
	// field is absent and any earlier texts are cleared.
	if (decoder.nextIsOptional(16)) 
	{
	    statusText.clear();
	} 
	else 
	    statusText.decode(decoder);

	// 3 is the universal BIT STRING tag of PKIFailureInfo. When it is not next, all failure bits
	// are cleared.
	if (decoder.nextIsOptional(3))
	    failInfo.unsetFailInfo();
	else
	    failInfo.decode(decoder);

	decoder.endOf(consOfs);
    }
    
    /**
     *	Encodes PKIStatusInfo into the provided encoder
     *	@param	encoder		ASN1Encoder 
     */
    public void encode(ASN1Encoder encoder)
    {
	int	consOfs = encoder.encodeSequence();

	encoder.encodeInteger(status);

	// Empty text and a clear failInfo are omitted, matching how decode treats their absence, so
	// decoding and re-encoding keeps the same fields.
	if (statusText.size() > 0) 
	{
	    statusText.encode(encoder);
	}   

	if (! failInfo.isClear())
	    failInfo.encode(encoder);

	encoder.endOf(consOfs);
    }

    /**
     * Get the elements of the display string field. 
     *
     * @return Array of elements of the display string field. 
     */
    public String[] getAllStatusString()
    {
	return statusText.getAllTexts();
    }
    
    /**
     * Get the DER encoded PKIStatusInfo
     */
    public byte[] getEncoded()
    {
	// Encoded afresh on every call, with no bytes cached.
	DEREncoder	encoder = new DEREncoder();
        
	encode(encoder);
        
	return encoder.toByteArray();
    }
    
    /**
     * Get the data value of the PKI status. (PKIStatus)
     * @return the data value of the PKI status
     */
    public int getStatus()
    {
	return status;
    }
    
    /**
     * Get the display string object of this PKIStatusInfo.
     * @return display string object of this PKIStatusInfo 
     */
    public PKIFreeText getStatusString()
    { 
    	// Returns the live object, so changes made through it appear in the next encoding.
    	return statusText;
    }
    
   /**
    * Check whether or not this PKIStatusInfo has failure information
    * @return true if so 
    */
   public boolean hasFailInfo()
   {
    	return (!failInfo.isClear());
   }
   
   /**
    * Check whether or not this PKIStatusInfo has a reason
    * @return true if so 
    */
   public boolean isAReason(int reason)
   {
    	return failInfo.isAReason(reason);
   }
    
    /**
     * Set the status failInfo for this PKIStatusInfo.
     *
     * @param reason the status failInfo to be set
     * @see com.lordara.pkix.cmp.PKIFailureInfo
     */
    public void setFailInfo(int reason)
    {
    	failInfo.setFailInfo(reason);
    }
    
     /**
	 * set reason field.
	 * @param reason reason PKIFailureInfo object 
	 */
	public void setFailInfo (PKIFailureInfo reason) {
		// The object is kept by reference. It must not be null, since encode, hasFailInfo and
		// isAReason call methods on it.
		failInfo = reason;
    }
	
    /**
     * Set the data value of the PKI status for this PKIStatusInfo.
     *
     * @param status the data value of the PKI status to be set
     */
    public void setStatus(int status)
    {
	// No range check is made, and any int is encoded as it is.
	this.status = status;
    }
    
    /**
     * Set the display string object for this PKIStatusInfo.
     * @param statusString the display string to be set
     */
    public void setStatusString(PKIFreeText statusString)
    {
	// Kept by reference and must not be null, since encode and sizeStatusString call methods on
	// it.
	this.statusText = statusString;
    }

    /**
     * Return the number of elements of the display string array.
     * @return Number of elements of the display string array. 
     */
    public int sizeStatusString()
    {
	return statusText.size();
    }

    /**
     * Returns an enumeration of the display string elements.
     * @return enumeration of the display string elements.
     */
    public Enumeration statusStrings()
    {
	return statusText.elements();
    }

    /**
     * Unset the status failInfo for this PKIStatusInfo.
     *
     * @param reason the status failInfo to be unset
     * @see com.lordara.pkix.cmp.PKIFailureInfo
     */
    public void unsetFailInfo(int reason)
    {
    	failInfo.unsetFailInfo(reason);
    }
}
