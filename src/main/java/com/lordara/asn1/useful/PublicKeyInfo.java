package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.cryptox.util.Hex;
import com.lordara.cryptox.util.StringUtil;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * Class to represent subjectPublicKeyInfo
 *<pre>
 *RFC3280 Internet X.509 Public Key Infrastructure Certificate
 *        and Certificate Revocation List (CRL) Profile, April 2002
 *
 *   SubjectPublicKeyInfo  ::=  SEQUENCE  {
 *        algorithm            AlgorithmIdentifier,
 *        subjectPublicKey     BIT STRING  }
 *</pre>
 */
public class PublicKeyInfo
    extends ASN1Object
    implements PublicKey
{
    protected AlgorithmID   algorithm;
    protected ASN1BitString publicKeyBits;

    /**
     * Constructor of PublicKeyInfo
     */
    public PublicKeyInfo() {
	algorithm = new AlgorithmID();
	publicKeyBits = new ASN1BitString();
	// A new object starts with no cached encoding.
	super.dirty = false;
	super.encoded = null;
    }

    /**
     * Constructor of PublicKeyInfo
     * @param key public key
     */
    public PublicKeyInfo( PublicKey key )
	throws InvalidKeyException
    {
	this();
	algorithm.setAlgorithm( key.getAlgorithm() );
	setPublicKey( key );
    }

    /**
     * Constructor of PublicKeyInfo
     * @param   pkia  byte array of encoded public key bits
     */
    public PublicKeyInfo( byte pkia[] )
    {
	this();

	try {
	    decode( new DERDecoder( pkia ) );
	    // Check encoded
	    super.encoded = (byte[])pkia.clone();
	    super.dirty = false;

	} catch( Throwable e ) {
	    // Rethrows the original Throwable unwrapped, checked ones included.
	    throw rethrow(e);	
	}
    }

    /**
     * Decode PublicKeyInfo structure using der decoder.
     *<pre>
     *RFC3280 Internet X.509 Public Key Infrastructure Certificate
     *        and Certificate Revocation List (CRL) Profile, April 2002
     *
     *   SubjectPublicKeyInfo  ::=  SEQUENCE  {
     *        algorithm            AlgorithmIdentifier,
     *        subjectPublicKey     BIT STRING  }
     *</pre>
     * @param  d  DER decoder
     */
    public void decode( ASN1Decoder d ) {
	int length = d.decodeSequence();
	algorithm.decode( d );
	publicKeyBits = d.decodeBitString();
	d.endOf( length );
    }

    /**
     * Encode PublicKeyInfo structure using der encoder.
     *<pre>
     *RFC3280 Internet X.509 Public Key Infrastructure Certificate
     *        and Certificate Revocation List (CRL) Profile, April 2002
     *
     *   SubjectPublicKeyInfo  ::=  SEQUENCE  {
     *        algorithm            AlgorithmIdentifier,
     *        subjectPublicKey     BIT STRING  }
     *</pre>
     * @param  e  DER encoder
     */
    public void encode( ASN1Encoder e )
    {
	int length = e.encodeSequence();
	algorithm.encode( e );
	e.encodeBitString( publicKeyBits );
	e.endOf( length );
    }

    /**
     * Get the String representation of the standard algorithm name.
     */
    public String  getAlg()
    {
	return algorithm.getAlg();
    }

    /**
     * Get Name of algorithm identified by OID.
     */
    public String  getAlgName()
    {
	return algorithm.getAlgName();
    }

    /**
     * Get parameters used with this algorithm.
     */
    public byte[]    getAlgParameter()
    {
	// null means the AlgorithmIdentifier has no parameters.
	return algorithm.hasParameter()? algorithm.getParameter() : null;
    }

    /**
     * Get Name of algorithm identified by OID.
     */
    public String  getAlgorithm()
    {
	return algorithm.getAlgName();
    }

    /**
     * Returns the encoded form, or null if encoding fails.
     */
    public byte[]  getEncoded()
    {
	// Returns null instead of propagating ASN1Exception.
	try { return super.getEncoded(); } catch( ASN1Exception e ) { return null;	}
    }

    /**
     * Get format
     */
    public String getFormat()
    {
	return "X.509";
    }

    /**
     * Return PublicKey defined as {@link PublicKey}
     */
    public PublicKey getPublicKey()
    {
	try {
	    // Check encoded
	    byte[] encoded = this.getEncoded();
	    if( encoded == null ) return null;

	    // Get algorithm
	    String algorithmName = algorithm.getAlgName();

	    // Any failure, such as a missing provider, unknown algorithm or bad key spec, falls
	    // through to returning this object. A null encoding returns null instead.
	    KeyFactory kf = KeyFactory.getInstance( algorithmName, "Lordara" );
	    X509EncodedKeySpec ks = new X509EncodedKeySpec( encoded );
	    return kf.generatePublic( ks );

	} catch( Exception e ) { }

	return this;
    }

    /**
     * Get public key bits as byte array.
     */
    public byte[]    getPublicKeyAsByteArray()
    {
	return publicKeyBits.getAsByteArray();
    }

    /**
     * Get identifier of public key to lookup a particular key in a Directory by
     * SHA-1 as default algorithm.
     */
    public byte[]    getPublicKeyAsIdentifier()
    {
	// SHA-1 gives a 20-byte identifier.
	return getPublicKeyAsIdentifier( "SHA1" );
    }

    /**
     * Get identifier of public key to lookup a particular key in a Directory
     * @param digestAlgorithmName algorithm used to digest public key bits
     */
    public byte[]    getPublicKeyAsIdentifier( String digestAlgorithmName )
    {
	MessageDigest digester;

	try {
	    digester = MessageDigest.getInstance( digestAlgorithmName );
	    // Only the subjectPublicKey bit string contents are hashed, not the AlgorithmIdentifier.
	    // Returns null if the digest is unavailable.
	    digester.update( publicKeyBits.getAsByteArray() );
	    return digester.digest();
	}
	catch( Exception e ) {
	    return null;
	}
    }

    /**
     * Set Object Identifier to AlgorithmID of PublicKeyInfo.
     * @param algName OID of algorithm
     */
    public void setAlgName( ASN1OID algName )
    {
	// Marks the stored encoding stale because the algorithm no longer matches it.
	dirty = true;
	algorithm.setAlgorithm( algName );
    }

    /**
     * Set algorithm string to AlgorithmID of PublicKeyInfo.
     * @param algName standard name of algorithm
     */
    public void setAlgName( String algName )
    {
	dirty = true;
	algorithm.setAlgorithm( algName );
    }

    /**
     * Set parameter to AlgorithmID of PublicKeyInfo.
     * @param parameter parameter of the algorithm
     */
    public void setAlgParameter( byte[] parameter )
    {
	dirty = true;
	algorithm.setParameter( parameter );
    }

    /**
     * Clone and set AlgorithmID of PublicKeyInfo.
     * @param algId AlgorithmID
     */
    public void setAlgorithm( AlgorithmID algId )
    {
	dirty = true;
	// The argument is cloned, so later changes by the caller do not reach this key.
	algorithm = (AlgorithmID)algId.clone();
    }

    /**
     * Set PublicKey to PublicKeyInfo
     * @param publicKey to be set
     */
    public void setPublicKey( PublicKey publicKey )
	throws InvalidKeyException
    {
	// Support X509EncodedKeySpec only, yet
	String format = publicKey.getFormat();
	// Both spellings of the X.509 format name are accepted; other formats are rejected.
	if ( !"X.509".equals(format) && !"X509".equals(format))
	    throw new InvalidKeyException( "Format " + publicKey.getFormat() + " is not supported" );

	try {
	    byte[] encoded;

	    encoded = publicKey.getEncoded();
	    // Algorithm and key bits are reread from the key's own encoding, replacing earlier
	    // settings.
	    decode( new DERDecoder(encoded) );

	    // Check encoded
	    super.encoded = encoded;
	    super.dirty = false;

	} catch( Exception e ) {
	    // Any decode failure is reported as InvalidKeyException.
	    throw new InvalidKeyException( e.toString() );
	}
    }

    /**
     * Set public key in form of bytes
     */
    public void setPublicKey( byte[] bitsOfPublicKey )
    {
	// Only the key bits change; the algorithm stays as set.
	dirty = true;
	publicKeyBits.setByteArray( bitsOfPublicKey );
    }

    /**
     * Return string of this object.
     */
    public String toString()
    {
	StringBuffer out = new StringBuffer( 80 );

	toString( out, 0 );
	return new String(out);
    }

    /**
     * Return text representation of this object into StringBuffer.
     * @param out StringBuffer object to print into
     * @param iLevel indentation level. 0 -> no indent, 2 -> 2 space indent
     */
    public void toString( StringBuffer out, int iLevel )
    {
	StringUtil.indent( out, iLevel );
	out.append( "Public Key : " );
	out.append( algorithm.getAlgName() );
	out.append( '\n' );
	out.append( Hex.prettyDump( publicKeyBits.getAsByteArray(), 48, ' ', iLevel + 1 ) );
	out.append( '\n' );
    }


    /**
     * Generic trick that lets a checked Throwable leave without a throws clause. The
     * RuntimeException return type lets callers write "throw rethrow(e)", so the compiler sees the
     * branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
