/*
 * Template for secret-key generators: the engine methods called through javax.crypto.KeyGenerator
 * run SelfTest.checkKSXRunnable, then hand off to abstract hooks that subclasses implement. The
 * three init forms also pass a supplied SecureRandom to LordaraProvider.checkKSXRandom before the
 * hook sees it.
 */
package com.lordara.cryptox;

import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.SelfTest;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * This class provides Key Generator Algorithm for ciphers.
 *
 */
public abstract class KeyGeneratorSpi extends javax.crypto.KeyGeneratorSpi
{
  protected abstract javax.crypto.SecretKey generateKey();

  protected abstract void initWithSize(int keysize, SecureRandom random);

  protected abstract void initRandom(SecureRandom random);

  protected abstract void initWithParams(AlgorithmParameterSpec param, SecureRandom random) throws InvalidAlgorithmParameterException;

  protected javax.crypto.SecretKey engineGenerateKey()
  {
    SelfTest.checkKSXRunnable();
    return generateKey();
  }

  protected void engineInit(int keysize, SecureRandom random)
  {
    SelfTest.checkKSXRunnable();
    // A null random skips the check and reaches initWithSize as null, so the subclass decides
    // which source to use.
    if (random != null) LordaraProvider.checkKSXRandom(random);
    initWithSize(keysize, random);
  }

  protected void engineInit(SecureRandom random)
  {
    SelfTest.checkKSXRunnable();
    if (random != null) LordaraProvider.checkKSXRandom(random);
    initRandom(random);
  }

  protected void engineInit(AlgorithmParameterSpec param, SecureRandom random) throws InvalidAlgorithmParameterException
  {
    SelfTest.checkKSXRunnable();
    if (random != null) LordaraProvider.checkKSXRandom(random);
    initWithParams(param, random);
  }
}
