/*
 * Builds and reads the challenges a CMP server uses to check that a client holds an RSA private
 * key. On the sending side, addChallenge draws a random positive number and stores it with the
 * sender name in a Rand. It hashes the number's bytes into the witness and RSA-encrypts the DER
 * encoding of the Rand into the challenge. On the receiving side, decode fills the challenge list
 * and leaves null Rand slots, decrypt fills a slot with a private key, and toResponse gathers the
 * recovered numbers. rands and challenges stay the same length, with index i of one matching index
 * i of the other.
 */
package com.lordara.pkix.cmp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.GeneralName;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;

import javax.crypto.Cipher;

/**
 * POPO Decryption Key Challenges in CMP.
 * <pre>
 * POPODecKeyChallContent ::= SEQUENCE OF Challenge
 *
 * Challenge ::= SEQUENCE
 * {
 *     owf             AlgorithmIdentifier OPTIONAL,
 *     witness         OCTET STRING,
 *     challenge       OCTET STRING
 * }
 * </pre>
 */
public class POPODecKeyChallContent implements ASN1Type
{

    /**
     * Written as owf into the first challenge only; it starts as a copy of AlgorithmID.SHA1 and
     * setOwf replaces it together with digest.
     */
    private AlgorithmID owfAlgorithm;
    /**
     * Parallel to challenges; after decode an entry stays null until decrypt recovers it.
     */
    private ArrayList rands;
    private ArrayList challenges;

    private MessageDigest digest;
    private SecureRandom random;
    private GeneralName sender;

    public POPODecKeyChallContent()
    {
	owfAlgorithm = (AlgorithmID)AlgorithmID.SHA1.clone();

	rands = new ArrayList(4);
	challenges = new ArrayList(4);
	try
	{
	    digest = MessageDigest.getInstance("SHA1");

	}
	catch(Exception e) {}
    }

    public POPODecKeyChallContent(SecureRandom random, GeneralName sender)
    {
	this();
	setRandom(random);
	setSender(sender);
    }

    /**
     * Needs the SecureRandom from setRandom or the two-argument constructor, because Rand draws
     * from it. Returns the number so the caller can compare it with the client's response.
     */
    public BigInteger addChallenge(PublicKey key) throws InvalidKeyException
    {
	Rand rand;

	// Redraws while the value is already used; Rand.equals compares values only, so two challenges
	// never carry the same number.
	do
	{
	    rand = new Rand(random, sender);
	} while(rands.contains(rand));

	Challenge challenge = new Challenge();
	// Later challenges omit owf and rely on the one the first challenge names.
	challenge.setOwf(challenges.size()==0 ? owfAlgorithm : null);
	// The witness hashes the number's two's-complement bytes, not the encoded Rand with its
	// sender.
	challenge.setWitness(digest.digest(rand.getValue().toByteArray()));
	try
	{
	    byte[] encoded = rand.getEncoded();
	    // This check sits inside the try, so a non-RSA key surfaces as "Encryption Failed : Only
	    // support RSA".
	    if(!(key instanceof RSAPublicKey))
		throw new InvalidKeyException("Only support RSA");
	    Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
	    c.init(Cipher.ENCRYPT_MODE, key, random);
	    challenge.setChallenge(c.doFinal(encoded));
	}
	catch(Exception e)
	{
	    throw new InvalidKeyException("Encryption Failed : " +
					   e.getMessage());
	}

	// Both lists grow only after encryption succeeds, so a failure leaves them unchanged and still
	// in step.
	rands.add(rand);
	challenges.add(challenge);

	return rand.getValue();
    }

    public void decode(ASN1Decoder decoder)
    {
	int nested = decoder.decodeSequenceOf();
	challenges.clear();
	rands.clear();
	while(!decoder.endOf(nested))
	{
	    Challenge challenge = new Challenge();
	    challenge.decode(decoder);
	    challenges.add(challenge);
	    // A null placeholder for each challenge keeps rands aligned with challenges until decrypt
	    // runs.
	    rands.add(null);
	}
    }


    public void decrypt(int index, PrivateKey key) throws InvalidKeyException
    {
	// A slot that is already filled, by an earlier decrypt or by addChallenge, is not decrypted
	// again.
	if(rands.get(index)!=null)
	    return;

	Challenge challenge = (Challenge)challenges.get(index);
	byte[] enc = challenge.getChallenge();

	if(!(key instanceof RSAPrivateKey))
	    throw new InvalidKeyException("Only support RSA");

	Rand rand;
	try
	{
	    Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
	    c.init(Cipher.DECRYPT_MODE, key, random);
	    byte[] buff = c.doFinal(enc);
	    // The decrypted bytes are parsed as DER, so the sender comes from the plaintext and not
	    // from this object.
	    rand = new Rand(buff);
	}
	catch(Exception e)
	{
	    throw new InvalidKeyException("Decrypt Failed : " +
					   e.getMessage());
	}

	rands.set(index, rand);
    }

    public void encode(ASN1Encoder encoder)
    {
	int nested = encoder.encodeSequenceOf();

	for(int i=0; i<challenges.size(); i++)
	    ((Challenge)challenges.get(i)).encode(encoder);

	encoder.endOf(nested);
    }

    public BigInteger getInt(int index)
    {
	Rand rand = (Rand)rands.get(index);
	if(rand==null)
	    return null;
	return rand.getValue();
    }

    /**
     * Changes the digest used for witnesses of challenges added afterwards, and the owf that the
     * first challenge names if it is yet to be added; witnesses already made keep their bytes.
     */
    public void setOwf(String algo) throws NoSuchAlgorithmException
    {
	digest = MessageDigest.getInstance(algo);
	owfAlgorithm = new AlgorithmID(algo, null);
    }

    public void setRandom(SecureRandom random)
    {
	this.random = random;
    }

    public void setSender(GeneralName sender)
    {
	this.sender = sender;
    }

    public int size()
    {
	return challenges.size();
    }

    /**
     * Skips slots that were never decrypted, so positions can shift; for example, rands [a, null,
     * c] give the response [a, c].
     */
    public POPODecKeyRespContent toResponse()
    {
	POPODecKeyRespContent ret = new POPODecKeyRespContent();
	for(int i=0; i<rands.size(); i++)
	{
	    Rand r = (Rand)rands.get(i);
	    if(r!=null)
		ret.add(r.getValue());
	}
	return ret;
    }

    protected class Rand extends ASN1Object
    {
	private BigInteger value;
	private GeneralName sender;

	protected Rand(SecureRandom random, GeneralName sender)
	{
	    // Eight random bytes are read as a signed value, and abs makes it non-negative; bytes that
	    // read as -5 give 5, so values range from 0 to 2^63.
	    byte[] buff = new byte[8];
	    random.nextBytes(buff);
	    value = new BigInteger(buff);
	    value = value.abs();
	    this.sender = sender;
	    dirty = true;
	}

	/**
	 * Keeps the given bytes as the encoding and clears dirty, so they are reused instead of being
	 * encoded again.
	 */
	protected Rand(byte[] encoded)
	{
	    sender = new GeneralName();
	    decode(new DERDecoder(encoded));
	    this.encoded = encoded;
	    dirty = false;
	}

	protected BigInteger getValue()
	{
	    return value;
	}

	public void decode(ASN1Decoder decoder)
	{
	    int nested = decoder.decodeSequence();
	    value = decoder.decodeInteger();
	    sender.decode(decoder);
	    decoder.endOf(nested);
	}

	public void encode(ASN1Encoder encoder)
	{
	    int nested = encoder.encodeSequence();
	    encoder.encodeInteger(value);
	    sender.encode(encoder);
	    encoder.endOf(nested);
	}

	public boolean equals(Object obj)
	{
	    if(!(obj instanceof Rand) || value==null)
		return false;
	    BigInteger oth = ((Rand)obj).value;
	    if(oth==null)
		return false;

	    return value.equals(oth);
	}
    }

    protected class Challenge implements ASN1Type
    {

	private AlgorithmID owf;
	private byte[] witness;
	private byte[] challenge;

	/**
	 * A blank AlgorithmID gives decode something to fill; decode replaces it with null when owf is
	 * absent, and encode then omits it.
	 */
	public Challenge()
	{
	    owf = new AlgorithmID();
	}

	public void decode(ASN1Decoder decoder)
	{
	    int nested = decoder.decodeSequence();
	    if(decoder.nextIsOptional(16))
		owf = null;
	    else
		owf.decode(decoder);
	    witness = decoder.decodeOctetString();
	    challenge = decoder.decodeOctetString();
	    decoder.endOf(nested);
	}

	public void encode(ASN1Encoder encoder)
	{
	    int nested = encoder.encodeSequence();
	    if(owf!=null)
		owf.encode(encoder);
	    encoder.encodeOctetString(witness);
	    encoder.encodeOctetString(challenge);
	    encoder.endOf(nested);
	}

	public byte[] getChallenge()
	{
	    return challenge;
	}

	public byte[] getWitness()
	{
	    return witness;
	}

	public void setChallenge(byte[] data)
	{
	    challenge = data;
	}

	public void setOwf(AlgorithmID owf)
	{
	    this.owf = owf;
	}

	public void setWitness(byte[] data)
	{
	    witness = data;
	}
    }
}
