package com.lordara.vendor.netscape;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.pki.util.Base64Util;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * Netscape signed public key and challenge (SPKAC).
 */
public class SPKAC extends ASN1Object {

	
	/**
	 * Encapsulated data of this object
	 */
	private PublicKeyInfo publicKeyInfo = new PublicKeyInfo();
	/**
	 * Stays null until it is set or decoded. buildPKAC() encodes it as the IA5String after the
	 * key.
	 */
	private String challenge = null;
	private AlgorithmID sigAlgorithm = new AlgorithmID();
	private ASN1BitString signature = new ASN1BitString();
	
	/**
	 * Data structure to hold encoded value of pkac, which 
	 * is signed by the subject's private key
	 */
	private boolean pkacStale = true;
	/**
	 * Cached DER of the PKAC, rebuilt from publicKeyInfo and challenge whenever pkacStale is true.
	 * Both signing and verification use these rebuilt bytes, not the received ones.
	 */
	private byte[] pkac = null;
	
	/**
	 * Constructor
	 * 
	 */
	public SPKAC() {	
	} //...SPKAC()

	
	/**
	 * 
	 * Constructor for SPKAC based on a base64-encoded der input string.
	 * 
	 * @param spkacAsBase64String spkac DER encoded data (base64-encoded).
	 * @exception ASN1Exception when the contents of the input string can't be
	 *                          decoded
	 */
	public SPKAC(String spkacAsBase64String) 	
		throws ASN1Exception
	{
		this();
		byte[] derData;
		
		try {
			// A Base64 failure is rethrown as ASN1Exception, so callers handle a single exception
			// type for bad input.
			derData = Base64Util.decode(spkacAsBase64String.getBytes());
		}catch (IOException ioex) {
			throw new ASN1Exception(ioex);
		}
		// decode(byte[]) also keeps a copy of derData as the encoding and clears dirty.
		decode(derData);
	} //...SPKAC()

	
	/**
	 * 
	 * Constructor for SPKAC based on a der input string.
	 * 
	 * @param derData spkac DER encoded data
	 */
	public SPKAC(byte[] derData) { 
		this();
		decode(derData);
	}	
	
	
	/**
	 * Builds the structure that will be signed when this SPKAC is being created
	 * and when the signature on this SPKAC is verified.
	 * 
	 * @return a DER encoded representation of the encapsulated data.
	 */
	private byte[] buildPKAC() {
		
		DEREncoder encoder = new DEREncoder();
		
		// The field order must match decode(): SEQUENCE { PublicKeyInfo, IA5String challenge }.
		// Any change alters the signed bytes.
		int seq = encoder.encodeSequence();
		
		// encode public key info
		encoder.encodeAny(publicKeyInfo.getEncoded());
		
		// encode challenge string
		encoder.encodeIA5String(challenge);
		
		encoder.endOf(seq);
		
		return encoder.toByteArray();
		
	} //...buildPKAC()
	
	
	/**
	 * Decodes this object's encapsulated contents from the input der data.
	 * After decoding, the input datas's decoder is positioned at the point
	 * immediately following the end of this object's der encoding.
	 * 
	 * @param decoder contains der data which is supposed to be a decoded
	 *                NetscapeSPKAC.
	 * @exception ASN1Exception thrown when incompatible der data is
	 *                encountered
	 */
	@Override
	public void decode(ASN1Decoder decoder) {
		
		int seq1, seq2;
		
		// Outer SEQUENCE { PKAC SEQUENCE, AlgorithmID, BIT STRING }. The parts are read strictly
		// in that order.
		seq1 = decoder.decodeSequence();
		
		// the embedded PKAC
		seq2 = decoder.decodeSequence();
		{
			
			// public key info
			publicKeyInfo.decode(decoder);
			
			// challenge
			challenge = decoder.decodeIA5String();
			pkacStale = true;
			
		}
		// Closes the PKAC before the signature algorithm is read from the outer sequence.
		decoder.endOf(seq2);
		
		// signature algorithm
		sigAlgorithm.decode(decoder);
		
		// signature
		signature = decoder.decodeBitString();
		
		decoder.endOf(seq1);
		
	} //...decode()

	
	/**
	 * Decodes this object's encapsulated contents from the input der data.
	 * 
	 * @param encoded contains der data which is supposed to be a decoded
	 *                NetscapeSPKAC.
	 * @exception ASN1Exception thrown when incompatible der data is
	 *                encountered
	 */
	public void decode(byte[] encoded) {	
		// decode(ASN1Decoder) sets pkacStale to true. So the first getEncoded() after
		// decoding re-encodes instead of returning the saved copy.
		decode(new DERDecoder(encoded));
		
		// save copy of input as object's encoding
		super.encoded = (byte[])encoded.clone();
		dirty = false;	
	}
	
	
	/**
	 * Encodes this object.
	 * 
	 * @param encoder the encoder into which this object is encoded
	 * @exception ASN1Exception thrown when something goes wrong during
	 *        encoding of object's components
	 */
	@Override
	public void encode(ASN1Encoder encoder) {
		
		int seq;
		
		// encode outer sequence
		seq = encoder.encodeSequence();
		{
			
			// encoder embedded PKAC
			encoder.encodeAny(getPKAC());
			
			// sig algorithm
			sigAlgorithm.encode(encoder);
			
			// signature
			encoder.encodeBitString(signature);
			
		}
		encoder.endOf(seq);	
	} //...encode()

	
	/**
	 * Reports the challenge data that is encapsulated by this NetscapeSPKAC
	 * structure.
	 * 
	 * @return subject's challenge string
	 */
	public String getChallenge() {
		return challenge;
	} //...getChallenge()

	
	/**
	 * 
	 * Returns the DER encoding of the Netscape SPKAC as a byte array.
	 * 
	 * @return the DER encoding
	 * @see com.lordara.asn1.useful.ASN1Object#getEncoded()
	 */
	@Override
	public byte[] getEncoded() {
		
		// if pkac not stale, object not dirty and previous encoding exists,
		// return previous encoding.  otherwise, rebuild the encoding and
		// return it.
		
		if (pkacStale || dirty || encoded == null) {
			
			// encode() calls getPKAC(), which clears pkacStale once the PKAC builds. Later calls
			// then return the cached bytes until a setter or sign() changes something.
			DEREncoder encoder = new DEREncoder();
			encode(encoder);
			encoded = encoder.toByteArray();
			encoder.finish();
			dirty = false;
			
		}
		
		return encoded;
	}	
	
	
	/**
	 * Returns the pkac portion of the encoded data.  This data is signed by
	 * the subject's private key.
	 * 
	 * @return the pkac (certain data) or null if problem encountered during
	 *         encoding
	 */
	public byte[] getPKAC() {
		
		// rebuild only when stale or not yet built
		if (pkacStale || pkac == null) {
			
			try {
				
				// Built into a temporary first, so a failed build leaves pkacStale true and the
				// method returns null.
				byte[] temp = buildPKAC();
				pkacStale = false;
				pkac = temp;
				
			}catch (ASN1Exception ae) {
				pkac = null;
			}
			
		}
		
		return pkac;
		
	} //...getPKAC()

	
	/**
	 * Extracts and returns the subject's public key object as represented by
	 * the embedded public key info structure.
	 * 
	 * @return the public key object, or null if it can't be extracted
	 */
	public PublicKey getPublicKey() {
		try {
			// Any failure, including an unsupported key encoding, is reported as null rather than
			// as an exception.
			return publicKeyInfo.getPublicKey();
		}catch (Exception e) {
			return null;
		}
	}

	
	/**
	 * Returns the identifier form of the subject's public key, as provided
	 * by the embedded public key info structure.
	 * 
	 * @return the public key identifier bytes
	 */
	public byte[] getPublicKeyAsIdentifier() {
		return publicKeyInfo.getPublicKeyAsIdentifier();
	} //...getPublicKeyAsIdentifier()

	
	/**
	 * Returns the name of the algorithm used to sign the pkac value.
	 * 
	 * @return the sig alg name
	 */
	public String getSigAlgName() {
		return sigAlgorithm.getAlgName();
	}

	
	/**
	 * Returns the oid of the algorithm used to sign the pkac value.
	 * 
	 * @return the sig alg oid
	 */
	public String getSigAlgOID() {
		return sigAlgorithm.getAlg();
	}

	
	/**
	 * Returns a byte array representation of the parameter to the signature
	 * algorithm as specified in the spkac structure.
	 * 
	 * @return a byte array representation of the parameter to the signature
	 *         algorithm
	 */
	public byte[] getSigAlgParams() {
		return sigAlgorithm.getParameter();
	} //...getSigAlgParams()

	
	/**
	 * Returns the signature (data) value on the pkac data as specified in the
	 * spkac structure.  This data was signed by the subject's private key.
	 * This signature can be checked by calling the verify() method.
	 * 
	 * @return the signature data
	 */
	public byte[] getSignature() {
		return signature.getAsByteArray();
	}

	
	/**
	 * Sets the challenge string for this object.
	 * 
	 * @param challenge the string to set
	 */
	public void setChallenge(String challenge) {
		pkacStale = true;
		// Marked stale before the copy, so a null challenge throws NullPointerException with the
		// cache already invalidated.
		this.challenge = new String(challenge);
	}

	
	/**
	 * Sets the object's subject public key info structure.
	 * 
	 * @param publicKey the subject's public key
	 * @exception InvalidKeyException thrown when the argument public key has an
	 *                unsupported encoding.
	 */
	public void setPublicKey(java.security.PublicKey publicKey)	
		throws InvalidKeyException 
	{	
		// Marked stale first. If setPublicKey() throws, the PKAC is still rebuilt on next use.
		pkacStale = true;
		publicKeyInfo.setPublicKey(publicKey);		
	}

	
	/**
	 * Calling this method will sign the object's pkac data with the specified
	 * key using the default provider.  After this method is called, the
	 * encapsulated signature algorithm will be set to the specified algorithm.
	 * 
	 * @param signingKey subject's signing key
	 * @param sigAlg algorithm to use for signing
	 * @exception InvalidKeyException problem with the signing key
	 * @exception NoSuchAlgorithmException algorithm isn't supported
	 * @exception NoSuchProviderException
	 * @exception SignatureException
	 */
	public void sign(
			PrivateKey signingKey, AlgorithmID sigAlg)
			throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, SignatureException {
			sign(signingKey, sigAlg, LordaraProvider.NAME);
	}

	
	/**
	 * Calling this method will sign the object's pkac data with the specified
	 * key.  After this method is called, the encapsulated signature algorithm
	 * will be set to the specified algorithm.
	 * 
	 * @param signingKey subject's signing key
	 * @param sigAlg algorithm to use for signing
	 * @param provider
	 * @exception InvalidKeyException problem with the signing key
	 * @exception NoSuchAlgorithmException algorithm isn't supported
	 * @exception NoSuchProviderException
	 * @exception SignatureException
	 */
	public void sign(
		PrivateKey signingKey,
		AlgorithmID sigAlg,
		String provider)
		throws	
			InvalidKeyException, 
			NoSuchAlgorithmException,
			NoSuchProviderException, 
			SignatureException 
	{	
		// Looked up first, so an unknown algorithm or provider throws before sigAlgorithm is
		// replaced.
		Signature sig = Signature.getInstance(sigAlg.getAlgName(), provider);
		// Stored before signing. If initSign() or sign() throws, the new algorithm is kept
		// alongside the previous signature.
		sigAlgorithm = (AlgorithmID)sigAlg.clone();
		
		sig.initSign(signingKey);
		// Signs exactly the bytes that verify() feeds to the verifier.
		sig.update(getPKAC());
		signature.setByteArray(sig.sign());
		
		// Forces getEncoded() to re-encode with the new algorithm and signature.
		dirty = true;		
	} //...sign()

	
	/**
	 * Performs a verification of the signature on this ASN1Object using
	 * the default provider.
	 * 
	 * @return true if the object's signature verifies, false if not
	 * @exception InvalidKeyException when the subject's public key in the
	 *                object appears to be of a type not supported for signature
	 *                verification
	 * @exception NoSuchAlgorithmException when the signature algorithm
	 *                indicated in the object isn't supported
	 */
	public boolean verify()	
		throws	
			InvalidKeyException, 
			NoSuchAlgorithmException,
			NoSuchProviderException,
			SignatureException 
	{
		return verify(LordaraProvider.NAME);
	}
	
	
	/**
	 * Performs a verification of the signature on this ASN1Object using only
	 * the specified Provider.
	 * 
	 * @param providerName the name of the provider to use for verification
	 * @return true if the object's signature verifies, false if not
	 * @exception InvalidKeyException when the subject's public key in the
	 *                object appears to be of a type not supported for signature
	 *                verification
	 * @exception NoSuchAlgorithmException when the signature algorithm
	 *                indicated in the object isn't supported
	 */
	public boolean verify(String providerName)
		throws	
			InvalidKeyException, 
			NoSuchAlgorithmException,
			NoSuchProviderException,
			SignatureException
	{
		
		Signature vSig = Signature.getInstance(getSigAlgName(), providerName);
		// Checked against the key carried inside the PKAC itself, so this proves possession of the
		// matching private key. It does not prove who the subject is.
		vSig.initVerify(getPublicKey());		
		vSig.update(getPKAC());		
		
		return vSig.verify(getSignature());		
	} //...verify
	
	
} //...SPKAC
