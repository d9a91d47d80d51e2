package com.lordara.provider.crypto.dsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;

/**
 Represents the encoded format of DSA public key.  This is
 internal class, and usually not called by application.

 @see com.lordara.provider.crypto.dsa.DSAParameters
*/

public final class DSAPublicKeyImpl implements DSAPublicKey
{
	private BigInteger publicValue;
	private DSAParameterSpec paramSpec;
	/**
	 * Starts false here, unlike the private key. The empty constructor leaves it false, so
	 * getEncoded returns the empty keyInfo's encoding as is; the other constructors set it true.
	 */
	private boolean needsEncoding = false;
	private PublicKeyInfo keyInfo;

	static Class dsaParameterSpecClass;

	/**
	 * DSA Public Key
	 * @param y public value
	 * @param p prime
	 * @param q subgroup order
	 * @param g generator
	 */

	public DSAPublicKeyImpl(BigInteger y, BigInteger p, BigInteger q, BigInteger g)
	{
		publicValue = y;
		paramSpec = new DSAParameterSpec(p, q, g);

		keyInfo = new PublicKeyInfo();
		needsEncoding = true;
	}

	/**
	 * DSA Public Key
	 * @param bytes encoded (y, p, q, g) - PublicKeyInfo
	 * @see com.lordara.asn1.useful.PublicKeyInfo
	 */

	public DSAPublicKeyImpl(byte[] bytes) throws InvalidKeyException
	{
		try
		{
			keyInfo = new PublicKeyInfo(bytes);
			// Only the DSA OID is accepted; anything else is rejected before the parameters are
			// parsed.
			if(!keyInfo.getAlg().equals("1.2.840.10040.4.1"))
				throw new InvalidKeyException("this algorithm is not DSA");

			AlgorithmParameters params = AlgorithmParameters.getInstance("DSA", LordaraProvider.NAME);
			// The DER parameters become a DSAParameterSpec by passing them through this provider's
			// DSA AlgorithmParameters.
			params.init(keyInfo.getAlgParameter());
			Class cl = (dsaParameterSpecClass == null ?
				(dsaParameterSpecClass = DSAParameterSpec.class)
				: dsaParameterSpecClass);
			paramSpec = (DSAParameterSpec)params.getParameterSpec(cl);
			// The public key bytes hold y as a single DER INTEGER.
			DERDecoder dec = new DERDecoder(keyInfo.getPublicKeyAsByteArray());
			publicValue = dec.decodeInteger();

			// Forces getEncoded to rebuild keyInfo from y and the parsed parameters rather than
			// reuse the input.
			needsEncoding = true;
		}
		catch(Exception e)
		{
			throw new InvalidKeyException(e.toString());
		}
	}

	public DSAPublicKeyImpl()
	{
		keyInfo = new PublicKeyInfo();
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o)
			return true;

		if(!(o instanceof DSAPublicKey))
			return false;

		DSAPublicKey key = (DSAPublicKey)o;
		DSAParams spec = key.getParams();
		// Matches any DSAPublicKey implementation; p, g, q and y must all be equal.
		if(!paramSpec.getP().equals(spec.getP()))
			return false;
		if(!paramSpec.getG().equals(spec.getG()))
			return false;
		if(!paramSpec.getQ().equals(spec.getQ()))
			return false;
		if(!publicValue.equals(key.getY()))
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
	 * get the encoded public key
	 * @return array of bytes
	 * @see com.lordara.asn1.useful.PublicKeyInfo
	 */

	@Override
	public byte[] getEncoded()
	{
		try
		{
			// Once built, the encoding is cached, and later calls return keyInfo's bytes without
			// rebuilding them.
			if(!needsEncoding)
				return keyInfo.getEncoded();

			AlgorithmParameters params = AlgorithmParameters.getInstance("DSA", LordaraProvider.NAME);
			params.init(paramSpec);

			// Each rebuild overwrites the OID, the parameters and the key in the same keyInfo
			// object.
			keyInfo.setAlgName("1.2.840.10040.4.1");
			keyInfo.setAlgParameter(params.getEncoded());
			DEREncoder enc = new DEREncoder();
			enc.encodeInteger(publicValue);
			byte[] encoded = enc.toByteArray();
			keyInfo.setPublicKey(encoded);
			encoded = keyInfo.getEncoded();
			needsEncoding = false;
			return encoded;
		}
		catch(Exception e)
		{
			// Failures print a trace and yield null. needsEncoding stays true, so the next call
			// retries.
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * get the format of PublicKeyInfo implementation.  In this case, the
	 * format is "X.509".
	 * @see com.lordara.asn1.useful.PublicKeyInfo
	 */

	@Override
	public String getFormat()
	{
		return "X.509";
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
	 * get the public value of DSA public key
	 * @return public value y
	 */

	@Override
	public BigInteger getY()
	{
		return publicValue;
	}

	/**
	 * get the hash code of DSA public key.
	 * @return 0 if there is no publicValue, or the hash code of public value.
	 */

	@Override
	public int hashCode()
	{
		// Uses y only, which keeps it consistent with equals().
		return (publicValue == null ? 0 : publicValue.hashCode());
	}
}
