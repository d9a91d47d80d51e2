/*
 * Base for digests over java.security.MessageDigest: every engine method runs
 * SelfTest.checkKSXRunnable and then calls a hook. updateByte, updateBytes, finishDigest and
 * resetImpl are abstract. digestImpl and digestLengthImpl default to the inherited
 * engineDigest(byte[], int, int) and engineGetDigestLength.
 */
package com.lordara.cryptox;

import com.lordara.provider.crypto.SelfTest;

import java.security.DigestException;

/**
 * This class provides the functionality of Message Digest Algorithm.
 *
 */
public abstract class MessageDigest extends java.security.MessageDigest
{
  /**
   * Constructor
   */
  protected MessageDigest(String algorithm)
  {
    super(algorithm);
  }

  protected int digestImpl(byte[] buf, int offset, int len) throws DigestException
  {
    // The inherited version calls engineDigest(), which runs the check again and reaches
    // finishDigest. It then copies the result into buf at offset, throwing DigestException if len
    // or the room left is smaller than the digest.
    return super.engineDigest(buf, offset, len);
  }

  protected abstract void updateByte(byte input);

  protected abstract byte[] finishDigest();

  protected int digestLengthImpl()
  {
    // The inherited default returns 0 unless a subclass overrides this hook.
    return super.engineGetDigestLength();
  }

  protected abstract void updateBytes(byte[] input, int offset, int length);

  protected abstract void resetImpl();

  protected int engineDigest(byte buf[], int offset, int len) throws DigestException
  {
    SelfTest.checkKSXRunnable();
    return digestImpl(buf, offset, len);
  }

  protected byte[] engineDigest()
  {
    SelfTest.checkKSXRunnable();
    return finishDigest();
  }

  protected int engineGetDigestLength()
  {
    SelfTest.checkKSXRunnable();
    return digestLengthImpl();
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
