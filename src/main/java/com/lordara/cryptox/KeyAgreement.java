package com.lordara.cryptox;

import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

/**
 * This class provides the functionality of Key Agreement Algorithm.
 *
 */
public class KeyAgreement
{
  /**
   * Key Agreement Spi
   */
  private KeyAgreementSpi spi;

  /**
   * Provider object
   */
  private Provider provider;

  /**
   * Algorithm name
   */
  private String algorithm;

  /**
   * Flag to check if key agreement is initialized or not
   */
  private boolean initialized;

  /**
   * Constructor
   */
  protected KeyAgreement(KeyAgreementSpi spi, Provider provider, String algorithm)
  {
    this.spi = spi;
    this.provider = provider;
    this.algorithm = algorithm;
    // A new KeyAgreement starts uninitialized, and every phase or secret call throws
    // IllegalStateException until one of the init methods has run.
    this.initialized = false;
  }

  /**
   * KeyAgreement get instance(algorithm)
   */
  public final static KeyAgreement getInstance(String algorithm) throws NoSuchAlgorithmException
  {
    // Providers are tried in Security preference order, and the first one that maps
    // "KeyAgreement.<algorithm>" to a loadable KeyAgreementSpi class wins.
    Provider[] ps = Security.getProviders();

    for (int i = 0; i < ps.length; i++)
    {
      try
      {
        // A provider without the entry returns null here and Class.forName throws; that, a failed
        // instantiation or a class that is not a KeyAgreementSpi all move on to the next provider.
        KeyAgreementSpi spi = (KeyAgreementSpi) Class.forName(ps[i].getProperty("KeyAgreement." + algorithm)).newInstance();
        return new KeyAgreement(spi, ps[i], algorithm);
      }
      catch(Exception e)
      {
        continue;
      }
    }

    // Reached when the provider list is empty or no provider yields an instance.
    throw new NoSuchAlgorithmException("No Such KeyAgreement algorithm");
  }

  /**
   * KeyAgreement get instance(algorithm, provider)
   */
  public final static KeyAgreement getInstance(String algorithm, String provider) throws NoSuchAlgorithmException, NoSuchProviderException
  {
    Provider p = LordaraProvider.checkProviderObject(provider);
    // A null result means the name matched no provider.
    if (p == null)
      throw new NoSuchProviderException("No Such Provider");

    try
    {
      // Unlike the search above there is no fallback: any failure to load, create or cast the
      // class is reported as NoSuchAlgorithmException.
      KeyAgreementSpi spi = (KeyAgreementSpi) Class.forName(p.getProperty("KeyAgreement." + algorithm)).newInstance();
      return new KeyAgreement(spi, p, algorithm);
    }
    catch(Exception e)
    {
      throw new NoSuchAlgorithmException("No Such KeyAgreement algorithm");
    }
  }

  /**
   * Executes the next phase of this Key Agreement with the Key passed as the parameter.
   */
  public final Key doPhase(Key key, boolean lastPhase) throws InvalidKeyException
  {
    // The flag is the only guard here; the spi is not asked whether it is ready.
    if (!initialized)
      throw new IllegalStateException("KeyAgreement is not initialized");

    return spi.engineDoPhase(key, lastPhase);
  }

  /**
   * Generates the shared secret and returns it in the provided buffer at the specified offset.
   */
  public final int generateSecret(byte[] sharedSecret, int offset) throws ShortBufferException
  {
    if (!initialized)
      throw new IllegalStateException("KeyAgreement is not initialized");

    return spi.engineGenerateSecret(sharedSecret, offset);
  }

  /**
   * Creates the shared secret and returns it as a SecretKey object of the specified algorithm
   */
  public final javax.crypto.SecretKey generateSecret(String algorithm) throws InvalidKeyException, NoSuchAlgorithmException
  {
    if (!initialized)
      throw new IllegalStateException("KeyAgreement is not initialized");

    return spi.engineGenerateSecret(algorithm);
  }

  /**
   * Generates the shared secret and returns it as a newly-allocated buffer.
   */
  public final byte[] generateSecret()
  {
    if (!initialized)
      throw new IllegalStateException("KeyAgreement is not initialized");

    return spi.engineGenerateSecret();
  }

  /**
   * Returns the algorithm name
   */
  public final String getAlgorithm()
  {
    return this.algorithm;
  }

  /**
   * Returns the Provider
   */
  public final java.security.Provider getProvider()
  {
    return this.provider;
  }

  /**
   * Initializes this KeyAgreement object with the key
   */
  public final void init(Key key) throws InvalidKeyException
  {
    this.initialized = true;
    // A fresh SecureRandom is created for each call when the caller supplies none.
    spi.engineInit(key, new SecureRandom());
  }

  /**
   * Initializes this KeyAgreement object with the key and a source of randomness
   */
  public final void init(Key key, SecureRandom random) throws InvalidKeyException
  {
    this.initialized = true;
    spi.engineInit(key, random);
  }

  /**
   * Initializes this KeyAgreement object with the key and a set of algorithm parameters
   */
  public final void init(Key key, AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException, InvalidKeyException
  {
    this.initialized = true;
    // As above, a new SecureRandom stands in for the missing source of randomness.
    spi.engineInit(key, params, new SecureRandom());
  }

  /**
   * Initializes this KeyAgreement object with the key, a set of algorithm parameters, and a source of randomness.
   */
  public final void init(Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException, InvalidKeyException
  {
    this.initialized = true;
    spi.engineInit(key, params, random);
  }
}
