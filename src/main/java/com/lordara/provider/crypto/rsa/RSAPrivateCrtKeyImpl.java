/*
 * Holds an RSA private key in CRT form, built from its eight components or parsed from a PKCS#8
 * PrivateKeyInfo, and produces the PKCS#8 encoding on demand. A stale flag links the fields to the
 * cached keyInfo. Every setter and zeroize mark it stale, and only then does getEncoded rebuild
 * the inner DER sequence: version, modulus, both exponents, both primes, both prime exponents and
 * the coefficient. The parsing constructor reads the same sequence in the same order and clears
 * the flag, so an unchanged parsed key returns the encoding it was given.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Zeroizable;
import com.lordara.cryptox.util.Hex;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;

public class RSAPrivateCrtKeyImpl
        implements
            Zeroizable,
            RSAPrivateCrtKey {
    /**
     * Starts empty for the component constructor. The parsing constructor replaces it with the
     * decoded structure, and getEncoded returns that structure's encoding while encodingStale is
     * false.
     */
    private PrivateKeyInfo keyInfo = new PrivateKeyInfo();
    /**
     * True means the fields may differ from keyInfo. It starts true so that a key built from
     * components is encoded on its first getEncoded.
     */
    private boolean        encodingStale = true;

    private int            version;

    private BigInteger     modulus;
    private BigInteger     publicExponent;
    private BigInteger     privateExponent;
    private BigInteger     primeP;
    private BigInteger     primeQ;
    private BigInteger     primeExponentP;
    private BigInteger     primeExponentQ;
    private BigInteger     crtCoefficient;

    /**
     * Stores the components as given, with no check that they fit together. Each setter marks the
     * encoding stale.
     */
    public RSAPrivateCrtKeyImpl(BigInteger m, BigInteger pubExp, BigInteger prvExp,
            BigInteger p, BigInteger q, BigInteger pExp, BigInteger qExp,
            BigInteger crtCoef) {
        setVersion(0);
        
        setModulus(m);
        setPublicExponent(pubExp);
        setPrivateExponent(prvExp);
        setPrimeP(p);
        setPrimeQ( q );
        setPrimeExponentP(pExp);
        setPrimeExponentQ(qExp);
        setCrtCoefficient(crtCoef);
    }

    /**
     * Construct a key from its PKCS#8 encoding.
     * 
     * @param pkcs8data PKCS#8 PrivateKey Info encoding. No Checks are done to
     *            determine if this data is well-formed.
     * @throws InvalidKeyException if this object cannot be initialized.
     */
    public RSAPrivateCrtKeyImpl(byte[] pkcs8data) throws InvalidKeyException {
        try {
            keyInfo = new PrivateKeyInfo(pkcs8data);
            // Only the RSA algorithm identifier is accepted. This InvalidKeyException is caught
            // below and wrapped again, with its toString as the message.
            if (!keyInfo.getAlgorithm().equals("1.2.840.113549.1.1.1"))
                throw new InvalidKeyException("this algorithm is not RSA");

            BERDecoder der = new DERDecoder(keyInfo.getPrivateKey());

            // The returned type goes back to endOf after the nine integers, which must come in the
            // same order getEncoded writes them.
            int type = der.decodeSequence(); 
            version = der.decodeIntegerAsInt();
            modulus = (BigInteger)der.decodeInteger();
            publicExponent = (BigInteger)der.decodeInteger();
            privateExponent = (BigInteger)der.decodeInteger();
            primeP = (BigInteger)der.decodeInteger();
            primeQ = (BigInteger)der.decodeInteger();
            primeExponentP = (BigInteger)der.decodeInteger();
            primeExponentQ = (BigInteger)der.decodeInteger();
            crtCoefficient = (BigInteger)der.decodeInteger();

            der.endOf( type );

            // Cleared so that getEncoded returns the parsed keyInfo encoding instead of
            // re-encoding the fields.
            encodingStale = false;
        } catch (Exception e) {
            // Any exception while parsing, including one thrown from PrivateKeyInfo, becomes an
            // InvalidKeyException carrying the cause's toString.
            throw new InvalidKeyException(e.toString());
        }
    }

    /**
     * Compares only the modulus and private exponent against any RSAPrivateKey, ignoring the
     * public exponent and the CRT fields. This key therefore equals an RSAPrivateKeyImpl that
     * holds the same two values.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof RSAPrivateKey))
            return false;

        RSAPrivateKey prv = (RSAPrivateKey) o;
        if (!modulus.equals(prv.getModulus()))
            return false;
        else if (!privateExponent.equals(prv.getPrivateExponent()))
            return false;
        return true;
    }

    public String getAlgorithm() {
        return "RSA";
    }

    public BigInteger getCrtCoefficient() {
        return crtCoefficient;
    }

    public byte[] getEncoded() {
        try {
            // Nothing has changed since parsing or the last encode, so the encoding already held
            // in keyInfo is reused.
            if (!encodingStale)
                return keyInfo.getEncoded();

            // The RSA algorithm identifier with no parameters is set before the inner private key
            // bytes are replaced.
            keyInfo.setPrivateKeyAlgorithm( 
                    new AlgorithmID("1.2.840.113549.1.1.1", null));

            DEREncoder der = new DEREncoder();
            int type = der.encodeSequence();
            der.encodeInteger(version);
            der.encodeInteger( modulus);
            der.encodeInteger( publicExponent);
            der.encodeInteger( privateExponent);
            der.encodeInteger( primeP);
            der.encodeInteger( primeQ);
            der.encodeInteger( primeExponentP);
            der.encodeInteger( primeExponentQ);
            der.encodeInteger( crtCoefficient);

            der.endOf( type );

            byte[] derBuf = der.toByteArray();
            keyInfo.setPrivateKey( derBuf );

            // build pkcs#8 PrivateKey Info
            byte[] pkcs8Buf = keyInfo.getEncoded();
            // The flag is cleared only after a successful encode, so after a failure the next call
            // tries again.
            encodingStale = false;
            return pkcs8Buf;
        } catch(Exception e) { e.printStackTrace(); }
        // Reached only when an exception was caught above, so the caller gets null instead of an
        // exception.
        return null;
    }

    public String getFormat() {
        return "PKCS#8";
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPrimeExponentP() {
        return primeExponentP;
    }

    public BigInteger getPrimeExponentQ() {
        return primeExponentQ;
    }

    public BigInteger getPrimeP() {
        return primeP;
    }

    public BigInteger getPrimeQ() {
        return primeQ;
    }

    public BigInteger getPrivateExponent() {
        return privateExponent;
    }

    public BigInteger getPublicExponent() {
        return publicExponent;
    }

    /**
     * Uses the same product formula as RSAPrivateKeyImpl, which keeps it in line with equals
     * across both classes. It returns 0 when the modulus or private exponent is null.
     */
    public int hashCode() {
        if (modulus != null && privateExponent != null)
            return modulus.hashCode() * privateExponent.hashCode();
        return 0;
    }

    public void setCrtCoefficient(BigInteger n) {
        encodingStale = true;
        crtCoefficient = n;
    }

    public void setModulus(BigInteger m) {
        encodingStale = true;
        modulus = m;
    }

    public void setPrimeExponentP(BigInteger e) {
        encodingStale = true;
        primeExponentP = e;
    }

    public void setPrimeExponentQ(BigInteger e) {
        encodingStale = true;
        primeExponentQ = e;
    }

    public void setPrimeP(BigInteger p) {
        encodingStale = true;
        primeP = p;
    }

    public void setPrimeQ( BigInteger q ) {
        encodingStale = true;
        primeQ = q;
    }
    
    public void setPrivateExponent(BigInteger d) {
        encodingStale = true;
        privateExponent = d;
    }

    public void setPublicExponent(BigInteger e) {
        encodingStale = true;
        publicExponent = e;
    }

    public void setVersion( int ver ) {
        encodingStale = true;
        version = ver;
    }

    /**
     * Dumps each component's toByteArray bytes. These can start with an extra zero byte when a
     * positive value's top bit is set.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("Modules :\n");
        buf.append(Hex.prettyDump(modulus.toByteArray(), 40, ':'));
        buf.append("\n\nPublicExponent :\n");
        buf.append(Hex.prettyDump(publicExponent.toByteArray(), 40, ':'));
        buf.append("\n\nPrivateExponent :\n");
        buf.append(Hex.prettyDump(privateExponent.toByteArray(), 40, ':'));
        buf.append("\n\nPrime P:\n");
        buf.append(Hex.prettyDump(primeP.toByteArray(), 40, ':'));
        buf.append("\n\nPrime Q:\n");
        buf.append(Hex.prettyDump(primeQ.toByteArray(), 40, ':'));
        buf.append("\n\nPrime P exponent:\n");
        buf.append(Hex.prettyDump(primeExponentP.toByteArray(), 40, ':'));
        buf.append("\n\nPrime Q exponent:\n");
        buf.append(Hex.prettyDump(primeExponentQ.toByteArray(), 40, ':'));
        buf.append("\n\nChReminder coeff:\n");
        buf.append(Hex.prettyDump(crtCoefficient.toByteArray(), 40, ':'));

        return buf.toString();
    }

    /**
     * Replaces every component with zero but leaves version and keyInfo as they are. The stale
     * flag then makes the next getEncoded encode the zeros instead of returning the cached
     * encoding.
     */
    public void zeroize() {
        modulus = publicExponent = privateExponent = primeP = primeQ = 
            primeExponentP = primeExponentQ = crtCoefficient = BigInteger.ZERO;
        encodingStale = true;
    }

}
