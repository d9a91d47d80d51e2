/*
 * Computes a block-cipher chaining MAC. Message bytes collect in a block buffer, and each full
 * block is XORed with the previous cipher output and encrypted; that output carries into the next
 * block. doFinalImpl pads with zero bytes up to a full block and returns the first macLength bytes
 * of the last output. initImpl must run before any update, since it allocates the buffers.
 */
package com.lordara.provider.crypto.mac;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.MacSpi;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.MacParameterSpec;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

public class MAC extends MacSpi {
	private String cipherName = "DES";
	private Cipher cipher;
	private byte[] buffer;
	private byte[] blockOutput;
	private int blockSize;
	private int macLength;
	private int bufferedLength;
	private Key macKey;

	public MAC(String cipherName, int blockSize) {
		this(cipherName, blockSize, blockSize);
	}

	public MAC(String cipherName, int blockSize, int macbitLength) {

		try {
			this.cipherName = cipherName;

			cipher = Cipher.getInstance(this.cipherName, LordaraProvider.NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.blockSize = blockSize;

		// Caps the MAC length at one block, e.g. blockSize 8 with 16 requested gives 8.
		this.macLength = ((macbitLength <= blockSize) ? macbitLength : blockSize);
	}

	private void initCipher(Key key) {
		try {
			// 1: encrypt mode
			cipher.init(Cipher.ENCRYPT_MODE, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private byte[] xorWithKeystream(byte[] input) {
		byte[] xored = new byte[blockSize];

		for (int i = 0; i < blockSize; i++) {
			// The first block of a message is XORed with zeros, since blockOutput starts zeroed.
			xored[i] = (byte) ((input[i] ^ blockOutput[i]) & 0xff);
		}

		return xored;
	}

	@Override
	protected void updateByte(byte input) {
		byte[] temp = new byte[1];
		temp[0] = input;
		engineUpdate(temp, 0, 1);
	}

	@Override
	protected void initImpl(Key key, AlgorithmParameterSpec params) throws InvalidKeyException {
		if (params instanceof MacParameterSpec) {
			int macbitLength = ((MacParameterSpec)params).getMacLength();
			// Values outside 1 to blockSize are ignored, and the earlier length stays.
			if (macbitLength > 0 && macbitLength <= blockSize)
				this.macLength = macbitLength;
		}

		try {
			// 1: encrypt mode
			cipher.init(Cipher.ENCRYPT_MODE, key);
		} catch (Exception e) {
			throw new InvalidKeyException(e);
		}
		macKey = key;

		buffer = new byte[blockSize];
		blockOutput = new byte[blockSize];
		bufferedLength = 0;
	}

	@Override
	protected void updateBytes(byte[] input, int offset, int len) {
		int remainingLength = 0;

		// Example with blockSize 16, 10 bytes buffered and len 20: six bytes complete the block,
		// which is chained and encrypted. The remaining 14 go through engineUpdate again and end
		// up buffered.
		if (bufferedLength + len < blockSize) {
			System.arraycopy(input, offset, buffer, bufferedLength, len);
			bufferedLength += len;
		} else {
			System.arraycopy(input, offset, buffer, bufferedLength,
					blockSize - bufferedLength);
			byte[] xored = xorWithKeystream(buffer);
			blockOutput = cipher.update(xored, 0, blockSize);

			remainingLength = len - (blockSize - bufferedLength);
			bufferedLength = 0;

			if (remainingLength > 0) {
				engineUpdate(input, offset + len - remainingLength, remainingLength);
			}
		}
	}

	@Override
	protected byte[] doFinalImpl() {
		// With an empty buffer a whole zero block is added. The padding update always completes a
		// block, leaving bufferedLength at 0.
		byte[] padded = new byte[blockSize - bufferedLength];

		engineUpdate(padded, 0, padded.length);

		byte[] out = new byte[macLength];
		System.arraycopy(blockOutput, 0, out, 0, macLength);
		// Clearing the chain value makes the next message start from zeros.
		blockOutput = new byte[blockSize];

		return out;
	}

	@Override
	protected int getMacLengthImpl() {
		return macLength;
	}

	@Override
	protected void resetImpl() {
		try {
			// Gets a fresh cipher, without naming the provider, and re-inits it with the key
			// stored by initImpl.
			cipher = Cipher.getInstance(cipherName);
		} catch (Exception e) {
		}

		initCipher(macKey);

		blockOutput = new byte[blockSize];
		bufferedLength = 0;
	}
}
