package com.lordara.pkix.cmp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;

import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

/**
 * This class implements the PBMParameter structure.
 *
 *<PRE>
 *   PBMParameter ::= SEQUENCE {
 *            salt			OCTET STRING,
 *            -- note: implementations MAY wish to limit acceptable sizes
 *            -- of this string to values appropriate for their environment
 *            -- in order to reduce the risk of denial-of-service attacks
 *            owf		   AlgorithmIdentifier,
 *            --  algId is an OWF algorithm - SHA-1 recommended
 *            iterationCount	INTEGER,
 *            --	number of times the OWF is applied
 *            --	note: implementations MAY wish to limit acceptable sizes
 *            --	of this integer to values appropriate for their environment
 *            --	in order to reduce the risk of denial-of-service attacks
 *            macAlg		AlgorithmIdentifier
 *            --  algId is a MAC algorithm - HMAC-SHA-1 recommended.
 *        }
 *</PRE>
 */
public class PBMParameter extends ASN1Object
	implements AlgorithmParameterSpec
{
	private static Random		random = new SecureRandom();

	private byte[]				salt;
	private AlgorithmID			owf = new AlgorithmID();
	private int					count;
	private AlgorithmID			mac = new AlgorithmID();


    /** Construct a new PBMParameter object.  The salt is randomly
     * generated, the count is set to 1024, the owf field is set
     * to "SHA1", and the mac field is set to "HmacSHA1".
     */
	public PBMParameter()
	{
		salt = new byte[16];
		random.nextBytes(salt);

		owf.setAlgorithm("1.3.14.3.2.26");
		owf.setParameter(null);
		count = 1024;
		mac.setAlgorithm("1.3.6.1.5.5.8.1.2");
		mac.setParameter(null);
	}


    /** Construct a new PBMParameter object from a decodable byte array.
     *  @param encoded A DER or BER encoding of a PBMParameter
     */
	public PBMParameter(byte[] encoded)
	{
		ASN1Decoder		dec;

		dec = new DERDecoder(encoded);
		decode(dec);
		this.encoded = (byte[])encoded.clone();
		dirty = false;
	}


    /** Decode into this object from the specified decoder.
     *  @param dec An ASN.1 decoder
     */
	public void decode(ASN1Decoder dec)
	{
		int		cookie;

		cookie = dec.decodeSequence();
		salt = dec.decodeOctetString();
		owf.decode(dec);
		count = dec.decodeIntegerAsInt();
		mac.decode(dec);
		dec.endOf(cookie);

	}


    /** Encode this object into the specified encoder.
     *  @param enc An ASN.1 encoder
     */
	public void encode(ASN1Encoder enc)
	{
		int		cookie;

		cookie = enc.encodeSequence();
		enc.encodeOctetString(salt);
		owf.encode(enc);
		enc.encodeInteger(count);
		mac.encode(enc);
		enc.endOf(cookie);
	}


    /** Retrieve the number of times the password is to be hashed.
     *  @return The count.
     */
	public int getCount()
    { return(count); }


    /** Retrieve the MAC algorithm information.
     * @return An AlgorithmID object.
     */
	public AlgorithmID getMAC()
	{ return((AlgorithmID)mac.clone()); }


    /** Retrieve the MAC algorithm information, in String form.
     * @return The MAC mechanism.
     * @see java.lang.String#toString
     */
	public String getMACAlg()
	{ return(mac.getAlg()); }


    /** Retrieve the MAC algorithm information, in pretty String form.
     * @return The MAC algorithm name.
     * @see java.lang.String#toString
     */
	public String getMACAlgName()
	{ return(mac.getAlgName()); }


    /** Retrieve the OWF algorithm information.
     * @return An AlgorithmID object.
     */
	public AlgorithmID getOWF()
	{ return((AlgorithmID)owf.clone()); }


    /** Retrieve the OWF algorithm information, in String form.
     * @return The OWF mechanism.
     * @see java.lang.String#toString
     */
	public String getOWFAlg()
	{ return(owf.getAlg()); }


    /** Retrieve the OWF algorithm information, in pretty String form.
     * @return The OWF algorithm name.
     * @see java.lang.String#toString
     */
	public String getOWFAlgName()
	{ return(owf.getAlgName()); }


    /** Retrieve the salt.
     * @return the salt
     */
	public byte[] getSalt()
    { return((byte[])salt.clone()); }


    /** Set the count.
     * @param value The value to set as the count.
     */
	public void setCount(int value)
	{
		dirty = true;
		count = value;
	}
	
	

    /** Set the PBMParameter to a fixed salt, a count of 2,
     * SHA-1 as OWF and the 1.3.14.3.2.10 MAC.
     */
	public void setETRIParam()
	{
		setSalt("aaaaabbbbb".getBytes());
		setCount(2);
		setOWF("1.3.14.3.2.26");
		setMAC("1.3.14.3.2.10");
	}

	
    /** Set the MAC parameter to the algorithm specified by
     * <code>value</code>.
     * @param value The ASN.1 encodable CMP mechanism identifier
     * @see AlgorithmID
     */
	public void setMAC(AlgorithmID value)
	{
		dirty = true;
		mac = (AlgorithmID)value.clone();
	}


    /** Set the MAC parameter to the algorithm specified by
     * <code>value</code>.
     * @param value The OID for the algorithm to use.
     */
	public void setMAC(String value)
	{
		dirty = true;
		mac.setAlgorithm(value);
	}


    /** Set the OWF parameter to the algorithm specified by
     * <code>value</code>.
     * @param value The ASN.1 encodable CMP mechanism identifier
     * @see AlgorithmID
     */
	public void setOWF(AlgorithmID value)
	{
		dirty = true;
		owf = (AlgorithmID)value.clone();
	}


    /** Set the OWF parameter to the algorithm specified by
     * <code>value</code>.
     * @param value The OID for the algorithm to use.
     */
	public void setOWF(String value)
	{
		dirty = true;
		owf.setAlgorithm(value);
	}


    /** Set the salt.
     * @param value The value to set as the salt.
     */
	public void setSalt(byte[] value)
	{
		dirty = true;
		salt = (byte[])value.clone();
	}
}
