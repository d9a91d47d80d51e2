/*
 * Adapts a wrapped Cipher to the CipherSpi engine interface. Most engine calls forward to the
 * wrapped cipher, while this class tracks the opmode, the SecureRandom, the block size, a working
 * iv and an initialIv copy. The three init forms all funnel into the AlgorithmParameterSpec
 * version. That version converts the spec through AutoJCE.toJCEX, then either keys the cipher and
 * copies the IV itself or hands the spec to the cipher. Checked exceptions are rethrown undeclared
 * through sneakyThrow, and mode and padding are fixed at ECB and NoPadding.
 */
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
    /**
     * random stays null and opmode 0 until an init call sets them.
     */
    public Wrapper(Cipher cipher1) {
        random = null;
        opmode = 0;
        cipher = cipher1;
    }

    protected int _engineDoFinal(byte in[], int inOffset, int inLen, byte out[],
                                 int outOffset) throws IllegalBlockSizeException, com.lordara.cryptox.BadPaddingException {
        try {
            int outLen = 0;
            // Resets the working iv to a fresh copy of initialIv before finishing.
            if (initialIv != null)
                iv = initialIv.clone();
            try {
                outLen = cipher.doFinal(in, inOffset, inLen, out, outOffset);
            } catch (ShortBufferException shortbufferexception) {
                // A too-small output buffer is reported as IllegalBlockSizeException carrying the
                // original text.
                throw new IllegalBlockSizeException(shortbufferexception.toString());
            }
            return outLen;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    protected byte[] _engineDoFinal(byte in[], int inOffset, int inLen)
            throws IllegalBlockSizeException, com.lordara.cryptox.BadPaddingException {
        try {
            if (initialIv != null)
                iv = initialIv.clone();
            return cipher.doFinal(in, inOffset, inLen);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    protected int _engineGetBlockSize() {
        // Holds 0 until a spec-based init has run.
        return blockSize;
    }

    protected byte[] _engineGetIV() {
        // Hands out a copy so callers cannot alter the stored IV; null when no IV has been set.
        return initialIv == null ? null : initialIv.clone();
    }

    protected int _engineGetKeySize(Key key) {
        return key.getEncoded().length * 8;
    }

    protected int _engineGetOutputSize(int inLen) {
        return cipher.getOutputSize(inLen);
    }

    protected AlgorithmParameters _engineGetParameters() {
        throw new RuntimeException("Not implemented....");
    }

    /**
     * Pulls a javax IvParameterSpec out of the parameters. If that fails, it inits with no spec to
     * record the opmode and random, then re-inits the cipher with the raw parameters and takes the
     * IV from it.
     */
    protected void _engineInit(int i, Key key, AlgorithmParameters algorithmparameters, SecureRandom securerandom)
            throws InvalidAlgorithmParameterException {
        javax.crypto.spec.IvParameterSpec ivparameterspec = null;
        if (algorithmparameters != null)
            try {
                Class specClass;
                // The IvParameterSpec class is looked up by name once and cached in the shared
                // static field.
                if (ivSpecClass == null) {
                    try {
                        specClass = Class.forName("javax.crypto.spec.IvParameterSpec");
                    } catch (ClassNotFoundException classnotfoundexception) {
                        throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
                    }
                    ivSpecClass = specClass;
                } else {
                    specClass = ivSpecClass;
                }
                ivparameterspec = (javax.crypto.spec.IvParameterSpec) algorithmparameters.getParameterSpec(specClass);
            } catch (Exception exception) {
                try {
                    _engineInit(i, key, ((AlgorithmParameterSpec) (null)), securerandom);
                    cipher.init(opmode, key, algorithmparameters, securerandom);
                    iv = cipher.getIV();
                    initialIv = iv.clone();
                    return;
                } catch (Exception exception1) {
                    // Both failures are reported, the extraction error and the fallback error
                    // joined by "|".
                    throw new InvalidAlgorithmParameterException((new StringBuffer()).append("Wrapper: IvParameterSpec convert error: ").append(exception).append("|").append(exception1).toString());
                }
            }
        // Null parameters reach here with ivparameterspec still null, which selects the no-IV
        // path.
        _engineInit(i, key, ((AlgorithmParameterSpec) (ivparameterspec)), securerandom);
    }

    protected void _engineInit(int i, Key key, SecureRandom securerandom) {
        try {
            try {
                // lets the checked exception be caught, since it may arrive undeclared
                if (false)
                    throw (InvalidAlgorithmParameterException) null;
                // Init without a spec; this overload reports parameter problems as
                // InvalidKeyException.
                _engineInit(i, key, ((AlgorithmParameterSpec) (null)), securerandom);
            } catch (InvalidAlgorithmParameterException invalidalgorithmparameterexception) {
                throw new InvalidKeyException((new StringBuffer()).append("Wrapper: InvalidAlgorithmParameterException: ").append(invalidalgorithmparameterexception.getMessage()).toString());
            }
            // Then draws a fresh random IV of one block from the supplied SecureRandom.
            iv = new byte[blockSize];
            securerandom.nextBytes(iv);
            initialIv = iv.clone();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    protected void _engineInit(int i, Key key, AlgorithmParameterSpec algorithmparameterspec, SecureRandom securerandom) {
        try {
            opmode = i;
            random = securerandom;
            AlgorithmParameterSpec jcexSpec = AutoJCE.toJCEX(algorithmparameterspec);
            // Accepted here: no spec or either IvParameterSpec type; any other spec goes to the
            // cipher in the else branch.
            if (jcexSpec == null || (jcexSpec instanceof IvParameterSpec) || (jcexSpec instanceof com.lordara.cryptox.spec.IvParameterSpec)) {
                // The cipher is keyed without an IV, so the IV exists only in this class's fields.
                cipher.init(i, key, securerandom);
                if (jcexSpec != null) {
                    int ivLength = cipher.getBlockSize();
                    // A javax IvParameterSpec still left after conversion is rejected; only the
                    // cryptox type's bytes are copied.
                    if (!(jcexSpec instanceof com.lordara.cryptox.spec.IvParameterSpec)) {
                        throw new InvalidAlgorithmParameterException("Wrapper receives only IvParameterSpec");
                    } else {
                        iv = new byte[ivLength];
                        try {
                            // Takes exactly one block of IV bytes; a shorter IV becomes "too
                            // short" and extra bytes are ignored.
                            System.arraycopy(((com.lordara.cryptox.spec.IvParameterSpec) jcexSpec).getIV(), 0, iv, 0, ivLength);
                            initialIv = iv.clone();
                        } catch (ArrayIndexOutOfBoundsException arrayindexoutofboundsexception) {
                            throw new InvalidAlgorithmParameterException("Given initial vector is too short");
                        }
                    }
                }
            } else {
                cipher.init(i, key, jcexSpec, securerandom);
                iv = cipher.getIV();
                initialIv = iv.clone();
            }
            // Set last, so a failed init keeps the previous block size.
            blockSize = cipher.getBlockSize();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    protected void _engineSetMode(String mode) throws NoSuchAlgorithmException {
        // Accepts only "ECB" or an empty name, compared case-sensitively.
        if (!mode.equals("ECB") && !mode.equals(""))
            throw new NoSuchAlgorithmException((new StringBuffer()).append("This is ECB mode. Cannot change to ").append(mode).toString());
        else
            return;
    }

    protected void _engineSetPadding(String padding) throws NoSuchPaddingException {
        // Accepts null or exactly "NoPadding".
        if (padding != null && !padding.equals("NoPadding"))
            throw new NoSuchPaddingException((new StringBuffer()).append("This is NoPadding mode. Cannot change to ").append(padding).toString());
        else
            return;
    }

    protected int _engineUpdate(byte in[], int inOffset, int inLen, byte out[], int outOffset) throws ShortBufferException {
        return cipher.update(in, inOffset, inLen, out, outOffset);
    }

    protected byte[] _engineUpdate(byte in[], int inOffset, int inLen) {
        return cipher.update(in, inOffset, inLen);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    protected Cipher cipher;
    protected int blockSize;
    protected byte iv[];
    /**
     * Unshifted IV kept apart from the working iv; set by init and copied back into iv before each
     * doFinal.
     */
    protected byte initialIv[];
    static Class ivSpecClass;
    protected SecureRandom random;
    protected int opmode;
}
