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
 * CTR mode. The keystream is E(iv), iv is the counter and is incremented after each block, and
 * encryption equals decryption.
 */
public class CTRISOWrapper extends PaddableWrapper {
  public CTRISOWrapper(Cipher paramCipherX) {
    super(paramCipherX);
  }

  private static int bytesToInt(byte paramByte1, byte paramByte2, byte paramByte3, byte paramByte4) {
    // The shifted bytes never overlap, so XOR acts as OR. Big-endian: 01 02 03 04 gives
    // 0x01020304.
    return ((paramByte1 & 0xFF) << 24 ^ (paramByte2 & 0xFF) << 16 ^ (paramByte3 & 0xFF) << 8 ^ paramByte4 & 0xFF);
  }

  private static byte[] intToBytes(int paramInt) {
    // Inverse of bytesToInt, big-endian: 0x01020304 gives 01 02 03 04.
    return new byte[] { (byte) (paramInt >>> 24 & 0xFF), (byte) (paramInt >>> 16 & 0xFF),
        (byte) (paramInt >>> 8 & 0xFF), (byte) (paramInt >>> 0 & 0xFF) };
  }

  @Override
  protected int _engineDoFinal(byte[] paramArrayOfByte1, int paramInt1, int paramInt2, byte[] paramArrayOfByte2,
      int paramInt3) throws IllegalBlockSizeException {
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
      // The last block may be short; encryptBlock clips it to the destination space.
      while (j < arrayOfByte.length) {
        k += processBlock(arrayOfByte, j, i, paramArrayOfByte2, paramInt3 + k);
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
    // The block cipher is always initialized to encrypt, because CTR only encrypts the counter in
    // either direction.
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
    for (int i = paramInt2; paramInt1 + paramInt2 > i; i++)
      paramArrayOfByte[i] = 0;
  }

  protected int decryptBlock(byte[] paramArrayOfByte1, int paramInt1, int paramInt2, byte[] paramArrayOfByte2,
      int paramInt3) {
    return encryptBlock(paramArrayOfByte1, paramInt1, paramInt2, paramArrayOfByte2, paramInt3);
  }

  protected int encryptBlock(byte[] paramArrayOfByte1, int paramInt1, int paramInt2, byte[] paramArrayOfByte2,
      int paramInt3) {
    int i = this.cipher.getBlockSize();
    // If doFinal throws, this stays zero-filled and the counter does not advance.
    byte[] arrayOfByte = new byte[i];
    try {
      arrayOfByte = this.cipher.doFinal(this.iv);
      // increment the counter as a big-endian number, one 32-bit word at a time
      for (int m = this.iv.length - 1; m >= 0; m -= 4) {
        int j = bytesToInt(this.iv[(m - 3)], this.iv[(m - 2)], this.iv[(m - 1)], this.iv[(0 + m)]);
        // int addition wraps FFFFFFFF (-1) to 0, and that zero is the carry signal tested below.
        j = j + 1 & 0xFFFFFFFF;
        System.arraycopy(intToBytes(j), 0, this.iv, m - 3, 4);
        if (j != 0)
          break;
      }
    } catch (javax.crypto.IllegalBlockSizeException localIllegalBlockSizeException) {
    } catch (BadPaddingException localBadPaddingException) {
    }
    int j = i;
    // Output is clipped to the room left in the destination, and the returned count reflects the
    // clipping.
    if (paramArrayOfByte2.length - paramInt3 < i)
      j = paramArrayOfByte2.length - paramInt3;
    if (paramArrayOfByte1.length - paramInt1 < j)
      j = paramArrayOfByte1.length - paramInt1;
    for (int k = 0; k < j; k++)
      paramArrayOfByte2[(k + paramInt3)] = ((byte) (paramArrayOfByte1[(paramInt1 + k)] ^ arrayOfByte[k]));
    return j;
  }

  @Override
  protected void engineSetMode(String paramString) throws NoSuchAlgorithmException {
    // An empty mode string is accepted as the default mode.
    if (paramString.equals("CTRISO") || paramString.equals(""))
      return;
    throw new NoSuchAlgorithmException("This is CTRISO mode. Cannot change to " + paramString);
  }
}
