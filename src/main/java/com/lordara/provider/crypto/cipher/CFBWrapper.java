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
     * @param mode
     *            The requested mode string.
     * @exception NoSuchAlgorithmException
     *            if another mode is requested.
     */
    @Override
    protected void _engineSetMode(String mode)
            throws NoSuchAlgorithmException {
        // An empty mode string is accepted as the default mode.
        if (mode.equals("CFB") || mode.equals("")) {
            return;
        } else {
            throw new NoSuchAlgorithmException(
                    "This is CFB mode. Cannot change to " + mode);
        }
    }

    /**
     * decryptByte : One byte decryption.
     * <p>
     *
     * @param b
     *            data or cipher.
     * @return data or cipher.
     */
    @Override
    protected byte decryptByte(byte b) {
        // Only the first byte of E(iv) is used, so each call consumes one keystream byte per
        // feedback step.
        byte[] keystream = null;
        try {
            keystream = this.cipher.doFinal(this.iv);
        } catch (IllegalBlockSizeException e) {
        } catch (BadPaddingException e) {
        }
        int result = 0;
        // If the block cipher call fails, keystream stays null: 0 is returned and nothing is fed back.
        if (keystream != null) {
            result = (byte) (keystream[0] ^ b);
            // When decrypting, the input byte is the ciphertext, so the input is fed back, not the
            // result.
            appendByte(b);
        }
        return (byte) result;
    }

    /**
     * decryptBlock : Block decryption.
     * <p>
     *
     * @param in
     *            The message.
     * @param inOffset
     *            The position of message.
     * @param out
     *            The buffer of the result.
     * @param outOffset
     *            The position of the result.
     * @param len
     *            The size of the block.
     */
    @Override
    protected void decryptBlock(byte[] in, int inOffset,
                                byte[] out, int outOffset, int len) {
        byte[] keystream = null;
        try {
            keystream = this.cipher.doFinal(this.iv);
        } catch (IllegalBlockSizeException e) {
        } catch (BadPaddingException e) {
        }
        if (keystream != null)
            try {
                // len must not exceed the length of keystream. Any exception here is swallowed
                // after a partial write.
                // Decryption feeds back the input ciphertext, read before the output loop can
                // overwrite it when in and out are the same array.
                appendBytes(in, inOffset, len);
                for (int i = 0; i < len; i++) {
                    out[(outOffset + i)] = ((byte) (keystream[i] ^ in[(inOffset + i)]));
                }
            } catch (Exception e) {
            }
    }

    /**
     * encryptByte : One byte encryption.
     * <p>
     *
     * @param b
     *            data or cipher.
     * @return data or cipher.
     */
    @Override
    protected byte encryptByte(byte b) {
        byte[] keystream = null;
        try {
            keystream = this.cipher.doFinal(this.iv);
        } catch (IllegalBlockSizeException e) {
        } catch (BadPaddingException e) {
        }
        int result = 0;
        if (keystream != null) {
            result = (byte) (b ^ keystream[0]);
            // When encrypting, the result is the ciphertext, so the result is fed back.
            appendByte((byte) result);
        }
        return (byte) result;
    }

    /**
     * encryptBlock : Block encryption.
     * <p>
     *
     * @param in
     *            The message.
     * @param inOffset
     *            The position of message.
     * @param out
     *            The buffer of the result.
     * @param outOffset
     *            The position of the result.
     * @param len
     *            The size of the block.
     */
    @Override
    protected void encryptBlock(byte[] in, int inOffset,
                                byte[] out, int outOffset, int len) {
        byte[] keystream = null;
        try {
            keystream = this.cipher.doFinal(this.iv);
        } catch (Exception e) {
        }
        if (keystream != null)
            try {
                for (int i = 0; i < len; i++) {
                    out[(outOffset + i)] = ((byte) (keystream[i] ^ in[(inOffset + i)]));
                }
                // Feedback is taken from the output only after the whole block has been written.
                appendBytes(out, outOffset, len);
            } catch (Exception e) {
            }
    }
}
