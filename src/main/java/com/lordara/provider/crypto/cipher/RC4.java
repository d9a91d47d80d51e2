package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.CipherSpi;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.ShortBufferException;

import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * RC4 stream cipher. Each init restarts the key stream.
 */
public class RC4 extends CipherSpi {
	private final RC4Engine engine = new RC4Engine();

	protected int _engineGetBlockSize() {
		return 0;
	}

	protected byte[] _engineGetIV() {
		return null;
	}

	protected int _engineGetOutputSize(int inputLen) {
		return inputLen;
	}

	protected AlgorithmParameters _engineGetParameters() {
		return null;
	}

	protected void _engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
			throws InvalidKeyException {
		_engineInit(opmode, key, random);
	}

	protected void _engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
		if (key == null || key.getEncoded() == null)
			throw new InvalidKeyException("No key material");
		engine.init(true, new KeyParameter(key.getEncoded()));
	}

	protected void _engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException {
		_engineInit(opmode, key, random);
	}

	protected void _engineSetMode(String mode) throws NoSuchAlgorithmException {
		if (!mode.equals("") && !mode.equalsIgnoreCase("ECB"))
			throw new NoSuchAlgorithmException("RC4 is a stream cipher: " + mode);
	}

	protected void _engineSetPadding(String padding) throws NoSuchPaddingException {
		if (!padding.equals("") && !padding.equalsIgnoreCase("NoPadding"))
			throw new NoSuchPaddingException("RC4 is a stream cipher: " + padding);
	}

	protected int _engineUpdate(byte[] in, int inOffset, int inLen, byte[] out, int outOffset)
			throws ShortBufferException {
		if (out.length - outOffset < inLen)
			throw new ShortBufferException("Output buffer too short");
		if (inLen > 0)
			engine.processBytes(in, inOffset, inLen, out, outOffset);
		return inLen;
	}

	protected byte[] _engineUpdate(byte[] in, int inOffset, int inLen) {
		byte[] out = new byte[inLen];
		if (inLen > 0)
			engine.processBytes(in, inOffset, inLen, out, 0);
		return out;
	}

	protected int _engineDoFinal(byte[] in, int inOffset, int inLen, byte[] out, int outOffset)
			throws ShortBufferException {
		return in == null ? 0 : _engineUpdate(in, inOffset, inLen, out, outOffset);
	}

	protected byte[] _engineDoFinal(byte[] in, int inOffset, int inLen) {
		return in == null ? new byte[0] : _engineUpdate(in, inOffset, inLen);
	}
}
