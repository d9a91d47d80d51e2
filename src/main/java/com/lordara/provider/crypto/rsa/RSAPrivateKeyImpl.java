/*
 * Holds an RSA private key as only a modulus and a private exponent, built from the two values or
 * parsed from PKCS#8. It re-encodes itself as PKCS#8 after a setter has changed it. The inner DER
 * sequence is the modulus followed by the exponent, read and written in that order. The stale flag
 * decides whether getEncoded reuses keyInfo or rebuilds it.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.util.Hex;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPrivateKey;

public class RSAPrivateKeyImpl implements RSAPrivateKey {
	private PrivateKeyInfo keyInfo = new PrivateKeyInfo();
	/**
	 * Stays true until parsing succeeds or an encode completes, and both setters set it again.
	 */
	private boolean encodingStale = true;
	private BigInteger m;
	private BigInteger e;
	

	public RSAPrivateKeyImpl(BigInteger m, BigInteger e) {
		setModulus( m );
		setPrivateExponent( e );
	}

	/**
	 * Construct a key from its PKCS#8 encoding.
	 * 
	 * @param pkcs8data
	 *            PKCS#8 PrivateKey Info encoding. No Checks are done to
	 *            determine if this data is well-formed.
	 * @throws InvalidKeyException
	 *             if this object cannot be initialized.
	 */
	public RSAPrivateKeyImpl(byte[] pkcs8data) throws InvalidKeyException {
		try {
			keyInfo = new PrivateKeyInfo(pkcs8data);
			if( !keyInfo.getAlgorithm().equals("1.2.840.113549.1.1.1") )
				throw new InvalidKeyException("this algorithm is not RSA");

			BERDecoder der = new DERDecoder( keyInfo.getPrivateKey() ); 

			// The sequence holds two integers, the modulus first and then the private exponent,
			// matching what getEncoded writes.
			int type = der.decodeSequence();
			m   	   = (BigInteger)der.decodeInteger();
			e   	   = (BigInteger)der.decodeInteger();
			der.endOf( type );

			encodingStale = false;

		} catch (Exception e) {
			// Any parsing failure, including the wrong-algorithm check above, is wrapped again
			// using the cause's toString.
			throw new InvalidKeyException(e.toString());
		}
	}

	/**
	 * Equality with any RSAPrivateKey depends on the modulus and private exponent alone, so this
	 * key can equal an RSAPrivateCrtKeyImpl with the same values.
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;

		if (!(o instanceof RSAPrivateKey))
			return false;

		RSAPrivateKey prv = (RSAPrivateKey) o;
		if (!m.equals(prv.getModulus()))
			return false;
		else if (!e.equals(prv.getPrivateExponent()))
			return false;
		return true;
	}

	public String getAlgorithm() {
		return "RSA";
	}

	public byte[] getEncoded() {
		try {
			// Reuses the stored encoding unless the component constructor or a setter has changed
			// the values.
			if (!encodingStale)
				return keyInfo.getEncoded();

			keyInfo.setPrivateKeyAlgorithm( 
			    new AlgorithmID("1.2.840.113549.1.1.1", null));

			DEREncoder der = new DEREncoder();
			int type = der.encodeSequence();
			der.encodeInteger( m );
			der.encodeInteger( e );
			der.endOf( type );

			byte[] derBuf = der.toByteArray();

			keyInfo.setPrivateKey( derBuf );

			// build pkcs#8 PrivateKey Info from derBuf
			byte[] pkcs8Buf = keyInfo.getEncoded();
			encodingStale = false;
			return pkcs8Buf;
		} catch(Exception e) { e.printStackTrace(); }
		// Any exception during encoding makes this method return null.
		return null;
	}

	public String getFormat() {
		return "PKCS#8";
	}

	public BigInteger getModulus() {
		return m;
	}

	public BigInteger getPrivateExponent() {
		return e;
	}

	public int hashCode() {
		if (m != null && e != null)
			return m.hashCode() * e.hashCode();
		return 0;
	}

	public void setModulus(BigInteger m) {
		encodingStale = true;
		this.m = m;
	}

	public void setPrivateExponent(BigInteger e) {
		encodingStale = true;
		this.e = e;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Modules :\n");
		buf.append(Hex.prettyDump(m.toByteArray(), 40, ':'));
		buf.append("\n\nPrivateExponent :\n");
		buf.append(Hex.prettyDump(e.toByteArray(), 40, ':'));
		return buf.toString();
	}
}
