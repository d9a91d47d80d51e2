/*
 * Turns password specs and raw PBE secret key specs into PBEKey objects holding password bytes.
 * generateSecret chooses the byte conversion by spec type and wraps the result, while
 * engineGenerateSecret and engineTranslateKey are the JCE-facing entry points. The static
 * converters can also be called on their own.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactorySpi;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.spec.PBEKeySpec16;
import com.lordara.provider.crypto.spec.PBEKeySpec8;
import com.lordara.provider.pkcs.pkcs5.PBEKey;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PKCS5KeyFactory extends SecretKeyFactorySpi {
    public static byte[] getPBEKey(PBEKeySpec spec) {
        // Only PBEKeySpec16 gets the two-byte form; every other PBEKeySpec, PBEKeySpec8 or not, is
        // converted by getPBEKey8.
        if(spec instanceof PBEKeySpec16)
            return getPBEKey16(spec);
        else if(spec instanceof PBEKeySpec8);
        return getPBEKey8(spec);
    }

    public static byte[] getPBEKey16(PBEKeySpec spec) {
        char[] pass256 = spec.getPassword();
        // Each char becomes two bytes, high byte first, followed by two zero bytes; for example
        // the password "ab" gives 00 61 00 62 00 00. The array returned by getPassword is
        // overwritten with zeros as it is read.
        byte[] pass = new byte[pass256.length*2+2];
        for (int i=0; i < pass256.length; i++) {
            pass[2*i] = (byte)((pass256[i] >> 8) & 0xFF);
            pass[2*i+1] = (byte)(pass256[i] & 0x00FF);
            pass256[i] = 0x00;
        }
        pass[pass.length-1] = (byte)0x00;
        pass[pass.length-2] = (byte)0x00;
        return pass;
    }

    public static byte[] getPBEKey8(PBEKeySpec spec) {
        char[] pass256 = spec.getPassword();
        byte[] pass = new byte[pass256.length];
        for (int i=0; i < pass256.length; i++) {
            // Only the low byte of each char is kept, so a char 0x0141 becomes 0x41; no terminator
            // is added.
            pass[i] = (byte)(pass256[i] & 0x00FF);
            pass256[i] = 0x00;
        }
        return pass;
    }

    @Override
    protected SecretKey generateSecret(KeySpec keySpec)
                    throws InvalidKeySpecException {
        if (keySpec instanceof PBEKeySpec) {
            byte[] keybytes = getPBEKey((PBEKeySpec)keySpec);
           SecretKey secretKey = new PBEKey(keybytes);
           Arrays.fill(keybytes, (byte)0);
            return secretKey;
        } else if (keySpec instanceof SecretKeySpec) {
            keySpec = (KeySpec)AutoJCE.toJCEX(keySpec);
            byte[] keybytes;
            // A SecretKeySpec is accepted only after conversion by AutoJCE.toJCEX and only if its
            // algorithm is exactly "PBE" and its format "RAW"; its encoded bytes are then wrapped
            // unchanged as the password.
            if (!"PBE".equals(((com.lordara.cryptox.spec.SecretKeySpec)keySpec).getAlgorithm()))
                throw new InvalidKeySpecException("SecretKeySpec not for SEED");
            if (!"RAW".equals(((com.lordara.cryptox.spec.SecretKeySpec)keySpec).getFormat()))
                throw new InvalidKeySpecException("Unknown encoding format in KeySpec");
               keybytes = ((com.lordara.cryptox.spec.SecretKeySpec)keySpec).getEncoded();
                SecretKey secretKey = new PBEKey(keybytes);
                Arrays.fill(keybytes, (byte)0);
                return secretKey;
        } else throw new InvalidKeySpecException(keySpec.getClass().getName()+" not valid for PKCS#5 Key.");
    }

    @Override
    protected javax.crypto.SecretKey engineGenerateSecret(KeySpec keySpec)
    throws InvalidKeySpecException {
        return generateSecret(keySpec);
    }

    @Override
    protected javax.crypto.SecretKey engineTranslateKey(javax.crypto.SecretKey key)
    throws InvalidKeyException {
        // Any key whose algorithm is exactly "PBE" is rebuilt as a PBEKey from its encoded bytes.
        if(!key.getAlgorithm().equals("PBE")) throw new InvalidKeyException("Not a PKCS#5 PBEKey");
        return new PBEKey(key.getEncoded());
    }
}
