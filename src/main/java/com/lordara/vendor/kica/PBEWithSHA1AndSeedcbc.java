/*
 * Password-based SEED-CBC cipher that derives a 16-byte SEED key from a PBEKey and a
 * PBEParameterSpec with SHA1 through PBKDF1, forces PKCS5 padding and initializes the Seedcbc
 * parent. Only the AlgorithmParameterSpec form of engineInit does any work, and the other two init
 * forms always throw. The IV comes from a constant string, so only the key depends on the
 * password, salt and iteration count.
 */
package com.lordara.vendor.kica;

import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.provider.crypto.cipher.SeedKey;
import com.lordara.provider.crypto.cipher.Seedcbc;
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

public class PBEWithSHA1AndSeedcbc extends Seedcbc {
    public PBEWithSHA1AndSeedcbc() throws NoSuchPaddingException {
        super();
    }

    public void engineInit(int opmode,
                           Key key,
                           AlgorithmParameters params,
                           SecureRandom random)
        throws InvalidAlgorithmParameterException
    {
        throw new InvalidAlgorithmParameterException("PBEParameterSpec is needed");
    }

    public void engineInit(int opmode, Key key, SecureRandom random) {
        throw sneakyThrow(new InvalidKeyException("PBEParameterSpec is needed"));
    }

    public void engineInit(int opmode,
                           Key key,
                           AlgorithmParameterSpec params,
                           SecureRandom random)
    {
        try {
            byte[] results;
            byte[] key16 = new byte[16];
            byte[] iv = ("0123456789012345").getBytes();
            PBKDF1 pbkdf1;

            try {
                // params is cast with no null check or conversion. A key that is not a PBEKey, or
                // a spec of another type, gives ClassCastException, which the outer catch
                // rethrows.
                pbkdf1 = new PBKDF1((PBEKey)key,(PBEParameterSpec)params, MessageDigest.getInstance("SHA1"),16);
                results = pbkdf1.process();
                // Only the first 16 bytes of the PBKDF1 output are kept as the SEED key, and the
                // buffer is then wiped.
                System.arraycopy(results, 0, key16, 0, 16);
                for(int i=0; i< results.length; i++) { results[i]=0; }
            } catch (NoSuchAlgorithmException e2) {
                throw new InvalidAlgorithmParameterException("No SHA1");
            }

            try {
                engineSetPadding("PKCS5Padding");
            } catch (javax.crypto.NoSuchPaddingException e2) {
                throw new InvalidAlgorithmParameterException("PKCS5Padding needed");
            }

            super.engineInit(opmode,
                             new SeedKey(key16),
                             new IvParameterSpec(iv),
                             random);
        } catch (Exception ex) {
            throw sneakyThrow(ex);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at each call and the cast is erased, so the original
        // checked exception propagates unchanged. The RuntimeException return type lets callers
        // write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
