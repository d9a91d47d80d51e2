/*
 * Derives a 128-bit RC2 key and a separate IV from a password with a PBKDFForPKCS12 derivation
 * over SHA1, then runs the inherited RC2 CBC cipher. Only the AlgorithmParameterSpec form of
 * engineInit works, and the other init forms always throw. The reported key size is fixed at 128
 * bits, matching the 16 bytes derived for the key.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.spec.RC2ParameterSpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.pkcs12.PBKDFForPKCS12;
import com.lordara.provider.pkcs.pkcs5.PBEKey;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.PBEParameterSpec;

import lombok.SneakyThrows;

/**
 *
 * This class represents the interface of SHA/128RC2 PBE mode.
 */
public class PBEWithSHAAnd128BitRC2 extends RC2cbc {

    public PBEWithSHAAnd128BitRC2() throws NoSuchPaddingException {
        super();
    }

    /*
     * This method overrides the getKeySize method in RC2cbc to report a
     * 128-bit key.
     */
    @Override
    protected final int engineGetKeySize(Key key) {
        // Returns 128 whatever key is passed: 16 derived key bytes times 8 bits equals 128.
        return 128;
    }

    @Override
    public void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        // Always fails, since the salt and iteration count are read only from a spec.
        throw new InvalidAlgorithmParameterException("PBEParameterSpec is needed");
    }

    @Override
    @SneakyThrows
    public void engineInit(int opmode, Key key, SecureRandom random) {
        // @SneakyThrows lets this checked exception escape without a throws clause.
        throw new InvalidKeyException("PBEParameterSpec is needed");

    }

    /*
     * AlgorithmParameterSpec = PBEParameterSpec, overriding the CipherSpi method
     */
    @Override
    @SneakyThrows
    public void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) {

        byte key_info[];
        byte iv_info[];
        AlgorithmParameterSpec pbeP = params;

        // A javax.crypto PBEParameterSpec is converted to the provider's spec type. Other specs
        // must already be that type, or the casts below throw ClassCastException.
        if (params instanceof PBEParameterSpec) { //need conversion
            pbeP = (AlgorithmParameterSpec) AutoJCE.toJCEX((AlgorithmParameterSpec) params);
        }

        try {
            PBKDFForPKCS12 pbkdf = new PBKDFForPKCS12();

            // ID byte 1 derives key material, ID byte 2 derives the IV
            key_info = pbkdf.process((PBEKey) key, (com.lordara.cryptox.spec.PBEParameterSpec) pbeP, MessageDigest
                    .getInstance("SHA1"), 16, (byte) 1);
            // The IV comes from a second call on the same derivation object, with length 8 and ID
            // 2. It is not split out of the key output, so the key and IV are derived
            // independently.
            iv_info = pbkdf.process((PBEKey) key, (com.lordara.cryptox.spec.PBEParameterSpec) pbeP, MessageDigest
                    .getInstance("SHA1"), 8, (byte) 2);
        } catch (NoSuchAlgorithmException e) {
            throw new InvalidAlgorithmParameterException("No SHA1");
        }

        try {
            // PKCS5Padding is requested on every init, before the parent init.
            engineSetPadding("PKCS5Padding");
        } catch (javax.crypto.NoSuchPaddingException e) {
            throw new InvalidAlgorithmParameterException("PKCS5Padding needed");
        }

        // The RC2 parameter 128 goes with the 16-byte key, agreeing with what engineGetKeySize
        // reports.
        super.engineInit(opmode, new RC2Key(key_info), new RC2ParameterSpec(128, iv_info), random);
    }
}
