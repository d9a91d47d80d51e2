package com.lordara.provider.crypto.dsa;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * This class implements the algorithm parameter class of DSA. DSA requires the
 * parameters (p, q, g), encoded as a SEQUENCE of three INTEGERs.
 * <p/>
 * This is internal class, and this class is usually not called by application.
 * Instead "AlgorithmParameters.getInstance("DSA")" is enough to generate an
 * instance of this class.
 * <p/>
 * In addition, DSA parameter spec follows the java.security.spec.DSAParameterSpec
 * in JDK implementation.
 *
 * @see java.security.AlgorithmParametersSpi
 * @see java.security.AlgorithmParameters
 * @see java.security.spec.AlgorithmParameterSpec
 * @see java.security.spec.DSAParameterSpec
 */
public class DSAParameters extends AlgorithmParametersSpi {
    /**
     * Fields stay null until one of the engineInit methods runs; every other method reads them
     * directly.
     */
    protected BigInteger prime;
    protected BigInteger subgroupOrder;
    protected BigInteger generator;

    /*
     * Encode the DSA parameter as a SEQUENCE of p, q and g.
     *
     * @return encoded parameter
     * @exception java.io.IOException
     * @see java.security.spec.DSAParameterSpec
     */

    @Override
    protected byte[] engineGetEncoded() throws IOException {
        byte encoded[] = null;
        try {
            // Any ASN.1 failure is rethrown as IOException, the only checked exception this method
            // declares.
            encoded = new DSAParameterData(prime, subgroupOrder, generator).getEncoded();
        } catch (ASN1Exception e) {
            throw new IOException(e.toString());
        }

        return encoded;
    }

    /*
     * Encode the DSA parameter, and ignore the format parameter.
     *
     * @param format encoding format (ignored)
     * @return encoded parameter
     * @exception java.io.IOException
     * @see java.security.spec.DSAParameterSpec
     */

    @Override
    protected byte[] engineGetEncoded(String format) throws IOException {
        // Only one encoding exists, so the format name is not looked at; any value, including
        // null, gives the same DER bytes.
        return engineGetEncoded();
    }

    /*
     * Convert DSA parameters into requested spec. If the class is not
     * "java.security.spec.DSAParameterSpec" class, InvalidParameterSpecException is
     * thrown.
     *
     * @param specClass java.security.spec.DSAParameterSpec
     * @return java.security.spec.DSAParameterSpec
     * @see java.security.spec.DSAParameterSpec
     */

    @Override
    protected AlgorithmParameterSpec engineGetParameterSpec(Class specClass)
            throws InvalidParameterSpecException {
        AlgorithmParameterSpec spec = null;
        try {
            // specClass passes only if it is DSAParameterSpec or a subclass of it. The result is
            // always a plain DSAParameterSpec built from the current fields.
            Class targetClass = Class.forName("java.security.spec.DSAParameterSpec");

            if (!targetClass.isAssignableFrom(specClass)) {
                throw new InvalidParameterSpecException("Inappropriate parameter Specification");
            }
            spec = new DSAParameterSpec(prime, subgroupOrder, generator);

        } catch (ClassNotFoundException e) {
            throw new InvalidParameterSpecException("Unsupported parameter specification: " + e.getMessage());
        }
        return spec;
    }

    /*
     * Initialize DSA parameter with parameter spec.
     *
     * @param spec java.security.spec.DSAParameterSpec
     * @see java.security.spec.DSAParameterSpec
     */

    @Override
    protected void engineInit(AlgorithmParameterSpec spec)
            throws InvalidParameterSpecException {
        if (!(spec instanceof DSAParameterSpec)) {
            throw new InvalidParameterSpecException("Inappropriate parameter specification");
        }

        DSAParameterSpec param = (DSAParameterSpec) spec;

        // Values are stored as the spec returns them; engineGetEncoded later writes them back in
        // p, q, g order.
        prime = param.getP();
        subgroupOrder = param.getQ();
        generator = param.getG();
    }

    /*
     * Decode the byte[] parameter string as DSA parameter.
     *
     * @param encodedParam byte[]
     * @exception java.io.IOException
     * @see java.security.spec.DSAParameterSpec
     */

    @Override
    protected void engineInit(byte encodedParam[]) throws IOException {
        // The fields are assigned only after decoding succeeds, so a malformed input leaves them
        // unchanged. Any failure surfaces as IOException carrying only the cause's text.
        try {
            DSAParameterData param = new DSAParameterData(encodedParam);
            prime = param.getP();
            subgroupOrder = param.getQ();
            generator = param.getG();
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
    }

    /*
     * Decode the byte[] parameter string as DSA parameter.
     *
     * @param encodedParam byte[]
     * @param format encoding format (ignored)
     * @exception java.io.IOException
     * @see java.security.spec.DSAParameterSpec
     */

    @Override
    protected void engineInit(byte encodedParam[], String format) throws IOException {
        // The format is ignored; the input is always parsed as DER.
        engineInit(encodedParam);
    }

    @Override
    protected String engineToString() {
        StringBuffer buf = new StringBuffer();

        // Each value prints in decimal on its own tab-indented line, for example "\n\tp: 23\n\tq:
        // 11\n\tg: 4\n".
        buf.append("\n\tp: ").append(prime.toString());
        buf.append("\n\tq: ").append(subgroupOrder.toString());
        buf.append("\n\tg: ").append(generator.toString());
        buf.append("\n");

        return buf.toString();
    }

    /**
     * Represents the DER encoded format of DSA parameter. This is internal class,
     * and usually not called by application.
     */
    public class DSAParameterData extends ASN1Object {

        /**
         * Being a non-static inner class, each instance is tied to an enclosing DSAParameters
         * object.
         */
        private BigInteger prime = null;
        private BigInteger subgroupOrder = null;
        private BigInteger generator = null;

        protected DSAParameterData(BigInteger prime, BigInteger subgroupOrder, BigInteger generator) {
            super();
            // Marked dirty because no stored encoding matches these values yet.
            dirty = true;
            this.prime = prime;
            this.subgroupOrder = subgroupOrder;
            this.generator = generator;
        }

        /*
         * Create a new DSAParameterData object from the DER encoded parameter bytes
         */
        public DSAParameterData(byte[] encoded) throws CloneNotSupportedException {
            super();
            DERDecoder dapd = new DERDecoder(encoded);
            decode(dapd);
            // The array clone keeps a private copy of the input as the stored encoding, so later
            // changes to the caller's array do not alter it. dirty is cleared because that
            // encoding matches the decoded values.
            this.encoded = (byte[]) encoded.clone();
            dirty = false;
        }

        /*
         * Decode an object using the passed-in ASN1Decoder handle to data to use in
         * decoding
         */
        @Override
        public void decode(ASN1Decoder dec) {
            // The read order must mirror encode(): p, then q, then g. endOf(len) closes the
            // sequence opened by decodeSequence.
            int len = dec.decodeSequence();
            prime = dec.decodeInteger();
            subgroupOrder = dec.decodeInteger();
            generator = dec.decodeInteger();
            dec.endOf(len);
        }

        /*
         * Encode an object into an ASN1Encoder
         *
         * @param enc The ASN1Encoder handle to encode data into
         */
        @Override
        public void encode(ASN1Encoder enc) {
            // Writes p, q and g in the same order that decode() reads them.
            int nInd = enc.encodeSequence();
            enc.encodeInteger(prime);
            enc.encodeInteger(subgroupOrder);
            enc.encodeInteger(generator);
            enc.endOf(nInd);
        }

        /**
         * Get the DSA parameter g. g is an integer in the range 1 < g < p-1
         */
        public BigInteger getG() {
            return generator;
        }

        public BigInteger getP() {
            return prime;
        }

        public BigInteger getQ() {
            return subgroupOrder;
        }

        public void setG(BigInteger g) {
            // Each setter marks the object dirty, so a stored encoding is not reused for changed
            // values.
            dirty = true;
            generator = g;
        }

        public void setP(BigInteger p) {
            dirty = true;
            prime = p;
        }

        public void setQ(BigInteger q) {
            dirty = true;
            subgroupOrder = q;
        }
    }
}
