/*
 * A Cipher whose engine copies input to output unchanged; all instances share one static
 * NullCipherSpi and pass a null provider to the Cipher constructor. The engine ignores init, mode
 * and padding. It reports block size 1, output size equal to input length, and no IV or
 * parameters. doFinal forwards to the matching update, so both copy bytes the same way.
 */
package com.lordara.cryptox;

import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Cipher that passes its input through unchanged.
 */
public class NullCipher extends Cipher
{
	/**
	 * Shared by every NullCipher; NullCipherSpi declares no fields of its own.
	 */
	private static NullCipherSpi nullSpi = new NullCipherSpi();
	private static Provider provider = null;
	private static String algorithm = "";

	public NullCipher()
	{
		super(nullSpi, provider, algorithm);
	}

	private static class NullCipherSpi extends CipherSpi
	{
		public NullCipherSpi()
		{
		}

		protected int _engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException
		{
			if(input != null)
			{
				_engineUpdate(input, inputOffset, inputLen, output, outputOffset);
				return inputLen;
			}

			// Null input writes nothing, returns 0 and leaves output untouched.
			return 0;
		}

		protected byte[] _engineDoFinal(byte[] input, int inputOffset, int inputLen)
		{
			if(input != null)
				return _engineUpdate(input, inputOffset, inputLen);

			// Null input gives a null result rather than an empty array.
			return null;
		}

		protected int _engineGetBlockSize()
		{
			return 1;
		}

		protected byte[] _engineGetIV()
		{
			return null;
		}

		protected int _engineGetOutputSize(int inputLen)
		{
			return inputLen;
		}

		protected AlgorithmParameters _engineGetParameters()
		{
			return null;
		}

		protected void _engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
		{
		}

		protected void _engineInit(int opmode, Key key, SecureRandom random)
		{
		}

		protected void _engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
		{
		}

		public void _engineSetMode(String mode)
		{
		}

		public void _engineSetPadding(String padding)
		{
		}

		protected int _engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException
		{
			// Room is counted from outputOffset to the end; output length 10, offset 4 and
			// inputLen 7 fail because only 6 bytes remain.
			if(output.length - outputOffset < inputLen)
				throw new ShortBufferException("output buffer too short.");

			System.arraycopy(input, inputOffset, output, outputOffset, inputLen);
			return inputLen;
		}

		protected byte[] _engineUpdate(byte[] input, int inputOffset, int inputLen)
		{
			// Allocates exactly inputLen bytes, so a zero length gives an empty array.
			byte[] output = new byte[inputLen];
			System.arraycopy(input, inputOffset, output, 0, inputLen);
			return output;
		}

	}

}
