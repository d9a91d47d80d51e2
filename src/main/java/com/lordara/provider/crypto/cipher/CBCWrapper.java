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
 * chains into the next block; paramInt2 is ignored and exactly blockSize bytes are always
 * processed.
 */
public class CBCWrapper extends PaddableWrapper {
  protected byte[] mixBlock = null;
  protected byte[] outBlock = null;

  public CBCWrapper(Cipher paramCipherX) {
    super(paramCipherX);
  }

  @Override
  protected void _engineInit(int paramInt, Key paramKey, AlgorithmParameterSpec paramAlgorithmParameterSpec,
      SecureRandom paramSecureRandom) {
    super._engineInit(paramInt, paramKey, paramAlgorithmParameterSpec, paramSecureRandom);
    // Scratch buffers are sized to the block size of this init; each init allocates new ones.
    this.mixBlock = new byte[this.blockSize];
    this.outBlock = new byte[this.blockSize];
  }

  @Override
  protected void _engineSetMode(String paramString) throws NoSuchAlgorithmException {
    if (paramString.equals("CBC") || paramString.equals(""))
      return;
    throw new NoSuchAlgorithmException("This is CBC mode. Cannot change to " + paramString);
  }

  @Override
  protected int processBlock(byte[] paramArrayOfByte1, int paramInt1, int paramInt2, byte[] paramArrayOfByte2,
      int paramInt3) {
    // 1 encrypts and 2 decrypts; any other mode writes nothing and reports 0 bytes.
    if (this.opmode == 1)
      return encryptBlock(paramArrayOfByte1, paramInt1, paramInt2, paramArrayOfByte2, paramInt3);
    if (this.opmode == 2)
      return decryptBlock(paramArrayOfByte1, paramInt1, paramInt2, paramArrayOfByte2, paramInt3);
    return 0;
  }

  protected int decryptBlock(byte[] paramArrayOfByte1, int paramInt1, int paramInt2, byte[] paramArrayOfByte2,
      int paramInt3) {
    // The ciphertext block is copied first because it becomes the next iv; the copy survives even
    // if the output overwrites the input array.
    System.arraycopy(paramArrayOfByte1, paramInt1, this.outBlock, 0, this.blockSize);
    try {
      this.cipher.doFinal(this.outBlock, 0, this.blockSize, this.mixBlock, 0);
    } catch (IllegalBlockSizeException localIllegalBlockSizeException) {
    } catch (BadPaddingException localBadPaddingException) {
    } catch (ShortBufferException localShortBufferException) {
    }
    // P = D(C) XOR previous iv, so iv may only be replaced after this loop.
    for (int i = 0; i < this.blockSize; i++)
      paramArrayOfByte2[(paramInt3 + i)] = ((byte) (this.mixBlock[i] ^ this.iv[i]));
    System.arraycopy(this.outBlock, 0, this.iv, 0, this.blockSize);
    return this.blockSize;
  }

  protected int encryptBlock(byte[] paramArrayOfByte1, int paramInt1, int paramInt2, byte[] paramArrayOfByte2,
      int paramInt3) {
    for (int i = 0; i < this.blockSize; i++)
      this.mixBlock[i] = ((byte) (paramArrayOfByte1[(paramInt1 + i)] ^ this.iv[i]));
    try {
      this.cipher.doFinal(this.mixBlock, 0, this.blockSize, this.outBlock, 0);
    } catch (IllegalBlockSizeException localIllegalBlockSizeException) {
    } catch (BadPaddingException localBadPaddingException) {
    } catch (ShortBufferException localShortBufferException) {
    }
    System.arraycopy(this.outBlock, 0, paramArrayOfByte2, paramInt3, this.blockSize);
    System.arraycopy(this.outBlock, 0, this.iv, 0, this.blockSize);
    return this.blockSize;
  }
}
