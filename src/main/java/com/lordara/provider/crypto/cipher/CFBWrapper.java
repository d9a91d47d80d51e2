package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * CFB on a stream base. Each call encrypts iv and XORs the result with the data, and the
 * ciphertext is handed to appendByte or appendBytes as feedback.
 */
public abstract class CFBWrapper extends StreamWrapper {
    public CFBWrapper(Cipher cipher) {
        super(cipher);
    }

    /**
     * _engineSetMode : Accepts only the CFB mode or an empty mode string.
     * <p>
     *
     * @param paramString
     *            The requested mode string.
     * @exception NoSuchAlgorithmException
     *            if another mode is requested.
     */
    @Override
    protected void _engineSetMode(String paramString)
            throws NoSuchAlgorithmException {
        // An empty mode string is accepted as the default mode.
        if (paramString.equals("CFB") || paramString.equals("")) {
            return;
        } else {
            throw new NoSuchAlgorithmException(
                    "This is CFB mode. Cannot change to " + paramString);
        }
    }

    /**
     * decryptByte : One byte decryption.
     * <p>
     *
     * @param paramByte
     *            data or cipher.
     * @return data or cipher.
     */
    @Override
    protected byte decryptByte(byte paramByte) {
        // Only the first byte of E(iv) is used, so each call consumes one keystream byte per
        // feedback step.
        byte[] tmp = null;
        try {
            tmp = this.cipher.doFinal(this.iv);
        } catch (IllegalBlockSizeException localIllegalBlockSizeException) {
        } catch (BadPaddingException localBadPaddingException) {
        }
        int i = 0;
        // If the block cipher call fails, tmp stays null: 0 is returned and nothing is fed back.
        if (tmp != null) {
            i = (byte) (tmp[0] ^ paramByte);
            // When decrypting, the input byte is the ciphertext, so the input is fed back, not the
            // result.
            appendByte(paramByte);
        }
        return (byte) i;
    }

    /**
     * decryptBlock : Block decryption.
     * <p>
     *
     * @param paramArrayOfByte1
     *            The message.
     * @param paramInt1
     *            The position of message.
     * @param paramArrayOfByte2
     *            The buffer of the result.
     * @param paramInt2
     *            The position of the result.
     * @param paramInt3
     *            The size of the block.
     */
    @Override
    protected void decryptBlock(byte[] paramArrayOfByte1, int paramInt1,
                                byte[] paramArrayOfByte2, int paramInt2, int paramInt3) {
        byte[] tmp = null;
        try {
            tmp = this.cipher.doFinal(this.iv);
        } catch (IllegalBlockSizeException localIllegalBlockSizeException) {
        } catch (BadPaddingException localBadPaddingException) {
        }
        if (tmp != null)
            try {
                // paramInt3 must not exceed the length of tmp. Any exception here is swallowed
                // after a partial write.
                for (int i = 0; i < paramInt3; i++) {
                    paramArrayOfByte2[(paramInt2 + i)] = ((byte) (tmp[i] ^ paramArrayOfByte1[(paramInt1 + i)]));
                }
                // Decryption feeds back the input ciphertext, read after the output loop has run.
                appendBytes(paramArrayOfByte1, paramInt1, paramInt3);
            } catch (Exception localException) {
            }
    }

    /**
     * encryptByte : One byte encryption.
     * <p>
     *
     * @param paramByte
     *            data or cipher.
     * @return data or cipher.
     */
    @Override
    protected byte encryptByte(byte paramByte) {
        byte[] tmp = null;
        try {
            tmp = this.cipher.doFinal(this.iv);
        } catch (IllegalBlockSizeException localIllegalBlockSizeException) {
        } catch (BadPaddingException localBadPaddingException) {
        }
        int i = 0;
        if (tmp != null) {
            i = (byte) (paramByte ^ tmp[0]);
            // When encrypting, the result is the ciphertext, so the result is fed back.
            appendByte((byte) i);
        }
        return (byte) i;
    }

    /**
     * encryptBlock : Block encryption.
     * <p>
     *
     * @param paramArrayOfByte1
     *            The message.
     * @param paramInt1
     *            The position of message.
     * @param paramArrayOfByte2
     *            The buffer of the result.
     * @param paramInt2
     *            The position of the result.
     * @param paramInt3
     *            The size of the block.
     */
    @Override
    protected void encryptBlock(byte[] paramArrayOfByte1, int paramInt1,
                                byte[] paramArrayOfByte2, int paramInt2, int paramInt3) {
        byte[] tmp = null;
        try {
            tmp = this.cipher.doFinal(this.iv);
        } catch (Exception localException) {
        }
        if (tmp != null)
            try {
                for (int i = 0; i < paramInt3; i++) {
                    paramArrayOfByte2[(paramInt2 + i)] = ((byte) (tmp[i] ^ paramArrayOfByte1[(paramInt1 + i)]));
                }
                // Feedback is taken from the output only after the whole block has been written.
                appendBytes(paramArrayOfByte2, paramInt2, paramInt3);
            } catch (Exception localException) {
            }
    }
}
