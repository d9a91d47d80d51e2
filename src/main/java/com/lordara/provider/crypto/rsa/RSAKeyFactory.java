/*
 * Converts RSA keys to and from key specifications for a provider key factory. generatePublic and
 * generatePrivate build the RSA implementation key classes from modulus and exponent specs or from
 * encoded bytes, and getKeySpec goes the other way. translateKey rebuilds a foreign RSA key by
 * asking getKeySpec for a spec and passing it back into generatePublic or generatePrivate. Private
 * CRT keys and specs are always tested before plain private ones, because the CRT types are
 * subtypes and would otherwise lose their CRT values. Each failure surfaces as an
 * InvalidKeySpecException, except in translateKey, which reports an InvalidKeyException.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.cryptox.KeyFactorySpi;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.spec.PKCS1EncodedPrivateKeySpec;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * The RSAKeyFactory class provides a new crypto service API.
 * The RSAKeyFactory is used to convert
 * opaque keys(of type PublicKey and PrivateKey)
 * into key specifications(transparent representations of the underlying keys),
 * and vice versa.
 *
 */
public class RSAKeyFactory extends KeyFactorySpi
{

  /**
   * Class objects for the spec types, looked up by name on first use and then reused; being
   * static, they are shared by every factory instance.
   */
  static Class rsaPublicKeySpecClass =  null;
  static Class rsaPrivateCrtKeySpecClass =  null;
  static Class rsaPrivateKeySpecClass =  null;
  /**
   * Used by getKeySpec to recognise requests for the PKCS#1 private key encoding.
   */
  static Class pkcs1PrivateKeySpecClass =  null;

  /**
   * Construct an RSAKeyFactory for the RSA algorithm
   *
   */
  public RSAKeyFactory() {}

  /**
   * Keys that are already instances of this package's implementation classes come back unchanged;
   * any other RSA key is copied value by value into a new implementation key.
   */
  @Override
  protected Key translateKey(Key key) throws InvalidKeyException
  {
    // Per-call copies of the spec classes, filled either from the static cache or by a lookup that
    // also fills the cache.
    Class rsaPublicKeySpecClass = null;
    Class rsaPrivateKeySpecClass = null;
    Class rsaPrivateCrtKeySpecClass = null;
    try {
      if(key instanceof RSAPublicKey) {
        // The same object is returned, not a copy.
        if(key instanceof RSAPublicKeyImpl)
          return key;
        else {
          if(this.rsaPublicKeySpecClass == null)
            this.rsaPublicKeySpecClass =
              rsaPublicKeySpecClass =
              Class.forName("java.security.spec.RSAPublicKeySpec");
          else
            rsaPublicKeySpecClass = this.rsaPublicKeySpecClass;
          // getKeySpec returns an RSAPublicKeySpec here, so the cast below holds.
          KeySpec keySpec = getKeySpec(key, rsaPublicKeySpecClass);
          return generatePublic((RSAPublicKeySpec)keySpec);
        }
      } else if(key instanceof RSAPrivateCrtKey) {
        if(key instanceof RSAPrivateCrtKeyImpl)
          return key;
        else {
          if(this.rsaPrivateCrtKeySpecClass == null)
            this.rsaPrivateCrtKeySpecClass =
              rsaPrivateCrtKeySpecClass =
              Class.forName("java.security.spec.RSAPrivateCrtKeySpec");
          else
            rsaPrivateCrtKeySpecClass = this.rsaPrivateCrtKeySpecClass;
          KeySpec keySpec = getKeySpec(key, rsaPrivateCrtKeySpecClass);
          return generatePrivate((RSAPrivateCrtKeySpec)keySpec);
        }
      } else if(key instanceof RSAPrivateKey) {
        if(key instanceof RSAPrivateKeyImpl)
          return key;
        else {
          if(this.rsaPrivateKeySpecClass == null)
            this.rsaPrivateKeySpecClass =
              rsaPrivateKeySpecClass =
              Class.forName("java.security.spec.RSAPrivateKeySpec");
          else
            rsaPrivateKeySpecClass = this.rsaPrivateKeySpecClass;
          KeySpec keySpec = getKeySpec(key, rsaPrivateKeySpecClass);
          return generatePrivate((RSAPrivateKeySpec)keySpec);
        }
      } else {
        // Non-RSA keys cannot be translated.
        throw new InvalidKeyException("Wrong algorithm type");
      }
    } catch(InvalidKeySpecException e) {
      // Spec failures are reported as InvalidKeyException, keeping the original message text.
      throw new InvalidKeyException("Cannot translate key: "+ e.getMessage());
    } catch(ClassNotFoundException e) {
      // The classes looked up are standard JDK spec classes, so a lookup failure is rethrown as an
      // error with the lookup exception as its cause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Generate a private key from the given key specification.
   *
   * @return the generated PrivateKey object
   */
  @Override
  protected PrivateKey generatePrivate(KeySpec keySpec) 
    throws InvalidKeySpecException
  {
    try {
      // RSAPrivateCrtKeySpec extends RSAPrivateKeySpec, so this test must come first or the CRT
      // values would be dropped.
      if(keySpec instanceof RSAPrivateCrtKeySpec) {
        RSAPrivateCrtKeySpec spec = (RSAPrivateCrtKeySpec)keySpec;
        return new
          RSAPrivateCrtKeyImpl(spec.getModulus(), spec.getPublicExponent(),
                               spec.getPrivateExponent(), spec.getPrimeP(),
                               spec.getPrimeQ(), spec.getPrimeExponentP(),
                               spec.getPrimeExponentQ(),
                               spec.getCrtCoefficient());
      } else if(keySpec instanceof RSAPrivateKeySpec) {
        RSAPrivateKeySpec spec = (RSAPrivateKeySpec)keySpec;
        return new RSAPrivateKeyImpl(spec.getModulus(),
                                     spec.getPrivateExponent());
      } else if(keySpec instanceof PKCS8EncodedKeySpec) {
        PKCS8EncodedKeySpec pkcs8Spec = (PKCS8EncodedKeySpec)keySpec;
        // The PKCS#8 bytes are first parsed as a CRT key; if that constructor rejects them, the
        // same bytes are parsed again as a plain modulus and exponent key.
        try {
          return new RSAPrivateCrtKeyImpl(pkcs8Spec.getEncoded());
        }catch(InvalidKeyException e) {
          return new RSAPrivateKeyImpl(pkcs8Spec.getEncoded());
        }
      } else if(keySpec instanceof PKCS1EncodedPrivateKeySpec) {
        PKCS1EncodedPrivateKeySpec pkcs1Spec = 
          (PKCS1EncodedPrivateKeySpec)keySpec;
        // Raw PKCS#1 key bytes are wrapped in a PKCS#8 PrivateKeyInfo carrying the RSA algorithm
        // identifier, so the PKCS#8-parsing constructors can read them.
        PrivateKeyInfo pki = new PrivateKeyInfo();
        pki.setPrivateKey(pkcs1Spec.getEncoded());
        pki.setPrivateKeyAlgorithm(new AlgorithmID("1.2.840.113549.1.1.1"));

        // An ASN1Exception from encoding or parsing is turned into an InvalidKeyException so that
        // the outer catch triggers the plain-key fallback.
        try {
          try {
            return new RSAPrivateCrtKeyImpl(pki.getEncoded());
          }catch(ASN1Exception e) {
            throw new InvalidKeyException(e.getMessage());
          }
        }catch(InvalidKeyException ie) {
          // not a CRT key: fall back to a plain private key
          try {
            // If this fallback also fails, the InvalidKeyException reaches the outermost catch.
            return new RSAPrivateKeyImpl(pki.getEncoded());
          }catch(ASN1Exception e) {
            throw new InvalidKeyException(e.getMessage());
          }
        }
      } else {
        throw new InvalidKeyException("Inappropriate key specification");
      }
    } catch (InvalidKeyException ik) {
      // Every InvalidKeyException raised above, including the unsupported-spec case, becomes an
      // InvalidKeySpecException here.
      throw new InvalidKeySpecException("Inappropriate key specification: "+
                                        ik.getMessage());
    }
  }

  /**
   * Return a specification for the given key.
   *
   * @param key the PrivateKey or PublicKey instance to
   * provide a specification for.
   * @param spec the specification class.
   * @return a key specification
   */
  @Override
  protected KeySpec getKeySpec(Key key, Class spec)
    throws InvalidKeySpecException
  {
    try {
      // Both classes are looked up by name on every call; unlike the PKCS#1 class, they are not
      // cached.
      Class rsaPublicKeySpecClass = 
        Class.forName("java.security.spec.RSAPublicKeySpec");
      Class x509EncodedKeySpecClass =
        Class.forName("java.security.spec.X509EncodedKeySpec");
      if(key instanceof RSAPublicKey) {
        // isAssignableFrom(spec) is true when the requested class is RSAPublicKeySpec or a
        // subclass of it.
        if(rsaPublicKeySpecClass.isAssignableFrom(spec)) {
          RSAPublicKey rsaPublicKey = (RSAPublicKey)key;
          return new RSAPublicKeySpec(rsaPublicKey.getModulus(), 
                                      rsaPublicKey.getPublicExponent());
        } else if(x509EncodedKeySpecClass.isAssignableFrom(spec)) {
          // The X.509 form is the key's own encoding, taken unchanged.
          return new X509EncodedKeySpec(key.getEncoded());
        } else {
          throw new InvalidKeySpecException("Inappropriate key specification");
        }
      } else if(key instanceof RSAPrivateCrtKey) {
        RSAPrivateCrtKey rsaPrivateCrtKey = (RSAPrivateCrtKey)key;
        // A request for RSAPrivateKeySpec or for its subclass RSAPrivateCrtKeySpec gets the full
        // eight-value CRT spec, which satisfies either type.
        if(Class.forName("java.security.spec.RSAPrivateKeySpec").isAssignableFrom(spec)) {
          return new RSAPrivateCrtKeySpec(rsaPrivateCrtKey.getModulus(),
                                          rsaPrivateCrtKey.getPublicExponent(),
                                          rsaPrivateCrtKey.getPrivateExponent(),
                                          rsaPrivateCrtKey.getPrimeP(),
                                          rsaPrivateCrtKey.getPrimeQ(),
                                          rsaPrivateCrtKey.getPrimeExponentP(),
                                          rsaPrivateCrtKey.getPrimeExponentQ(),
                                          rsaPrivateCrtKey.getCrtCoefficient()
                                          );
        }
        // Lazily fills the shared static cache on first use.
        if(pkcs1PrivateKeySpecClass == null) {
          pkcs1PrivateKeySpecClass =
            Class.forName("com.lordara.provider.crypto.spec.PKCS1EncodedPrivateKeySpec");
        }
        // For a CRT key, any requested class other than the two private spec kinds is refused with
        // the exception below.
        if(pkcs1PrivateKeySpecClass.isAssignableFrom(spec)) {
          // The key's values are copied into the implementation class so that its PKCS#8 encoding
          // is available whatever class the key came from.
          RSAPrivateCrtKeyImpl rsaPrivateCrtKeyImpl = 
            new RSAPrivateCrtKeyImpl(rsaPrivateCrtKey.getModulus(), 
                                     rsaPrivateCrtKey.getPublicExponent(),
                                     rsaPrivateCrtKey.getPrivateExponent(),
                                     rsaPrivateCrtKey.getPrimeP(),
                                     rsaPrivateCrtKey.getPrimeQ(),
                                     rsaPrivateCrtKey.getPrimeExponentP(),
                                     rsaPrivateCrtKey.getPrimeExponentQ(),
                                     rsaPrivateCrtKey.getCrtCoefficient()
                                     );
          try {
            // Parsing the PKCS#8 encoding and taking its inner private key field yields the PKCS#1
            // bytes.
            PrivateKeyInfo pki = new PrivateKeyInfo(rsaPrivateCrtKeyImpl.getEncoded());
            return new PKCS1EncodedPrivateKeySpec(pki.getPrivateKey());
          } catch (ASN1Exception ae) {}
        } else {
          throw new InvalidKeySpecException("Inappropriate key specification");
        }
      } else if(key instanceof RSAPrivateKey) {
        // Plain private keys carry only the modulus and private exponent, so no CRT spec is
        // offered.
        if(Class.forName("java.security.spec.RSAPrivateKeySpec").isAssignableFrom(spec)) {
          RSAPrivateKey rsaPrivateKey = (RSAPrivateKey)key;
          return new RSAPrivateKeySpec(rsaPrivateKey.getModulus(),
                                       rsaPrivateKey.getPrivateExponent());
        } else if(PKCS8EncodedKeySpec.class.isAssignableFrom(spec)) {
          // spec is PKCS8EncodedKeySpec
          return new PKCS8EncodedKeySpec(key.getEncoded());
        } else {
          throw new InvalidKeySpecException("Inappropriate key specification");
        }
      } else {
          // Reached for keys that are neither RSA public nor RSA private keys.
          throw new InvalidKeySpecException("Inappropriate key specification");
      }
    } catch (ClassNotFoundException rException) {
      throw new InvalidKeySpecException("Unsupported key specification: "+
                                        rException.getMessage());
    }
    return null;
  }

  /**
   * Generate a public key from the given key specification.
   *
   * @param keySpec the RSAPublicKeySpec or X509EncodedKeySpec required to build the key.
   * @return The RSAPublicKey generated.
   */
  @Override
  protected PublicKey generatePublic(KeySpec keySpec)
    throws InvalidKeySpecException
  {
    try {
      if(keySpec instanceof RSAPublicKeySpec) {
        RSAPublicKeySpec spec = (RSAPublicKeySpec) keySpec;
        // The modulus and exponent are passed straight to the implementation key.
        return new RSAPublicKeyImpl(spec.getModulus(),
                                    spec.getPublicExponent());
      } else if(keySpec instanceof X509EncodedKeySpec) {
        // The X.509 SubjectPublicKeyInfo is parsed first only to check its algorithm identifier; a
        // parse error is an ASN1Exception and becomes the illegal-encoding exception below.
        PublicKeyInfo pkInfo = new 
          PublicKeyInfo(((X509EncodedKeySpec)keySpec).getEncoded());
        if(!(pkInfo).getAlg().equals("1.2.840.113549.1.1.1"))
          throw new InvalidKeySpecException("key is not RSA public key");

        return new RSAPublicKeyImpl(((X509EncodedKeySpec)keySpec).getEncoded());
      } else if(keySpec instanceof X509EncodedKeySpec) {
        PublicKeyInfo pkInfo = 
          new PublicKeyInfo(((X509EncodedKeySpec)keySpec).getEncoded());
        if(!(pkInfo).getAlg().equals("1.2.840.113549.1.1.1"))
          throw new InvalidKeySpecException("key is not RSA public key");

        return new RSAPublicKeyImpl(((X509EncodedKeySpec)keySpec).getEncoded());
      } else {
        // Thrown as InvalidKeyException so the catch below converts it in the same way as
        // constructor failures.
        throw new InvalidKeyException("Inappropriate key specification");
      }
    } catch (InvalidKeyException e) {
      throw new InvalidKeySpecException("Inappropriate key specification: "+
                                         e.getMessage());
    } catch (ASN1Exception e) {
      // The ASN.1 error's own message is not carried into this exception.
      throw new InvalidKeySpecException("key spec is Illegal encoded spec");
    }
  }
}
