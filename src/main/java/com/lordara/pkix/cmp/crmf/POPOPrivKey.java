package com.lordara.pkix.cmp.crmf;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;

/** POPOPrivKey Structure of CRMF.
<pre>
      POPOPrivKey ::= CHOICE {
           thisMessage       [0] BIT STRING,         -- Possession is proven in this message
                                               -- (which contains the private key itself
                                               -- (encrypted for the CA))
           subsequentMessage [1] SubsequentMessage,
                                               -- Possession will be proven in a subsequent
                                               -- message
           dhMAC             [2] BIT STRING, 
                                               -- for keys that only have 
                                               -- Diffie-Hellman capability
                                               -- (called by Diffie-Hellman
                                               -- Proof-of-Possession
           agreeMAC          [3] PKMACValue
           encryptedKey      [4] EnvelopedData 
</pre>
*/
public class POPOPrivKey implements ASN1Type
{
    /** If POPO this message.
     */
    public static final int THIS_MSG = 0;
    /** If POPO subsequent message.
     */
    public static final int SUBSEQ_MSG = 1;
    /** If POPO challenge responses.
     */
    public static final int CHALLENGE_RESP = 1;
    /** If POPO Diffie-Hellman key pairs.
     */
    public static final int DHMAC = 2;
    /** If POPO encrypted certificate.
     */
    public static final int ENCRYPTED_CERT = 0;	
    
    
    //=========================================
    //==== Instance Properties                                    
    //=========================================    
    
    protected ASN1BitString bitStringValue;
    protected int subsequentMsgValue;             
    
    // ===========================================================
    // ============ Constructors =================================
    // ===========================================================    
    
    /** Constructs POPOPrivKey
    */
    protected POPOPrivKey()
    {
        bitStringValue = new ASN1BitString();
    }
    
    
    
    // =================================================================
    // ============ Operational Methods ================================
    // =================================================================
    

    // context tags [0], [1] and [2]
    private int choiceTags[] = {0x80, 0x81, 0x82};
    protected int choiceIndex = -1;
    /**
     * Decode POPOPrivKey
     * @param dec The ASN1 decoder for decoding the byte codes.
     */
         
    @Override
    public void decode(ASN1Decoder dec)
    {                
        int tag = dec.decodeChoice(choiceTags);

        if (tag == 0) throw new ASN1Exception("Unexpected tag");
        dec.nextIsImplicit(tag);
        if (tag == choiceTags[0])        
        {
            bitStringValue = dec.decodeBitString();
            choiceIndex = THIS_MSG;                
        } 
        else if (tag == choiceTags[1]) 
        {
            subsequentMsgValue = dec.decodeIntegerAsInt();
            choiceIndex = SUBSEQ_MSG;
        } 
        else if (tag == choiceTags[2]) 
        {
            bitStringValue = dec.decodeBitString();
            choiceIndex = DHMAC;
        }
    }
    
    /**
     * Encode POPOPrivKey
     * @param enc The ASN1 encoder for encoding the byte codes.
     */     
    @Override
    public void encode(ASN1Encoder enc)
    {
        enc.encodeChoice(0, choiceTags);
        enc.nextIsImplicit(choiceIndex | 0x80);
        switch (choiceIndex)
        {
        case THIS_MSG:
        case DHMAC:
            enc.encodeBitString(bitStringValue);
            break;
        case SUBSEQ_MSG:
            enc.encodeInteger(subsequentMsgValue);
            break;					        
        default:
            throw new ASN1Exception("Unexpected Choice Alternative: "+choiceIndex);
        }           
    }
}
