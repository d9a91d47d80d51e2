/*
 * Holds an RSA public key as a modulus and exponent, built from the two values or parsed from an
 * X.509 SubjectPublicKeyInfo, and produces the X.509 encoding on demand. While encodingStale is
 * set, getEncoded rebuilds the inner DER sequence (modulus, then exponent), stores it in keyInfo
 * and clears the flag. Otherwise it returns keyInfo's encoding. toString(buf, padding) writes an
 * indented, readable summary, and toString() wraps it.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.cryptox.Zeroizable;
import com.lordara.cryptox.util.Hex;
import com.lordara.cryptox.util.StringUtil;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPublicKey;

/**
 * an implementation of PublicKey. Modulus & public exponent.
 */
public class RSAPublicKeyImpl 
        implements 
            Zeroizable, 
            RSAPublicKey {
    /**
     * Starts false, but both constructors leave it true, so the first getEncoded after
     * construction always re-encodes from m and e.
     */
    private boolean		encodingStale = false;
    private PublicKeyInfo keyInfo;
    private BigInteger		m;
    private BigInteger		e;
    
    
    public RSAPublicKeyImpl( BigInteger modulus, BigInteger exponent ) {
        // The new PublicKeyInfo receives the algorithm and the key bytes on the first getEncoded.
        keyInfo = new PublicKeyInfo();
        setModulus( modulus );
        setPublicExponent( exponent );
    }
    
    /**
     * Construct a key from an X.509 encoding.
     * @param x509data X.509 SubjectPublicInfo encoding. No checks are done
     * to check if this value is well-formed.
     * @throws InvalidKeyException if this object cannot be initialized.
     */
    public RSAPublicKeyImpl( byte[] x509data ) 
        throws InvalidKeyException {
        try {
            keyInfo = new PublicKeyInfo( x509data );
            if( !keyInfo.getAlg().equals( 
                "1.2.840.113549.1.1.1" ) )
                {
                    throw new InvalidKeyException("this algorithm is not RSA");
                }
        
            BERDecoder der = new DERDecoder( keyInfo.getPublicKeyAsByteArray() ); 
            // The inner sequence is the modulus followed by the exponent, the same order
            // getEncoded writes.
            int type = der.decodeSequence();
            m   	   = (BigInteger)der.decodeInteger();
            e   	   = (BigInteger)der.decodeInteger();
            der.endOf( type );
            // Set rather than cleared, so the first getEncoded rebuilds the encoding from the
            // parsed values instead of returning the structure parsed from x509data.
            encodingStale = true;
        } catch( Exception e ) {
            // Any failure, including the non-RSA check, becomes an InvalidKeyException carrying
            // the cause's toString.
            throw new InvalidKeyException( e.toString() );
        }
    }
    
    
    /**
     * Equal to any RSAPublicKey with the same modulus and public exponent. hashCode multiplies the
     * two values' hash codes, or returns 0 if either is null.
     */
    public boolean equals(Object o) {
        if( this == o ) return true;
        if( (o instanceof RSAPublicKey) == false ) return false;
    
        RSAPublicKey pub = (RSAPublicKey)o;
        if( !m.equals( pub.getModulus() ) )
            return false;
        else if( !e.equals( pub.getPublicExponent() ) )
            return false;
        return true;
    }
    

    public String getAlgorithm() { return "RSA"; }

    /**
     * outputs an X.509 encoding of this key. Also called a SubjectPublicKeyInfo.
     * @return an X.509 data encoding.
     */
    public byte[] getEncoded() {
        try {
            if( !encodingStale )
                return keyInfo.getEncoded();
    
            // The algorithm is reset to RSA with a null parameter before the key bytes are
            // replaced.
            keyInfo.setAlgName( "1.2.840.113549.1.1.1" );
            keyInfo.setAlgParameter( null );
    
            DEREncoder der = new DEREncoder();
            int type = der.encodeSequence();
            der.encodeInteger( m );
            der.encodeInteger( e );
            der.endOf( type );
    
            byte[] derBuf = der.toByteArray();
            keyInfo.setPublicKey( derBuf );
    
            // build x.509 SubjectPublicKeyInfo from derBuf.
            byte[] x509Buf = keyInfo.getEncoded();
            encodingStale = false;
            return x509Buf;
        } catch(Exception e) { e.printStackTrace(); }
        // Reached only after an exception was caught. The flag stays set, so the next call tries
        // again.
        return null;
    }

    public String getFormat() { return "X.509"; }
    public BigInteger getModulus() { return m; }
    public BigInteger getPublicExponent() { return e; }
    public int hashCode() {
        if( m != null && e != null )
            return m.hashCode()*e.hashCode();
        return 0;
    }

    public void setModulus( BigInteger m ) {
        encodingStale = true;
        this.m = m;
    }
    public void setPublicExponent( BigInteger e ) {
        encodingStale = true;
        this.e = e;
    }
    
    public String toString() {
        StringBuffer buf = new StringBuffer(80);
        toString(buf,0);
        return new String(buf);
    }
    
    /**
     * Writes its lines at the given indent level, puts the modulus details one level deeper and
     * indents the hex dump one level beyond that.
     */
    public void toString(StringBuffer buf, int padding) {
        StringUtil.indent( buf, padding );
        buf.append("Public Key Algorithm : rsaEncryption\n");      

        StringUtil.indent( buf, padding );
        buf.append("RSA Public Key: (");
        buf.append( m.bitLength() );
        buf.append( " bit)\n" );

        padding++;
        StringUtil.indent( buf, padding );
        buf.append("Modulus (");
        buf.append( m.bitLength() );
        buf.append(" bit)\n");
        buf.append( Hex.prettyDump( m.toByteArray(), 48, ':', padding+1 ) );
        buf.append('\n');

        StringUtil.indent( buf, padding );
        buf.append( "Exponent: " );
        // intValue keeps only the low 32 bits, while the hex form that follows shows the full
        // value. For 65537 both show the same number: 65537(0x10001).
        buf.append( e.intValue() );
        buf.append("(0x");
        buf.append( e.toString(16) );
        buf.append(")\n");
    }
    
    /**
     * Zeroes both values and marks the encoding stale, so getEncoded re-encodes zeros. Until then
     * keyInfo still holds the old key bytes.
     */
    public void zeroize() {
        m = e = BigInteger.ZERO; 
        encodingStale = true;
    }
}
