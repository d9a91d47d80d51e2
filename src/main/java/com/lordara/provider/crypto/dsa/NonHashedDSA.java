/*
 * Signs and verifies DSA signatures over the bytes passed to update, which are used directly as
 * the message integer with no hashing. An init call copies x or y and p, q, g from the key into
 * shared fields and clears the message buffer. engineUpdate then stores the message. engineSign
 * draws a nonce, computes r and s, and DER-encodes them through DSASignedData. engineVerify
 * decodes r and s, range-checks them and recomputes v to compare against r.
 */
package com.lordara.provider.crypto.dsa;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

/**
 NonHashedDSA is implementation of DSA engine for the "DSA" algorithm.
 The data passed to update is used as the message value as is, without
 hashing.  NonHashedDSA encodes the DSA signature in DER format with
 DSASignedData.

 @see com.lordara.provider.crypto.dsa.DSASignedData
 @see com.lordara.asn1.DERDecoder
 @see com.lordara.asn1.ASN1Encoder
*/

public class NonHashedDSA extends Signature
{
	// DSA parameters
	private BigInteger             prime;
	private BigInteger             subgroupOrder;
	private BigInteger             generator;

	/**
	 * publicValue is set only by initVerify and privateValue only by initSign, so each mode reads
	 * only the value its own init stored.
	 */
	private BigInteger             publicValue;
	private BigInteger             privateValue;

	// random
	private SecureRandom           random;

	/**
	 * Holds the SecureRandom handed to initSign; getRandom falls back to a new SecureRandom when
	 * it is null.
	 */
	private SecureRandom		   userRandom;

	public NonHashedDSA()
	{
		super("DSA");
	}

	private BigInteger messageAsInteger()
	{
		// Signum 1 reads the bytes as an unsigned big-endian magnitude, so {0xFF} gives 255 rather
		// than -1.
		return new BigInteger(1, buffer);
	}

	private BigInteger randomNonce(BigInteger q)
	{
		// k comes from q.bitLength() random bits and is redrawn until 1 <= k <= q-1.
		BigInteger k;
		SecureRandom rand = getRandom();
		do
		{
			// Draws a value uniformly from 0 to 2^bits-1; for q = 11 (4 bits) that is 0..15, and
			// the loop redraws 0 and 11..15.
			k = new BigInteger(q.bitLength(), rand);
		}
		while(k.compareTo(q) != -1 || k.compareTo(new BigInteger("0")) == 0);
		return k;
	}

	private BigInteger invertMod(BigInteger s, BigInteger q)
	{
		return s.modInverse(q);
	}

	private BigInteger multiplyMod(BigInteger a, BigInteger b, BigInteger m)
	{
		return (a.multiply(b)).mod(m);
	}

	private BigInteger modPowMod(BigInteger a, BigInteger b, BigInteger c, BigInteger m)
	{
		// Gives r = (g^k mod p) mod q; with p=23, q=11, g=4, k=3: 4^3=64, 64 mod 23=18, 18 mod
		// 11=7.
		return a.modPow(b, c).mod(m);
	}

	private BigInteger computeS(BigInteger k, BigInteger e, BigInteger x, BigInteger r, BigInteger q)
	{
		BigInteger v = e.add(x.multiply(r));
		// Gives s = k^-1(e + x*r) mod q; continuing with x=2, e=5: v=5+14=19, k^-1 mod 11 = 4, and
		// 4*19=76 mod 11 = 10.
		return k.modInverse(q).multiply(v).mod(q);
	}

	private BigInteger verifyV(BigInteger a, BigInteger u1, BigInteger b, BigInteger u2, BigInteger p, BigInteger q)
	{
		// Gives (g^u1 * y^u2 mod p) mod q, reducing each power mod p before multiplying.
		return a.modPow(u1, p).multiply(b.modPow(u2, p)).mod(p).mod(q);
	}

	private byte[] buffer = null;

	private void resetParams(DSAParams param)
	{
		// Clearing the buffer stops a message from an earlier session being signed or verified
		// under the new key.
		buffer = null;
		copyParams(param);
	}

	private SecureRandom getRandom()
	{
		// The generator is chosen once, until a later initSign supplies a SecureRandom.
		if(random == null)
		{
			SecureRandom rand = userRandom;
			if(rand == null)
			rand = new SecureRandom();
			random = rand;
		}
		return random;
	}

	private void copyParams(DSAParams spec)
	{
		prime = spec.getP();
		subgroupOrder = spec.getQ();
		generator = spec.getG();
	}

	private boolean isEqual(BigInteger origSig, BigInteger recoverSig)
	{
		if(recoverSig.compareTo(origSig) == 0)
		return true;
		else
		return false;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	}

	@Override
	protected Object engineGetParameter(String param)
	{
		throw new InvalidParameterException("this method is depecated.");
	}

	@Override
	protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException
	{
		if(!(privateKey instanceof DSAPrivateKey))
		throw new InvalidKeyException("not a DSA private key: " + privateKey);

		DSAPrivateKey key = (DSAPrivateKey)privateKey;
		privateValue = key.getX();
		resetParams(key.getParams());
	}

	@Override
	protected void engineInitSign(PrivateKey privateKey, SecureRandom random0)
		throws InvalidKeyException
	{
		engineInitSign(privateKey);
		// engineInitSign does not touch the random fields, so they are set afterwards; nulling
		// random makes getRandom pick up userRandom on the next sign.
		userRandom = random0;
		random = null;
	}

	@Override
	protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException
	{
		if(!(publicKey instanceof DSAPublicKey))
		throw new InvalidKeyException("not a DSA public key: " + publicKey);

		DSAPublicKey key = (DSAPublicKey)publicKey;
		publicValue = key.getY();
		resetParams(key.getParams());
	}

	@Override
	protected void engineSetParameter(String algParam, Object param)
	{
		throw new InvalidParameterException("this method is depecated.");
	}

	@Override
	protected void engineSetParameter(AlgorithmParameterSpec param)
		throws InvalidAlgorithmParameterException
	{
		if(!(param instanceof DSAParams))
		throw new InvalidAlgorithmParameterException();

		// Unlike resetParams, this keeps the buffered message and the key value. The argument must
		// implement both interfaces, as DSAParameterSpec does.
		copyParams((DSAParams)param);
	}

	@Override
	protected int engineSign(byte[] outbuf, int offset, int len)
		throws SignatureException
	{
		BigInteger m = messageAsInteger();
		BigInteger k = randomNonce(subgroupOrder);
		BigInteger r = modPowMod(generator, k, prime, subgroupOrder);
		BigInteger s = computeS(k, m, privateValue, r, subgroupOrder);

		byte[] buffer = null;

		if(outbuf == null)
		throw new SignatureException("buffer is null");

		try
		{
			DSASignedData dsd = new DSASignedData(r, s);

			buffer = dsd.getEncoded();
		}
		catch(Exception e) {
			throw new SignatureException("error encoding signature");
		}

		// The whole DER signature must fit in len; the return value is the number of bytes written
		// at offset.
		if(buffer.length > len)
		throw new SignatureException("buffer length is too short");
		System.arraycopy(buffer, 0, outbuf, offset, buffer.length);

		return buffer.length;
	}

	@Override
	protected byte[] engineSign() throws SignatureException
	{
		BigInteger m;
		BigInteger k;
		BigInteger r;
		BigInteger s;

		try {
			m = messageAsInteger();
			k = randomNonce(subgroupOrder);
			r = modPowMod(generator, k, prime, subgroupOrder);
			s = computeS(k, m, privateValue, r, subgroupOrder);

			DSASignedData dsd = new DSASignedData(r, s);
			return dsd.getEncoded();
		} catch(Exception e)
			{
			throw new SignatureException(e.toString());
		}
	}

	@Override
	protected void engineUpdate(byte b) throws SignatureException
	{
		throw new SignatureException("not supported");
	}

	@Override
	protected void engineUpdate(byte[] b, int offset, int len)
	{
		// Each call replaces the buffer, so only the bytes of the most recent update form the
		// message.
		buffer = new byte[len];
		System.arraycopy(b, offset, buffer, 0, len);
	}

	@Override
	protected boolean engineVerify(byte[] signature) throws SignatureException
	{
		DSASignedData dsd;
		BigInteger r;
		BigInteger s;

		try
		{
			dsd = new DSASignedData(signature);
			r = dsd.getR();
			s = dsd.getS();
		}
		catch(Exception e)
		{
			throw new SignatureException("invalid encoding for signature");
		}

		// r and s must lie in 1..q-1. Out-of-range values return false instead of throwing, which
		// also keeps modInverse from running on s = 0.
		if(r == null || s == null
			|| r.signum() <= 0 || r.compareTo(subgroupOrder) >= 0
			|| s.signum() <= 0 || s.compareTo(subgroupOrder) >= 0)
		return false;

		BigInteger m = messageAsInteger();
		BigInteger w = invertMod(s, subgroupOrder);
		BigInteger u1 = multiplyMod(m, w, subgroupOrder);
		BigInteger u2 = multiplyMod(r, w, subgroupOrder);
		// Trace with the sign example (r=7, s=10, m=5, y=4^2 mod 23=16): w=10, u1=6, u2=4, and
		// 4^6*16^4 mod 23 = 2*9 = 18, which is 7 mod 11, equal to r.
		BigInteger v = verifyV(generator, u1, publicValue, u2, prime, subgroupOrder);

		return isEqual(r, v);
	}
}
