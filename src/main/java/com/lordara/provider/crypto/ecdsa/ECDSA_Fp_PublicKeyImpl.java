package com.lordara.provider.crypto.ecdsa;

import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.provider.crypto.interfaces.ECDSAParams;
import com.lordara.provider.crypto.interfaces.ECDSAPublicKey;
import com.lordara.provider.crypto.spec.ECDSA_Fp_ParameterSpec;
import com.lordara.provider.crypto.spec.LordaraECDSACurve;

import java.math.BigInteger;
import java.security.InvalidKeyException;

public final class ECDSA_Fp_PublicKeyImpl implements ECDSAPublicKey{

	private BigInteger pointX;
	private BigInteger pointY;
	
	private PublicKeyInfo publicKeyInformation;
	private ECDSA_Fp_ParameterSpec paramSpec;
	private String oid = null;

	
	public ECDSA_Fp_PublicKeyImpl(){
		publicKeyInformation = new PublicKeyInfo();
	}
	
	/**
	 * construct an ECDSA_Fp_PublicKeyImpl with x, y and ECDSA parameter string.
	 * @param x BigInteger - ECDSA
	 * @param y BigInteger - ECDSA
	 * @param param String
	 */
	public ECDSA_Fp_PublicKeyImpl(BigInteger x, BigInteger y, String param){
		publicKeyInformation = new PublicKeyInfo();
		
		LordaraECDSACurve cv = new LordaraECDSACurve(param);
		paramSpec = cv.make_Fp_ParameterSpec();
		oid = cv.getOID();
		
		pointX = x;
		pointY = y;
		
	}

	/**
	 * construct an ECDSA_Fp_PublicKeyImpl with x, y, p, a, b, G(x, y), n.
	 * @param x BigInteger - ECDSA
	 * @param y BigInteger - ECDSA
	 * @param p BigInteger - prime
	 * @param a BigInteger - curve a
	 * @param b BigInteger - curve b
	 * @param gx BigInteger - generator Gx
	 * @param gy BigInteger - generator Gy
	 * @param n BigInteger - order n
	 */
	public ECDSA_Fp_PublicKeyImpl(
		BigInteger x, 		// coordinate x
		BigInteger y, 		// coordinate y
	    BigInteger p, 		// prime
		BigInteger a, 		// curve a
		BigInteger b, 		// curve b
		BigInteger gx, 		// generator Gx
		BigInteger gy, 		// generator Gy
		BigInteger n){		//order n
		
		publicKeyInformation = new PublicKeyInfo();

		pointX = x;
		pointY = y;
		paramSpec = new ECDSA_Fp_ParameterSpec(p, a, b, gx, gy, n);
		
	}

	/**
	 * construct an ECDSA_Fp_PublicKeyImpl with byte array(X.509)
	 * @param b byte []
	 * @throws InvalidKeyException
	 */
	public ECDSA_Fp_PublicKeyImpl(byte[] b) throws InvalidKeyException{
		try{
			publicKeyInformation = new PublicKeyInfo(b);
			String oid_ = publicKeyInformation.getAlg();
			if(!oid_.equals("1.2.840.10045.2.1")) throw new InvalidKeyException("this algorithm is not ECDSA");
			
			LordaraECDSACurve cv = new LordaraECDSACurve(publicKeyInformation.getAlgParameter());
			paramSpec = cv.make_Fp_ParameterSpec();
			oid = cv.getOID();
			
			byte[] publicKey = publicKeyInformation.getPublicKeyAsByteArray();
			
			ECPoint point = new ECPoint(publicKey, paramSpec);
			
			pointX = point.getX();
			pointY = point.getY();

			if (!isOnCurve(pointX, pointY, paramSpec)) {
				throw new InvalidKeyException("ECDSA public key point is not on the curve");
			}
		}catch(Exception e){
			throw new InvalidKeyException(e.toString());
		}
		
	}

	private static boolean isOnCurve(BigInteger x, BigInteger y, ECDSA_Fp_ParameterSpec spec) {
		if (x == null || y == null || spec == null) return false;
		BigInteger p = spec.getPrime();
		if (x.signum() < 0 || x.compareTo(p) >= 0 || y.signum() < 0 || y.compareTo(p) >= 0) return false;
		BigInteger lhs = y.multiply(y).mod(p);
		BigInteger rhs = x.multiply(x).add(spec.getA()).multiply(x).add(spec.getB()).mod(p);
		return lhs.equals(rhs);
	}
	
	public String getAlgorithm() {
		return "ECDSA";
	}

	public byte[] getEncoded() {
		try{
		DEREncoder derEncoder = new DEREncoder();
		if(oid != null) derEncoder.encodeObjectIdentifier(oid);

		publicKeyInformation.setAlgName("1.2.840.10045.2.1");

		if(oid != null)publicKeyInformation.setAlgParameter(derEncoder.toByteArray());
		else{
			publicKeyInformation.setAlgParameter(null);
		}
		ECPoint point = new ECPoint(pointX, pointY);

		byte[] pointByte = point.toByteArray(paramSpec.getPrime()); 
		
		publicKeyInformation.setPublicKey(pointByte);
		
		
		return publicKeyInformation.getEncoded();
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}



	
	/**
	 * X509
	 */
	public String getFormat() {
		return "X.509";
	}

	public ECDSAParams getParams(){
		return paramSpec;
	}
	
	public BigInteger getX() {
		return pointX;
	}

	public BigInteger getY() {
		return pointY;
	}


	
}
