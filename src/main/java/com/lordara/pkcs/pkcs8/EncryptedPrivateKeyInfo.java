package com.lordara.pkcs.pkcs8;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.pkcs.pkcs8.spec.EnhancedPKCS8EncodedKeySpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.cipher.PEOBEParameterData;
import com.lordara.provider.crypto.spec.PBES2ParameterSpec;
import com.lordara.provider.pkcs.pkcs5.PBEKey;
import com.lordara.provider.pkcs.pkcs5.PBES2Data;

import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;

/**
 * The <code>EncryptedPrivateKeyInfo</code> class represents a block type of
 * ASN.1 sequence for the encrypted private key information. It can encrypt a
 * private key info or decrypt the encrypted data with the algorithm ID and
 * the given key spec.
 */

public class EncryptedPrivateKeyInfo extends ASN1Object {
    private AlgorithmID algorithmID;
    private PrivateKeyInfo privateKeyInfo;
    private byte[] encryptedData;
    static Class paramSpecClass;

    public EncryptedPrivateKeyInfo () {
        algorithmID = new AlgorithmID();
    }

    /**
     * Sets dirty so getEncoded re-encodes from the decoded fields instead of keeping a copy of the
     * stream bytes.
     */
    public EncryptedPrivateKeyInfo (InputStream input) {
        algorithmID = new AlgorithmID();
        decode(new BERDecoder(input));
        dirty = true;
    }

    /**
     * Caches a clone of the input as the encoding and clears dirty, so getEncoded returns these
     * exact bytes and later changes to the caller's array do not affect it.
     */
    public EncryptedPrivateKeyInfo (byte[] input) {
        algorithmID = new AlgorithmID();
        decode (new BERDecoder(input));
        encoded = (byte[]) input.clone();
        dirty = false;
    }

    /**
     * Encrypts at once and fills encryptedData; the DER bytes returned by encryptPrivateKeyInfo
     * are not kept here.
     */
    public EncryptedPrivateKeyInfo(PrivateKeyInfo priv,
            PBEKeySpec keySpec, AlgorithmID algID)
    throws IOException, NoSuchAlgorithmException,
    NoSuchProviderException, InvalidKeySpecException, BadPaddingException {

        this.algorithmID = new AlgorithmID();
        this.privateKeyInfo = priv;
        // algID is stored as given, not copied, so later changes the caller makes to it show up in
        // encode().
        this.algorithmID = algID;
        encryptPrivateKeyInfo(privateKeyInfo, keySpec, algorithmID);
    }

    /**
     * Construct an Encrypted Private Key Info
     * @param privateKeyInfo privateKeyInfo to be Encrypted.
     * @param keySpec specified specifications of the password-based encoding key.
     * @param algID the encryption algorithm ID with its parameters.
     * @exception IOException
     */
    public EncryptedPrivateKeyInfo(PrivateKeyInfo privateKeyInfo,
            javax.crypto.spec.PBEKeySpec keySpec, AlgorithmID algID)
    throws IOException, NoSuchAlgorithmException,
    NoSuchProviderException, InvalidKeySpecException, BadPaddingException {

        // Converts the JCE key spec into the provider's own PBEKeySpec type before delegating.
        this((PrivateKeyInfo)privateKeyInfo,
             (PBEKeySpec) AutoJCE.toJCEX(keySpec),algID);
    }

    /**
     * Encrypts the private key with given key to create the encrypted
     * data.
     * @param privateKeyInfo the privateKeyInfo to be encrypted.
     * @param keySpec specified specifications of the password-based encoding key.
     * @param algID the encryption algorithm ID with its parameters.
     * @return the DER encoding of the algorithm ID and the encrypted data.
     * @exception IOException
     * @exception BadPaddingException if the encryption fails.
     */
    protected byte[] encryptPrivateKeyInfo(PrivateKeyInfo privateKeyInfo,
                      PBEKeySpec keySpec,AlgorithmID algID)
    throws IOException, NoSuchAlgorithmException,
    NoSuchProviderException, InvalidKeySpecException, BadPaddingException {

        String algName;
        byte[] encoded;
        Cipher authEnCipher;

        try {
            encoded = privateKeyInfo.getEncoded();
        } catch (ASN1Exception ae) {
            throw new IOException(ae.toString());
        }

        // An outer ID of "SEEDcbc" is mapped to the matching PBE cipher name; decrypt uses the
        // same mapping, so keep the two in step.
        algName = algID.getAlgName();
        if(algName.equals("SEEDcbc")) {
          algName = "PBEWithSHA1AndSeedcbcKICA";
        }

        // Cipher and key lookups sit outside the try below, so an unknown algorithm name (or
        // padding) reaches the caller as NoSuchAlgorithmException and is not turned into
        // BadPaddingException.
        try {
            authEnCipher = Cipher.getInstance(algName, LordaraProvider.NAME);
        } catch (javax.crypto.NoSuchPaddingException e) {
            throw new NoSuchAlgorithmException(e.toString());
        }

            SecretKeyFactory skf = SecretKeyFactory.getInstance("PKCS5",
                            LordaraProvider.NAME);
            SecretKey key = skf.generateSecret(keySpec);
            byte[] result;

            // Every exception in this block, including bad PBES2 parameters or a missing key
            // length, is printed and rethrown as BadPaddingException, so callers cannot tell
            // malformed parameters from a failed encryption.
            try {
               if(algName.equals("PBES2")) {
                  PBES2Data p5 = null;
                  try {
                      p5 =  new PBES2Data(algID.getParameter());
                  } catch(ASN1Exception e2) {
                      throw new IOException(e2.toString());
                  }
                  PBEParameterSpec algSpec = new PBEParameterSpec(
                                 p5.getSalt(), p5.getIterationCount());

                  AlgorithmID encSchemeID = p5.getEncryptionScheme();

                  String encSchemeName = encSchemeID.getAlgName();

                  AlgorithmParameters algParameters =
                    AlgorithmParameters.getInstance(encSchemeName,LordaraProvider.NAME);

                  // The encryption scheme's own parameter is passed to the scheme's
                  // AlgorithmParameters.
                  algParameters.init(encSchemeID.getParameter());

                  // -1 means the PBES2 parameters carry no key length. Defaults are in bytes: DES
                  // 8, triple DES 24, SEED, ARIA, Rijndael and AES 16 (128 bits). Any other scheme
                  // must state its length.
                  int keyLength = p5.getKeyLength();

                  // no key length given: derive it from the encryption scheme
                  if(keyLength == -1) {

                       if ( encSchemeName.equals ( "DEScbc" ) ) {
                           keyLength = 8 ;
                       }
                       else if ( encSchemeName.equals ( "DESedecbc" ) ) {
                           keyLength = 24 ;
                       }
                       else if ( encSchemeName.equals ( "SEEDcbc" ) ||
                    		     encSchemeName.equals ( "ARIAcbc" )	||
                    		     encSchemeName.equals ( "Rijndaelcbc") ||
                    		     encSchemeName.equals ( "AEScbc")) {
                           keyLength = 16 ;
                       }
                       else {
                       	   throw new InvalidAlgorithmParameterException("Key Length needed");
                       }
                  }

                  PBES2ParameterSpec pBES2ParameterSpec = new PBES2ParameterSpec(algSpec,
                      encSchemeName,keyLength,algParameters, p5.getPRFAlgorithm().getAlgName());

                  authEnCipher.init(javax.crypto.Cipher.ENCRYPT_MODE,key,pBES2ParameterSpec);

               } else {  // not PBES2 ALGORITHM ID

                   AlgorithmParameters param =
                   		AlgorithmParameters.getInstance("PBE", LordaraProvider.NAME);

                  // Only the salt and iteration count of the PEOBE parameters are used to build
                  // the PBE parameter spec.
                  if(algName.equals("PEOBEWithSHA1AndSeedcbc")) {
                    PEOBEParameterData p = new PEOBEParameterData(algID.getParameter());
                    PBEParameterSpec ps = new PBEParameterSpec(p.getSalt(),p.getIterationCount());
                    param.init(ps);
                  }
                  else {
                    param.init(algID.getParameter());
                  }

                  // The spec class is looked up by name once and cached in a static field. Two
                  // threads on a first call may both look it up; each stores the same result.
                  Class clazz;
                  if (paramSpecClass == null) {
              		try {
              			clazz = Class.forName("com.lordara.cryptox.spec.PBEParameterSpec");
              		} catch (ClassNotFoundException e) {
              			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
              		}
              		paramSpecClass = clazz;
                  }
                  else {
              		clazz = paramSpecClass;
                  }
                  authEnCipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key,
                		  param.getParameterSpec(clazz));
               }

              // encryptedData is set before DER encoding, so it holds the new ciphertext even if
              // encoding then fails.
              encryptedData = authEnCipher.doFinal(encoded);
              ((PBEKey)key).zeroize();

              DEREncoder der = new DEREncoder();

              try {
                  // SEQUENCE {
                  //     AlgorithmID,
                  //     OCTET STRING encryptedData
                  // }
                  int pos = der.encodeSequence();
                  algID.encode(der);
                  der.encodeOctetString(encryptedData);
                  der.endOf(pos);
                  // Same SEQUENCE layout that encode() writes.
                  result = der.toByteArray();
              } catch (ASN1Exception ae) {
                  throw new IOException(ae.toString());
              }
            } catch (Exception e) {
              e.printStackTrace();
              throw new BadPaddingException("PrivateKey Decrypt Bad padding");
            } finally {
              ((PBEKey)key).zeroize();
            }
        return result;
    }

    /**
     * Decodes the ASN.1 sequence of the algorithm ID and the encrypted data.
     * @param als the ASN.1 object structure decoder.
     */
    @Override
    public void decode(ASN1Decoder als) {
        // Expects SEQUENCE { AlgorithmID, OCTET STRING }. privateKeyInfo is not set by decoding.
        int pos = als.decodeSequence();
        algorithmID.decode(als);
        encryptedData = als.decodeOctetString();
        als.endOf(pos);
    }

    /**
     * Decrypts the encrypted data to create the private key according to
     * the given key spec and the AlgorithmID.
     * @param keySpec specified specifications of the password-based encoding key.
     * @return an instance of PrivateKey.
     * @exception NoSuchAlgorithmException if key decrypting algorithm is
     *  unsupported.
     * @exception InvalidKeySpecException if invalid key specification found.
     * @exception BadPaddingException if decryption fails by padding error.
     */
    public PrivateKey decrypt(PBEKeySpec keySpec) {
        // checked exceptions are rethrown without being declared
        try {
        Cipher authDCipher;
        String algName;

        algName = algorithmID.getAlgName();
        if(algName.equals("SEEDcbc")) {
          algName = "PBEWithSHA1AndSeedcbcKICA";
        }

        authDCipher = Cipher.getInstance(algName, LordaraProvider.NAME);
        SecretKeyFactory skf = SecretKeyFactory.getInstance(
            "PKCS5",LordaraProvider.NAME);
        // The key is created before the inner try so the finally block can always zeroize it.
        SecretKey key = skf.generateSecret(keySpec);

        try {
              if(algName.equals("PBES2")) {
                  PBES2Data p5 = null;
                  try {
                      p5 =  new PBES2Data(algorithmID.getParameter());
                  } catch(ASN1Exception e) {
                      throw new IOException(e.toString());
                  }

                  PBEParameterSpec algSpec = new PBEParameterSpec(
                      p5.getSalt(), p5.getIterationCount());

                  AlgorithmID encSchemeID = p5.getEncryptionScheme();
                  String encSchemeName = encSchemeID.getAlgName();

                  AlgorithmParameters algParameters =
                 	AlgorithmParameters.getInstance(encSchemeName, LordaraProvider.NAME);


                  algParameters.init(encSchemeID.getParameter());

                  int keyLength = p5.getKeyLength();

                  if(keyLength == -1) {
                       if ( encSchemeName.equals ( "DEScbc" ) ) {
                           keyLength = 8 ;
                       }
                       else if ( encSchemeName.equals ( "DESedecbc" ) ) {
                           keyLength = 24 ;
                       }
                       else if ( encSchemeName.equals ( "SEEDcbc" ) ||
                    		     encSchemeName.equals ( "ARIAcbc" )	||
                    		     encSchemeName.equals ( "Rijndaelcbc") ||
                    		     encSchemeName.equals ( "AEScbc")) {
                           keyLength = 16 ;
                       }
                       else {
                       	   throw new InvalidAlgorithmParameterException("Key Length needed");
                       }
                  }

                  PBES2ParameterSpec pBES2ParameterSpec = new PBES2ParameterSpec(algSpec,
                      encSchemeName,keyLength,algParameters,p5.getPRFAlgorithm().getAlgName());

                  authDCipher.init(javax.crypto.Cipher.DECRYPT_MODE,key,pBES2ParameterSpec);

              } else { // not PBES2 Algorithm ID
                  AlgorithmParameters param =
                 		  AlgorithmParameters.getInstance("PBE", LordaraProvider.NAME);

                  if(algName.equals("PEOBEWithSHA1AndSeedcbc")) {
                      PEOBEParameterData p = new PEOBEParameterData(algorithmID.getParameter());
                      PBEParameterSpec ps = new PBEParameterSpec(p.getSalt(),p.getIterationCount());
                      param.init(ps);
                  }
                  else {
                      param.init(algorithmID.getParameter());
                  }

                  Class clazz;
                  if (paramSpecClass == null) {
              		try {
              			clazz = Class.forName("com.lordara.cryptox.spec.PBEParameterSpec");
              		} catch (ClassNotFoundException e) {
              			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
              		}
              		paramSpecClass = clazz;
                  }
                  else {
              		clazz = paramSpecClass;
                  }
                  authDCipher.init(javax.crypto.Cipher.DECRYPT_MODE, key,
                		  param.getParameterSpec(clazz));
              }

              // A wrong password usually shows up here as a padding failure.
              byte[] decrypted = authDCipher.doFinal(encryptedData);
              ((PBEKey)key).zeroize();
              EnhancedPKCS8EncodedKeySpec decBytes = new EnhancedPKCS8EncodedKeySpec(
                decrypted);
              // The KeyFactory is chosen from the algorithm inside the decrypted PKCS#8 structure.
              return decBytes.getKeyFactory(LordaraProvider.NAME).generatePrivate(decBytes);

        } catch ( javax.crypto.BadPaddingException ee ) {
            // The rethrown exception keeps neither the original message nor its cause.
            throw new BadPaddingException("BadPaddingException");
        } finally {
        	((PBEKey)key).zeroize();
        }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Decrypts the encrypted data to create the private key according to
     * the given key spec and the AlgorithmID.
     * @param keySpec specified specifications of the password-based encoding key.
     * @return an instance of PrivateKey.
     * @exception NoSuchAlgorithmException if key decrypting algorithm is
     *  unsupported.
     * @exception InvalidKeySpecException if invalid key specification found.
     * @exception BadPaddingException if decryption fails by padding error.
     */
    public PrivateKey decrypt(javax.crypto.spec.PBEKeySpec keySpec) {
        // Converts the JCE key spec to the provider type; exceptions pass through the other
        // overload unchanged.
        return decrypt((PBEKeySpec)AutoJCE.toJCEX(keySpec));
    }

    /**
     * Encodes the algorithm ID and the encrypted data as an ASN.1 sequence.
     * @param aes the ASN.1 object structure encoder.
     */
    @Override
    public void encode(ASN1Encoder aes) {
        algorithmID.getAlgName();
        algorithmID.getAlg();

        int pos = aes.encodeSequence();
        algorithmID.encode(aes);
        aes.encodeOctetString(encryptedData);
        aes.endOf(pos);
    }

    /**
     * Gets the algorithm id.
     * @return algorithm id.
     */
    public AlgorithmID getAlgorithmID() {
        return algorithmID;
    }
    /**
     * Gets the encrypted data
     * @return encrypted data
     */
    public byte[] getEncryptedData() {
        // Returns the internal array itself, not a copy.
        return encryptedData;
    }
    /**
     * Sets the algorithm id
     * @param algID algorithm id to set to
     */
    public void setAlgorithmID(AlgorithmID algID) {
        algorithmID = algID;
    }
    /**
     * Sets the encrypted data
     * @param data data to set to
     */
    public void setEncryptedData(byte[] data) {
        // Stores the caller's array itself, not a copy.
        encryptedData = data;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}//End of EncryptedPrivateKeyInfo
