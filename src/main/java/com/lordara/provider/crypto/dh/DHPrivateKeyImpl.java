/*
 * Holds a Diffie-Hellman private key as a private value x with its p, g and optional l parameters,
 * and converts it to and from a PKCS#8 PrivateKeyInfo. The byte-array constructor checks the
 * algorithm OID, turns the encoded parameters into a spec through the provider's "DH"
 * AlgorithmParameters, and reads x as a DER INTEGER. getEncoded runs the same path in reverse. The
 * needsEncoding flag links the two: while it is set, getEncoded rebuilds keyInfo from paramSpec
 * and privateValue, and after that it returns the cached encoding.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.interfaces.DHPrivateKey;
import com.lordara.cryptox.spec.DHParameterSpec;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

public final class DHPrivateKeyImpl implements DHPrivateKey {


    /**
     * Starts empty. The byte-array constructor replaces it with the parsed structure, and
     * getEncoded fills it in place for the other constructors.
     */
    private PrivateKeyInfo keyInfo = new PrivateKeyInfo();
    private BigInteger privateValue;
    private DHParameterSpec paramSpec;
    /**
     * True when keyInfo does not yet hold the encoding of privateValue and paramSpec. Each
     * non-empty constructor sets it, and only a successful getEncoded clears it.
     */
    private boolean needsEncoding = false;

	/**
	 * empty constructor.
	 */
    public DHPrivateKeyImpl() {

    }

    /**
     * constructor.
     * @param x the private value
     * @param p the p value
     * @param g the g value
     */
    public DHPrivateKeyImpl(BigInteger x, BigInteger p, BigInteger g) {
        this.privateValue = x;
        // An l of 0 means no private-value length, and the DHParameterData encoder leaves the
        // length field out when it is 0.
        this.paramSpec = new DHParameterSpec(p, g, 0);
        needsEncoding = true;
    }

    /**
     * constructor.
     * @param x the private value
     * @param p the p value
     * @param g the g value
     * @param l optional field.
     */
    public DHPrivateKeyImpl(BigInteger x, BigInteger p, BigInteger g, int l) {
        this.privateValue = x;
        this.paramSpec = new DHParameterSpec(p, g, l);
        needsEncoding = true;
    }

    /**
     * constructor.
     * @param data the encoding data
     */
    public DHPrivateKeyImpl(byte[] data) throws InvalidKeyException {
        try {
            keyInfo = new PrivateKeyInfo(data);
            // Rejects any algorithm identifier other than the DH OID. Every failure in this block,
            // including this one, leaves the constructor as an InvalidKeyException carrying the
            // cause's text.
            if (!keyInfo.getAlgorithm().equals("1.2.840.10046.2.1")) {
                throw new InvalidKeyException("this algorithm is not DH");
            }
            AlgorithmParameters ap = AlgorithmParameters.getInstance("DH",
                                                            LordaraProvider.NAME);
            ap.init(keyInfo.getParameters());
            paramSpec = (DHParameterSpec)ap.getParameterSpec(
                                                        DHParameterSpec.class);
            DERDecoder dd = new DERDecoder(keyInfo.getPrivateKey());
            privateValue = dd.decodeInteger();
            // Set even though keyInfo was just parsed, so the first getEncoded re-encodes from the
            // decoded values instead of returning the input bytes.
            needsEncoding = true;
        } catch (Exception e) {
                    throw new InvalidKeyException(e.toString());
        }
    }

    // see com.lordara.cryptox.interfaces.DHPrivateKey
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof DHPrivateKey)) {
            return false;
        }

        DHPrivateKey dk = (DHPrivateKey)o;
        javax.crypto.spec.DHParameterSpec ds = dk.getParams();

        // Keys without parameters on either side never compare equal, except when o is this same
        // object.
        if (paramSpec == null || ds == null) {
            return false;
        }

        if (!(paramSpec.getP().equals(ds.getP()))) {
            return false;
        }

        if (!(paramSpec.getG().equals(ds.getG()))) {
            return false;
        }

        // The optional length l is not compared, so keys that differ only in l are equal. hashCode
        // uses only x, which stays consistent with this.
        return (privateValue.equals(dk.getX()));
    }

    // see com.lordara.cryptox.interfaces.DHPrivateKey
    public String getAlgorithm() {
        return "DH";
    }

    // see com.lordara.cryptox.interfaces.DHPrivateKey
    public byte[] getEncoded() {
        try {
            if (!needsEncoding) {
                return keyInfo.getEncoded();
            }

            AlgorithmParameters ap = AlgorithmParameters.getInstance("DH",
                                                          LordaraProvider.NAME);
            ap.init(paramSpec);
            // The parameters are encoded through the provider's AlgorithmParameters, so they are
            // written in the same DER form that the byte-array constructor parses back.
            keyInfo.setPrivateKeyAlgorithm(new AlgorithmID("1.2.840.10046.2.1",
                                                                ap.getEncoded()));
            DEREncoder ee = new DEREncoder();
            ee.encodeInteger(privateValue);
            byte[] der = ee.toByteArray();
            keyInfo.setPrivateKey(der);

            byte[] enc = keyInfo.getEncoded();
            needsEncoding = false;
            return enc;
        } catch (Exception e) {
            // Any failure gives the caller null and leaves needsEncoding set, so the next call
            // tries the whole encoding again.
            e.printStackTrace();
            return null;
        }
    }

    // see com.lordara.cryptox.interfaces.DHPrivateKey
    public String getFormat() {
        return "PKCS#8";
    }

    // see com.lordara.cryptox.interfaces.DHPrivateKey
    public javax.crypto.spec.DHParameterSpec getParams() {
        // The lordara spec is returned as the javax.crypto type, which compiles only because it is
        // a subclass of that type.
        return paramSpec;
    }

    // see com.lordara.cryptox.interfaces.DHPrivateKey
    public BigInteger getX() {
        return privateValue;
    }

    // see com.lordara.cryptox.interfaces.DHPrivateKey
    public int hashCode() {
        if (privateValue == null) {
            return 0;
        } else {
            return privateValue.hashCode();
        }
    }
}
