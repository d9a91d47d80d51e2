package com.lordara.cryptox;

import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

/**
 * This class provides the function of Engine Classes MAC Algorithm.
 *
 */
public class Mac
{
  /**
   * Message Authentication Spi implementation
   */
  private MacSpi spi;

  /**
   * Provider object
   */
  private Provider provider;

  /**
   * Algorithm string
   */
  private String algorithm;

  /**
   * Flag to set if Mac is initialized
   */
  private boolean initialized;

  /**
   * Constructor
   */
  protected Mac(MacSpi spi, Provider provider, String alg)
  {
    this.spi = spi;
    this.provider = provider;
    this.algorithm = alg;
    // A new Mac is unusable until an init succeeds; update and doFinal throw IllegalStateException
    // before that.
    this.initialized = false;
  }

  /**
   * Mac get instance(algorithm)
   */
  public final static Mac getInstance(String algorithm) throws NoSuchAlgorithmException
  {
    Provider[] ps = Security.getProviders();

    for (int i = 0; i < ps.length; i++)
    {
      try
      {
        // A missing "Mac.<algorithm>" entry, a failed instantiation or a class that is not a
        // MacSpi all move on to the next provider.
        MacSpi spi = (MacSpi) Class.forName(ps[i].getProperty("Mac." + algorithm)).newInstance();
        return new Mac(spi, ps[i], algorithm);
      }
      catch(Exception e)
      {
        continue;
      }
    }

    // This message names the algorithm; the provider-specific lookup below does not.
    throw new NoSuchAlgorithmException("No Such Mac algorithm : " + algorithm);
  }

  /**
   * MAC get instance(algorithm, provider)
   */
  public final static Mac getInstance(String algorithm, String provider) throws NoSuchAlgorithmException, NoSuchProviderException
  {
    Provider p = LordaraProvider.checkProviderObject(provider);
    if (p == null)
      throw new NoSuchProviderException("No Such Provider");

    try
    {
      MacSpi spi = (MacSpi) Class.forName(p.getProperty("Mac." + algorithm)).newInstance();
      return new Mac(spi, p, algorithm);
    }
    catch(Exception e)
    {
      throw new NoSuchAlgorithmException("No Such Mac algorithm");
    }
  }

  /**
   * create new Mac Object with a clone of the spi
   */
  public final Object clone() throws CloneNotSupportedException
  {
    // MacSpi implements Cloneable, so this branch is taken for every spi; a subclass that refuses
    // cloning throws from spi.clone instead.
    if (spi instanceof Cloneable)
      return new Mac((MacSpi) spi.clone(), provider, algorithm);
    else
      throw new CloneNotSupportedException();
  }

  /**
   * finish MAC computation
   * need Output buffer for return data
   */
  public final void doFinal(byte[] output, int outOffset) throws ShortBufferException
  {
    if (!initialized)
      throw new IllegalStateException("Mac is not initialized");

    if (outOffset < 0)
      throw new IllegalArgumentException("offset is negative");

    if (output == null)
      throw new IllegalArgumentException("output is null");

    // The buffer is checked against the MAC length before the MAC is produced; a 20-byte MAC at
    // offset 4 needs output of at least 24 bytes.
    if (output.length < spi.engineGetMacLength() + outOffset)
      throw new ShortBufferException("output is too small");
    byte[] res = spi.engineDoFinal();
    System.arraycopy(res, 0, output, outOffset, res.length);
  }

  /**
   * finish MAC computation
   * return 'MAC'
   */
  public final byte[] doFinal()
  {
    if (!initialized)
      throw new IllegalStateException("Mac is not initialized");

    return spi.engineDoFinal();
  }

  /**
   * compute mac value in once
   * input -> message Data
   * byte[] return
   */
  public final byte[] doFinal(byte[] input)
  {
    if (!initialized)
      throw new IllegalStateException("Mac is not initialized");

    if (input == null)
      throw new IllegalArgumentException("input is null");

    if (input.length < 0)
      throw new IllegalArgumentException("length is too long");

    spi.engineUpdate(input, 0, input.length);
    return spi.engineDoFinal();
  }

  /**
   * get Mac(Algorithm)
   */
  public final String getAlgorithm()
  {
    return this.algorithm;
  }

  /**
   * get length(mac length)
   */
  public final int getMacLength()
  {
    // Needs no init; the spi answers directly.
    return spi.engineGetMacLength();
  }

  /**
   * get Provider Object
   */
  public final Provider getProvider()
  {
    return this.provider;
  }

  /**
   * initialize Mac
   * used only key argument.
   */
  public final void init(Key key) throws InvalidKeyException
  {
    try
    {
      // No parameters are passed; a spi that needs them throws InvalidAlgorithmParameterException,
      // which is rewrapped because this method may only throw InvalidKeyException.
      spi.engineInit(key, null);
      // Set only after engineInit returns, so a failing first init leaves the Mac unusable.
      this.initialized = true;
    }
    catch(java.security.InvalidAlgorithmParameterException e)
    {
      throw new InvalidKeyException( "Mac need some parameter:" + e.toString() );
    }
  }

  /**
   * initialize mac
   * with key and algorithm parameter
   */
  public final void init(Key key, AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException, InvalidKeyException
  {
    spi.engineInit(key, params);
    this.initialized = true;
  }

  /**
   *  reset status
   */
  public final void reset()
  {
    // Not guarded by the initialized flag.
    spi.engineReset();
  }

  /**
   * update byte data
   */
  public final void update(byte input)
  {
    if (!initialized)
      throw new IllegalStateException("Mac is not initialized");

    spi.engineUpdate(input);
  }

  /**
   * update byte[] data
   */
  public final void update(byte[] input)
  {
    if (!initialized)
      throw new IllegalStateException("Mac is not initialized");

    if (input == null)
      throw new IllegalArgumentException("input is null");

    spi.engineUpdate(input, 0, input.length);
  }

  /**
   * update input buffer
   */
  public final void update(byte[] input, int inOffset, int inLen)
  {
    if (!initialized)
      throw new IllegalStateException("Mac is not initialized");

    if (input == null)
      throw new IllegalArgumentException("input is null");

    // The range must lie within input: inOffset 2 and inLen 5 need input.length of at least 7.
    if (inOffset + inLen > input.length)
      throw new IllegalArgumentException("length is too long");

    if (inLen < 0)
      throw new IllegalArgumentException("length is negative");

    if (inOffset < 0)
      throw new IllegalArgumentException("offset is negative");

    spi.engineUpdate(input, inOffset, inLen);
  }
}
