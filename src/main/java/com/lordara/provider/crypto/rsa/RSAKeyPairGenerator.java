/*
 * Generates RSA key pairs by choosing two probable primes of about half the key size each,
 * deriving the modulus, private exponent and CRT values into instance fields, and then building
 * both keys through the RSA key factory of the same provider. The fields are shared state between
 * generateKeyPairImpl and createKeyPair and are overwritten on each attempt. Each pair is checked
 * by encrypting and decrypting a fixed block before it is returned. initWithSize sets the size and
 * random source, and a null source makes generation request a default DRBG.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.KeyPairGenerator;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

/**
 * RSA key pair generator.
 */
public class RSAKeyPairGenerator extends KeyPairGenerator
{
    /**
     * Stays null until initWithSize supplies a source or the first generation sets the default
     * one.
     */
    SecureRandom random;
    BigInteger modulus;
    BigInteger privateExponent;
    BigInteger primeP;
    BigInteger primeQ;
    BigInteger primeExponentP;
    BigInteger primeExponentQ;
    BigInteger crtCoefficient;

    /**
     * Compared against gcd results to require coprimality.
     */
    BigInteger one = new BigInteger("1");

    /**
     * Bit length of the modulus; it defaults here unless initWithSize sets another value.
     */
    int keySize = 2048;
    /**
     * Default public exponent, built from three unsigned big-endian bytes; changePublicExponent
     * replaces it.
     */
    BigInteger publicExponent = new BigInteger(1, new byte[] { 1, 0, 1});

    public RSAKeyPairGenerator()
    {
        super("RSA");
    }

    /**
     * Reads the fields last set by generateKeyPairImpl, so it must be called only after a full set
     * of values has been computed.
     */
    private KeyPair createKeyPair()
    {
        RSAPrivateCrtKeySpec prSpec = new RSAPrivateCrtKeySpec(modulus, publicExponent, 
                                                               privateExponent, primeP, primeQ, 
                                                               primeExponentP, primeExponentQ, 
                                                               crtCoefficient);
        RSAPublicKeySpec pubSpec = new RSAPublicKeySpec(modulus, publicExponent);

        try {
            KeyFactory factory = KeyFactory.getInstance("RSA", LordaraProvider.NAME);
            PrivateKey privKey = factory.generatePrivate(prSpec);
            PublicKey publicKey = factory.generatePublic(pubSpec);
            return new KeyPair(publicKey, privKey);
        } catch(Exception e) {
            // Any failure in getting the factory or building the keys is reported as this one
            // runtime exception.
            throw new RuntimeException("RSA not installed");
        }
    }

    @Override
    protected KeyPair generateKeyPairImpl()
    {
        int primePBitLength, primeQBitLength;
        // For keySize 2048, p gets 1024 bits and q gets 1024; for 2047, p gets 1024 and q gets
        // 1023, so the two lengths always add up to keySize.
        primePBitLength = (keySize+1)/2;
        primeQBitLength = keySize - primePBitLength;

        if(this.random == null) {
            try {
                this.random = SecureRandom.getInstance("HASHDRBGSHA256", LordaraProvider.NAME);
            } catch(Exception e) {
                throw new RuntimeException("[A] HASHDRBGSHA256 \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\u04bc\ufffd \ufffd\ufffd\ufffd\ufffd\u03f4\ufffd.", e);
            }
        } else {
            // A caller-supplied random source is checked by the provider before use.
            LordaraProvider.checkKSXRandom(this.random);
        }

        while(true) {
            // pick odd probable primes p and q with gcd(p-1, e) == gcd(q-1, e) == 1
            primeP = new BigInteger(primePBitLength, 50, random);
            primeP = primeP.setBit(0);

            // On an odd p, clearBit(0) gives p-1; the exponent must be coprime to p-1 for its
            // inverse modulo phi to exist.
            if(primeP.clearBit(0).gcd(publicExponent).compareTo(one)!=0)
                continue;

            BigInteger pqi = primeP.clearBit(0);

            do {
                primeQ = new BigInteger(primeQBitLength, 50, random);
                primeQ = primeQ.setBit(0);
            } while(primeQ.clearBit(0).gcd(publicExponent).compareTo(one)!=0);

            BigInteger q1 = primeQ.clearBit(0);

            // Two primes of b1 and b2 bits give a product of b1+b2 or b1+b2-1 bits, so for
            // 1024-bit primes the product is 2048 or 2047 bits, and the short case loops to pick
            // fresh primes.
            modulus = primeP.multiply(primeQ);

            // phi is the Euler phi function of this RSAKey n 
            BigInteger phin = pqi.multiply(q1);
            // modInverse cannot fail here, since the gcd checks make the exponent coprime to both
            // p-1 and q-1 and hence to their product.
            privateExponent = publicExponent.modInverse(phin);
            primeExponentP = privateExponent.mod(pqi);
            primeExponentQ = privateExponent.mod(q1);
            
            // qInv = q^-1 mod p, the CRT coefficient expected by RSAPrivateCrtKeySpec.
            crtCoefficient = primeQ.modInverse(primeP);

            // retry until the modulus has exactly keySize bits
            if(modulus.bitLength() == keySize) {
                KeyPair kp = createKeyPair();
                // Throws a KSXRuntimeException if the pair does not round-trip, so a bad pair is
                // never returned.
                checkPairwiseConsistency(kp);
                return kp;
            }
        }
    }

    @Override
    protected void initWithSize(int keySize, SecureRandom random)
    {
        // Stored for the next generateKeyPairImpl call.
        this.keySize = keySize;
        this.random = random;
    }

    void checkPairwiseConsistency(KeyPair keyPair) 
    {
        try{
            // A fixed 16-byte test block of ASCII digits and letters.
            String plaintext = "0123456789abcdef";
            byte[] input = plaintext.getBytes();
            PublicKey pub = keyPair.getPublic();
            PrivateKey pri = keyPair.getPrivate();
            Cipher rsacipher = 
                Cipher.getInstance("RSA", LordaraProvider.NAME);
            // encrypt mode
            rsacipher.init(Cipher.ENCRYPT_MODE, pub);
            byte[] encrypted = rsacipher.doFinal(input);
            // the ciphertext must differ from the plaintext
            if(Arrays.equals(encrypted, input))
                throw new KSXRuntimeException("pair-wise consistency test fail.(ciphertext=plaintext)");
            // decrypt mode
            rsacipher.init(Cipher.DECRYPT_MODE, pri);
            byte[] output = rsacipher.doFinal(encrypted);
            // decryption must give back the plaintext
            if(!Arrays.equals(output, input))
                throw new KSXRuntimeException("pair-wise consistency test fail.(plaintext!=output)");
        } catch (KSXRuntimeException ke) {
            // Rethrown as is so that the specific failure message is not wrapped by the catch
            // below.
            throw ke;
        } catch (Exception e) {
            throw new KSXRuntimeException("Internal Error in pair-wise consistency test", e);
        }

    }

    @Override
    protected void initWithParams(AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidAlgorithmParameterException
    {
        // Initialization with a parameter spec is always rejected; only initWithSize configures
        // the generator.
        throw new InvalidAlgorithmParameterException();
    }

    public void changePublicExponent(int val)
    {
        // The int is parsed as decimal text; the new value is used, including by the gcd checks,
        // on the next generation.
        publicExponent = new BigInteger(val+"");
    }

}
