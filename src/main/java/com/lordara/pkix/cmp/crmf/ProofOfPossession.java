package com.lordara.pkix.cmp.crmf;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.pkix.cmp.client.USIMAdapter;
import com.lordara.provider.crypto.rsa.RSAAutoSignature;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
   <p>Title : ProofOfPossession</p>
   <p>Description : ASN1 Decoder, Encoder Interface class - CHOICE<p>
*/

public class ProofOfPossession implements ASN1Type {        
    public static final int RA_VERIFIED              = 0;
    public static final int SIGNATURE                = 1;
    public static final int KEY_ENCIPHERMENT         = 2;
    public static final int KEY_AGREEMENT            = 3; 
    /**
     * These are values of privKey.choiceIndex, not of popType. Index 2 is the DHMAC alternative,
     * which getDHMAC checks for.
     */
    public static final int POP_KEY_ENCIPHERMENT     = 2;
    public static final int POP_KEY_AGREEMENT        = 3; 
    
    /**
     * Values returned by getSubSequentMsgType when the private-key alternative is
     * subsequentMessage.
     */
    public static final int SUBSEQMSG_ENC_CERT       = 0; 
    public static final int SUBSEQMSG_CHALLENGE_RESP = 1; 

    // context tags: [0] primitive, [1]..[3] constructed
    private static int[] choiceTags = {
	128,
	161,
	162,
	163
    };

    private int 	 	popType;
    private POPOSigningKey    	signingKey;
    private POPOPrivKey 	privKey;		

    /**
       Constructor
    */

    public ProofOfPossession() {
	// -1 means no alternative has been chosen yet. encode throws until a setter or decode sets
	// popType.
	popType = -1;
	signingKey = new POPOSigningKey();
	privKey = new POPOPrivKey();
    }

    /**
       ASN1Decoder
       <PRE>
       ProofOfPossession ::= CHOICE {
           raVerified        [0] NULL,
	   -- used if the RA has already verified that the requester is in
	   -- possession of the private key
	   signature         [1] POPOSigningKey,
	   keyEncipherment   [2] POPOPrivKey,
	   keyAgreement      [3] POPOPrivKey }
       </PRE>
       @param dec ASN1Decoder Object
    */

    public void decode(ASN1Decoder dec) {
	int choicetag = dec.decodeChoice(choiceTags), content;	
	// A result of 0 means the next tag matched none of choiceTags.
	if (choicetag == 0)
	    throw new ASN1Exception("Unexpected tag");

	if (choicetag == choiceTags[0]) { 
	    // The [0] tag replaces the NULL tag, so the content is read as NULL under the context tag.
	    dec.nextIsImplicit(choicetag);
	    dec.decodeNull();
	    popType = RA_VERIFIED;
	} else if (choicetag == choiceTags[1]) { 
	    // The [1] tag replaces the SEQUENCE tag of POPOSigningKey.
	    dec.nextIsImplicit(choicetag);
	    signingKey.decode(dec); 
	    
	    popType = SIGNATURE;
	} else if (choicetag == choiceTags[2]) {
	    // POPOPrivKey is itself a CHOICE, which ASN.1 cannot tag implicitly. Its own tag sits
	    // inside an explicit [2] or [3] wrapper.
	    content = dec.decodeExplicit(choicetag);
	    privKey.decode(dec);
	    dec.endOf(content);
	    popType = KEY_ENCIPHERMENT;
	} else {
	    content = dec.decodeExplicit(choicetag);
	    privKey.decode(dec);
	    dec.endOf(content);
	    popType = KEY_AGREEMENT;
	}
    }

    /**
       ASN1Encoder
       <PRE>
       ProofOfPossession ::= CHOICE {
           raVerified        [0] NULL,
	   -- used if the RA has already verified that the requester is in
	   -- possession of the private key
	   signature         [1] POPOSigningKey,
	   keyEncipherment   [2] POPOPrivKey,
	   keyAgreement      [3] POPOPrivKey }
       </PRE>
       @param enc ASN1Encoder Object
    */

    public void encode(ASN1Encoder enc) {
	enc.encodeChoice(0, choiceTags);
	if (popType == RA_VERIFIED) {
	    // popType values 0 to 3 double as context tag numbers, so renumbering the constants
	    // changes the encoding.
	    enc.nextIsImplicit(ASN1Tag.makeContextTag(popType));
	    enc.encodeNull();
	} else if (popType == SIGNATURE) {
	    // POPOSigningKey is encoded in full first. The implicit [1] then replaces its outer tag
	    // when encodeAny writes it.
	    byte[] solt = signingKey.getEncoded();
	    enc.nextIsImplicit(ASN1Tag.makeContextTag(popType));
	    enc.encodeAny(solt);
	} else if (popType == KEY_ENCIPHERMENT || popType == KEY_AGREEMENT) {
	    // The explicit tag must enclose privKey's own CHOICE tag, matching decode.
	    int content = enc.encodeExplicit(ASN1Tag.makeExplicitTag(popType));

	    privKey.encode(enc);
	    enc.endOf(content);
	} else throw new ASN1Exception("Unexpected Choice Alternative: " +
				       popType);
    }

    /**
       return AuthInfo Object
       @return authInfo Object
    */
    
    public AuthInfo 	getAuthInfo() {
	// An AuthInfo exists only for the signature alternative. Every other case gives null.
	if (popType == SIGNATURE && 
	    signingKey.ski != null) return signingKey.ski.authInfo; 
	else return null;

    }
    
    /**
       return DHMAC Object
       @return byte[] 
    */

    public byte[] 	getDHMAC() {
	if (popType != KEY_ENCIPHERMENT &&
	    popType != KEY_AGREEMENT) return null;
	// Only the DHMAC alternative (index 2) carries a MAC.
	if (privKey.choiceIndex != POP_KEY_ENCIPHERMENT) return null;
	return privKey.bitStringValue.getAsByteArray();
    }

    public byte[] 	getEncryptedKey() {
	if (popType != KEY_ENCIPHERMENT &&
	    popType != KEY_AGREEMENT) return null;
	// Index 0 is thisMessage, which holds the encrypted private key bits.
	if (privKey.choiceIndex != 0) return null;
	return privKey.bitStringValue.getAsByteArray();
    }
    
    /**
       return ProofOfPossession Type Integer

       @exception  -1         in case of error
                   0          if RA_VERIFIED 
		   1          if SIGNATURE   
		   2          if KEY_ENCIPHERMENT    
		   3          if KEY_AGREEMENT
    */
    public int 		getPOPType() {
	return popType;  
    }

     /**
       return POPOPrivKey Type Integer

       @exception  -1         in case of error
                   0          if THISMESSAGE
		   1          if SUBSEQUENTMESSAGE 
		   2          if DHMAC
    */
       public int             getPOPofPrivKeyType() {
               // -1 when the private-key alternative is not in use. Otherwise it is 0, 1 or 2, as
               // documented above.
               if (popType != KEY_ENCIPHERMENT &&popType != KEY_AGREEMENT)
                        return -1;
        return privKey.choiceIndex;    
    }
    
    /**
       return POPType PublicKey Object
       @exception  null         in case of error
    */
    
    public PublicKey getPublicKey() {
	if (popType == SIGNATURE) {
	    if (signingKey.ski != null)
		return signingKey.ski.pubki.getPublicKey(); 
	    else return null;
	} else return null;
    }

    public byte[] getSigningKeyInputData() throws SignatureException {
	try{
	    // These are the exact bytes that signSignature signs and verifySignature checks.
	    return signingKey.ski.getEncoded();
	}catch (com.lordara.asn1.ASN1Exception e) {
	    throw new SignatureException(e.toString());
	}
    }
    
    /**
       return ProofOfPossession subSequentMsgType Integer
       @return int
    */

    public int 		getSubSequentMsgType() {
	if (popType != KEY_ENCIPHERMENT &&
	    popType != KEY_AGREEMENT) return -1;
	// Index 1 is subsequentMessage.
	if (privKey.choiceIndex != 1) return -1;
	return privKey.subsequentMsgValue;
    }

    /**
       set DHMAC for ProofofPossession's DHMAC component
       @param popType Proof of Possession Key Encipherment or 
       Proof of Possession Key Agreement
       @param popofPrivKey DHMAC value
    */
    
    public void 	setPOPDHMac(int popType, byte[] popofPrivKey) {
	privKey.bitStringValue.setByteArray(popofPrivKey);
	this.privKey.choiceIndex = POP_KEY_ENCIPHERMENT;
	// popType is not checked. It should be KEY_ENCIPHERMENT or KEY_AGREEMENT, or encode writes a
	// different alternative.
	this.popType = popType;
    }
    
    /**
     * Subsequent Message 의 종류를 설정한다.
     */

    public void 	setPOPSubSeqMsg(int popType, int popOfPrivKey) {
	privKey.subsequentMsgValue = popOfPrivKey;
	this.privKey.choiceIndex = 1;
	this.popType = popType;
	
    }
    
    
     /**
     * ProofOfPossession This Message component 설정한다. 
     * @param popType Proof of Possession Key Encipherment or Proof of Possession Key Agreement
     * @param popofPrivKey this message value
     */
    
    public void 	setPOPThisMsg(int popType, byte[] popofPrivKey) {
	privKey.bitStringValue.setByteArray(popofPrivKey);
	this.privKey.choiceIndex = 0;
	this.popType = popType;
    }

    /**
     * set Proof of Possession Method as RA_VERIFIED
    */
    
    public void 	setRAVerified() {
	// signingKey and privKey keep whatever they held, but encode writes only the [0] NULL.
	this.popType = RA_VERIFIED;
    }

    /**
     * ProofOfPossession AuthInfo Object 를 설정한다. 
     * @param authInfo_Sender 
    */

    public void setSignature(GeneralName authInfo_Sender, 
			     PublicKey pubKey)
	throws InvalidKeyException {
	// The AuthInfo and key below are written through signingKey.ski after this call.
	signingKey.itsModified();	
	signingKey.ski.authInfo.sender = authInfo_Sender;
	// selected chooses the AuthInfo alternative: 0 for sender, 1 for publicKeyMAC.
	signingKey.ski.authInfo.selected = 0;
	signingKey.ski.pubki.setPublicKey(pubKey);
	this.popType = SIGNATURE;
    }

    /**
     * ProofOfPossession AuthInfo Object 를 설정한다. 
     * @param authInfo_pMac  
    */

    public void setSignature(PKMACValue authInfo_pMac, 
			     PublicKey pubKey)
	throws InvalidKeyException {
	signingKey.itsModified();
	signingKey.ski.authInfo.pMac = authInfo_pMac;
	signingKey.ski.authInfo.selected = 1;
	signingKey.ski.pubki.setPublicKey(pubKey);
	this.popType = SIGNATURE;
    }

    /**
       Signing ProofOfPossession SingnatureType for USIM-card
       @param tm USIMAdapter 
       @param alg_id AlgorithmID
       @param bPrompt 
    */
    public void 	signSignature(USIMAdapter tm, AlgorithmID alg_id,
				      boolean bPrompt) throws SignatureException {
	try {
	    byte[] signed;	
	    // algId is replaced before signing. If tm.sign throws, the old signature remains alongside
	    // the new algorithm.
	    signingKey.algId = (AlgorithmID)alg_id.clone();
	    signed = tm.sign(alg_id, 
			     signingKey.ski.getEncoded(), bPrompt);
	    signingKey.signature.setByteArray(signed);
	    this.popType = SIGNATURE;
	    
			
	} catch (NoSuchProviderException nspe) {
	    throw new SignatureException(nspe.toString());
	} catch (com.lordara.asn1.ASN1Exception e) {
	    throw new SignatureException(e.toString());
	}
    }

    /**
       Signing ProofOfPossession SingnatureType
       @param key PrivateKey
       @param alg_id AlgorithmID
       @exception InvalidKeyException   if PrivateKey is invalid
       @exception NoSuchAlgorithmException if NoSuchAlgorithm
       @exception SignatureException if Signature is invalid
    */
    
    public void 	signSignature(PrivateKey key, AlgorithmID alg_id) 
	throws InvalidKeyException, NoSuchAlgorithmException, SignatureException { 
	// Uses the fixed provider name shown here.
	signSignature(key, alg_id, "Lordara");
    }

    /**
       Signing ProofOfPossession SingnatureType
       @param key PrivateKey
       @param alg_id AlgorithmID
       @exception InvalidKeyException   if PrivateKey is invalid
       @exception NoSuchAlgorithmException if NoSuchAlgorithm
       @exception SignatureException  if Signature is invalid
    */

    public void 	signSignature(PrivateKey key, AlgorithmID alg_id, 
				      String provider) 
	throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
	try {
	    signSignature(key, alg_id, provider, 
			  signingKey.ski.getEncoded());
	}catch (com.lordara.asn1.ASN1Exception e){
	    throw new SignatureException(e.toString());
	}
    }

    /**
       Signing ProofOfPossession SingnatureType
       @param key PrivateKey
       @param alg_id AlgorithmID
       @exception InvalidKeyException   if PrivateKey is invalid
       @exception NoSuchAlgorithmException if NoSuchAlgorithm
       @exception SignatureException  if Signature is invalid
    */

    public void 	signSignature(PrivateKey key, AlgorithmID alg_id, 
				      String provider, byte[] data) 
	throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
	Signature signEngine;
	try {
	    signEngine = Signature.getInstance(alg_id.getAlgName(),provider);
	} catch (NoSuchProviderException e) {
	    // A missing provider is reported as NoSuchAlgorithmException to keep the declared
	    // exceptions.
	    throw new NoSuchAlgorithmException(e.toString());
	}  


	signEngine.initSign(key);
	signEngine.update(data);
	// Stores the signature together with the algorithm and marks the alternative as SIGNATURE.
	this.signSignature(signEngine.sign(), alg_id);
    }
            
 
    
    /**
       Setting ProofOfPossession Signature
       @param signature byte[] 
       @param alg_id AlgorithmID
    */

    public void 	signSignature(byte[] signature, AlgorithmID alg_id) {
	// Keeps a clone, so later changes to the caller's alg_id do not alter the stored algorithm.
	signingKey.algId = (AlgorithmID)alg_id.clone();
	signingKey.signature.setByteArray(signature);
	this.popType = SIGNATURE;
    }

    /**
       Signature Verify of ProofofPossession SigningKey
       @param pubkey PublicKey  
       @exception InvalidKeyException   if PublicKey is invalid
       @exception SignatureException  if encoding fails
    */
    
    public boolean 	verifySignature(PublicKey pubkey) throws
                InvalidKeyException, SignatureException {
	try {
	    return 	verifySignature(pubkey, 
					signingKey.ski.getEncoded());
	}catch (com.lordara.asn1.ASN1Exception e){
                e.printStackTrace();
            throw new SignatureException(e.toString());
        }

    }

                   
    /**
       Signature Verify of ProofofPossession SigningKey
       @param pubkey PublicKey  
       @param provider provider name
       @exception NoSuchAlgorithmException  if alogrithm is invalid
       @exception SignatureException  if encoding fails
    */

    public boolean 	verifySignature(PublicKey pubkey, 
					String provider) 
	throws NoSuchAlgorithmException, SignatureException {
	try {
	    return verifySignature(pubkey, provider, 
				 signingKey.ski.getEncoded());
	}catch (com.lordara.asn1.ASN1Exception e){
	    throw new SignatureException(e.toString());
	}
    }

    /**
       Signature Verify of ProofofPossession SigningKey
       @param pubkey PublicKey  
       @param provider provider name
       @param data signed data
       @exception NoSuchAlgorithmException  if alogrithm is invalid
    */

    public boolean 	verifySignature(PublicKey pubkey,String provider,
					byte[] data) 
	throws NoSuchAlgorithmException {
	RSAAutoSignature sig;
	String algName = null;
	try{
	    // The name is cut at "with" to leave the hash part: "SHA256withRSA" becomes "SHA256". A
	    // name without "with" is passed whole.
	    algName = signingKey.algId.getAlgName();
	    int pos = algName.indexOf("with");
	    if(pos != -1) {
	    	algName = algName.substring(0, pos);
    	}
	    sig = new RSAAutoSignature(pubkey, data,
				       signingKey.signature.getAsByteArray(), algName);
	} catch (Exception e){
	    // Any failure while building the verifier is reported as NoSuchAlgorithmException.
	    throw new NoSuchAlgorithmException(e.toString());
	}
    	// Exceptions from verify itself are not caught by the block above.
    	return sig.verify();
    }

    public boolean 	verifySignature(PublicKey pubkey, byte[] data) throws InvalidKeyException{
	RSAAutoSignature sig;
	String algName = signingKey.algId.getAlgName();
	// Same "with" cut as the provider variant, but without exception wrapping.
	int pos = algName.indexOf("with");
	if (pos != -1) {
		algName = algName.substring(0, pos);
    	}
    	sig = new RSAAutoSignature(pubkey, data, signingKey.signature.getAsByteArray(), algName);
    	return sig.verify();
    }  
}
