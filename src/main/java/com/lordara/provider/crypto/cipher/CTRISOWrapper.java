/*
 * Runs counter mode over the wrapped block cipher, which is always initialized to encrypt because
 * both directions XOR the same keystream. _engineDoFinal merges buffered and new bytes and walks
 * them in block-size steps through processBlock into encryptBlock. encryptBlock encrypts iv as the
 * counter, increments it and XORs the keystream with up to one block.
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

public class CTRISOWrapper extends PaddableWrapper {
  public CTRISOWrapper(Cipher cipher) {
    super(cipher);
  }

  /**
   * Packs four bytes into a big-endian int. Masking each byte with 0xFF stops sign extension, and
   * the shifted parts do not overlap, so XOR combines them like OR.
   */
  private static int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
    return ((b0 & 0xFF) << 24 ^ (b1 & 0xFF) << 16 ^ (b2 & 0xFF) << 8 ^ b3 & 0xFF);
  }

  /**
   * The inverse of bytesToInt: splits value into four big-endian bytes.
   */
  private static byte[] intToBytes(int value) {
    return new byte[] { (byte) (value >>> 24 & 0xFF), (byte) (value >>> 16 & 0xFF),
        (byte) (value >>> 8 & 0xFF), (byte) (value >>> 0 & 0xFF) };
  }

  @Override
  protected int _engineDoFinal(byte[] in, int inOffset, int inLen, byte[] out,
      int outOffset) throws IllegalBlockSizeException {
    int blockSize = this.cipher.getBlockSize();
    int outLen = 0;
    try {
      int offset = this.bufferedLength;
      byte[] combined = new byte[inLen + offset];
      flushBuffer(combined, 0);
      if (inLen > 0) {
        System.arraycopy(in, inOffset, combined, offset, inLen);
      }
      offset = 0;
      while (offset < combined.length) {
        // Each step asks for a full block, but encryptBlock clips len to what is left in combined,
        // so 20 bytes with blockSize 16 run as 16 then 4.
        outLen += processBlock(combined, offset, blockSize, out, outOffset + outLen);
        offset += blockSize;
      }
      Arrays.fill(combined, (byte) 0);
    } catch (ShortBufferException e) {
      throw new IllegalBlockSizeException(e.getMessage());
    }
    return outLen;
  }

  @Override
  protected void _engineInit(int opmode, Key key, AlgorithmParameterSpec spec,
      SecureRandom random) {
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
    byte[] keystream = new byte[blockSize];
    try {
      // The keystream comes from the counter value before it is incremented.
      keystream = this.cipher.doFinal(this.iv);
      // increment the counter as a big-endian number, one 32-bit word at a time
      for (int wordEnd = this.iv.length - 1; wordEnd >= 0; wordEnd -= 4) {
        // wordEnd starts at the last byte and moves back 4 at a time, so the iv length must be a
        // multiple of 4 for wordEnd - 3 to stay in range.
        int word = bytesToInt(this.iv[(wordEnd - 3)], this.iv[(wordEnd - 2)], this.iv[(wordEnd - 1)], this.iv[(0 + wordEnd)]);
        // int addition wraps, so 0xFFFFFFFF becomes 0. A zero word carries into the preceding
        // word, and if every word wraps the counter restarts at all zeros.
        word = word + 1 & 0xFFFFFFFF;
        System.arraycopy(intToBytes(word), 0, this.iv, wordEnd - 3, 4);
        if (word != 0)
          break;
      }
    } catch (javax.crypto.IllegalBlockSizeException e) {
    } catch (BadPaddingException e) {
    }
    int len = blockSize;
    if (out.length - outOffset < blockSize)
      len = out.length - outOffset;
    // len is limited by the room in out and the bytes left in in, not by inLen.
    if (in.length - inOffset < len)
      len = in.length - inOffset;
    for (int k = 0; k < len; k++)
      out[(k + outOffset)] = ((byte) (in[(inOffset + k)] ^ keystream[k]));
    return len;
  }

  @Override
  protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
    if (mode.equals("CTRISO") || mode.equals(""))
      return;
    throw new NoSuchAlgorithmException("This is CTRISO mode. Cannot change to " + mode);
  }
}
