/*
 * Holds a Diffie-Hellman public key as a public value y with its p, g and optional l parameters,
 * and converts it to and from an X.509-format PublicKeyInfo. Decoding checks the DH algorithm OID,
 * turns the algorithm parameters into a spec with the provider's "DH" AlgorithmParameters, and
 * reads y as a DER INTEGER from the key bytes. getEncoded reverses this. A needsEncoding flag
 * decides whether getEncoded rebuilds keyInfo from the fields or returns its cached encoding.
 * Every constructor sets the flag, so the first call always rebuilds.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.cryptox.interfaces.DHPublicKey;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

import javax.crypto.spec.DHParameterSpec;

public final class DHPublicKeyImpl implements DHPublicKey {

    private PublicKeyInfo keyInfo;
    private BigInteger publicValue;
    private DHParameterSpec paramSpec;
    private boolean needsEncoding = false;

    /**
     * empty constructor.
     */
    public DHPublicKeyImpl() {
        // With publicValue and paramSpec left null, equals returns false against any other object
        // and hashCode returns 0.
        keyInfo = new PublicKeyInfo();
        needsEncoding = true;
    }

    /**
     * constructor.
     * @param y the public value
     * @param ds the DH parameters
     */
    public DHPublicKeyImpl(BigInteger y, com.lordara.cryptox.spec.DHParameterSpec ds) {
        publicValue = y;
        // The lordara spec is stored in the javax.crypto type, so it must be a subclass of it.
        // Only the reference is stored, so the caller's object is shared.
        paramSpec = ds;
        keyInfo = new PublicKeyInfo();
        needsEncoding = true;
    }

    /**
     * constructor.
     * @param y the public value
     * @param p the p value
     * @param g the g value
     */
    public DHPublicKeyImpl(BigInteger y, BigInteger p, BigInteger g) {
        this.publicValue = y;
        // An l of 0 means no private-value length, and the DHParameterData encoder leaves the
        // length field out when it is 0.
        this.paramSpec = new com.lordara.cryptox.spec.DHParameterSpec(p, g, 0);
        keyInfo = new PublicKeyInfo();
        needsEncoding = true;
    }

    /**
     * constructor.
     * @param y the public value
     * @param p the p value
     * @param g the g value
     * @param l optional field.
     */
    public DHPublicKeyImpl(BigInteger y, BigInteger p, BigInteger g, int l) {
        this.publicValue = y;
        this.paramSpec = new com.lordara.cryptox.spec.DHParameterSpec(p, g, l);
        keyInfo = new PublicKeyInfo();
        needsEncoding = true;
    }

    /**
     * constructor.
     * @param data the encoding data
     */
    public DHPublicKeyImpl(byte[] data) throws InvalidKeyException {
        try {
            keyInfo = new PublicKeyInfo(data);
            if (!keyInfo.getAlg().equals("1.2.840.10046.2.1")) {
                throw new InvalidKeyException("this algorithm is not DH");
            }
            AlgorithmParameters ap = AlgorithmParameters.getInstance("DH",
                                                            LordaraProvider.NAME);
            // Initializing from encoded bytes lets the provider's parameter class parse the DER
            // parameters. getParameterSpec then asks for the lordara spec type.
            ap.init(keyInfo.getAlgParameter());
            paramSpec = (com.lordara.cryptox.spec.DHParameterSpec)ap.getParameterSpec(
                        com.lordara.cryptox.spec.DHParameterSpec.class);
            DERDecoder dd = new DERDecoder(keyInfo.getPublicKeyAsByteArray());
            publicValue = dd.decodeInteger();

            // Set even after parsing, so the first getEncoded re-encodes from the decoded values
            // rather than returning the input bytes.
            needsEncoding = true;
        } catch (Exception e) {
                    throw new InvalidKeyException(e.toString());
        }
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof DHPublicKey)) {
            return false;
        }

        DHPublicKey dk = (DHPublicKey)o;
        DHParameterSpec ds = dk.getParams();

        // A key without parameters on either side never equals another object.
        if (paramSpec == null || ds == null) {
            return false;
        }

        if (!(paramSpec.getP().equals(ds.getP()))) {
            return false;
        }

        if (!(paramSpec.getG().equals(ds.getG()))) {
            return false;
        }

        // The optional length l is not compared. hashCode is based only on y, so it stays
        // consistent with this.
        return (publicValue.equals(dk.getY()));
    }

    /**
     * DH 나오리.
     */
    public String getAlgorithm() {
        return "DH";
    }

    /**
     * X.509 규격으로 인코딩 한다.
     */
    public byte[] getEncoded() {
        try {
            if (!needsEncoding) {
                return keyInfo.getEncoded();
            }

            AlgorithmParameters ap = AlgorithmParameters.getInstance("DH",
                                                          LordaraProvider.NAME);
            ap.init(paramSpec);
            // The algorithm OID and the DER parameters are set separately here, while the private
            // key builds one AlgorithmID from both.
            keyInfo.setAlgName("1.2.840.10046.2.1");
            keyInfo.setAlgParameter(ap.getEncoded());
            DEREncoder ee = new DEREncoder();
            ee.encodeInteger(publicValue);
            byte[] der = ee.toByteArray();
            keyInfo.setPublicKey(der);

            byte[] enc = keyInfo.getEncoded();
            needsEncoding = false;
            return enc;
        } catch (Exception e) {
            // On any failure the caller gets null and needsEncoding stays set, so a later call
            // retries the whole encoding.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * "X.509" 반환.
     */
    public String getFormat() {
        return "X.509";
    }

    /**
     * DH 파라메터 반환.
     */
    public DHParameterSpec getParams() {
        return paramSpec;
    }

    /**
     * public value 를 반환 한다.
     */
    public BigInteger getY() {
        return publicValue;
    }

    /**
     * hashcode.
     */
    public int hashCode() {
        if (publicValue == null) {
            return 0;
        } else {
            return publicValue.hashCode();
        }
    }
}
