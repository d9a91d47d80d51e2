package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.CipherSpi;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.ShortBufferException;
import com.lordara.provider.crypto.SelfTest;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.KeyParameter;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * A block cipher in ECB mode, run by a Bouncy Castle block engine: without padding (the raw
 * "alg/ECB/NoPadding" engines, which the mode wrappers CBCWrapper, OFBISOWrapper, ... chain block
 * by block) or with PKCS#5 padding (the "alg/ECB" classes). Whole blocks are output as soon as
 * they are complete; when decrypting with padding, the last block is held back for doFinal.
 * An IvParameterSpec given at init is only kept for getIV, so that the wrappers can read it back.
 */
public abstract class BlockCipherEngine extends CipherSpi {
	protected final BlockCipher engine;
	protected final int blockSize;
	protected byte[] iv;
	protected boolean padding;
	private final byte[] buffer;
	private int bufferedLength;
	private boolean encrypting;

	protected BlockCipherEngine(BlockCipher engine) {
		this.engine = engine;
		this.blockSize = engine.getBlockSize();
		this.buffer = new byte[blockSize];
	}

	/**
	 * Wraps an engine in a Cipher object for the mode wrappers.
	 */
	static Cipher wrap(CipherSpi spi, String name) {
		return new Cipher(spi, null, name) { };
	}

	/**
	 * The engine parameters for a key; RC2 and RC5 add the parameters of their spec.
	 */
	protected CipherParameters makeParameters(byte[] key, AlgorithmParameterSpec spec)
			throws InvalidAlgorithmParameterException {
		return new KeyParameter(key);
	}

	/**
	 * Sets the key for encryption of single blocks by {@link #encryptBlock}.
	 */
	public void setKey(Key key) {
		engine.init(true, new KeyParameter(key.getEncoded()));
		bufferedLength = 0;
	}

	/**
	 * Processes len bytes (whole blocks) in the direction of the last init or setKey.
	 */
	public void encryptBlock(byte[] in, int inOffset, int len, byte[] out, int outOffset) {
		SelfTest.checkKSXRunnable();
		for (int i = 0; i + blockSize <= len; i += blockSize)
			engine.processBlock(in, inOffset + i, out, outOffset + i);
	}

	protected int _engineGetBlockSize() {
		return blockSize;
	}

	protected byte[] _engineGetIV() {
		return iv == null ? null : (byte[]) iv.clone();
	}

	protected int _engineGetOutputSize(int inputLen) {
		return bufferedLength + inputLen + (padding && encrypting ? blockSize : 0);
	}

	protected AlgorithmParameters _engineGetParameters() {
		return null;
	}

	protected void _engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		AlgorithmParameterSpec spec = null;
		if (params != null) {
			try {
				spec = params.getParameterSpec(javax.crypto.spec.IvParameterSpec.class);
			} catch (Exception e) {
				throw new InvalidAlgorithmParameterException(e.toString());
			}
		}
		_engineInit(opmode, key, spec, random);
	}

	protected void _engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
		try {
			_engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
		} catch (InvalidAlgorithmParameterException e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	protected void _engineInit(int opmode, Key key, AlgorithmParameterSpec spec, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (key == null || key.getEncoded() == null)
			throw new InvalidKeyException("No key material");
		iv = null;
		if (spec instanceof javax.crypto.spec.IvParameterSpec)
			iv = ((javax.crypto.spec.IvParameterSpec) spec).getIV();
		else if (spec instanceof javax.crypto.spec.RC2ParameterSpec)
			iv = ((javax.crypto.spec.RC2ParameterSpec) spec).getIV();
		encrypting = opmode == Cipher.ENCRYPT_MODE || opmode == Cipher.WRAP_MODE;
		try {
			engine.init(encrypting, makeParameters(key.getEncoded(), spec));
		} catch (IllegalArgumentException e) {
			throw new InvalidKeyException(e.getMessage());
		}
		bufferedLength = 0;
	}

	protected void _engineSetMode(String mode) throws NoSuchAlgorithmException {
		if (!mode.equals("") && !mode.equalsIgnoreCase("ECB"))
			throw new NoSuchAlgorithmException("This is ECB mode. Cannot change to " + mode);
	}

	protected void _engineSetPadding(String padding) throws NoSuchPaddingException {
		if (padding.equalsIgnoreCase("NoPadding"))
			this.padding = false;
		else if (padding.equalsIgnoreCase("PKCS5Padding"))
			this.padding = true;
		else if (!padding.equals(""))
			throw new NoSuchPaddingException("Unsupported padding " + padding);
	}

	/** The number of bytes an update of inLen bytes outputs. */
	private int updateLength(int inLen) {
		int total = bufferedLength + inLen;
		if (padding && !encrypting && total > 0 && total % blockSize == 0)
			total--;
		return total / blockSize * blockSize;
	}

	protected int _engineUpdate(byte[] in, int inOffset, int inLen, byte[] out, int outOffset)
			throws ShortBufferException {
		int outLen = updateLength(inLen);
		if (outLen > out.length - outOffset)
			throw new ShortBufferException("Output buffer too short");
		int n = 0;
		while (inLen > 0) {
			if (bufferedLength == blockSize) {
				engine.processBlock(buffer, 0, out, outOffset + n);
				n += blockSize;
				bufferedLength = 0;
			}
			int c = Math.min(inLen, blockSize - bufferedLength);
			System.arraycopy(in, inOffset, buffer, bufferedLength, c);
			bufferedLength += c;
			inOffset += c;
			inLen -= c;
		}
		if (n < outLen) {
			engine.processBlock(buffer, 0, out, outOffset + n);
			n += blockSize;
			bufferedLength = 0;
		}
		return n;
	}

	protected byte[] _engineUpdate(byte[] in, int inOffset, int inLen) {
		byte[] out = new byte[updateLength(inLen)];
		try {
			_engineUpdate(in, inOffset, inLen, out, 0);
		} catch (ShortBufferException e) {
			throw new IllegalStateException(e);
		}
		return out;
	}

	protected int _engineDoFinal(byte[] in, int inOffset, int inLen, byte[] out, int outOffset)
			throws IllegalBlockSizeException, ShortBufferException, BadPaddingException {
		int n = in == null ? 0 : _engineUpdate(in, inOffset, inLen, out, outOffset);
		int rest = bufferedLength;
		bufferedLength = 0;
		if (padding && encrypting) {
			if (out.length - outOffset - n < blockSize)
				throw new ShortBufferException("Output buffer too short");
			for (int i = rest; i < blockSize; i++)
				buffer[i] = (byte) (blockSize - rest);
			engine.processBlock(buffer, 0, out, outOffset + n);
			return n + blockSize;
		}
		if (rest != (padding ? blockSize : 0))
			throw new IllegalBlockSizeException("Input is not a multiple of " + blockSize + " bytes");
		if (!padding)
			return n;
		byte[] last = new byte[blockSize];
		engine.processBlock(buffer, 0, last, 0);
		int pad = last[blockSize - 1] & 0xff;
		if (pad < 1 || pad > blockSize)
			throw new BadPaddingException("Invalid padding length " + pad);
		for (int i = blockSize - pad; i < blockSize; i++)
			if ((last[i] & 0xff) != pad)
				throw new BadPaddingException("Padding does not match");
		if (out.length - outOffset - n < blockSize - pad)
			throw new ShortBufferException("Output buffer too short");
		System.arraycopy(last, 0, out, outOffset + n, blockSize - pad);
		return n + blockSize - pad;
	}

	protected byte[] _engineDoFinal(byte[] in, int inOffset, int inLen)
			throws IllegalBlockSizeException, BadPaddingException {
		byte[] out = new byte[bufferedLength + inLen + blockSize];
		int n;
		try {
			n = _engineDoFinal(in, inOffset, inLen, out, 0);
		} catch (ShortBufferException e) {
			throw new IllegalBlockSizeException(e.getMessage());
		}
		return n == out.length ? out : java.util.Arrays.copyOf(out, n);
	}
}
