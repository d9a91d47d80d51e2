/*
 * Declares the engine operations that KeyAgreement forwards to: init with a key and randomness,
 * optionally with parameters, doPhase, and three forms of secret generation. Subclasses implement
 * every one of them.
 */
package com.lordara.cryptox;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public abstract class KeyAgreementSpi extends javax.crypto.KeyAgreementSpi
{
  /**
   * KeyAgreement.doPhase reaches this only after one of its init overloads has run.
   */
  protected abstract Key engineDoPhase(Key publicKey, boolean lastPhase) throws InvalidKeyException;

  protected abstract byte[] engineGenerateSecret();

  protected abstract int engineGenerateSecret(byte[] sharedSecret, int offset) throws ShortBufferException;

  protected abstract javax.crypto.SecretKey engineGenerateSecret(String algorithm) throws InvalidKeyException, NoSuchAlgorithmException;

  /**
   * KeyAgreement.init(Key) and init(Key, params) call the engine with a new SecureRandom when the
   * caller gives none.
   */
  protected abstract void engineInit(Key key, SecureRandom random) throws InvalidKeyException;

  protected abstract void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException, InvalidKeyException;

}
