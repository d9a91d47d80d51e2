package com.lordara.pkix.cmp.crmf;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.GeneralName;
import lombok.SneakyThrows;

/**
 * The AuthInfo class represents an ASN1 choice type of 
 * AuthInfo defined in CRMF.
 * <pre>
 *  AuthInfo ::= CHOICE {
 *      sender              [0] GeneralName,
 *      -- used to identify the sender where there is no pre-existing certificate to
 *      -- identify the sender -- e.g., when a naive who does not already have an
 *      -- existing certificate, the certification request is accompanied by an
 *      -- out-of-band authenticator (such as a PIN number)
 *      publicKeyMAC        PKMACValue
 *      -- used to authenticate the certificate request (and, if relevant, to identify
 *      -- the sender (e.g., when the sender already has a valid certificate that
 *      -- can be used for identification purposes and the PKI Management operation
 *      -- is not one where the pvno can be used -- namely initialization request,
 *      -- key update request, and revocation request)
 *  }
 * </pre>
 */
public class AuthInfo implements ASN1Type
{
	/**
	 * Tag used for the Sender index in the Choice type.
	 */
	public static final int SENDER = 0;
	
	/**
	 * Tag used for the PKMACValue index in the Choice type.
	 */
	public static final int PUBLICKEY_MAC = 1;
	
	/**
	 * Used to signify the none choice has been selected.
	 */
	public static final int UNSPECIFIED = -1;
	
	/**
	 * Member: #1 Tag: [0] SENDER
	 */
	public GeneralName sender       = new GeneralName();
	
	/**
	 * Member: #2 Tag: PUBLIC_KEY MAC
	 */
	public PKMACValue pMac          = new PKMACValue();
	
	/**
	 * Array of the tags of the choice alternatives:
	 * context-specific constructed [0] and SEQUENCE.
	 */
	private int[] choiceTags = {
	    160,
	    48
	};
	
	/**
	 * The currently selected choice type.
	 */
	public int selected = UNSPECIFIED;
	
	/**
	 * The constructor is protected, so instances come from this package or subclasses. selected
	 * starts as UNSPECIFIED.
	 */
	protected AuthInfo()
	{
	}

	/**
	 * Decodes this object according to the Basic Encoding Rules.
	 *@param decoder stream containing the ASN1 encoded object.
	 */
	@Override
	@SneakyThrows
	public void decode(ASN1Decoder decoder)
	{
		// The result is compared against choiceTags to pick the alternative.
		int i = decoder.decodeChoice(choiceTags);
		
		if(i == 0)
			throw new ASN1Exception("Unexpected tag");
		else if(i == choiceTags[1])
		{	
			// A bare SEQUENCE tag means publicKeyMAC, which is untagged in the CHOICE.
			pMac.decode(decoder);
			selected = PUBLICKEY_MAC;
		}
		else
		{
			// Any other accepted tag is sender: an explicit [0] wrapper around the GeneralName.
			// The wrapper is closed before the alternative is recorded.
			int seq = decoder.decodeExplicit(choiceTags[0]);
			sender.decode(decoder);
			decoder.endOf(seq);
			// selected changes only after the alternative decoded without error.
			selected = SENDER;
		}
	}
	
	/**
	 * Encodes this object according to the Distinguished Encoding Rules.
	 *@param encoder stream to write the ASN1 encoding to.
	 */
	@Override
	@SneakyThrows
	public void encode(ASN1Encoder encoder)
	{
		encoder.encodeChoice(0, choiceTags);
		// selected decides what is written. Both member objects stay populated, but only the
		// chosen one is encoded.
		switch(selected)
		{
            case SENDER:
                // sender needs the explicit [0] wrapper so a decoder can tell it apart from the
                // PKMACValue SEQUENCE.
                int choice = encoder.encodeExplicit(choiceTags[0]);
                sender.encode(encoder);
                encoder.endOf(choice);
                break;

            case PUBLICKEY_MAC:
                encoder.encodeAny(pMac.getEncoded());
                break;
        
            default:
                // Encoding with no alternative chosen, for example a freshly constructed AuthInfo,
                // fails here.
                throw new ASN1Exception("Unexpected Choice Alternative: "
                    + selected);
        }
    }
    
	/**
	 * Return the currently selected choice type.
	 */
    public int getAuthInfoType() 
    {
        return selected;
    }

	/**
	 * Return a PKMACValue object. If type is not of PKMACValue 
	 * choice type, then return a null.
	 */
    public PKMACValue getPKMACValue() 
    {
        // Each getter returns null when the other alternative, or none, is selected.
        return selected == PUBLICKEY_MAC? pMac: null;
    }

	/**
	 * Return a Sender object. If type is not of Sender choice type, 
	 * then return a null.
	 */
    public GeneralName getSender() 
    {
        return selected == SENDER? sender: null;
    }
}
