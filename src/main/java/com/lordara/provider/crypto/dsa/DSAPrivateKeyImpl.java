package com.lordara.provider.crypto.dsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAParameterSpec;

/**
 Represents the encoded format of DSA private key.  This is
 internal class, and usually not called by application.

 @see com.lordara.provider.crypto.dsa.DSAParameters
*/

public final class DSAPrivateKeyImpl implements DSAPrivateKey
{
	private BigInteger privateValue;
	private DSAParameterSpec paramSpec;
	/**
	 * True means keyInfo must be rebuilt from privateValue and paramSpec before getEncoded returns
	 * it. It starts true and every constructor leaves it true.
	 */
	private boolean needsEncoding = true;
	private PrivateKeyInfo keyInfo = new PrivateKeyInfo();

	/**
	 * Shared by all instances. It is filled with DSAParameterSpec.class on the first byte-array
	 * decode and reused afterwards.
	 */
	static Class dsaParameterSpecClass;

	/**
	 * DSA Private Key
	 * @param x private value
	 * @param p prime
	 * @param q subgroup order
	 * @param g generator
	 */

	public DSAPrivateKeyImpl(BigInteger x, BigInteger p, BigInteger q, BigInteger g)
	{
		privateValue = x;
		paramSpec = new DSAParameterSpec(p, q, g);
		needsEncoding = true;
	}

	/**
	 * DSA Private Key
	 * @param bytes encoded byte array
	 */

	public DSAPrivateKeyImpl(byte[] bytes) throws InvalidKeyException
	{
		try
		{
			keyInfo = new PrivateKeyInfo(bytes);
			// Rejects any PKCS#8 structure whose algorithm identifier is not the DSA OID.
			if(!keyInfo.getAlgorithm().equals("1.2.840.10040.4.1"))
				throw new InvalidKeyException("this algorithm is not DSA");

			// The DER parameters become a DSAParameterSpec by passing them through this provider's
			// DSA AlgorithmParameters.
			AlgorithmParameters params = AlgorithmParameters.getInstance("DSA", LordaraProvider.NAME);
			params.init(keyInfo.getParameters());
			Class cl = (dsaParameterSpecClass == null ?
				(dsaParameterSpecClass = DSAParameterSpec.class)
				: dsaParameterSpecClass);
			paramSpec = (DSAParameterSpec)params.getParameterSpec(cl);
			// The private key octets hold x as a single DER INTEGER.
			DERDecoder dec = new DERDecoder(keyInfo.getPrivateKey());
			privateValue = dec.decodeInteger();

			// Forces getEncoded to rebuild keyInfo from the decoded values instead of returning
			// the input bytes.
			needsEncoding = true;
		}
		catch(Exception e)
		{
			// Every failure, including the wrong-OID case above, is rethrown with only the
			// original exception's text.
			throw new InvalidKeyException(e.toString());
		}
	}

	public DSAPrivateKeyImpl()
	{
	}

	/**
	 * check two keys if they are equal.  Two keys are equal if their private
	 * value x is same, and algorithm parameters are same.
	 *
	 * @param o object to be compared
	 */

	@Override
	public boolean equals(Object o)
	{
		if(this == o)
			return true;

		if(!(o instanceof DSAPrivateKey))
			return false;

		DSAPrivateKey key = (DSAPrivateKey)o;
		DSAParams spec = key.getParams();
		// Accepts any DSAPrivateKey implementation; p, g, q and x must all be equal.
		if(!paramSpec.getP().equals(spec.getP()))
			return false;
		if(!paramSpec.getG().equals(spec.getG()))
			return false;
		if(!paramSpec.getQ().equals(spec.getQ()))
			return false;
		if(!privateValue.equals(key.getX()))
			return false;

		return true;
	}

	/**
	 * get the algorithm name (DSA)
	 * @return "DSA"
	 */

	@Override
	public String getAlgorithm()
	{
		return "DSA";
	}

	/**
	 * get the encoded private key
	 * @return array of bytes
	 * @see com.lordara.pkcs.pkcs8.PrivateKeyInfo
	 */

	@Override
	public byte[] getEncoded()
	{
		try
		{
			// After one successful build the result is cached, and later calls return keyInfo's
			// encoding without re-encoding.
			if(!needsEncoding)
				return keyInfo.getEncoded();

			AlgorithmParameters params = AlgorithmParameters.getInstance("DSA", LordaraProvider.NAME);
			params.init(paramSpec);

			keyInfo.setPrivateKeyAlgorithm(new AlgorithmID("1.2.840.10040.4.1", params.getEncoded()));
			DEREncoder enc = new DEREncoder();
			enc.encodeInteger(privateValue);
			byte[] encoded = enc.toByteArray();
			keyInfo.setPrivateKey(encoded);
			encoded = keyInfo.getEncoded();
			needsEncoding = false;
			return encoded;
		}
		catch(Exception e)
		{
			// On any failure the trace is printed and null is returned. needsEncoding stays true,
			// so the next call tries again.
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * get the format of PrivateKeyInfo implementation.  In this case, the
	 * format is "PKCS#8".
	 * @see com.lordara.pkcs.pkcs8.PrivateKeyInfo
	 */

	@Override
	public String getFormat()
	{
		return "PKCS#8";
	}

	/**
	 * get the algorithm parameter as DSAParams.
	 * @see java.security.interfaces.DSAParams
	 */

	@Override
	public DSAParams getParams()
	{
		return paramSpec;
	}

	/**
	 * get the private value of DSA private key
	 * @return private value x
	 */

	@Override
	public BigInteger getX()
	{
		return privateValue;
	}

	/**
	 * get the hash code of DSA private key.
	 * @return 0 if there is no privateValue, or the hash code of private value.
	 */

	@Override
	public int hashCode()
	{
		// Uses x only; keys that are equal under equals() share x, so their hashes match.
		return (privateValue == null ? 0 : privateValue.hashCode());
	}
}
