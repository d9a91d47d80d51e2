/*
 * Derives a DES key and IV from a password with SHA1 and runs the inherited DES CBC cipher on
 * them. Only the AlgorithmParameterSpec overload of engineInit is usable. The AlgorithmParameters
 * and no-parameter overloads always throw, so the salt and iteration count must be given as a PBE
 * parameter spec.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.pkcs.pkcs5.PBEKey;
import com.lordara.provider.pkcs.pkcs5.PBKDF1;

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
 * This class represents the interface of SHA1/DES PBE mode.
 */
public class PBEWithSHA1AndDES extends DEScbc {

    public PBEWithSHA1AndDES() throws NoSuchPaddingException {
        super();
    }

    @Override
    public void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        // Always fails, since parameters are read only from a spec.
        throw new InvalidAlgorithmParameterException("PBEParameterSpec is needed");
    }

    @Override
    @SneakyThrows
    public void engineInit(int opmode, Key key, SecureRandom random) {
        // @SneakyThrows lets this checked exception propagate without being declared.
        throw new InvalidKeyException("PBEParameterSpec is needed");

    }

    /*
     * AlgorithmParameterSpec = PBEParameterSpec, overriding the CipherSpi method
     */
    @Override
    @SneakyThrows
    public void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) {

        byte key_info[] = new byte[8];
        byte iv_info[] = new byte[8];

        AlgorithmParameterSpec pbeP = params;
        // A javax.crypto PBEParameterSpec is converted to the provider's own spec type. Other
        // specs pass through unchanged and must already be that type, or the cast below throws
        // ClassCastException.
        if (params instanceof PBEParameterSpec) { //need conversion
            pbeP = (AlgorithmParameterSpec) AutoJCE.toJCEX((AlgorithmParameterSpec) params);
        }

        try {
            PBKDF1 pbkdf = new PBKDF1((PBEKey) key, (com.lordara.cryptox.spec.PBEParameterSpec) pbeP, MessageDigest
                    .getInstance("SHA1"), 16);
            byte output[] = pbkdf.process();

            // The first 8 of the 16 requested bytes form the DES key and the next 8 the IV. The
            // whole output array is then zeroed so only the two copies remain.
            System.arraycopy(output, 0, key_info, 0, 8);
            System.arraycopy(output, 8, iv_info, 0, 8);
            for (int i = 0; i < output.length; i++)
                output[i] = 0;
        } catch (NoSuchAlgorithmException e) {
            throw new InvalidAlgorithmParameterException("No SHA1");
        }

        try {
            // PKCS5Padding is requested before the parent init, so each initialisation uses it.
            // The parent then receives a DESKey and an IvParameterSpec.
            engineSetPadding("PKCS5Padding");
        } catch (javax.crypto.NoSuchPaddingException e) {
            throw new InvalidAlgorithmParameterException("PKCS5Padding needed");
        }

        /* call DEScbc's engineInit */
        super.engineInit(opmode, new DESKey(key_info), new IvParameterSpec(iv_info), random);
    }
}
