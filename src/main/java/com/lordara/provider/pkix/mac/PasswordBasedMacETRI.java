/*
 * Computes a password-based DES MAC over all input gathered in a growable buffer. initImpl accepts
 * only one fixed salt, the hash name "SHA1", an iteration count of 2 and one MAC OID. deriveKey
 * then builds the DES key from salt and password and empties the buffer. Updates only append
 * bytes, and doFinalImpl chains DES encryptions over the buffer in 8-byte blocks, returns 8 bytes
 * and empties the buffer. resetImpl only empties the buffer, so the key and cipher set by initImpl
 * stay in use.
 */
package com.lordara.provider.pkix.mac;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.MacSpi;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.pkix.cmp.PBMParameter;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.cipher.DESKey;

import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;

/** to generate password based mac used as MAC Alg. ID in the CMP format.
  * Every message is appended to a buffer.
  * The buffer is processed in the turn of mac's length.
  * The derived DES key is kept in a field.
  */
public class PasswordBasedMacETRI extends MacSpi
{
	/// standard digest algorithm
    private MessageDigest digest;
    private Cipher cipher;

	private int iterationCount;
	private DESKey key;
	private byte [] buffer = new byte [1024];
	private int bufferCount = 0;
	private int macLength;
	/// key : salt value
	private byte[] salt;

    /**
     * All-zero IV: with CBC, the first output block of each single-block encryption equals a plain
     * DES encryption of that block.
     */
    private static final byte[] zeroIv = { 0, 0, 0, 0, 0, 0, 0, 0 };
    
    private IvParameterSpec ivSpec;
    
    static{
		// Registers the provider when the class loads, before any lookup made in initImpl.
		LordaraProvider.addAsProvider();
    }

	private void deriveKey(Key key)
	{
		byte[] passwd = key.getEncoded();

		// T =  Salt || password.
		byte[] tmp1 = new byte[passwd.length+salt.length];
		// Unlike PasswordBasedMac, the salt comes before the password here.
		System.arraycopy(salt, 0, tmp1, 0, salt.length);
		System.arraycopy(passwd, 0, tmp1, salt.length, passwd.length);
		
	    int i = 0;
	    while (i < iterationCount)
	    {
	      digest.update(tmp1);
	      tmp1 = digest.digest();
	      i++;
	    }
	    
	    // The key bytes are d_base || H("1" || d_base), so with SHA-1 d_key is 40 bytes long.
	    byte [] d_base = tmp1;
	    byte [] oneByte = "1".getBytes();
	    digest.update(oneByte);
	    digest.update(d_base);
	    tmp1 = digest.digest();

	    byte [] d_key = new byte [d_base.length + tmp1.length];
	    System.arraycopy(d_base, 0, d_key, 0, d_base.length);
	    System.arraycopy(tmp1, 0, d_key, d_base.length, tmp1.length);

		this.key = new DESKey(d_key);
		bufferCount = 0;
	}

	@Override
	protected void updateByte(byte input)
	{
		if(bufferCount+1 > buffer.length){
			// Grows by 128 bytes at a time; a single byte always fits after one growth.
			byte [] tmp = new byte [buffer.length + 1024 / 8];
			System.arraycopy(buffer, 0, tmp, 0, buffer.length);
			buffer = tmp;
		}
		buffer[bufferCount] = input;
		bufferCount++;
	}

	@Override
	protected void initImpl(Key key, AlgorithmParameterSpec params)
	{
		try{

		if (!(params instanceof PBMParameter))
		{
			throw new InvalidAlgorithmParameterException("Invalid Parameter Spec - not com.lordara.pkix.cmp.PBMParameter");
		}

		PBMParameter pbmParams = (PBMParameter) params;

		salt = pbmParams.getSalt();
		String s_salt = new String(salt);
		// The salt is compared as text decoded with the platform charset, and any other salt is
		// rejected.
		if(!s_salt.equals("aaaaabbbbb"))
			throw new InvalidAlgorithmParameterException("salt mismatch");

		try
		{
			String owfOID = pbmParams.getOWFAlgName();
			if(!owfOID.equals("SHA1"))
				throw new InvalidAlgorithmParameterException("owf alg mismatch");
    		
			try
		    {
	    		digest = MessageDigest.getInstance(pbmParams.getOWFAlgName() ,"Lordara");
		    }
		    catch(NoSuchProviderException e)
		    {
		    	try {
					digest = MessageDigest.getInstance(pbmParams.getOWFAlgName() ,"LORDARA");
				} catch (NoSuchProviderException e1) {
	    	    	// The third fallback asks every registered provider for the hash.
	    	    	digest = MessageDigest.getInstance(pbmParams.getOWFAlgName());
				}
	    	}
	    }
        catch(InvalidAlgorithmParameterException e){
        	// Rethrown as is, so the mismatch message is not wrapped a second time.
        	throw e;
        }
        catch(Exception e)
        {
            throw new InvalidAlgorithmParameterException(e.toString());
        }

		iterationCount = pbmParams.getCount();
		if(iterationCount != 2)
			throw new InvalidAlgorithmParameterException("iteration count mismatch");

        try
        {
        	String macOID = pbmParams.getMACAlg();
			if(macOID.equals("1.3.14.3.2.10"))
			{
				cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				ivSpec = new IvParameterSpec(zeroIv);
			}
			else
				throw new InvalidAlgorithmParameterException("mac alg mismatch");
	    }
        catch(Exception e)
        {
            throw new InvalidAlgorithmParameterException(e.toString());
        }

        macLength = 8;
        
        deriveKey(key);
		}catch(Throwable t){
			// initImpl declares no checked exceptions, so sneakyThrow passes
			// InvalidAlgorithmParameterException and others to the caller unchanged.
			throw sneakyThrow(t);
		}
    }

	@Override
	protected void updateBytes(byte[] input, int offset, int len)
	{
		if(bufferCount+len > buffer.length){
			// Growing by len leaves room for bufferCount + len, since bufferCount never exceeds
			// buffer.length.
			byte [] tmp = new byte [buffer.length + len];
			System.arraycopy(buffer, 0, tmp, 0, buffer.length);
			buffer = tmp;
		}
		System.arraycopy(input, offset, buffer, bufferCount, len);
		bufferCount += len;
	}
	
	@Override
	protected byte[] doFinalImpl()
	{
		int updateLen = bufferCount ;
		
		byte [] xor_result = new byte [8];
		// The first 8 buffered bytes seed the chain; with fewer than 8 bytes buffered, this
		// arraycopy throws.
		System.arraycopy(buffer, 0, xor_result, 0, 8);
		updateLen -= 8;
		int remainder = updateLen%8;
		int cnt = 8;
		byte [] result = null;
		try {
			// Each pass encrypts the current block, keeps the first 8 of the 16 padded output
			// bytes and XORs in up to 8 further buffered bytes. When no input is left, one extra
			// pass runs if the length after the first block was a multiple of 8, and the following
			// pass stops. E.g. 16 bytes b1,b2 give E(E(E(b1)^b2)), and 20 bytes XOR the last 4
			// bytes in and then encrypt once more.
			while(updateLen >= 0){
				// 1: encrypt mode
				cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
				result = cipher.doFinal(xor_result);
				int currentLen;
				if(updateLen >= 8)
					currentLen = 8;
				else
					currentLen = updateLen;
				if(currentLen == 0){
					if(remainder == 0)
						remainder = 1;
					else
						break;
				}
				for(int i = 0 ; i < currentLen ; i ++, cnt++){
					result[i] ^= buffer[cnt];
				}
				System.arraycopy(result, 0, xor_result, 0, 8);
				updateLen -= currentLen;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte [] des_result = new byte [8];
		System.arraycopy(result, 0, des_result, 0, 8);
		// Emptying the buffer lets the next MAC start from scratch with the same key.
		bufferCount = 0;
		return des_result;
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
			bufferCount = 0;
		}
		catch (Exception e)
		{
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased, so the thrown object keeps its real type; the return type only
		// lets callers write throw.
		throw (T) thrown;
	}
}
