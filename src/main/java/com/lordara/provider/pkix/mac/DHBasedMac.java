/*
 * Computes a MAC keyed from a shared secret. initImpl looks up a one-way hash and an inner MAC by
 * the algorithm names in a DHBMParameter. initHmac then hashes the secret's encoded bytes and keys
 * the inner MAC with the first getMacLength() bytes of that hash. Every update and doFinal goes
 * straight to the inner MAC. initImpl must run before any other call, since digest, mac and key
 * are only set there, and resetImpl repeats the same key derivation from the stored key.
 */
package com.lordara.provider.pkix.mac;

import com.lordara.cryptox.Mac;
import com.lordara.cryptox.MacSpi;
import com.lordara.pkix.cmp.DHBMParameter;
import com.lordara.provider.crypto.mac.HMACKey;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;

public class DHBasedMac extends MacSpi
{
	private int macLength;
	
    private MessageDigest digest;
    private Mac mac;
    /// the shared secret, kept to key the inner MAC again on reset
    private Key key;

	private void initHmac(Key key) throws InvalidKeyException
	{
		byte[] keyBuffer = key.getEncoded();

		digest.update(keyBuffer);
	    // digest() also resets the MessageDigest, so the same instance can derive the key again on
	    // reset.
	    byte[] rawKey = digest.digest();
	    
	    int len = mac.getMacLength();

	    // The hash output must be at least as long as the inner MAC's length or this arraycopy
	    // throws; e.g. a 20-byte hash with a 20-byte MAC is used whole.
	    byte[] truncated = new byte[len];
	    System.arraycopy(rawKey, 0, truncated, 0, len);

		HMACKey hmacKey = new HMACKey(truncated);

		mac.init(hmacKey);
	}

	@Override
	protected void updateByte(byte input)
	{
		mac.update(input);
	}

	@Override
	protected void initImpl(Key key, AlgorithmParameterSpec params)
			throws InvalidAlgorithmParameterException, InvalidKeyException
	{
		if (!(params instanceof DHBMParameter))
		{
			throw new InvalidAlgorithmParameterException("Invalid Parameter Spec - not com.lordara.pkix.cmp.DHBMParameter");
		}

		DHBMParameter dhParams = (DHBMParameter) params;

		try
		{
		    try
		    {
                  	// The provider is asked for under the mixed-case name first and under the
                  	// upper-case name only on NoSuchProviderException; any other failure becomes
                  	// InvalidAlgorithmParameterException.
                  	digest = MessageDigest.getInstance(dhParams.getOWFAlgName() ,"Lordara");
		    }
		    catch(NoSuchProviderException e) 
		    {
		    	digest =MessageDigest.getInstance(dhParams.getOWFAlgName() ,"LORDARA");
		    }
		}
		catch (Exception e)
		{
			throw new InvalidAlgorithmParameterException(e.toString());
		}

        try
        {
            try
		    {
		    	mac =Mac.getInstance(dhParams.getMACAlgName() ,"Lordara");
		    }
		    catch( NoSuchProviderException e)
		    {
				mac =Mac.getInstance(dhParams.getMACAlgName() , "LORDARA");
	    	}
	    }
        catch(Exception e)
        {
            throw new InvalidAlgorithmParameterException(e.toString());
        }

	    //get hmac prf =>  macLength
		macLength = mac.getMacLength();

		this.key = key;
		initHmac(key);
    }

	@Override
	protected void updateBytes(byte[] input, int offset, int len)
	{
		mac.update(input, offset, len);
	}

	@Override
	protected byte[] doFinalImpl()
	{
		return mac.doFinal();			
	}

	@Override
	protected int getMacLengthImpl()
	{
		return macLength;
	}

	@Override
	protected void resetImpl()
	{
		try
		{
			// Any exception is dropped, so reset never reports a failure to the caller.
			initHmac(key);
		}
		catch (Exception e)
		{
		}
	}
}
