/*
 * Holds a KCDSA public value y with its p, q and g parameters and converts it to and from the
 * X.509 key encoding through PublicKeyInfo. Keys built from numbers or decoded bytes are marked
 * dirty. The first getEncoded call then rebuilds the algorithm identifier, the DER parameters and
 * the DER INTEGER y into publicKeyInfo, and later calls return that cached result. zeroize clears
 * y and marks the key dirty again, so the next getEncoded re-encodes it with zero.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.OIDDictionary;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.cryptox.Zeroizable;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPublicKey;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

public final class KCDSAPublicKeyImpl implements Zeroizable, KCDSAPublicKey
{
    private PublicKeyInfo publicKeyInfo;
    /**
     * When false, getEncoded returns publicKeyInfo's current encoding without rebuilding it.
     */
    private boolean dirty;
    private BigInteger publicValue;
    private KCDSAParameterSpec params;

    /**
     * Leaves dirty false, so getEncoded returns whatever the empty PublicKeyInfo encodes, while
     * publicValue and params stay null.
     */
    public KCDSAPublicKeyImpl()
    {
	dirty = false;
	publicKeyInfo = new PublicKeyInfo();
    }

    public KCDSAPublicKeyImpl(BigInteger publicValue, BigInteger p,
			      BigInteger q, BigInteger g)
    {
	this.publicValue = publicValue; 
	this.params = new KCDSAParameterSpec(p, q, g);
	dirty = true;
	publicKeyInfo = new PublicKeyInfo();
    }

    public KCDSAPublicKeyImpl(byte[] encodedForm)
	throws InvalidKeyException
    {
	dirty = false;
	try {
	    publicKeyInfo = new PublicKeyInfo(encodedForm);
	    String algName = publicKeyInfo.getAlg();
	    // This exception is caught below and replaced by a new InvalidKeyException that keeps only
	    // its message.
	    if (!algName.equals("1.2.410.200004.1.21")) {
		throw(new InvalidKeyException("this algorithm is not KCDSA"));
	    }
	    AlgorithmParameters algParam = 
		AlgorithmParameters.getInstance(
		    OIDDictionary.getNamebyOID(algName), 
		    LordaraProvider.NAME);
	    algParam.init(publicKeyInfo.getAlgParameter());
	    // paramSpecClass is static and shared by every instance, and it is filled on the first
	    // decode.
	    if (paramSpecClass == null) {
		paramSpecClass = KCDSAParameterSpec.class;
	    }
	    params = (KCDSAParameterSpec)algParam.
		getParameterSpec(paramSpecClass);

	    DERDecoder dv = new DERDecoder(publicKeyInfo.getPublicKeyAsByteArray());
	    publicValue = dv.decodeInteger();
	    // Set true after decoding, so the first getEncoded re-encodes from the decoded y and
	    // params instead of reusing the input bytes.
	    dirty = true;
	} catch (Exception ex) {
	    throw(new InvalidKeyException(ex.getMessage()));
	}
    }

	/* interface: PublicKey */
	/** Returns the standard algorithm name for this key. */
    public String getAlgorithm()
    {
	return "KCDSA";
    }

	/** Returns the X.509 encoding of this key. */
    public byte[] getEncoded()
    {
	byte[] publicData = null;
	byte[] pkcsData = null;
	
	try {
    	    if (!dirty) {
		pkcsData = publicKeyInfo.getEncoded();
	    } else {
		AlgorithmParameters algParam = 
		    AlgorithmParameters.getInstance("KCDSA",
						    LordaraProvider.NAME);
		algParam.init(params);
		publicKeyInfo.setAlgName("1.2.410.200004.1.21");
		publicKeyInfo.setAlgParameter(algParam.getEncoded());

		DEREncoder derEncoder = new DEREncoder(); 
		derEncoder.encodeInteger(publicValue);
		publicData = derEncoder.toByteArray();
		
		publicKeyInfo.setPublicKey(publicData);
		pkcsData = publicKeyInfo.getEncoded();
		dirty = false;
	    }
	} catch (Exception ex) {
	    // Failures are printed and swallowed, so the method returns null if no encoding was
	    // produced.
	    ex.printStackTrace();
	}
	return pkcsData;
    }

	/** Returns the name of the format of this public key. */
    public String getFormat()
    {
	return "X.509";
    }

    /* interface: KCDSAPublicKey */
	/** Returns an optional parameter set used by this algorithm. */
    public KCDSAParams getParams()
    {
	return params;
    }

	/** Return the public value of this KCDSA public key.(normally y) */
    public BigInteger getY()
    {
	return publicValue;
    }

    static Class paramSpecClass;

    public void zeroize() 
    {
	publicValue = BigInteger.ZERO;
	dirty = true;
    }
}
