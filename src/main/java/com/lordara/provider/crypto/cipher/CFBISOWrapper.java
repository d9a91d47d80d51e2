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
  int mode = 0;

  public CFBISOWrapper(Cipher paramCipherX) {
    super(paramCipherX);
  }

  @Override
  protected int _engineDoFinal(byte[] paramArrayOfByte1, int paramInt1, int paramInt2, byte[] paramArrayOfByte2,
      int paramInt3) throws IllegalBlockSizeException {
    // Buffered bytes come first, then the new input, and the whole run is processed one block at a
    // time.
    int i = this.cipher.getBlockSize();
    int k = 0;
    try {
      int j = this.bufferedLength;
      byte[] arrayOfByte = new byte[paramInt2 + j];
      flushBuffer(arrayOfByte, 0);
      if (paramInt2 > 0) {
        System.arraycopy(paramArrayOfByte1, paramInt1, arrayOfByte, j, paramInt2);
      }
      j = 0;
      while (j < arrayOfByte.length) {
        k += processBlock(arrayOfByte, j, Math.min(i, arrayOfByte.length - j), paramArrayOfByte2, paramInt3 + k);
        j += i;
      }
      // The combined copy holds message bytes, so it is zeroed before being dropped.
      Arrays.fill(arrayOfByte, (byte) 0);
    } catch (ShortBufferException localShortBufferException) {
      throw new IllegalBlockSizeException(localShortBufferException.getMessage());
    }
    return k;
  }

  @Override
  protected void _engineInit(int paramInt, Key paramKey, AlgorithmParameterSpec paramAlgorithmParameterSpec,
      SecureRandom paramSecureRandom) {
    // The requested direction is kept in mode. The block cipher is always initialized with 1
    // because CFB only ever encrypts iv.
    this.mode = paramInt;
    super._engineInit(1, paramKey, paramAlgorithmParameterSpec, paramSecureRandom);
  }

  @Override
  protected int computePadLength(int paramInt) {
    return paramInt;
  }

  @Override
  protected int processBlock(byte[] paramArrayOfByte1, int paramInt1, int paramInt2, byte[] paramArrayOfByte2,
      int paramInt3) {
    if (this.opmode == 1)
      return encryptBlock(paramArrayOfByte1, paramInt1, paramInt2, paramArrayOfByte2, paramInt3);
    if (this.opmode == 2)
      return decryptBlock(paramArrayOfByte1, paramInt1, paramInt2, paramArrayOfByte2, paramInt3);
    return 0;
  }

  @Override
  protected void fillPadding(int paramInt1, byte[] paramArrayOfByte, int paramInt2) {
    // Zero-fills paramInt1 bytes starting at paramInt2.
    for (int i = paramInt2; paramInt1 + paramInt2 > i; i++)
      paramArrayOfByte[i] = 0;
  }

  protected int decryptBlock(byte[] paramArrayOfByte1, int paramInt1, int paramInt2, byte[] paramArrayOfByte2,
      int paramInt3) {
    // The keystream step is the same for both directions; only the feedback source differs, chosen
    // by mode.
    return encryptBlock(paramArrayOfByte1, paramInt1, paramInt2, paramArrayOfByte2, paramInt3);
  }

  protected int encryptBlock(byte[] paramArrayOfByte1, int paramInt1, int paramInt2, byte[] paramArrayOfByte2,
      int paramInt3) {
    int i = this.cipher.getBlockSize();
    try {
      // iv becomes E(iv). The loop below then overwrites it byte by byte with the ciphertext used
      // as feedback.
      this.iv = this.cipher.doFinal(this.iv);
    } catch (javax.crypto.IllegalBlockSizeException localIllegalBlockSizeException) {
    } catch (BadPaddingException localBadPaddingException) {
    }
    int j = i;
    // Output is clipped to the room left in the destination, and the returned count reflects the
    // clipping.
    if (paramArrayOfByte2.length - paramInt3 < i)
      j = paramArrayOfByte2.length - paramInt3;
    if (paramInt2 < j)
      j = paramInt2;
    for (int k = 0; k < j; k++) {
      paramArrayOfByte2[(k + paramInt3)] = ((byte) (paramArrayOfByte1[(paramInt1 + k)] ^ this.iv[k]));
      // Feedback is always ciphertext: the output when mode is 1, otherwise the input.
      if (this.mode == 1)
        this.iv[k] = paramArrayOfByte2[(k + paramInt3)];
      else
        this.iv[k] = paramArrayOfByte1[(k + paramInt1)];
    }
    return j;
  }

  @Override
  protected void engineSetMode(String paramString) throws NoSuchAlgorithmException {
    if (paramString.equals("CFBISO") || paramString.equals(""))
      return;
    throw new NoSuchAlgorithmException("This is CFB mode. Cannot change to " + paramString);
  }
}
