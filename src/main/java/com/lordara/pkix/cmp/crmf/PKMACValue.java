package com.lordara.pkix.cmp.crmf;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Mac;
import com.lordara.pkix.cmp.PBMParameter;
import com.lordara.provider.pkix.mac.CMPMacKey;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.util.Arrays;

/**
 * PKMACValue Structure of CRMF.
 * 
 * <pre>
 *            PKMACValue ::= SEQUENCE {
 *                algId  AlgorithmIdentifier,
 *                -- algorithm value shall be PasswordBasedMac 1.2.840.113533.7.66.13
 *                -- parameter value is PBMParameter
 *                value  BIT STRING }
 * </pre>
 */
public class PKMACValue extends ASN1Object
{
	private AlgorithmID macAlg = new AlgorithmID();
    private ASN1BitString macValue = new ASN1BitString();
    
	public PKMACValue()
	{
	}

	/**
	 * With the information of PBM, Generates MAC value using the secret key 
	 * in CMPMacKey with bytes.
	 * @param bytes the bytes to be authenticated with MAC
	 * @param pubKey the public key to be sent to recipient
	 */
	public PKMACValue(byte[] bytes, PublicKey pubKey)
	throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, SignatureException
	{
        Mac mac;
        try
        {
            mac = Mac.getInstance("PasswordBasedMac", "LordaraPKIX");
        }
        catch(NoSuchProviderException e1)
        {
           e1.printStackTrace();
           throw new SignatureException(e1.toString());            
        }
        
        try
        {        	
	        PBMParameter param = new PBMParameter();
	        //object identifier in asn1 format
	        //1.2.840.113533.7.66.13(PasswordBasedMac) == {0x2A,0x86,0x48,0x86,0xF6,0x7D,0x07,0x42,0x0D}
	        macAlg = new AlgorithmID("1.2.840.113533.7.66.13", param.getEncoded());
	        mac.init(new CMPMacKey(bytes), param);
	        mac.update(pubKey.getEncoded());	        
	        macValue.setByteArray(mac.doFinal());
	        dirty = true;
        }
        catch(ASN1Exception e1)
        {
            throw new SignatureException(e1.toString());
        }
	}

	@Override
	public void decode(ASN1Decoder dec)
	{
		int dummySeq = dec.decodeSequence();
		macAlg.decode(dec);
		macValue = dec.decodeBitString();
		dec.endOf(dummySeq);
	}

	@Override
	public void encode(ASN1Encoder enc)
	{
		int dummySeq = enc.encodeSequence();
		macAlg.encode(enc);
		enc.encodeBitString(macValue);
		enc.endOf(dummySeq);
	}
		
	/**
	 * Returns the mac algorithm information of PKMACVALUE
	 * @return the PBM parameter to make MAC value 
	 */
	public AlgorithmID getMACAlg()
	{
		return (AlgorithmID) macAlg.clone();
	}
	
	/**
	 * Returns the value of MAC of PKMACVALUE 
	 * @return the MAC value with PBM as MAC mechanism
	 */
	public byte[] getMACValue()
	{
		return (byte[]) macValue.getAsByteArray().clone();
	}
	
	/**
	 * Sets the algorithm id used to make mac value 
	 * @param algid the algorithm id used to make mac value 
	 */
	public void setAlgorithmID(AlgorithmID algid)
	{
		dirty = true;
		macAlg = (AlgorithmID) algid.clone();
	}
	
	/**
	 * Sets the value of MAC of PKMACVALUE
	 * @param MAC the MAC value  
	 */
	public void setMACValue(byte[] MAC)
	{
		dirty=true;
		macValue.setByteArray(MAC);
	}
			
	/**
	 * Verifiy MAC with the secret key used to verify in CMPMacKey, bytes.
	 * @param bytes the bytes to be verified
	 * @param pubKey the public key
	 * @return true if the bytes is verified successfully, false otherwise
	 */
	public boolean verify(byte[] bytes, PublicKey pubKey)
	throws InvalidAlgorithmParameterException, 
	InvalidKeyException, 
	NoSuchAlgorithmException, 
	SignatureException
	{
		return verify(bytes, pubKey, "LordaraPKIX");
	}

	/**
	 * Verifiy MAC with the secret key used to verify in CMPMacKey, bytes with the specified provider
	 * @param bytes the bytes to be verified
     * @param pubKey the public key
     * @param name the provider name
     * @return true if the bytes is verified successfully, false otherwise
	 */
	public boolean verify(byte[] bytes, PublicKey pubKey, String name)
	throws InvalidAlgorithmParameterException, 
	InvalidKeyException, 
	NoSuchAlgorithmException, 
	SignatureException
	{
		try
		{
			byte[] value;
			
			if(! "1.2.840.113533.7.66.13".equals(macAlg.getAlg()))
				throw new NoSuchAlgorithmException(macAlg.getAlg());
			
			PBMParameter pbm = new PBMParameter(macAlg.getParameter());
			Mac mac = Mac.getInstance(macAlg.getAlgName(), name);
			mac.init(new CMPMacKey(bytes), pbm);
			mac.update(pubKey.getEncoded());
			value=mac.doFinal();
			
			return Arrays.equals(value, macValue.getAsByteArray());
		}
        catch(ASN1Exception e1)
        {
            throw new SignatureException(e1.toString());
        }
        catch(NoSuchProviderException e1)
        {
            e1.printStackTrace();
            throw new SignatureException(e1.toString());
        }
	}
}
