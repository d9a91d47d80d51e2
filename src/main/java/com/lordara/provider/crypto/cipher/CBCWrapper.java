/*
 * Applies cipher block chaining to the wrapped block cipher, one block per processBlock call.
 * Initialization allocates two scratch blocks, and processBlock sends each block to encryptBlock
 * or decryptBlock according to opmode. Both methods XOR through iv and then overwrite it, so calls
 * must come in stream order on one instance.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * CBC over a single-block cipher. After every call iv holds the last ciphertext block, so it
 * chains into the next block; inLen is ignored and exactly blockSize bytes are always
 * processed.
 */
public class CBCWrapper extends PaddableWrapper {
  /**
   * Holds the block on the XOR side of the block cipher. During encryption that is plaintext XOR
   * iv; during decryption it is the raw block-cipher output.
   */
  protected byte[] mixBlock = null;
  protected byte[] outBlock = null;

  public CBCWrapper(Cipher paramCipherX) {
    super(paramCipherX);
  }

  @Override
  protected void _engineInit(int opmode, Key key, AlgorithmParameterSpec spec,
      SecureRandom random) {
    super._engineInit(opmode, key, spec, random);
    // Both scratch buffers are sized from blockSize as it stands after the superclass
    // initialization, and each new init replaces them.
    this.mixBlock = new byte[this.blockSize];
    this.outBlock = new byte[this.blockSize];
  }

  @Override
  protected void _engineSetMode(String mode) throws NoSuchAlgorithmException {
    // A null mode throws NullPointerException here, before any comparison is made.
    if (mode.equals("CBC") || mode.equals(""))
      return;
    throw new NoSuchAlgorithmException("This is CBC mode. Cannot change to " + mode);
  }

  @Override
  protected int processBlock(byte[] in, int inOffset, int inLen, byte[] out,
      int outOffset) {
    // ENCRYPT_MODE encrypts and DECRYPT_MODE decrypts; other modes write nothing and report 0 bytes.
    if (this.opmode == Cipher.ENCRYPT_MODE)
      return encryptBlock(in, inOffset, inLen, out, outOffset);
    if (this.opmode == Cipher.DECRYPT_MODE)
      return decryptBlock(in, inOffset, inLen, out, outOffset);
    return 0;
  }

  protected int decryptBlock(byte[] in, int inOffset, int inLen, byte[] out,
      int outOffset) {
    // The ciphertext is saved before out is written. That way it survives when in and out share
    // the array, and it can become the next iv.
    System.arraycopy(in, inOffset, this.outBlock, 0, this.blockSize);
    try {
      this.cipher.doFinal(this.outBlock, 0, this.blockSize, this.mixBlock, 0);
    } catch (IllegalBlockSizeException e) {
    } catch (BadPaddingException e) {
    } catch (ShortBufferException e) {
    }
    for (int i = 0; i < this.blockSize; i++)
      out[(outOffset + i)] = ((byte) (this.mixBlock[i] ^ this.iv[i]));
    // iv is overwritten only after the XOR above has used the previous ciphertext block.
    System.arraycopy(this.outBlock, 0, this.iv, 0, this.blockSize);
    return this.blockSize;
  }

  protected int encryptBlock(byte[] in, int inOffset, int inLen, byte[] out,
      int outOffset) {
    for (int i = 0; i < this.blockSize; i++)
      this.mixBlock[i] = ((byte) (in[(inOffset + i)] ^ this.iv[i]));
    try {
      this.cipher.doFinal(this.mixBlock, 0, this.blockSize, this.outBlock, 0);
    } catch (IllegalBlockSizeException e) {
    } catch (BadPaddingException e) {
    } catch (ShortBufferException e) {
    }
    System.arraycopy(this.outBlock, 0, out, outOffset, this.blockSize);
    System.arraycopy(this.outBlock, 0, this.iv, 0, this.blockSize);
    return this.blockSize;
  }
}
