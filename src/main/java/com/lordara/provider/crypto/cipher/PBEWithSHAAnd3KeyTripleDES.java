/*
 * Derives a three-key triple DES key and an IV from a password with a PBKDFForPKCS12 derivation
 * over SHA1, then runs the inherited DESede CBC cipher. Only the AlgorithmParameterSpec form of
 * engineInit initialises the cipher, and the other two forms always throw. Twenty-four derived
 * bytes supply three 8-byte DES keys, and a second derivation supplies the IV.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.spec.IvParameterSpec;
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

public class PBEWithSHAAnd3KeyTripleDES extends DESedecbc
{

   public PBEWithSHAAnd3KeyTripleDES() throws NoSuchPaddingException
   {
      super();
   }

   /*
    * This method overrides the getKeySize method in DESedecbc to report the
    * 168-bit key of three-key triple DES.
    */
   @Override
   protected final int engineGetKeySize(Key key)
   {
      // 168 equals three DES keys of 56 effective bits each. It is reported for any key passed.
      return 168;
   }

   @Override
   public void engineInit(int opmode, Key key, AlgorithmParameters params,
         SecureRandom random) throws InvalidAlgorithmParameterException
   {
      // Always fails, since the salt and iteration count come only from a spec.
      throw new InvalidAlgorithmParameterException(
            "PBEParameterSpec is needed");
   }

   @Override
   @SneakyThrows
   public void engineInit(int opmode, Key key, SecureRandom random)
   {
      // @SneakyThrows lets this checked exception escape without being declared.
      throw new InvalidKeyException("PBEParameterSpec is needed");

   }

   /*
    * AlgorithmParameterSpec = PBEParameterSpec, overriding the CipherSpi method
    */
   @Override
   @SneakyThrows
   public void engineInit(int opmode, Key key, AlgorithmParameterSpec params,
         SecureRandom random)
   {

      byte key_info[] = new byte[8];
      byte key2_info[] = new byte[8];
      byte key3_info[] = new byte[8];
      byte iv_info[];

      AlgorithmParameterSpec pbeP = params;
      // A javax.crypto PBEParameterSpec is converted to the provider's own spec type. Any other
      // spec must already be that type, or the casts below throw ClassCastException.
      if (params instanceof PBEParameterSpec)
         // need conversion
         pbeP = (AlgorithmParameterSpec) AutoJCE
               .toJCEX((AlgorithmParameterSpec) params);

      try
      {
         PBKDFForPKCS12 pbkdf = new PBKDFForPKCS12();

         // ID byte 1 derives key material, ID byte 2 derives the IV
         byte[] output = pbkdf.process((PBEKey) key,
               (com.lordara.cryptox.spec.PBEParameterSpec) pbeP,
               MessageDigest.getInstance("SHA1"), 24, (byte) 1);
         // The 24-byte output splits into bytes 0 to 7, 8 to 15 and 16 to 23, one slice per DES
         // key.
         System.arraycopy(output, 0, key_info, 0, 8);
         System.arraycopy(output, 8, key2_info, 0, 8);
         System.arraycopy(output, 16, key3_info, 0, 8);

         // The IV is derived separately with length 8 and ID 2, so it does not overlap the key
         // bytes.
         iv_info = pbkdf.process((PBEKey) key,
               (com.lordara.cryptox.spec.PBEParameterSpec) pbeP,
               MessageDigest.getInstance("SHA1"), 8, (byte) 2);

      }
      catch (NoSuchAlgorithmException e)
      {
         throw new InvalidAlgorithmParameterException("No SHA1");
      }

      try
      {
         // PKCS5Padding is requested on every init, before the parent init.
         engineSetPadding("PKCS5Padding");
      }
      catch (javax.crypto.NoSuchPaddingException e)
      {
         throw new InvalidAlgorithmParameterException(
               "PKCS5Padding needed");
      }

      // The three 8-byte keys go to DESedeKey in derivation order, and the 8-byte IV travels as an
      // IvParameterSpec.
      super.engineInit(opmode, new DESedeKey(key_info, key2_info,
            key3_info), new IvParameterSpec(iv_info), random);

   }

}
