/*
 * Implements PBE with MD2 and DES by deriving keying material from a password and then running the
 * DES CBC engine it extends. Only the spec form of init is accepted. In that form, PBKDF1 with MD2
 * yields 16 bytes, padding is forced to PKCS5Padding, and the parent engine is initialized with
 * the resulting DES key and IV.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.pkcs.pkcs5.PBEKey;
import com.lordara.provider.pkcs.pkcs5.PBKDF1;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.PBEParameterSpec;

/**
 * PBE with MD2 and DES engine.
 * 
 */
public class PBEWithMD2AndDES extends DEScbc {

	/**
	 * Create the PBE with MD2 and DES.
	 * 
	 * @throws NoSuchPaddingException for exception cases
	 */
	public PBEWithMD2AndDES() throws NoSuchPaddingException {}

	public void engineInit(int opmode, Key key,
			AlgorithmParameters params, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		throw new InvalidAlgorithmParameterException
				("PBEParameterSpec is needed");
	}

	public void engineInit(int opmode, Key key, SecureRandom random) {
		try {
			throw new InvalidKeyException("PBEParameterSpec is needed");
		}
		catch (InvalidKeyException e) {
			throw sneakyThrow(e);
		}
	}

	public void engineInit(int opmode, Key key,
			AlgorithmParameterSpec paramSpec, SecureRandom random) {

		try {
		
			byte[] tmp = null;
			boolean noSuchAlgo = false;
			byte[] k1 = new byte[8];
			byte[] k2 = new byte[8];

			if (paramSpec instanceof PBEParameterSpec) {
				// A javax PBEParameterSpec is converted to this library's spec, which PBKDF1
				// needs; the key must be a PBEKey, or the cast fails.
				paramSpec = (AlgorithmParameterSpec)AutoJCE.toJCEX(paramSpec);
			}

			try {
				MessageDigest d = MessageDigest.getInstance("MD2");
				tmp = new PBKDF1((PBEKey) key, (com.lordara.cryptox.spec.PBEParameterSpec) paramSpec, d,
						16).process();
			}
			catch (NoSuchAlgorithmException e) {
				noSuchAlgo = true;
			}
			
			if (noSuchAlgo)
				throw new InvalidAlgorithmParameterException("No MD2");
			
			// first half is the DES key, second half the IV
			System.arraycopy(tmp, 0, k1, 0, 8);
			System.arraycopy(tmp, 8, k2, 0, 8);

			// The derived bytes are wiped once they have been copied, and k1 and k2 still hold the
			// key and IV.
			for (int i = 0; i < tmp.length; i++)
				tmp[i] = 0;
			
			try {
				// Padding is fixed here, before the parent init, whatever padding was set earlier.
				engineSetPadding("PKCS5Padding");
			}
			catch (javax.crypto.NoSuchPaddingException e) {
				throw new InvalidAlgorithmParameterException
						("PKCS5Padding needed");
			}
			
			super.engineInit(opmode, new DESKey(k1), new IvParameterSpec(k2),
					random);
			
		}
		catch (Exception e) {
			// Every exception, including a ClassCastException from the casts above, is rethrown
			// unchanged even though none is declared.
			throw sneakyThrow(e);
		}
	
	}

	/**
	 * Rethrows the given exception unchanged without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
