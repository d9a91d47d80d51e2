package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.CipherSpi;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.ShortBufferException;
import com.lordara.provider.AutoJCE;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

public abstract class Wrapper extends CipherSpi {
    public Wrapper(Cipher cipher1) {
        random = null;
        opmode = 0;
        cipher = cipher1;
    }

    protected int _engineDoFinal(byte abyte0[], int i, int j, byte abyte1[],
                                 int k) throws IllegalBlockSizeException, com.lordara.cryptox.BadPaddingException {
        try {
            int l = 0;
            if (initialIv != null)
                iv = (byte[]) initialIv.clone();
            try {
                l = cipher.doFinal(abyte0, i, j, abyte1, k);
            } catch (ShortBufferException shortbufferexception) {
                throw new IllegalBlockSizeException(shortbufferexception.toString());
            }
            return l;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    protected byte[] _engineDoFinal(byte abyte0[], int i, int j)
            throws IllegalBlockSizeException, com.lordara.cryptox.BadPaddingException {
        try {
            byte abyte1[] = null;
            if (initialIv != null)
                iv = (byte[]) initialIv.clone();
            abyte1 = cipher.doFinal(abyte0, i, j);
            return abyte1;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    protected int _engineGetBlockSize() {
        return blockSize;
    }

    protected byte[] _engineGetIV() {
        return initialIv == null ? null : (byte[]) initialIv.clone();
    }

    protected int _engineGetKeySize(Key key) {
        return key.getEncoded().length * 8;
    }

    protected int _engineGetOutputSize(int i) {
        return cipher.getOutputSize(i);
    }

    protected AlgorithmParameters _engineGetParameters() {
        throw new RuntimeException("Not implemented....");
    }

    protected void _engineInit(int i, Key key, AlgorithmParameters algorithmparameters, SecureRandom securerandom)
            throws InvalidAlgorithmParameterException {
        javax.crypto.spec.IvParameterSpec ivparameterspec = null;
        if (algorithmparameters != null)
            try {
                Class class1;
                if (ivSpecClass == null) {
                    try {
                        class1 = Class.forName("javax.crypto.spec.IvParameterSpec");
                    } catch (ClassNotFoundException classnotfoundexception) {
                        throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
                    }
                    ivSpecClass = class1;
                } else {
                    class1 = ivSpecClass;
                }
                ivparameterspec = (javax.crypto.spec.IvParameterSpec) algorithmparameters.getParameterSpec(class1);
            } catch (Exception exception) {
                try {
                    _engineInit(i, key, ((AlgorithmParameterSpec) (null)), securerandom);
                    cipher.init(opmode, key, algorithmparameters, securerandom);
                    iv = cipher.getIV();
                    initialIv = (byte[]) iv.clone();
                    return;
                } catch (Exception exception1) {
                    throw new InvalidAlgorithmParameterException((new StringBuffer()).append("Wrapper: IvParameterSpec convert error: ").append(exception).append("|").append(exception1).toString());
                }
            }
        _engineInit(i, key, ((AlgorithmParameterSpec) (ivparameterspec)), securerandom);
    }

    protected void _engineInit(int i, Key key, SecureRandom securerandom) {
        try {
            try {
                // lets the checked exception be caught, since it may arrive undeclared
                if (false)
                    throw (InvalidAlgorithmParameterException) null;
                _engineInit(i, key, ((AlgorithmParameterSpec) (null)), securerandom);
            } catch (InvalidAlgorithmParameterException invalidalgorithmparameterexception) {
                throw new InvalidKeyException((new StringBuffer()).append("Wrapper: InvalidAlgorithmParameterException: ").append(invalidalgorithmparameterexception.getMessage()).toString());
            }
            iv = new byte[blockSize];
            securerandom.nextBytes(iv);
            initialIv = (byte[]) iv.clone();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    protected void _engineInit(int i, Key key, AlgorithmParameterSpec algorithmparameterspec, SecureRandom securerandom) {
        try {
            opmode = i;
            random = securerandom;
            AlgorithmParameterSpec jcexspec1 = (AlgorithmParameterSpec) AutoJCE.toJCEX(algorithmparameterspec);
            if (jcexspec1 == null || (jcexspec1 instanceof IvParameterSpec) || (jcexspec1 instanceof com.lordara.cryptox.spec.IvParameterSpec)) {
                cipher.init(i, key, securerandom);
                if (jcexspec1 != null) {
                    int j = cipher.getBlockSize();
                    if (!(jcexspec1 instanceof com.lordara.cryptox.spec.IvParameterSpec)) {
                        throw new InvalidAlgorithmParameterException("Wrapper receives only IvParameterSpec");
                    } else {
                        iv = new byte[j];
                        try {
                            System.arraycopy(((com.lordara.cryptox.spec.IvParameterSpec) jcexspec1).getIV(), 0, iv, 0, j);
                            initialIv = (byte[]) iv.clone();
                        } catch (ArrayIndexOutOfBoundsException arrayindexoutofboundsexception) {
                            throw new InvalidAlgorithmParameterException("Given initial vector is too short");
                        }
                    }
                }
            } else {
                cipher.init(i, key, jcexspec1, securerandom);
                iv = cipher.getIV();
                initialIv = (byte[]) iv.clone();
            }
            blockSize = cipher.getBlockSize();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    protected void _engineSetMode(String s) throws NoSuchAlgorithmException {
        if (!s.equals("ECB") && !s.equals(""))
            throw new NoSuchAlgorithmException((new StringBuffer()).append("This is ECB mode. Cannot change to ").append(s).toString());
        else
            return;
    }

    protected void _engineSetPadding(String s) throws NoSuchPaddingException {
        if (s != null && !s.equals("NoPadding"))
            throw new NoSuchPaddingException((new StringBuffer()).append("This is NoPadding mode. Cannot change to ").append(s).toString());
        else
            return;
    }

    protected int _engineUpdate(byte abyte0[], int i, int j, byte abyte1[], int k) throws ShortBufferException {
        return cipher.update(abyte0, i, j, abyte1, k);
    }

    protected byte[] _engineUpdate(byte abyte0[], int i, int j) {
        return cipher.update(abyte0, i, j);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    protected Cipher cipher;
    protected int blockSize;
    protected byte iv[];
    protected byte initialIv[];
    static Class ivSpecClass;
    protected SecureRandom random;
    protected int opmode;
}
