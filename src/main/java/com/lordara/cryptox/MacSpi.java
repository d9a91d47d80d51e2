/*
 * Template for MAC engines used by Mac: each engine method runs SelfTest.checkKSXRunnable, then
 * forwards the same arguments to an abstract hook. It implements Cloneable so Mac.clone can copy
 * an engine. The copy comes from Object.clone, which is shallow, so arrays in a subclass are
 * shared with the original unless that subclass overrides clone.
 */
package com.lordara.cryptox;

import com.lordara.provider.crypto.SelfTest;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

/**
 * This class provides the actual implementation of MAC Algorithm.
 *
 */
public abstract class MacSpi extends javax.crypto.MacSpi implements Cloneable
{
  /**
   * clone()
   */
  public Object clone() throws CloneNotSupportedException
  {
  	return super.clone();
  }

  protected abstract void updateByte(byte input);

  protected abstract void initImpl(Key key, AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException, InvalidKeyException;

  protected abstract void updateBytes(byte[] input, int offset, int length);

  protected abstract byte[] doFinalImpl();

  protected abstract int getMacLengthImpl();

  protected abstract void resetImpl();


  protected byte[] engineDoFinal()
  {
    SelfTest.checkKSXRunnable();
    return doFinalImpl();
  }

  /**
   * Mac.doFinal(byte[], int) uses this length to check the output buffer before it calls
   * engineDoFinal.
   */
  protected int engineGetMacLength()
  {
    SelfTest.checkKSXRunnable();
    return getMacLengthImpl();
  }

  /**
   * Mac.init(Key) passes null params here and turns an InvalidAlgorithmParameterException into
   * InvalidKeyException.
   */
  protected void engineInit(Key key, AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException, InvalidKeyException
  {
    SelfTest.checkKSXRunnable();
    initImpl(key, params);
  }

  protected void engineReset()
  {
    SelfTest.checkKSXRunnable();
    resetImpl();
  }

  protected void engineUpdate(byte input)
  {
    SelfTest.checkKSXRunnable();
    updateByte(input);
  }

  protected void engineUpdate(byte[] input, int offset, int length)
  {
    SelfTest.checkKSXRunnable();
    updateBytes(input, offset, length);
  }
}
