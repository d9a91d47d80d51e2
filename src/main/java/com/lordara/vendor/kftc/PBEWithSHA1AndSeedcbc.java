/*
 * Password-based SEED-CBC cipher that turns a PBEKey and PBE parameters into a SEED key and IV,
 * then hands them to the Seedcbc parent. Only the AlgorithmParameterSpec form of engineInit does
 * any work, and the other two init forms always throw. That form derives 32 bytes with the
 * SHA1-based PBKDF in this package. It splits them into a 16-byte key and a 16-byte IV, forces
 * PKCS5 padding and initializes the parent. Checked exceptions raised along the way leave the
 * undeclared method through sneakyThrow.
 */
package com.lordara.vendor.kftc;

import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.cipher.SeedKey;
import com.lordara.provider.crypto.cipher.Seedcbc;
import com.lordara.provider.pkcs.pkcs5.PBEKey;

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

    public void engineInit(int opmode, Key key, AlgorithmParameters params,
                           SecureRandom random) throws InvalidAlgorithmParameterException {
        // This form is always refused; callers must pass a PBEParameterSpec through the
        // AlgorithmParameterSpec overload.
        throw new InvalidAlgorithmParameterException("PBEParameterSpec is needed");
    }

    public void engineInit(int opmode, Key key, SecureRandom random) {
        // The overriding signature declares no checked exception, so sneakyThrow is what lets the
        // InvalidKeyException escape.
        throw sneakyThrow(new InvalidKeyException("PBEParameterSpec is needed"));
    }

    public void engineInit(int opmode, Key key,
                           AlgorithmParameterSpec params,
                           SecureRandom random) {
        try {
            if(params==null) {
                throw new InvalidAlgorithmParameterException("param is Null");
            }

            byte[] results;
            byte[] key16 = new byte[16];
            byte[] iv = new byte[16];

            // The cast below applies to the AutoJCE.toJCEX result, not to params itself. A key
            // that is not a PBEKey, or a result of another type, fails with ClassCastException,
            // which the outer catch rethrows.
            Object jcexParams = AutoJCE.toJCEX(params);
            try {
                // Asks for 32 derived bytes split at 16: bytes 0..15 become the SEED key and bytes
                // 16..31 the IV.
                PBKDF pbkdf = new PBKDF(
                    (PBEKey)key,
                    (PBEParameterSpec)jcexParams,
                    MessageDigest.getInstance("SHA1"),32,16);
                results = pbkdf.process();
                System.arraycopy(results, 0, key16, 0, 16);
                System.arraycopy(results,16, iv,0,16);
                for(int i=0; i< results.length; i++) { results[i]=0; }
            } catch (NoSuchAlgorithmException e) {
                throw new InvalidAlgorithmParameterException("No SHA1");
            }

            try {
                engineSetPadding("PKCS5Padding");
            } catch (javax.crypto.NoSuchPaddingException e) {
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
        throw (T) thrown;
    }
}
