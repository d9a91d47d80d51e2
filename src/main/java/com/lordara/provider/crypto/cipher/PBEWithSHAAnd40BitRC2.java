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

/**
 *  The <code>PBEWithSHAAnd40BitRC2</code> class implements a password based
 *  RC2 cipher with 40-bit key. Key and IV are derived with the PKCS#12 key
 *  derivation function using SHA-1.
 */
public class PBEWithSHAAnd40BitRC2 extends RC2cbc {
    /**
     * Constructs a <code>PBEWithSHAAnd40BitRC2</code> object.
     */
    public PBEWithSHAAnd40BitRC2() throws NoSuchPaddingException {}


    /**
     * {@inheritDoc}
     */
    @Override
    protected final int engineGetKeySize(Key key) {
        return 40;
    }

    /**
     * {@inheritDoc}
     *
     * @throws InvalidAlgorithmParameterException  always, since a
     * PBEParameterSpec is needed.
     */
    @Override
    public void engineInit(int opmode, Key key,
                              AlgorithmParameters params,
                              SecureRandom random)
                            throws InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException("PBEParameterSpec is needed");
    }

    /**
     * {@inheritDoc}
     *
     * @throws InvalidKeyException always, since a PBEParameterSpec is needed.
     */
    @Override
    public void engineInit(int opmode, Key key, SecureRandom random) {
        throw sneakyThrow(new InvalidKeyException("PBEParameterSpec is needed"));
    }

    /**
     * {@inheritDoc}
     *
     * The padding is set to PKCS5Padding.
     *
     * @throws InvalidAlgorithmParameterException  if SHA1 or PKCS5Padding
     * is not available.
     */
    @Override
    public void engineInit(int opcode, Key key, AlgorithmParameterSpec params,
                       SecureRandom random) {
        try {
        if (params instanceof PBEParameterSpec) params = (AlgorithmParameterSpec)AutoJCE.toJCEX(params);

        byte[] keybytes, iv;
        try {
        // PKCS#12 key and IV derivation with SHA-1
            PBKDFForPKCS12 pbe5 = new PBKDFForPKCS12();
           keybytes = pbe5.process((PBEKey)key, (com.lordara.cryptox.spec.PBEParameterSpec)params,
                                   MessageDigest.getInstance("SHA1"),
                                   5, (byte) 1);

           iv = pbe5.process((PBEKey)key, (com.lordara.cryptox.spec.PBEParameterSpec)params,
                                   MessageDigest.getInstance("SHA1"),
                                   8, (byte) 2);
        } catch (NoSuchAlgorithmException e) {
            throw new InvalidAlgorithmParameterException("No SHA1");
        }

        try {
            engineSetPadding("PKCS5Padding");
        } catch (javax.crypto.NoSuchPaddingException e) {
            throw new InvalidAlgorithmParameterException("PKCS5Padding needed");
        }
        super.engineInit(opcode, new RC2Key(keybytes), new RC2ParameterSpec(40, iv), random);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
