/*
 * Runs a block cipher as a byte-oriented stream cipher. For a CFBWrapper instance, doFinal cuts
 * the input into segments whose size comes from the mode name and the block size. For an
 * OFBWrapper instance it walks the input one byte at a time. Each piece goes to abstract encrypt
 * or decrypt hooks that subclasses supply. Init always keys the wrapped cipher for encryption,
 * records the requested opmode and sizes iv to one block, which appendByte and appendBytes then
 * shift as a feedback register. Update simply runs doFinal, so every call is processed completely
 * and output length equals input length.
 */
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

    public StreamWrapper(Cipher cipher) {
        super(cipher);
        // Stays 0 until init reads the real block size; a CFB doFinal run before then finds no
        // segment size and throws.
        cipherBlockSize = 0;
    }

    protected int _engineDoFinal(byte in[], int inOffset, int inLen, byte out[],
                                 int outOffset) {
        // The mode name is read from a static field of Cipher, not from this instance.
        String modeName = Cipher.modeName;
        int segmentSize = 0;
        if (this instanceof CFBWrapper) {
            // A numbered CFB name gives the segment in bytes as the number divided by 8, so CFB32
            // gives 4; plain "CFB" uses the whole block, and CFB128 is only accepted for 16-byte
            // blocks.
            if (cipherBlockSize == 16) {
                if (modeName.equalsIgnoreCase("CFB128"))
                    segmentSize = 16;
                else if (modeName.equalsIgnoreCase("CFB64"))
                    segmentSize = 8;
                else if (modeName.equalsIgnoreCase("CFB32"))
                    segmentSize = 4;
                else if (modeName.equalsIgnoreCase("CFB16"))
                    segmentSize = 2;
                else if (modeName.equalsIgnoreCase("CFB8"))
                    segmentSize = 1;
                else if (modeName.equalsIgnoreCase("CFB"))
                    segmentSize = 16;
            } else if (cipherBlockSize == 8)
                if (modeName.equalsIgnoreCase("CFB64"))
                    segmentSize = 8;
                else if (modeName.equalsIgnoreCase("CFB32"))
                    segmentSize = 4;
                else if (modeName.equalsIgnoreCase("CFB16"))
                    segmentSize = 2;
                else if (modeName.equalsIgnoreCase("CFB8"))
                    segmentSize = 1;
                else if (modeName.equalsIgnoreCase("CFB"))
                    segmentSize = 8;
            // Zero means the name matched nothing for this block size, as with CFB128 on an 8-byte
            // block, or the block size was neither 8 nor 16.
            if (segmentSize == 0)
                throw new IllegalStateException((new StringBuffer()).append("Unsupported mode ").append(modeName).append(" for block size ").append(cipherBlockSize).toString());
            // The last segment may be shorter: with inLen 10 and segment 4, the hooks get lengths
            // 4, 4 and 2 at positions 0, 4 and 8.
            for (int pos = 0; pos < inLen; pos += segmentSize) {
                // An opmode other than encrypt or decrypt writes nothing, yet inLen is still
                // returned below.
                if (opmode == Cipher.ENCRYPT_MODE)
                    encryptBlock(in, inOffset + pos, out, outOffset + pos, Math.min(segmentSize, inLen - pos));
                else if (opmode == Cipher.DECRYPT_MODE)
                    decryptBlock(in, inOffset + pos, out, outOffset + pos, Math.min(segmentSize, inLen - pos));
            }

        } else if (this instanceof OFBWrapper) {
            // Prints the mode name to standard output on each OFB call.
            System.out.println((new StringBuffer()).append("[*] modeName : ").append(modeName).toString());
            // Mode names other than OFB and OFB128 leave out unwritten.
            if (modeName.equalsIgnoreCase("OFB") || modeName.equalsIgnoreCase("OFB128"))
                for (int pos = 0; pos < inLen; pos++)
                    if (opmode == Cipher.ENCRYPT_MODE)
                        out[outOffset + pos] = encryptByte(in[inOffset + pos]);
                    else if (opmode == Cipher.DECRYPT_MODE)
                        out[outOffset + pos] = decryptByte(in[inOffset + pos]);

        }
        // Output length always equals input length, matching _engineGetOutputSize.
        return inLen;
    }

    protected byte[] _engineDoFinal(byte in[], int inOffset, int inLen) {
        byte out[] = new byte[inLen];
        _engineDoFinal(in, inOffset, inLen, out, 0);
        return out;
    }

    protected int _engineGetKeySize(Key key) {
        // Reports the key size in bits from its encoded form, so a 16-byte key gives 128.
        return key.getEncoded().length * 8;
    }

    protected int _engineGetOutputSize(int inLen) {
        return inLen;
    }

    /**
     * The wrapped cipher is keyed for encryption in both branches, because CFB and OFB only run
     * the block cipher forward to produce keystream; the requested direction lives in opmode and
     * decides which hook is called.
     */
    protected void _engineInit(int i, Key key, AlgorithmParameterSpec algorithmparameterspec, SecureRandom securerandom) {
        try {
            opmode = i;
            random = securerandom;
            if (algorithmparameterspec == null || (algorithmparameterspec instanceof IvParameterSpec)) {
                cipher.init(Cipher.ENCRYPT_MODE, key, securerandom);
                cipherBlockSize = cipher.getBlockSize();
                // With no spec the register stays freshly allocated and initialIv is left
                // unchanged.
                iv = new byte[cipherBlockSize];
                if (algorithmparameterspec != null) {
                    if (!(algorithmparameterspec instanceof IvParameterSpec)) {
                        throw new InvalidAlgorithmParameterException("StreamWrapper receives only IvParameterSpec");
                    } else {
                        // Copies exactly one block, so extra IV bytes are ignored and a shorter IV
                        // raises an index exception, rethrown below.
                        System.arraycopy(((IvParameterSpec) algorithmparameterspec).getIV(), 0, iv, 0, cipherBlockSize);
                        // initialIv keeps an unshifted copy, because the shift methods change iv
                        // in place.
                        initialIv = iv.clone();
                        return;
                    }
                }
            } else {
                // Any other spec type goes straight to the wrapped cipher, which supplies the IV.
                cipher.init(Cipher.ENCRYPT_MODE, key, algorithmparameterspec, securerandom);
                iv = cipher.getIV();
                cipherBlockSize = cipher.getBlockSize();
            }
        } catch (Throwable throwable) {
            // Passes the original throwable on unchanged without declaring it.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * No input is buffered: each update is a complete doFinal over its own bytes, and the caught
     * exceptions leave outLen at 0.
     */
    protected int _engineUpdate(byte in[], int inOffset, int inLen, byte out[], int outOffset) {
        int outLen = 0;
        try {
            // lets the checked exceptions be caught, since they may arrive undeclared
            if (false)
                throw (IllegalBlockSizeException) null;
            if (false)
                throw (BadPaddingException) null;
            outLen = _engineDoFinal(in, inOffset, inLen, out, outOffset);
        } catch (IllegalBlockSizeException illegalblocksizeexception) {
        } catch (BadPaddingException badpaddingexception) {
        }
        return outLen;
    }

    /**
     * The byte count returned by the inner call is dropped, since the output always holds exactly
     * inLen bytes.
     */
    protected byte[] _engineUpdate(byte in[], int inOffset, int inLen) {
        byte out[] = new byte[inLen];
        try {
            // lets the checked exception be caught, since it may arrive undeclared
            if (false)
                throw (ShortBufferException) null;
            _engineUpdate(in, inOffset, inLen, out, 0);
        } catch (ShortBufferException shortbufferexception) {
        }
        return out;
    }

    /**
     * Shifts the register left by one byte and puts b in the last slot; with an 8-byte block
     * holding bytes 0..7, bytes 1..7 move to 0..6 and b fills slot 7.
     */
    protected void appendByte(byte b) {
        for (int i = 0; i < cipherBlockSize - 1; i++)
            iv[i] = iv[i + 1];

        iv[cipherBlockSize - 1] = b;
    }

    /**
     * Shifts the register left by len and fills the freed tail from data; with a 16-byte block and
     * len 4, bytes 4..15 move to 0..11 and data fills 12..15. Requires len no larger than the
     * block size.
     */
    protected void appendBytes(byte data[], int offset, int len) {
        for (int k = 0; k < cipherBlockSize - len; k++)
            iv[k] = iv[k + len];

        for (int l = cipherBlockSize - len; l < cipherBlockSize; l++)
            iv[l] = data[offset++];

    }

    protected abstract byte decryptByte(byte b);

    /**
     * len is the segment size except on the final, possibly shorter, segment.
     */
    protected abstract void decryptBlock(byte in[], int inOffset, byte out[], int outOffset, int len);

    protected abstract byte encryptByte(byte b);

    /**
     * Same contract as decryptBlock, used when opmode is ENCRYPT_MODE.
     */
    protected abstract void encryptBlock(byte in[], int inOffset, byte out[], int outOffset, int len);

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (T) throwable;
    }

    /**
     * Block size of the wrapped cipher, set at init; it picks the CFB segment table and bounds
     * every register shift.
     */
    private int cipherBlockSize;
}
