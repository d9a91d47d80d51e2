package com.lordara.provider.crypto.kcdsa;

import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Zeroizable;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPrivateKey;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

/**
 * Holds a KCDSA private value x, its public value y and the domain parameters. The PKCS#8 encoding
 * is kept in privateKeyInfo and rebuilt from the fields whenever dirty is set.
 */
public final class KCDSAPrivateKeyImpl implements Zeroizable, KCDSAPrivateKey
{
    private PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo();
    private boolean dirty = true;
    private BigInteger privateX;
    private BigInteger publicY;
    private KCDSAParameterSpec params;
    private byte[] oupri;
    private byte[] xkey;
    

    public KCDSAPrivateKeyImpl(byte[] encodedForm)
	throws InvalidKeyException
    {
	try {
	    // decompose this private key info
	    privateKeyInfo = new PrivateKeyInfo(encodedForm);
	    String algName = privateKeyInfo.getAlgorithm();
	    
	    // Only this algorithm identifier is accepted; any other is rejected before its parameters
	    // are read.
	    if (!algName.equals("1.2.410.200004.1.21")) {
		throw(new InvalidKeyException("this algorithm is not KCDSA"));
	    }
	    // get parameters
	    AlgorithmParameters algParam = 
		AlgorithmParameters.getInstance("KCDSA", 
						LordaraProvider.NAME); 
	    algParam.init(privateKeyInfo.getParameters());
	    // paramSpecClass is static and shared by every instance, so whatever it holds decides
	    // which spec type is requested here.
	    if (paramSpecClass == null) {
		paramSpecClass = KCDSAParameterSpec.class;
	    }
	    params = (KCDSAParameterSpec)algParam.
		getParameterSpec(paramSpecClass);

	    // get private key
	    BERDecoder pv = new DERDecoder(privateKeyInfo.getPrivateKey());
	    try {
		// The expected layout is SEQUENCE { x INTEGER, y INTEGER }.
		int privateSeq = pv.decodeSequence();
		privateX = pv.decodeInteger();
		publicY = pv.decodeInteger();
		pv.endOf(privateSeq);
	    } catch (Exception e) {
		// fall back to a bare INTEGER holding x only and derive y from it
		if(privateX != null && publicY != null){
		    throw e;
		}else if(privateX == null){
		    pv = new DERDecoder(privateKeyInfo.getPrivateKey());
		    privateX = pv.decodeInteger();
		    publicY = generateY(params.getG(), privateX, 
					params.getP(), params.getQ());
		}else{
		    publicY = generateY(params.getG(), privateX, 
					params.getP(), params.getQ());
		}
	    }

	    // dirty stays set, so getEncoded always writes the two-integer SEQUENCE, even for a key
	    // that was read as x alone.
	    dirty = true;
	} catch (Exception ex) {
	    // Every failure here, the algorithm mismatch included, reaches the caller as
	    // InvalidKeyException.
	    throw(new InvalidKeyException(ex.toString()));
	}
	    
    }

    public KCDSAPrivateKeyImpl(BigInteger x, BigInteger y, 
			       BigInteger p, BigInteger q, BigInteger g){
	this.privateX = x;
	this.publicY = y;
	this.params = new KCDSAParameterSpec(p, q, g);
    }

    public KCDSAPrivateKeyImpl(BigInteger x, BigInteger y, 
			       BigInteger p, BigInteger q, BigInteger g, 
			       byte[] xkey, byte[] oupri) throws InvalidKeyException {
	this.privateX = x;
	this.publicY = y;
	this.params = new KCDSAParameterSpec(p, q, g);
	this.xkey = xkey;
	this.oupri = oupri;
    }

    public KCDSAPrivateKeyImpl(){
    }

    /**
     * y = g^(x^-1 mod q) mod p. With p=23, q=11, g=4 and x=3: x^-1 mod 11 is 4, and 4^4 mod 23 is
     * 3. modInverse throws ArithmeticException when x has no inverse mod q, for example x=0.
     */
    public BigInteger generateY(BigInteger g, BigInteger x, 
				BigInteger p, BigInteger q){
	BigInteger inverseX;
	BigInteger privateY;
	inverseX = x.modInverse(q);
	privateY = g.modPow(inverseX, p);
	
	return privateY;
    }

	/* interface: PrivateKey */
	/** Returns the standard algorithm name for this key. */
    public String getAlgorithm()
    {
	return "KCDSA";
    }

	/** Returns the PKCS#8 encoding of this key. */
    public byte[] getEncoded() 
    {
	byte[] pkcsData = null;
	
	try {
    	    // Only a successful rebuild clears dirty. After that, the cached encoding is returned
    	    // until zeroize sets dirty again.
    	    if (!dirty) {
		pkcsData = privateKeyInfo.getEncoded();
	    } else {
    		AlgorithmParameters algParam = 
		    AlgorithmParameters.getInstance("KCDSA",
						    LordaraProvider.NAME);
		algParam.init(params);
		
		privateKeyInfo.setPrivateKeyAlgorithm(
		    new AlgorithmID("1.2.410.200004.1.21",
				    algParam.getEncoded()));
		
		DEREncoder derEncoder = new DEREncoder(); 
    		int privateSeq = derEncoder.encodeSequence();
		derEncoder.encodeInteger(privateX);
		derEncoder.encodeInteger(publicY);
    		derEncoder.endOf(privateSeq);
		byte[] privateKey = derEncoder.toByteArray();

		privateKeyInfo.setPrivateKey(privateKey);
		pkcsData = privateKeyInfo.getEncoded();
		dirty = false;
	    }
	} catch (Exception ex) {
	    // A failure is printed and the method returns null instead of throwing.
	    ex.printStackTrace();
	}
	return pkcsData;
    }

	/** Returns the name of the format of this private key. */
    public String getFormat()
    {
	return "PKCS#8";
    }

    /* interface: KCDSAPrivateKey */
	/** Returns an optional parameter set used by this algorithm. */
    public KCDSAParams getParams()
    {
	return params;
    }

	/** Return a value of this KCDSA private key.(normally x) */
    public BigInteger getX()
    {
	return privateX;
    }

	/** Return a value of this KCDSA public key.(normally y) */
    public BigInteger getY()
    {
	return publicY;
    }

    /**
     * Return the OUPRI value of this private key, if one was given.
     */
    public byte[] getOUPRI()
    {
	return oupri;
    }

    /**
     * Return the XKEY value of this private key, if one was given.
     */
    public byte[] getXKEY()
    {
	return xkey;
    }

    static Class paramSpecClass;

    public void zeroize() 
    {
	// dirty is set so the next getEncoded encodes the zeros instead of returning the cached bytes.
	publicY = privateX = BigInteger.ZERO;
	dirty = true;
    }
}
