/*
 * Runs cipher feedback over the wrapped block cipher, keeping the caller's direction in mode while
 * the block cipher only ever encrypts. _engineDoFinal merges buffered and new bytes and feeds them
 * through processBlock in block-size steps. Both processBlock branches end in encryptBlock, which
 * turns iv into keystream, XORs it with the data and writes ciphertext back into iv as feedback.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.ShortBufferException;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;

/**
 * CFB with full-block ciphertext feedback. A final short block is not padded; its output is as long
 * as its input.
 */
public class CFBISOWrapper extends PaddableWrapper {
  /**
   * The direction requested at init, read by encryptBlock to choose which side of the XOR becomes
   * feedback.
   */
  int mode = 0;

  public CFBISOWrapper(Cipher cipher) {
    super(cipher);
  }

  @Override
  protected int _engineDoFinal(byte[] in, int inOffset, int inLen, byte[] out,
      int outOffset) throws IllegalBlockSizeException {
    int blockSize = this.cipher.getBlockSize();
    int outLen = 0;
    try {
      int offset = this.bufferedLength;
      // combined holds the buffered bytes first, then the new input; with 5 buffered and 30 new
      // bytes it is 35 long.
      byte[] combined = new byte[inLen + offset];
      flushBuffer(combined, 0);
      if (inLen > 0) {
        System.arraycopy(in, inOffset, combined, offset, inLen);
      }
      offset = 0;
      while (offset < combined.length) {
        // The last step gets only the remaining length, so with blockSize 16 a 35-byte array runs
        // as 16, 16 and 3 bytes, and outLen ends at 35.
        outLen += processBlock(combined, offset, Math.min(blockSize, combined.length - offset), out, outOffset + outLen);
        offset += blockSize;
      }
      Arrays.fill(combined, (byte) 0);
    } catch (ShortBufferException e) {
      // A short buffer while flushing is reported as IllegalBlockSizeException, the only checked
      // exception this method declares.
      throw new IllegalBlockSizeException(e.getMessage());
    }
    return outLen;
  }

  @Override
  protected void _engineInit(int opmode, Key key, AlgorithmParameterSpec spec,
      SecureRandom random) {
    // The requested direction is kept in mode. The block cipher is always initialized with
    // ENCRYPT_MODE because CFB only ever encrypts iv.
    this.mode = opmode;
    super._engineInit(Cipher.ENCRYPT_MODE, key, spec, random);
  }

  @Override
  protected int computePadLength(int lastBlockSize) {
    return lastBlockSize;
  }

  @Override
  protected int processBlock(byte[] in, int inOffset, int inLen, byte[] out,
      int outOffset) {
    if (this.opmode == Cipher.ENCRYPT_MODE)
      return encryptBlock(in, inOffset, inLen, out, outOffset);
    if (this.opmode == Cipher.DECRYPT_MODE)
      return decryptBlock(in, inOffset, inLen, out, outOffset);
    return 0;
  }

  @Override
  protected void fillPadding(int length, byte[] work, int offset) {
    // Zero-fills length bytes starting at offset.
    for (int i = offset; length + offset > i; i++)
      work[i] = 0;
  }

  protected int decryptBlock(byte[] in, int inOffset, int inLen, byte[] out,
      int outOffset) {
    return encryptBlock(in, inOffset, inLen, out, outOffset);
  }

  protected int encryptBlock(byte[] in, int inOffset, int inLen, byte[] out,
      int outOffset) {
    int blockSize = this.cipher.getBlockSize();
    try {
      // iv is replaced by its own encryption. That is the keystream for this block, and it is then
      // overwritten byte by byte with feedback.
      this.iv = this.cipher.doFinal(this.iv);
    } catch (javax.crypto.IllegalBlockSizeException e) {
    } catch (BadPaddingException e) {
    }
    // len is bounded by blockSize, the room left in out and inLen. For a 3-byte final block, only
    // iv[0] to iv[2] get feedback and the other iv bytes keep keystream.
    int len = blockSize;
    if (out.length - outOffset < blockSize)
      len = out.length - outOffset;
    if (inLen < len)
      len = inLen;
    for (int k = 0; k < len; k++) {
      out[(k + outOffset)] = ((byte) (in[(inOffset + k)] ^ this.iv[k]));
      // Feedback is always ciphertext: the output when mode is ENCRYPT_MODE, otherwise the input.
      if (this.mode == Cipher.ENCRYPT_MODE)
        this.iv[k] = out[(k + outOffset)];
      else
        this.iv[k] = in[(k + inOffset)];
    }
    return len;
  }

  @Override
  protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
    if (mode.equals("CFBISO") || mode.equals(""))
      return;
    throw new NoSuchAlgorithmException("This is CFB mode. Cannot change to " + mode);
  }
}
