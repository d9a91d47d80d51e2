package com.lordara.provider.crypto.rsa;

import com.lordara.cryptox.Signature;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.RSAPSSParameterSpec;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

/**
 * RSA Probabilistic Signature Scheme(RSA-PSS)
 *
 */
public class RSAPSSSignature extends Signature {
    /**
     * Only one key is used per operation: signing reads privateKey and verifying reads publicKey.
     * Each init call replaces only its own field.
     */
    private RSAPrivateKey privateKey;
    private RSAPublicKey publicKey;
    /**
     * A spec applies to the next operation only. signFinal clears it once the salt is read, and
     * verifySignature clears it after decoding. With no spec, signing draws a random salt as long
     * as the digest, and verifying assumes that salt size.
     */
    RSAPSSParameterSpec paramSpec = null;
    private String digestName;
    private MessageDigest digest;
    private EMSAPSSCodec codec;

    /**
     * DEFAULT ALGORITHM : SHA1withRSAPSS
     * @throws NoSuchAlgorithmException, NoSuchProviderException
     * @see com.lordara.provider.crypto.rsa.RSAPSSSignature#RSAPSSSignature(String)
     */
    public RSAPSSSignature() throws NoSuchAlgorithmException, NoSuchProviderException {
        // Yields the algorithm name "SHA1withRSAPSS".
        this("SHA1"); // default
    }

    /**
     * Looks up the digest by name from the Lordara provider.
     * @param digestName sole digest to be used in RSAPSS
     * @throws NoSuchAlgorithmException, NoSuchProviderException
     */
    public RSAPSSSignature(String digestName)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        super(digestName + "withRSAPSS");
        this.digestName = digestName;
        try {
            // NoSuchProviderException passes through unchanged, while a missing digest is rethrown
            // with the digest name in the message.
            digest = MessageDigest.getInstance(this.digestName, LordaraProvider.NAME);
            codec = new EMSAPSSCodec(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new NoSuchAlgorithmException("NoSuchAlgorithm: " + this.digestName);
        }
    }


    /**
     * Uses the given digest; its algorithm name forms the signature name.
     * @param digest digest to be used in RSAPSS
     */
    public RSAPSSSignature(final MessageDigest digest) {
        super(digest.getAlgorithm() + "withRSAPSS");
        this.digest = digest;
        // digestName also picks the salt generator, "HASHDRBG" + digestName, in signFinal.
        this.digestName = digest.getAlgorithm();// will be used in generating nonce
        codec = new EMSAPSSCodec(digest);
    }

    /**
     * RSA private key operation
     * @param value
     * @return signed data as integer
     */
    private BigInteger rsaPrivateOp(BigInteger value) {
        BigInteger n = privateKey.getModulus();

        /** check representative is vaild */
        if (value.compareTo(BigInteger.ZERO) < 0 || value.compareTo(n.subtract(BigInteger.ONE)) > 0) {
            throw new IllegalArgumentException();
        }

        return value.modPow(privateKey.getPrivateExponent(), privateKey.getModulus());
    }

    /**
     * RSA public key operation
     * @param value signature as integer
     * @return integer
     */
    private BigInteger rsaPublicOp(BigInteger value) {
        BigInteger n = publicKey.getModulus();

        /** check if representative is vaild */
        if (value.compareTo(BigInteger.ZERO) < 0 || value.compareTo(n.subtract(BigInteger.ONE)) > 0) {
            throw new IllegalArgumentException();
        }

        return value.modPow(publicKey.getPublicExponent(), n);
    }

    /**
     * Integer-to-Octet-String-Primitive
     * @param x integer
     * @param xLen length of the resulting octet string
     * @return non-negative integer in octet-string
     */
    public byte[] I2OSP(BigInteger x, int xLen) {
        // toByteArray is minimal two's complement, so a value with its top bit set gains a leading
        // 0x00 byte; for example, 255 gives {0x00, 0xFF}.
        byte[] xs = x.toByteArray();  // xs >= 1

        if (xs.length < xLen) {  // leading padding
            byte[] tmp = new byte[xLen];
            // Right-aligns with zero padding; for example, two bytes b0 b1 with xLen 4 give {0, 0,
            // b0, b1}.
            System.arraycopy(xs, 0, tmp, xLen - xs.length, xs.length);
            xs = tmp;
        } else if (xs.length > xLen) {
            int cutting_length = xs.length - xLen;
            // Only leading zero bytes may be dropped. A nonzero byte there means x needs more than
            // xLen bytes.
            for (int i = 0; i < cutting_length; ++i) {
                if (xs[i] != 0x00) {
                    throw new IllegalArgumentException("integer too large");
                }
            }
            // possibly, the value is an hex 0x00 value.
            // if so, should be cutting off.
            byte[] tmp = new byte[xLen];
            System.arraycopy(xs, cutting_length, tmp, 0, xLen);
            xs = tmp;
        }
        return xs;
    }

    @Override
    protected Object readParameter(String id) {
        // id is ignored. The same spec is returned for any name, and it is null once an operation
        // has consumed it.
        return paramSpec;
    }

    @Override
    protected void updateByte(byte v) {
        digest.update(v);
    }

    @Override
    protected void applyParameter(String id, Object v) { /* nothing to do */ }

    @Override
    protected void initSignKey(PrivateKey k) {
        try {
            if (!(k instanceof RSAPrivateKey)) {
                throw new InvalidKeyException();
            }
            privateKey = (RSAPrivateKey) k;
            // Discards anything hashed before init, so the result covers only data fed in after
            // it.
            digest.reset();
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    @Override
    protected void initVerifyKey(PublicKey k) {
        try {
            if (!(k instanceof RSAPublicKey)) {
                throw new InvalidKeyException();
            }
            publicKey = (RSAPublicKey) k;
            digest.reset();
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    @Override
    protected void setParameterSpec(AlgorithmParameterSpec spec) {
        paramSpec = (RSAPSSParameterSpec) spec;
    }

    /*
     * VERIFY MESSAGE
     * 1. format signature data
     * 1-1. if signature data length is not MSBit/8, return false
     * 2. generate m' from signature data
     *    (m' = rsavp1(k, s))
     * 3. verify EMSA-PSS-VERIFY()
     */
    @Override
    protected boolean verifySignature(byte[] data) {
        /** if param is null, create default param */
        if (paramSpec == null) {
            // The default salt size equals the digest length, which is the same size signFinal
            // uses for its own random salt.
            paramSpec = new RSAPSSParameterSpec(digest.getDigestLength());
        }

        /** 1. format signature data */
        final int k = publicKey.getModulus().bitLength();
        // For example, a 2048-bit modulus gives 256 bytes, and so does a 2047-bit one.
        final int klen = (k + 7) / 8;  // emlen
        int dataLen = data.length;

        // if length of signature data is not modulus-bit-length/8, return false
        if (dataLen != klen) {
            // A wrong length is reported as false rather than thrown, so a signature whose leading
            // zero bytes were stripped does not verify.
            digest.reset();
            paramSpec = null;
            return false;
        }

        /** 2. generate m' from signature data (m' = rsavp1(k, s)) */
        BigInteger m;
        try {
            m = rsaPublicOp(new BigInteger(1, data));
        } catch (IllegalArgumentException e) {
            digest.reset();
            paramSpec = null;
            return false;
        }

        /**
         * 3. verify EMSA-PSS-VERIFY()
         * it's verification of m' in encoding method
         */
        boolean success = false;

        // mdata: octed string of m'
        final int mLen = (k - 1);
        // The encoded message spans k-1 bits. For example, k=2048 gives mLen 2047 and emLen 256.
        final int emLen = (mLen + 7) / 8;

        // -. in case length of message(m') is not okay
        byte[] mdata = m.toByteArray();
        // An m' wider than emLen bytes is reported as a failed verification.
        if( mdata.length > emLen ) {
            digest.reset();
            paramSpec = null;
            return success;
        } else if(mdata.length < emLen) {
            byte[] tmp = new byte[emLen];
            // Left-pads with zeros, as I2OSP does.
            System.arraycopy(mdata, 0, tmp, emLen - mdata.length, mdata.length);
            mdata = tmp;
        }

        try {
            // digest() also resets the MessageDigest, so it is ready for the next message.
            byte[] mHash = digest.digest();
            // The length passed is in bits (k-1), and the salt size comes from paramSpec. Any
            // exception here is printed and counted as failure.
            success = codec.decode(mHash, mdata, mLen, paramSpec.getSize());
        } catch(Exception e) {
            e.printStackTrace();
        }

        paramSpec = null;
        return success;
    }

    @Override
    protected void updateBytes(byte[] data, int offset, int len) {
        digest.update(data, offset, len);
    }

    /*
     * SIGN MESSAGE
     *
     * 1. initialize SALT
     * 2. sign operation for message (sLen == hLen)
     *  1) message hashing -> H
     *  2) encode message by EMSA-PSS-ENCODE(H, mModBits=(tModBits-1), salt) -> EM
     *  3) sign message with RSA private key -> M
     */
    @Override
    protected byte[] signFinal() {
        try {
            /** 1. initialize SALT */
            if (paramSpec == null) {
                byte[] salt = new byte[digest.getDigestLength()];
                try { // HashDRBG
                    // For example, SHA256 asks for "HASHDRBGSHA256". Any failure, including an
                    // unknown name, becomes a SignatureException.
                    SecureRandom.getInstance("HASHDRBG" + digestName, LordaraProvider.NAME).nextBytes(salt);
                } catch (Exception e) {
                    throw new SignatureException("fail to generate salt");
                }
                paramSpec = new RSAPSSParameterSpec(salt);
            }

            byte[] salt = paramSpec.getSalt();
            // Cleared before encoding, so a supplied salt serves exactly one signature even when
            // encoding fails.
            paramSpec = null;

            /** 2. sign message with RSA private key */
            // 2-1. message hashing
            // 2-2. encode message by EMSA-PSS-ENCODE
            // 2-3. sign message with RSA private key

            final int mBits = privateKey.getModulus().bitLength();
            /**
             * encoding with original security parameter
             * m' = 0x00 * 8 || octed string of m || salt
             */
            final int mLen = mBits - 1;
            byte[] em = null;
            try {
                byte[] mHash = digest.digest();
                // Encoding to modulus bits minus one keeps EM as an integer below n, which
                // rsaPrivateOp requires.
                em = codec.encode(mHash, mLen, salt);
            } catch(CloneNotSupportedException e) {
                throw new SignatureException("digiest-" +digestName + " is not clonable class");
            } catch(Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }

            // convert octet-string to integer
            BigInteger emInt = new BigInteger(1, em);
            BigInteger sInt = rsaPrivateOp(emInt);  // s: signed message

            // convert integer to octet-string
            return I2OSP(sInt, (mBits + 7) / 8);
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original Throwable is thrown as is and checked exceptions
        // such as InvalidKeyException reach callers undeclared. The return type only allows "throw
        // rethrow(ex)".
        throw (T) thrown;
    }

}
