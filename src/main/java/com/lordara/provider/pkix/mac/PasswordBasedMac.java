/*
 * Computes a password-based MAC. initImpl reads the salt, the iteration count and the hash and MAC
 * algorithm names from a PBMParameter and looks both algorithms up. initHmac then turns password
 * and salt into the key of the inner MAC. Updates and doFinal pass straight to that inner MAC,
 * whose length is also reported as this MAC's length. salt, iterationCount, digest, mac and key
 * are all set by initImpl and reused by resetImpl, so initImpl must come first.
 */
package com.lordara.provider.pkix.mac;

import com.lordara.cryptox.Mac;
import com.lordara.cryptox.MacSpi;
import com.lordara.pkix.cmp.PBMParameter;
import com.lordara.provider.crypto.mac.HMACKey;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;

public class PasswordBasedMac extends MacSpi
{
	private int macLength;
	
	/// key : salt value
	private byte[] salt;

    /// standard digest algorithm
    private MessageDigest digest;
    private Mac mac;

	private int iterationCount;
	/// the password, kept to key the inner MAC again on reset
	private Key key;

	private void initHmac(Key key) throws InvalidKeyException
	{
		byte[] passwd = key.getEncoded();

		// T =  password || Salt.
		byte[] tmp1 = new byte[passwd.length+salt.length];
		System.arraycopy(passwd, 0, tmp1, 0, passwd.length);
		System.arraycopy(salt, 0, tmp1, passwd.length, salt.length);

	    // Each round hashes the previous result; e.g. with count 2 and a 20-byte hash the key
	    // material is H(H(password || salt)), and with count 0 the raw concatenation is kept.
	    int i = 0;
	    while (i < iterationCount)
	    {
	      digest.update(tmp1);
	      tmp1 = digest.digest();
	      i++;
	    }

	    int len = mac.getMacLength();

	    // Only the first getMacLength() bytes become the HMAC key, so the material must be at
	    // least that long or arraycopy throws.
	    byte[] truncated = new byte[len];
	    System.arraycopy(tmp1, 0, truncated, 0, len);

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
		if (!(params instanceof PBMParameter))
		{
			throw new InvalidAlgorithmParameterException("Invalid Parameter Spec - not com.lordara.pkix.cmp.PBMParameter");
		}

		PBMParameter pbmParams = (PBMParameter) params;

		salt = pbmParams.getSalt();

		try
		{
		    try
		    {
	    		// Tries the mixed-case provider name first and the upper-case name only on
	    		// NoSuchProviderException; any other failure is wrapped as
	    		// InvalidAlgorithmParameterException.
	    		digest =MessageDigest.getInstance(pbmParams.getOWFAlgName() ,"Lordara");
		    }
		    catch(NoSuchProviderException e)
		    {
				digest = MessageDigest.getInstance(pbmParams.getOWFAlgName() ,"LORDARA");
	    	}
	    }
        catch(Exception e)
        {
            throw new InvalidAlgorithmParameterException(e.toString());
        }

		iterationCount = pbmParams.getCount();

        try
        {
            try
		    {
		    	mac =Mac.getInstance(pbmParams.getMACAlgName() ,"Lordara");
		    }
		    catch( NoSuchProviderException e)
		    {
				mac = Mac.getInstance(pbmParams.getMACAlgName() , "LORDARA");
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
			// Derives the key again from the stored password and salt; exceptions are dropped, so
			// reset never reports failure.
			initHmac(key);
		}
		catch (Exception e)
		{
		}
	}
}
