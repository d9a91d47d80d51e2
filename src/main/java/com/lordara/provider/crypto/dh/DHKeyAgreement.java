package com.lordara.provider.crypto.dh;

import com.lordara.cryptox.KeyAgreementSpi;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.ShortBufferException;
import com.lordara.cryptox.interfaces.DHPrivateKey;
import com.lordara.cryptox.interfaces.DHPublicKey;
import com.lordara.cryptox.spec.SecretKeySpec;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;

/**
 * LordaraProvider Diffie-Hellman Key Agreement(KeyAgreement) Spi class
 * 
 */
public class DHKeyAgreement extends KeyAgreementSpi {

    //--DH Key Agreement Protocol Internal Parameter
    private DHPrivateKey privateKey;
    private BigInteger prime, base;
    private DHPublicKey publicKey;
    /**
     * This is set by a successful doPhase and cleared by engineInit and by each secret generation,
     * so one phase yields exactly one secret.
     */
    private boolean phaseComplete = false;
    
    /**
     * Key agreement spi class method. Executes the next phase of this key agreement
     * with the key received from the other party.
     * 
     * @param key Other party key data
     * @param lastPhase Whether phase complete
     * @return Always returns null
     * @exception InvalidKeyException When other party key is not a DHPublicKey,
     *                                or other party's Diffie-Hellman key parameter is different.
     * @exception IllegalStateException If this is not the last phase
     */
    protected Key engineDoPhase(Key key, boolean lastPhase) throws InvalidKeyException {
	if (!(key instanceof DHPublicKey))
	    throw new InvalidKeyException("this key is not DHPublicKey");
	if (lastPhase == false)
	    throw new IllegalStateException("Diffie-Hellman is not multi-phase algorithm");
	publicKey = (DHPublicKey) key;
	// The peer key must use the same p and g as the private key given to engineInit, so engineInit
	// must run first.
	if ((prime.compareTo(publicKey.getParams().getP()) != 0) || (base.compareTo(publicKey.getParams().getG()) != 0)) {
	    publicKey = null;
	    throw new InvalidKeyException("this key is invalid P or G");
	}
	BigInteger y = publicKey.getY();
	// Only y in 2..p-2 is accepted. y of 0, 1 or p-1 would force a trivial shared secret. For p =
	// 23 the accepted range is 2..21.
	if (y == null || y.compareTo(BigInteger.ONE) <= 0
		|| y.compareTo(prime.subtract(BigInteger.ONE)) >= 0) {
	    publicKey = null;
	    throw new InvalidKeyException("this key is invalid Y");
	}
	phaseComplete = true;
	return null;
    }

    /**
     * Key agreement spi class method. Generates the shared secret and
     * stores it into the buffer.
     * 
     * @param dst Destination buffer
     * @param offset Offset into the destination buffer
     * @return Number of bytes copied into the destination buffer
     * @exception ShortBufferException When destination buffer is too short
     * @exception IllegalStateException If key generation is done before
     *            completing this protocol
     */
    protected int engineGenerateSecret(byte[] dst, int offset) throws ShortBufferException {
	if (dst == null)
	    throw new ShortBufferException("sharedSecret is null");
	byte[] key = engineGenerateSecret();
	// The whole secret must fit after offset; nothing is written when it does not.
	if (dst.length < (key.length + offset)) {
	    // The secret was not delivered, so the completed phase stays usable for a retry.
	    this.phaseComplete = true;
	    throw new ShortBufferException("key Length is " + key.length
		    + " but sharedSecret is " + dst.length + " and offset is " + offset);
	}
	System.arraycopy(key, 0, dst, offset, key.length);
	return key.length;
    }

    /**
     * Key agreement spi class method. Stores the shared secret with 
     * the secret key instance corresponding to the given algorithmName.
     * 
     * @param algorithmName Algorithm name
     * @return Secretkey instance that contains shared secret
     * @exception NoSuchAlgorithmException When algorithm is not found
     * @exception IllegalStateException If key generation is done before
     *            completing this protocol
     */
    protected SecretKey engineGenerateSecret(String algorithmName)
	    throws InvalidKeyException, NoSuchAlgorithmException {
	byte[] sharedSecret = engineGenerateSecret();
	if (sharedSecret == null)
	    throw new InvalidKeyException();
	try {
	    SecretKeySpec skeySpec = new SecretKeySpec(sharedSecret, algorithmName);
	    // The secret is turned into a key through the factory for the named algorithm. A missing
	    // factory surfaces as NoSuchAlgorithmException.
	    return SecretKeyFactory.getInstance(algorithmName).generateSecret(skeySpec);
	} catch (InvalidKeySpecException e) {
	    throw new InvalidKeyException();
	}
    }

    /**
     * Generates the shared secret key and returns it. Value of the
     * private key, value of the public key of the other party 
     * and p are used.
     * 
     * @return The shared secret key  
     * @exception IllegalStateException If key generation is done 
     *            before completing this protocol
     */
    protected byte[] engineGenerateSecret() {
	if (!this.phaseComplete) {
	    throw new IllegalStateException("not initiated");
	}
	// The shared secret is peerY^x mod p.
	BigInteger secret = publicKey.getY().modPow(privateKey.getX(), prime);
	// Clearing the flag makes a second call without a new doPhase throw IllegalStateException.
	this.phaseComplete = false;
	byte[] key = secret.toByteArray();
	// toByteArray prepends a zero sign byte when the top bit is set, and this strips it. For
	// example, {0x00, 0x80} becomes {0x80}. Other leading zero bytes are not added back, so the
	// secret can be shorter than p.
	if (key[0] == 0) {
	    byte[] temp = new byte[key.length - 1];
	    System.arraycopy(key, 1, temp, 0, temp.length);
	    key = temp;
	}
	return key;
    }

    /**
     * Key agreement spi class method. Initiates this object with the received
     * private key and random. Local DH parameters are from the private key.
     * There is no difference between passing null and not passing this.
     * 
     * @param key myPrivateKey
     * @param random Initiated random
     */
    protected void engineInit(Key key, SecureRandom random) throws InvalidKeyException {
	if (!(key instanceof DHPrivateKey))
	    throw new InvalidKeyException("this key is not DHPrivateKey");
	this.privateKey = (DHPrivateKey) key;
	this.prime = this.privateKey.getParams().getP();
	this.base = this.privateKey.getParams().getG();
	// Re-initialising discards any completed phase.
	this.phaseComplete = false;
    }

    /**
     * Key agreement spi class method. Initiates this object with the received
     * private key and random. Local DH parameters are from the private key.
     * There is no difference between passing null and not passing this.
     * 
     * @param key myPrivateKey
     * @param params Ignored
     * @param random Initiated random
     */    
    protected void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random)
	    throws InvalidAlgorithmParameterException, InvalidKeyException {
	engineInit(key, random);
    }
}
