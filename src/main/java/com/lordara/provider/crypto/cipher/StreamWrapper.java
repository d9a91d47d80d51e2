package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.ShortBufferException;
import com.lordara.cryptox.spec.IvParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

// Referenced classes of package com.lordara.provider.crypto.cipher:
//            Wrapper

public abstract class StreamWrapper extends Wrapper {

    public StreamWrapper(Cipher cipher1) {
        super(cipher1);
        blockSize2 = 0;
    }

    protected int _engineDoFinal(byte abyte0[], int i, int j, byte abyte1[],
                                 int k) {
        String modeName = Cipher.modeName;
        int i1 = 0;
        if (this instanceof CFBWrapper) {
            if (blockSize2 == 16) {
                if (modeName.equalsIgnoreCase("CFB128"))
                    i1 = 16;
                else if (modeName.equalsIgnoreCase("CFB64"))
                    i1 = 8;
                else if (modeName.equalsIgnoreCase("CFB32"))
                    i1 = 4;
                else if (modeName.equalsIgnoreCase("CFB16"))
                    i1 = 2;
                else if (modeName.equalsIgnoreCase("CFB8"))
                    i1 = 1;
                else if (modeName.equalsIgnoreCase("CFB"))
                    i1 = 16;
            } else if (blockSize2 == 8)
                if (modeName.equalsIgnoreCase("CFB64"))
                    i1 = 8;
                else if (modeName.equalsIgnoreCase("CFB32"))
                    i1 = 4;
                else if (modeName.equalsIgnoreCase("CFB16"))
                    i1 = 2;
                else if (modeName.equalsIgnoreCase("CFB8"))
                    i1 = 1;
                else if (modeName.equalsIgnoreCase("CFB"))
                    i1 = 8;
            if (i1 == 0)
                throw new IllegalStateException((new StringBuffer()).append("Unsupported mode ").append(modeName).append(" for block size ").append(blockSize2).toString());
            for (int j1 = 0; j1 < j; j1 += i1) {
                if (opmode == 1)
                    encryptBlock(abyte0, i + j1, abyte1, k + j1, Math.min(i1, j - j1));
                else if (opmode == 2)
                    decryptBlock(abyte0, i + j1, abyte1, k + j1, Math.min(i1, j - j1));
            }

        } else if (this instanceof OFBWrapper) {
            System.out.println((new StringBuffer()).append("[*] modeName : ").append(modeName).toString());
            if (modeName.equalsIgnoreCase("OFB") || modeName.equalsIgnoreCase("OFB128"))
                for (int k1 = 0; k1 < j; k1++)
                    if (opmode == 1)
                        abyte1[k + k1] = encryptByte(abyte0[i + k1]);
                    else if (opmode == 2)
                        abyte1[k + k1] = decryptByte(abyte0[i + k1]);

        }
        return j;
    }

    protected byte[] _engineDoFinal(byte abyte0[], int i, int j) {
        byte abyte1[] = new byte[j];
        _engineDoFinal(abyte0, i, j, abyte1, 0);
        return abyte1;
    }

    protected int _engineGetKeySize(Key key) {
        return key.getEncoded().length * 8;
    }

    protected int _engineGetOutputSize(int i) {
        return i;
    }

    protected void _engineInit(int i, Key key, AlgorithmParameterSpec algorithmparameterspec, SecureRandom securerandom) {
        try {
            opmode = i;
            random = securerandom;
            if (algorithmparameterspec == null || (algorithmparameterspec instanceof IvParameterSpec)) {
                cipher.init(1, key, securerandom);
                blockSize2 = cipher.getBlockSize();
                iv = new byte[blockSize2];
                if (algorithmparameterspec != null) {
                    if (!(algorithmparameterspec instanceof IvParameterSpec)) {
                        throw new InvalidAlgorithmParameterException("StreamWrapper receives only IvParameterSpec");
                    } else {
                        System.arraycopy(((IvParameterSpec) algorithmparameterspec).getIV(), 0, iv, 0, blockSize2);
                        return;
                    }
                }
            } else {
                cipher.init(1, key, algorithmparameterspec, securerandom);
                iv = cipher.getIV();
                blockSize2 = cipher.getBlockSize();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    protected int _engineUpdate(byte abyte0[], int i, int j, byte abyte1[], int k) {
        int l = 0;
        try {
            // lets the checked exceptions be caught, since they may arrive undeclared
            if (false)
                throw (IllegalBlockSizeException) null;
            if (false)
                throw (BadPaddingException) null;
            l = _engineDoFinal(abyte0, i, j, abyte1, k);
        } catch (IllegalBlockSizeException illegalblocksizeexception) {
        } catch (BadPaddingException badpaddingexception) {
        }
        return l;
    }

    protected byte[] _engineUpdate(byte abyte0[], int i, int j) {
        byte abyte1[] = new byte[j];
        try {
            // lets the checked exception be caught, since it may arrive undeclared
            if (false)
                throw (ShortBufferException) null;
            _engineUpdate(abyte0, i, j, abyte1, 0);
        } catch (ShortBufferException shortbufferexception) {
        }
        return abyte1;
    }

    protected void appendByte(byte byte0) {
        for (int i = 0; i < blockSize2 - 1; i++)
            iv[i] = iv[i + 1];

        iv[blockSize2 - 1] = byte0;
    }

    protected void appendBytes(byte abyte0[], int i, int j) {
        for (int k = 0; k < blockSize2 - j; k++)
            iv[k] = iv[k + j];

        for (int l = blockSize2 - j; l < blockSize2; l++)
            iv[l] = abyte0[i++];

    }

    protected abstract byte decryptByte(byte byte0);

    protected abstract void decryptBlock(byte abyte0[], int i, byte abyte1[], int j, int k);

    protected abstract byte encryptByte(byte byte0);

    protected abstract void encryptBlock(byte abyte0[], int i, byte abyte1[], int j, int k);

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private int blockSize2;
}
