/*
 * Base for key-pair generators built on java.security.KeyPairGenerator: generateKeyPair and the
 * initialize forms that take a caller's SecureRandom run SelfTest.checkKSXRunnable, then call
 * abstract hooks. The size-only initialize forms pick their own randomness, a HASHDRBG
 * SecureRandom from the provider registered as "Lordara", and pass it to initWithSize.
 * initWithParams hands params and random to the superclass initialize unless a subclass overrides
 * it.
 */
package com.lordara.cryptox;

import com.lordara.provider.crypto.SelfTest;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * This class provides key pair generator Algorithms type engine classes
 */
public abstract class KeyPairGenerator extends java.security.KeyPairGenerator
{
  /**
   * Constructor of KeyPairGenerator
   */
  protected KeyPairGenerator(String algName)
  {
    super(algName);
  }

  /**
   * actual generate
   */
  protected abstract KeyPair generateKeyPairImpl();

  /**
   * init with keysize
   */
  protected abstract void initWithSize(int keysize, SecureRandom random);

  /**
   * initWithParams
   */
  protected void initWithParams(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException
  {
    // Receives the same arguments that initialize(AlgorithmParameterSpec, SecureRandom) got, after
    // its check has run.
    super.initialize(params, random);
  }

  /**
   * generate engine key pair
   */
  public KeyPair generateKeyPair()
  {
    SelfTest.checkKSXRunnable();
    return generateKeyPairImpl();
  }

  /**
   * initialize engine
   */
  public void initialize(int keysize)
  {
    SecureRandom sr = null;
    try {
      // Uses the HASHDRBGSHA256 generator of the "Lordara" provider instead of a caller-supplied
      // source.
      sr = SecureRandom.getInstance("HASHDRBGSHA256", "Lordara");
    } catch (NoSuchAlgorithmException e) {
      // A missing generator or provider is rethrown unchecked because initialize(int) declares no
      // checked exceptions.
      throw new IllegalStateException(e);
    } catch (NoSuchProviderException e) {
      throw new IllegalStateException(e);
    }
    initWithSize(keysize, sr);
  }

  /**
   * initialize with variants
   */
  public void initialize(int keysize, String variants)
  {
    SecureRandom sr = null;
    try {
      // The variant is appended to "HASHDRBG" to form the algorithm name; variant "SHA256" gives
      // "HASHDRBGSHA256", the generator initialize(int) uses. An unknown name becomes
      // IllegalArgumentException, while a missing provider stays IllegalStateException.
      sr = SecureRandom.getInstance("HASHDRBG"+variants, "Lordara");
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalArgumentException("Unsupported variant: " + variants, e);
    } catch (NoSuchProviderException e) {
      throw new IllegalStateException(e);
    }
    initWithSize(keysize, sr);
  }

  /**
   * initialize engine
   */
  public void initialize(int keysize, SecureRandom random)
  {
    SelfTest.checkKSXRunnable();
    initWithSize(keysize, random);
  }

  /**
   * initialize engine
   */
  public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException
  {
    SelfTest.checkKSXRunnable();
    initWithParams(params, random);
  }
}
