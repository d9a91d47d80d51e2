/*
 * Template for key factories: each engine method required by java.security.KeyFactorySpi first
 * calls SelfTest.checkKSXRunnable, then delegates to the matching abstract method. Subclasses
 * write generatePrivate, generatePublic, getKeySpec and translateKey. The check then runs in front
 * of each of them without every implementation repeating it.
 */
package com.lordara.cryptox;

import com.lordara.provider.crypto.SelfTest;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * This class provides Key Factory Algorithm for ciphers.
 *
 */
public abstract class KeyFactorySpi extends java.security.KeyFactorySpi
{
  protected abstract PrivateKey generatePrivate(KeySpec keySpec) throws InvalidKeySpecException;

  protected abstract KeySpec getKeySpec(Key key, Class keySpec) throws InvalidKeySpecException;

  protected abstract PublicKey generatePublic(KeySpec keySpec) throws InvalidKeySpecException;

  protected abstract Key translateKey(Key key) throws InvalidKeyException;

  /**
   * Arguments, results and exceptions pass through unchanged; the only added step is the check
   * before the call.
   */
  protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException
  {
    SelfTest.checkKSXRunnable();
    return generatePrivate(keySpec);
  }

  protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException
  {
    SelfTest.checkKSXRunnable();
    return generatePublic(keySpec);
  }

  protected KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException
  {
    SelfTest.checkKSXRunnable();
    return getKeySpec(key, keySpec);
  }

  protected Key engineTranslateKey(Key key) throws InvalidKeyException
  {
    SelfTest.checkKSXRunnable();
    return translateKey(key);
  }
}
