/*
 * Holds an ECDSA private scalar d with its curve parameters and moves it to and from PKCS#8 bytes.
 * The curve comes from one of four sources: a name, curve OID bytes, explicit p, a, b, G and n, or
 * the algorithm parameters of a PKCS#8 structure. The first three reduce d mod n. getEncoded
 * writes the curve OID and an inner SEQUENCE {INTEGER 1, OCTET STRING d}, and getPublic derives
 * the matching public point d·G. setD and setParam each change one part without adjusting the
 * other.
 */
package com.lordara.provider.crypto.ecdsa;

import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.interfaces.ECDSAParams;
import com.lordara.provider.crypto.interfaces.ECDSAPrivateKey;
import com.lordara.provider.crypto.spec.ECDSAParameterSpec;
import com.lordara.provider.crypto.spec.ECDSA_Fp_ParameterSpec;
import com.lordara.provider.crypto.spec.LordaraECDSACurve;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PublicKey;

public final class ECDSA_Fp_PrivateKeyImpl implements ECDSAPrivateKey{
	
	/**
	 * Stays null when the name or OID constructor finds no parameters.
	 */
	private BigInteger privateScalar;
	
	private ECDSA_Fp_ParameterSpec paramSpec;

	/**
	 * Left null by the explicit-parameter constructor, which makes getPublic copy every curve
	 * constant instead.
	 */
	private String oid = null;
	private PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo();
	
	public ECDSA_Fp_PrivateKeyImpl(){}
	
	/**
	 * Construct an ECDSA_Fp_PrivateKeyImpl with ecdsa param string
	 * and private scalar d
	 */
	public ECDSA_Fp_PrivateKeyImpl(BigInteger s, String param){
		LordaraECDSACurve cv = new LordaraECDSACurve(param);
		paramSpec = cv.make_Fp_ParameterSpec();
		oid = cv.getOID();

		if(paramSpec != null){
			// Reducing mod n keeps d in [0, n-1]; with n = 7, s = 10 gives d = 3.
			privateScalar = s.mod(paramSpec.getOrder());
		}
	}
	
	/**
	 * Construct an ECDSA_Fp_PrivateKeyImpl with p, a, b, G(x, y), n.
	 *  
	 * @param s	private scalar d
	 * @param p prime
	 * @param a curve a
	 * @param b curve b
	 * @param gx generator Gx
	 * @param gy generator Gy
	 * @param n	order n
	 */
	public ECDSA_Fp_PrivateKeyImpl
		(BigInteger s,			// d
		 BigInteger p,			// prime
		 BigInteger a,			// curve a
		 BigInteger b,			// curve b
		 BigInteger gx,			// generator Gx
		 BigInteger gy,			// generator Gy
		 BigInteger n){			// order n
		paramSpec = new ECDSA_Fp_ParameterSpec(p, a, b, gx, gy, n);
		privateScalar = s.mod(paramSpec.getOrder());
	}
	
	/**
	 * Construct an ECDSA_Fp_PrivateKeyImpl with ecdsa parameter oid's byte array and private scalar d
	 */
	public ECDSA_Fp_PrivateKeyImpl(BigInteger s, byte[] oid) {
		LordaraECDSACurve cv = new LordaraECDSACurve(oid);
		paramSpec = cv.make_Fp_ParameterSpec();
		this.oid = cv.getOID();

		if (paramSpec != null){
			privateScalar = s.mod(paramSpec.getOrder());
		}
	}

	/**
	 * Construct an ECDSA_Fp_PrivateKeyImpl with byte[] array(PKCS#8).
	 * @param privateKey byte[]
	 * @throws InvalidKeyException
	 */
	public ECDSA_Fp_PrivateKeyImpl(byte[] privateKey) throws InvalidKeyException{
		// Every failure inside, including the InvalidKeyExceptions thrown here, is printed and
		// rethrown as a new InvalidKeyException carrying the inner exception's text.
		try{
		privateKeyInfo = new PrivateKeyInfo(privateKey);
		String oid_ = privateKeyInfo.getAlgorithm();

		// The algorithm OID must match the one getEncoded writes; the curve itself comes from the
		// parameters field.
		if(!oid_.equals("1.2.840.10045.2.1")) throw new InvalidKeyException("this algorithm is not ECDSA");

		LordaraECDSACurve cv = new LordaraECDSACurve(privateKeyInfo.getParameters());
		paramSpec = cv.make_Fp_ParameterSpec();
		oid = cv.getOID();

		byte[] key = privateKeyInfo.getPrivateKey();
		
		BERDecoder der = new DERDecoder(key);
		
		int m = der.decodeSequence();
		if(m <= 0 ) throw new InvalidKeyException("this format is not ECDSA");

		@SuppressWarnings("unused")
		BigInteger nDeserialized = der.decodeInteger();
		byte[] d =  der.decodeOctetString();

		if (d == null) {
			throw new InvalidKeyException("ECDSA private key is null");
		}
		
		// d is read as unsigned big-endian and, unlike in the other constructors, is not reduced
		// mod n.
		privateScalar = new BigInteger(1, d);
		
		}catch(Exception e){
			e.printStackTrace();
			throw new InvalidKeyException(e.toString());
		}
	}
	

	public String getAlgorithm() {
		return "ECDSA";
	}
	
	public BigInteger getD(){
		return privateScalar;
	}

	public byte[] getEncoded() {
		try{
		DEREncoder curveOidEncoder = new DEREncoder();
		// The curve OID becomes the algorithm parameters of the PKCS#8 structure.
		curveOidEncoder.encodeObjectIdentifier(oid);
		AlgorithmID algID = new AlgorithmID("1.2.840.10045.2.1", curveOidEncoder.toByteArray());
		privateKeyInfo.setPrivateKeyAlgorithm(algID);

		DEREncoder keyEncoder = new DEREncoder();

		int top = keyEncoder.encodeSequence();
		keyEncoder.encodeInteger(1); // version
		// Field width is the order's byte length, rounding bits up: a 256-bit n gives 32 bytes, a
		// 521-bit n gives 66.
		int len = (paramSpec.getOrder().bitLength() + 7) / 8;
		byte[] scalar = new byte[len];
		ECPoint.copy(privateScalar, scalar, 0, len);
		keyEncoder.encodeOctetString(scalar);
		keyEncoder.endOf(top);

		byte[] key = keyEncoder.toByteArray();
		privateKeyInfo.setPrivateKey(key);

		return privateKeyInfo.getEncoded();
		}catch(Exception e){
			// On any failure the exception is printed and null is returned instead of throwing.
			e.printStackTrace();
		}
		return null;
	}

	
	public String getFormat() {
		return "PKCS#8";
	}

	public ECDSAParams getParams(){
		return paramSpec;
	}
	
	/**
	 * public key 반환
	 * @return
	 */
	public PublicKey getPublic() {
		// With no curve or no scalar there is nothing to multiply, so null is returned.
		if(paramSpec == null || privateScalar == null) return null;
		
		ECPoint point = (new ECPoint(paramSpec.getGx(), paramSpec.getGy()))
			.scalarMultiply(privateScalar, paramSpec.getPrime(), paramSpec.getA());

		try{
			// A named curve is passed on by OID; otherwise every curve constant is copied into the
			// public key.
			if(oid != null) {
				return new ECDSA_Fp_PublicKeyImpl(point.getX(), point.getY(), oid);
			}
			else{
				return new ECDSA_Fp_PublicKeyImpl(point.getX(), point.getY(),
										   paramSpec.getPrime(),
										   paramSpec.getA(),
										   paramSpec.getB(),
										   paramSpec.getGx(),
										   paramSpec.getGy(),
										   paramSpec.getOrder());
			}
		}catch(Exception e){
			// A failure while building the public key yields null rather than an exception.
			return null;
		}
	}
	
	/**
	 * Stored as given, without the mod-n reduction the constructors apply.
	 */
	public void setD(BigInteger d) {
		privateScalar = d;
	}

	/**
	 * Replaces the curve and OID but keeps d, which is not re-reduced for the new order.
	 */
	public void setParam(String param){
		
		LordaraECDSACurve cv = new LordaraECDSACurve(param);
		paramSpec = cv.make_Fp_ParameterSpec();
		this.oid = cv.getOID();
		
	}
	
	public void setParam(byte[] b){
		
		LordaraECDSACurve cv = new LordaraECDSACurve(b);
		paramSpec = cv.make_Fp_ParameterSpec();
		this.oid = cv.getOID();
		
	}
}
