/*
 * Adds input buffering and block padding on top of Wrapper, with the per-block cipher work
 * supplied by subclasses through processBlock. Update calls hold back roughly the last 256 input
 * bytes in buffer and pass earlier whole blocks to processBlock; doFinal processes what remains,
 * adding padding when encrypting and checking and stripping it when decrypting. The padding mode
 * is chosen by name: none, PKCS#5, or a TLS-style pad of random length. _engineInit must run first
 * because it allocates both buffers, and doFinal zeroes them and restores iv from initialIv.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.ShortBufferException;

import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

public abstract class PaddableWrapper extends Wrapper {
    protected int paddingMode; // 0: none, 1: PKCS#5, 2: TLS
    /**
     * Pad length from the last TLS-mode computePadLength call, reused while it still ends the data
     * on a block boundary.
     */
    protected int tlsPadLength = 0;
    /**
     * Input not yet given to processBlock, sized blockSize+256 in _engineInit; bufferedLength
     * counts the valid bytes from index 0.
     */
    protected byte[] buffer;
    protected int bufferedLength;
    private byte[] workBuffer = null;

    public PaddableWrapper(Cipher cipher) {
        super(cipher);
    }

    @Override
    protected int _engineDoFinal(byte[] in, int inOffset, int inLen, byte[] out, int outOffset)
        throws IllegalBlockSizeException, BadPaddingException {
        int offset, lastBlockLen;
        try {
            // Remaining input goes through the normal update path first, so offset starts as the
            // bytes already written and only the held-back tail remains in buffer.
            offset =_engineUpdate(in, inOffset, inLen, out, outOffset);
        } catch (Exception sbex) {
            if (!(sbex instanceof ShortBufferException)) throw sneakyThrow(sbex);
            throw sneakyThrow(new IllegalBlockSizeException(sbex.getMessage()));
        }

        try {
        switch (opmode) {
        case Cipher.ENCRYPT_MODE:
            // With blockSize 8 and 13 bytes held under PKCS#5, lastBlockLen is 5, the pad is three
            // bytes of value 3, and 16 bytes go through processBlock as two blocks.
            lastBlockLen = bufferedLength%blockSize;
            int padLength = computePadLength(lastBlockLen);
            int bufLen = bufferedLength;
            flushBuffer(workBuffer,0);
            fillPadding(padLength, workBuffer, bufLen);
            for (int i = 0; i < bufLen+padLength; i +=blockSize)
                offset +=processBlock(workBuffer, i, blockSize, out, outOffset+offset);

            if(initialIv != null) iv = initialIv.clone();
            break;
        case Cipher.DECRYPT_MODE:
            if(bufferedLength%blockSize != 0)
                throw sneakyThrow(new IllegalBlockSizeException("input length not multiple of block size: "+bufferedLength));
            for (int i = 0; i < bufferedLength; i +=blockSize)
                offset +=processBlock(buffer, i, blockSize, out, outOffset+offset);

            bufferedLength = 0;     //clean up
            if(initialIv != null) iv = initialIv.clone();

            // The last decrypted byte gives the pad length, which must be nonzero and, for PKCS#5,
            // at most blockSize; TLS mode accepts up to 255. The PAD-1 bytes before it must also
            // equal PAD, and offset drops by PAD so the pad is excluded; output ending 03 03 03
            // loses 3 bytes.
            if(paddingMode != 0) {
                if(offset <= 0) throw sneakyThrow(new BadPaddingException("no padding present"));
                int PAD = out[outOffset+offset-1]&0xFF;
                if(PAD == 0 || (paddingMode == 1 && PAD > blockSize))
                    throw sneakyThrow(new BadPaddingException("PKCS5 or TLS: " + PAD));
                offset -= PAD;
                if(offset < 0) throw sneakyThrow(new BadPaddingException("minus padding: "+ offset +" < 0, padding length = "+PAD));

                for(int i=2;i<=PAD;i++) {
                    if((out[outOffset+offset+PAD-i]&0xFF) != PAD) throw sneakyThrow(new BadPaddingException("Padding does not match"));
                }
            }
            break;
        default:
            return 0;
        }
        } catch (Exception sbex) {
            if (!(sbex instanceof ShortBufferException)) throw sneakyThrow(sbex);
            throw sneakyThrow(new IllegalBlockSizeException(sbex.getMessage()));
        } finally {
            Arrays.fill(workBuffer, (byte)0);
            Arrays.fill(buffer,(byte)0);
        }

        return offset;
    }

    @Override
    protected byte[] _engineDoFinal(byte[] in, int inOffset, int inLen)
        throws IllegalBlockSizeException, BadPaddingException
    {
        // The output array is sized by engineGetOutputSize, an upper bound, then trimmed to the
        // bytes written; the larger array is zeroed before being dropped.
        byte[] out = new byte[engineGetOutputSize(inLen)];
        int len = _engineDoFinal(in, inOffset, inLen, out, 0);
        byte[] result = null;
        if(len < out.length) {
            result = new byte[len];
            System.arraycopy(out, 0, result, 0, len);
            Arrays.fill(out, (byte)0);
        } else result = out;
        return result;
    }

    @Override
    protected int _engineGetOutputSize(int inLen) {
        // Upper bound on output for inLen more bytes. With blockSize 8, 3 buffered and inLen 10,
        // len is 13 and PKCS#5 gives 16; an aligned 16 gives 24 because a full pad block is added.
        // TLS mode allows 256 pad bytes plus one block; an unknown mode gives 0.
        int len = bufferedLength + inLen;
        int lastBlockLen = len%blockSize;
        int padLength = blockSize - lastBlockLen;

        switch (paddingMode) {
        case 1:
            if(lastBlockLen == 0) return len + blockSize;
            else return len + padLength;
        case 0:
        return len;

        case 2:
        return ((len+256)+blockSize);

        }

        return 0;
    }

    @Override
    protected void _engineInit(int opmode, Key key, AlgorithmParameterSpec spec, SecureRandom random) {
        super._engineInit(opmode, key, spec, random);
        // Buffers are reallocated on every init, dropping data held from an earlier operation.
        workBuffer = new byte[512];
        buffer = new byte[blockSize+256];
        bufferedLength = 0;
    }

    @Override
    protected final void _engineSetPadding(String padding) throws NoSuchPaddingException {
        if (padding.equalsIgnoreCase("NoPadding"))
            paddingMode = 0;
        else if (padding.equalsIgnoreCase("PKCS5Padding") ||
                 padding.equalsIgnoreCase("PKCS#5Padding"))
            paddingMode = 1;
        else if (padding.equalsIgnoreCase("TLSPadding"))
            paddingMode = 2;
        else
            throw new NoSuchPaddingException("Unsupported padding "+padding);
    }

    @Override
    protected int _engineUpdate(byte[] in, int inOffset, int inLen, byte[] out, int outOffset) {
        int cryptLen, lastBlockSize = bufferedLength;
        int blockSize = engineGetBlockSize();
        // cBufferLen is how far held plus new bytes exceed 256; while it is not positive,
        // everything is appended and nothing is written.
        int cBufferLen = inLen+lastBlockSize-256;
        if(cBufferLen <= 0) {
            if(in != null) appendToBuffer(in,inOffset,inLen);
            return 0;
        }

       // Worked case: blockSize 8, nothing held, inLen 264 gives cBufferLen 8; the first 8 input
       // bytes are processed via workBuffer, the loop adds none, the other 256 are buffered, and 8
       // is returned.
       if(lastBlockSize <= cBufferLen) {
            cryptLen = 0;
            int cCryptLen=0;
            if(lastBlockSize >= blockSize) {
                for(;cCryptLen < lastBlockSize-blockSize;cCryptLen+=blockSize)
                    cryptLen +=processBlock(buffer,cCryptLen, blockSize, out, outOffset+cryptLen);
            }
            int lStored = lastBlockSize-cCryptLen;
            int needed = blockSize - lStored;

            if(needed <= cBufferLen - lastBlockSize) {
                System.arraycopy(buffer,cCryptLen,workBuffer,0,lStored);
                System.arraycopy(in,inOffset,workBuffer,lStored,blockSize-lStored);
                cryptLen +=processBlock(workBuffer,0,blockSize,out,outOffset+cryptLen);
                for(cCryptLen=inOffset+blockSize-lStored;cCryptLen < inOffset+cBufferLen-lastBlockSize;cCryptLen+=blockSize)
                    cryptLen +=processBlock(in,cCryptLen,blockSize,out,outOffset+cryptLen);
                bufferedLength = 0;
                appendToBuffer(in,cCryptLen,inLen-(cCryptLen-inOffset));
            } else {
                // The new input cannot complete the partial block, so that partial block moves to
                // the start of buffer and the whole input is appended after it.
                lastBlockSize = bufferedLength;
                bufferedLength = 0;
                appendToBuffer(buffer,lastBlockSize-lStored,lStored);
                appendToBuffer(in,inOffset,inLen);
            }
        } else if(cBufferLen >= blockSize) {
            // Here the held bytes alone exceed the excess, so whole blocks are taken from the
            // front of buffer, the rest of buffer shifts to index 0, and all new input is
            // appended.
            int cCryptLen=0;
            cryptLen = 0;
            for(;cCryptLen < cBufferLen-blockSize;cCryptLen+=blockSize)
                cryptLen +=processBlock(buffer,cCryptLen, blockSize, out, outOffset+cryptLen);
            lastBlockSize = bufferedLength;
            bufferedLength = 0;
            if(cCryptLen < lastBlockSize)
                appendToBuffer(buffer,cCryptLen,lastBlockSize - cCryptLen);
            appendToBuffer(in,inOffset,inLen);
        } else {
            appendToBuffer(in,inOffset,inLen);
            cryptLen = 0;
        }
        return cryptLen;
    }

    @Override
    protected byte[] _engineUpdate(byte[] in, int inOffset, int inLen)
    {
        byte[] out =new byte[engineGetOutputSize(inLen)];
        int enclen = 0;
        try {
            enclen = _engineUpdate(in,inOffset,inLen,out,0);
        } catch (Exception e) {
            if (!(e instanceof ShortBufferException)) throw sneakyThrow(e);
            e.printStackTrace();
        }
        byte[] result = null;
        if(enclen < out.length) {
            result = new byte[enclen];
            System.arraycopy(out,0,result,0,enclen);
        } else result = out;

        return result;
    }

    protected abstract int processBlock(byte[] in, int inOffset, int inLen,
                                        byte[] out, int outOffset);

    protected int computePadLength(int lastBlockSize) {
        int padLength = blockSize - lastBlockSize;

        switch(paddingMode) {
        case 2: {
            // The previous TLS pad length is kept if it still aligns the data; otherwise padLength
            // plus a random number of extra blocks is chosen. With blockSize 8, rand ends in 0..30
            // after the sign fix, so lastBlockSize 5 gives 3 + 8*rand, at most 243 bytes.
            if(tlsPadLength ==0 || (lastBlockSize+tlsPadLength)%blockSize != 0) {
                if(random == null) random = new SecureRandom();
                int rand = random.nextInt()%(256/blockSize -1);
                if(rand < 0) rand = -rand;
                tlsPadLength = padLength+blockSize*rand;
                return tlsPadLength;
            } else
                return tlsPadLength;
        }

        case 0: {
            // Without padding, data must already end on a block boundary, giving a pad of 0; any
            // remainder raises IllegalBlockSizeException.
            if(lastBlockSize == 0) return lastBlockSize;
            if(lastBlockSize != 0) throw sneakyThrow(new IllegalBlockSizeException("input length not multiple of block size"));
            break;
        }

        case 1: {
            break;
        }

        default: {
            return 0;
        }
        }
        // PKCS#5 always pads: a remainder of 5 in 8-byte blocks gives 3, and aligned data gives a
        // full block of 8.
        if(padLength == 0) return blockSize;
        else return padLength;
    }

    protected void fillPadding(int length, byte[] work, int offset) {
        switch(paddingMode) {
        case 0: {
            return;
        }

        case 1:
        case 2: {
            // Every pad byte holds the pad length, which is what the decrypt check in
            // _engineDoFinal expects.
            for(int i=offset;i<offset+length;i++) work[i] = (byte)length;
        }
        }
    }

    protected final int appendToBuffer(byte[] in, int inOffset, int inLen) {
        if(in != null && inLen != 0)
            System.arraycopy(in,inOffset,buffer,bufferedLength,inLen);
        // Appends at bufferedLength and returns the new count; callers must keep the total within
        // buffer's blockSize+256 bytes.
        return bufferedLength += inLen;
    }

    protected final void flushBuffer(byte[] out, int outOffset) throws ShortBufferException {
        System.arraycopy(buffer,0,out,outOffset,bufferedLength);
        bufferedLength = 0;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
