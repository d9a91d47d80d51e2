package com.lordara.pkcs.pkcs8.spec;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * This is a PKCS8EncodedKeySpec that also reads the algorithm identifier once, at construction, so
 * the matching KeyFactory can be chosen from the encoding itself.
 */
public class EnhancedPKCS8EncodedKeySpec extends PKCS8EncodedKeySpec {

	private AlgorithmID algorithmID;
	private String keyAlg;
	private String keyAlgName;

	/** 
	 * Constructs a PKCS #8-encoded key.
	 * 
	 * @param key : A byte array containing PKCS #8-encoded private key information.
	 * 
	 * @throws InvalidKeyException
	 */
	public EnhancedPKCS8EncodedKeySpec(byte[] key) throws InvalidKeyException {
		super(key);
		algorithmID = new AlgorithmID();
		
		try {
			BERDecoder decoder = new DERDecoder(key);
			int seq = decoder.decodeSequence();
			// Only the algorithm identifier is read; the version and the private key are skipped
			// without being interpreted.
			decoder.skipNextTag();		//Version
			algorithmID.decode(decoder);
			decoder.skipNextTag();		//PrivateKey
			decoder.endOf(seq);
			
		} catch (ASN1Exception e) {
			e.printStackTrace();
			// Every ASN.1 parse error is reported as the single checked InvalidKeyException, so a
			// malformed key fails here and not later.
			throw new InvalidKeyException("Invalid PKCS#8 Key");
		}
		
		keyAlg = algorithmID.getAlg();
		// Both values are fixed at construction, and the getters return them without parsing
		// again.
		keyAlgName = algorithmID.getAlgName();
	}
	
	/**
	 * Returns Key Algorithm Information.
	 *  
	 * @return a copy of the key's Algorithm ID
	 */
	public AlgorithmID getAlgorithmID() {
		// A clone is returned, so callers cannot change the identifier held by the spec.
		return (AlgorithmID) algorithmID.clone();
	}
	
	/**
	 * Returns Key Algorithm(OID).
	 *  
	 * @return Key Algorithm(OID)
	 */
	public String getKeyAlg() {
		return keyAlg;
	}

	/**
	 * Returns Human Readable Key Algorithm.
	 * 
	 * @return Human Readable Key Algorithm
	 */
	public String getKeyAlgName() {
		return keyAlgName;
	}
	
	/**
	 * @return key factory for corresponding algorithm
	 */
	public KeyFactory getKeyFactory() throws NoSuchAlgorithmException, NoSuchProviderException {
		// The readable name may be null, so this is checked before any provider lookup is
		// attempted.
		if(keyAlgName == null) throw new NoSuchAlgorithmException("Can't Identify Key Algorithm");
		return KeyFactory.getInstance(keyAlgName, LordaraProvider.NAME);
	}

	/**
	 * @return key factory for corresponding algorithm
	 */
	public KeyFactory getKeyFactory(String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
		if(keyAlgName == null) throw new NoSuchAlgorithmException("Can't Identify Key Algorithm");
		return KeyFactory.getInstance(keyAlgName, provider);
	}
	
}
