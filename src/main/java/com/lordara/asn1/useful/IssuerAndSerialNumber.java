package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DEREncoder;
import com.lordara.x509.X509CertImpl;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

/**
 * This class represents the issuerAndserialNumber attribute
 *
 *  IssuerAndSerialNumber ::= SEQUENCE {
 * 		issuer			Name,
 * 		serialNumber	INTEGER
 * }
 *
 * @see Name
 * @see ASN1Type
 *
 */
public class IssuerAndSerialNumber implements ASN1Type
{
private Name issuer;
private BigInteger serialNumber;
private int		hash;

/**
 * Construct an empty issuer and a zero serial number
 */
public IssuerAndSerialNumber()
{
	issuer = new Name();
	serialNumber = new BigInteger("0");
	computeHash();
}

/**
 * hashCode returns this cached value, so every method that changes issuer or serialNumber calls
 * this afterwards. If digesting fails, the stack trace is printed and the previous hash is kept.
 */
private void computeHash()
    {
    try
        {
        DEREncoder encoder = new DEREncoder();
        encode(encoder);
        // the hash code is the first four bytes of the SHA1 digest of the encoding
        MessageDigest md = MessageDigest.getInstance("SHA1");
        byte[] fp = md.digest(encoder.toByteArray());
        // Builds a big-endian int from the first four digest bytes; digest bytes 12 34 56 78 give
        // 0x12345678.
        hash = ((fp[0] << 24) & 0xFF000000) |
               ((fp[1] << 16) & 0x00FF0000) |
               ((fp[2] << 8) & 0x0000FF00)  |
               ((fp[3] << 0) & 0x000000FF) ;
        }
    catch (Exception e)
        {
        e.printStackTrace();
        }
    }
/**
 * Decode an ASN1 encoded stream namely IssuerAndSerialNumber
 * @param decoder	ASN1Decoder object
 */
public void decode(ASN1Decoder decoder)
{
int		seqMark;

	seqMark = decoder.decodeSequence();

	// Decodes into the existing issuer object, so issuer must be non-null here.
	issuer.decode(decoder);
	serialNumber = decoder.decodeInteger();

	decoder.endOf(seqMark);
	computeHash();
}

/**
 * Encode an ASN1 encoded stream
 * @param encoder	A ASN1Encoder object
 */
public void encode(ASN1Encoder encoder)
{
int		seqMark;

	seqMark = encoder.encodeSequence();

	issuer.encode(encoder);
	encoder.encodeInteger(serialNumber);
	
	encoder.endOf(seqMark);
}

public boolean equals(Object o)
{
	if (!(o instanceof IssuerAndSerialNumber))
	    { return false; }
	IssuerAndSerialNumber that = (IssuerAndSerialNumber) o;
	return (that.issuer.equals(issuer) &&
	        this.serialNumber.equals(that.serialNumber));
}

public Name getName()
{
	return issuer;
}

public BigInteger getSerialNumber()
{
	return serialNumber;
}

public int hashCode()
{
	return hash;
}

public void set(Name name, BigInteger serialNumber)
{
	// The Name is kept by reference, and later changes to it are not reflected in the cached hash.
	issuer = name;
	this.serialNumber = serialNumber;
	computeHash();
}

public void set(Name name, X509Certificate cert)
{
	issuer = name;
	serialNumber = cert.getSerialNumber();
	computeHash();
}

public void set(String sissuer, BigInteger serialNumber)
{
	issuer.set(sissuer);
	this.serialNumber = serialNumber;
	computeHash();
}

public void set(String sissuer, X509Certificate cert)
{
	issuer.set(sissuer);
	serialNumber = cert.getSerialNumber();
	computeHash();
}

public void set(X509Certificate cert)
{
	// An X509CertImpl issuer DN is used directly as a Name. Any other certificate's DN goes
	// through its string form.
	if (cert instanceof X509CertImpl)
	    {
        set((Name)cert.getIssuerDN(), cert);
	    }
	else
        {
        set(cert.getIssuerDN().toString(), cert);
        }
}




}	/* end of class */
