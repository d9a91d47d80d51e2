package com.lordara.provider.crypto.dsa;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.math.BigInteger;

/**
 * Represents the DER encoded format of DSA signature. The signature is a
 * sequence of 2 integers, r and s.
 */
public class DSASignedData extends ASN1Object {
    /**
     * Both stay null under the no-argument constructor until they are set.
     */
    private BigInteger signatureR = null;
    private BigInteger signatureS = null;

    public DSASignedData() {
    }

    /*
     * Create a new DSASignedData object from the DER encoded signature bytes
     */
    public DSASignedData(byte[] encoded) throws CloneNotSupportedException {
        super();
        DERDecoder dsd = new DERDecoder(encoded);
        decode(dsd);
        // A cloned copy is kept as the stored encoding, so later edits to the caller's array do
        // not change it.
        this.encoded = (byte[]) encoded.clone();
        dirty = false;
    }

    /*
     * Create a new DSASignedData object from the passed in integers r and s
     */
    public DSASignedData(BigInteger r, BigInteger s) {
        super();
        setR(r);
        setS(s);
        // Marked dirty after r and s are set, because no stored encoding matches them yet. The
        // setters themselves leave dirty as it is.
        dirty = true;
    }

    /*
     * Decode an object using the passed-in ASN1Decoder handle to data to use in
     * decoding
     */
    @Override
    public void decode(ASN1Decoder dec) {
        // Reads r, then s; encode() must keep the same order.
        int len = dec.decodeSequence();
        signatureR = dec.decodeInteger();
        signatureS = dec.decodeInteger();
        dec.endOf(len);
    }

    /*
     * Encode an object into an ASN1Encoder
     *
     * @param enc The ASN1Encoder handle to encode data into
     */
    @Override
    public void encode(ASN1Encoder enc) {
        int nInd = enc.encodeSequence();
        enc.encodeInteger(signatureR);
        enc.encodeInteger(signatureS);
        enc.endOf(nInd);
    }

    public BigInteger getR() {
        return signatureR;
    }

    public BigInteger getS() {
        return signatureS;
    }

    public void setR(BigInteger r) {
        this.signatureR = r;
    }

    public void setS(BigInteger s) {
        this.signatureS = s;
    }
}
