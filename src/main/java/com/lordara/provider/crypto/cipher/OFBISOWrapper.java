/*
 * Runs a block cipher in output feedback mode. The underlying cipher is always set up for
 * encryption and repeatedly encrypts the stored IV to make a key stream, which is XORed with the
 * data. processBlock sends each chunk to encryptBlock or decryptBlock according to opmode.
 * _engineDoFinal joins the buffered bytes with the final input and feeds them through processBlock
 * one block at a time, so the last block may be short.
 */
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
 * The OFB ISO variation cipher wrape.
 * 
 */
public class OFBISOWrapper extends PaddableWrapper {
	
	/**
	 * Create an ofb iso wrapper for the given cipher.
	 * 
	 * @param algo the cipher
	 */
	public OFBISOWrapper(Cipher algo) {
		super(algo);
	}

	/**
	 * The pad length equals the data length, and fillPadding writes only zeros into that range.
	 */
	protected int computePadLength(int dataLength) { return dataLength; }

	protected void fillPadding(int padLength, byte[] padData,
			int padStartAt) {
		for (int i = padStartAt; i < padStartAt + padLength; i++)
			padData[i] = 0;
	}
	
	protected int processBlock(byte[] buffer, int startOffset, int length,
			byte[] output, int outStartOffset) {
		
		switch (opmode) {
		case Cipher.ENCRYPT_MODE:
			return encryptBlock(buffer, startOffset, length, output,
					outStartOffset);

		case Cipher.DECRYPT_MODE:
			return decryptBlock(buffer, startOffset, length, output,
					outStartOffset);

		default:
			// Modes other than encrypt and decrypt produce no output bytes.
			return 0;
		}
		
	}

	protected void _engineInit(int opmode, Key key,
			AlgorithmParameterSpec spec, SecureRandom random) {
		// OFB always runs the underlying cipher in encrypt mode
		super._engineInit(Cipher.ENCRYPT_MODE, key, spec, random);
	}

	protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
		if (!mode.equals("OFBISO") && !mode.equals(""))
			throw new NoSuchAlgorithmException("This is OFBISO mode. "
					+ "Cannot change to " + mode);
	}
	
	protected int decryptBlock(byte[] in, int inOffset, int len, byte[] out,
			int outOffset) {
		// OFB XORs the same key stream in both directions, so decryption reuses the encryption
		// routine.
		return encryptBlock(in, inOffset, len, out, outOffset);
	}

	protected int encryptBlock(byte[] in, int inOffset, int len, byte[] out,
			int outOffset) {
		
		int blockSize = cipher.getBlockSize();	
		
		try {
			// The IV is replaced by its own encryption before every block, so each call advances
			// the key stream by a whole block even when fewer bytes are written.
			iv = cipher.doFinal(iv);
		}
		catch (javax.crypto.IllegalBlockSizeException e) {}
		catch (BadPaddingException e) {}
		// The number of bytes written is the smallest of the block size, the room left in out, and
		// len; for example, block size 8 with len 3 writes 3 bytes.
		if (out.length - outOffset < blockSize)
			blockSize = out.length - outOffset;
		if (len < blockSize)
			blockSize = len;
		for (int i = 0; i < blockSize; i++)
			out[outOffset + i] = (byte)(in[inOffset + i] ^ iv[i]);
		return blockSize;
		
	}

	protected int _engineDoFinal(byte[] buffer, int offset, int inputLen,
			byte[] output, int outputOffset)
			throws IllegalBlockSizeException {
		
		int blockSize = cipher.getBlockSize();
		try {
			int buffered = bufferedLength;
			byte[] chunk = new byte[inputLen + buffered];
			int totalLen = 0;
			int i;
			
			// chunk holds the buffered bytes first and the new input after them; for example, 5
			// buffered bytes plus 12 input bytes with block size 8 gives 17 bytes, processed as 8,
			// 8 and 1.
			flushBuffer(chunk, 0);
			if (inputLen > 0)
				System.arraycopy(buffer, offset, chunk, buffered,
						inputLen);
			for (i = 0; i < chunk.length; i += blockSize) {
				totalLen += processBlock(chunk, i,
						Math.min(blockSize, chunk.length - i), output,
						outputOffset + totalLen);
			}
			// The plaintext copy is wiped before the total is returned.
			Arrays.fill(chunk, (byte)0);
			return totalLen;
		}
		catch (ShortBufferException e) {
			throw new IllegalBlockSizeException(e.getMessage());
		}
		
	}

}
