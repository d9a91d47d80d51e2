/*
 * Implements PBES2 password-based encryption by delegation. Init derives a key from a PBEKey with
 * PBKDF2, using a Mac from this provider as the pseudorandom function. It then creates and
 * initializes an inner Cipher for the algorithm named in the PBES2ParameterSpec. Every other
 * engine call forwards to that inner cipher, so init with a PBES2ParameterSpec must come first.
 * Checked exceptions that the overridden signatures cannot declare are rethrown unchanged through
 * sneakyThrow.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.CipherSpi;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.ShortBufferException;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.PBES2ParameterSpec;
import com.lordara.provider.pkcs.pkcs5.PBEKey;
import com.lordara.provider.pkcs.pkcs5.PBKDF2;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;

/**
 * PBES 2.0 free cipher object.
 * 
 */
public class PBES2 extends CipherSpi {
	
	/**
	 * This is null until the spec-based _engineInit succeeds, and it is replaced by each later
	 * successful init.
	 */
	protected Cipher cipher;

	/**
	 * Create the PBES2 scheme cipher object.
	 */
	public PBES2() {}
	
	protected int _engineDoFinal(byte[] buffer, int offset, int inputLen,
			byte[] output, int outputOffset)
			throws IllegalBlockSizeException, com.lordara.cryptox.BadPaddingException {
		try {
			return cipher.doFinal(buffer, offset, inputLen, output,
					outputOffset);
		}
		catch (ShortBufferException e) {
			// ShortBufferException is not declared here, so it escapes unchecked but unchanged.
			throw sneakyThrow(e);
		}
	}

	protected byte[] _engineDoFinal(byte[] buffer, int offset,
			int inputLen) throws IllegalBlockSizeException, com.lordara.cryptox.BadPaddingException {
		return cipher.doFinal(buffer, offset, inputLen);
	}

	protected int _engineGetBlockSize() {
		return cipher.getBlockSize();
	}

	protected byte[] _engineGetIV() {
		return cipher.getIV();
	}

	protected int _engineGetOutputSize(int inputLen) {
		return cipher.getOutputSize(inputLen);
	}

	protected AlgorithmParameters _engineGetParameters() {
		return cipher.getParameters();
	}

	protected void _engineInit(int opmode, Key key,
			AlgorithmParameters params, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		// Parameter objects are always refused; only the PBES2ParameterSpec form of init sets up
		// the cipher.
		throw new InvalidAlgorithmParameterException(
				"Need PBES2ParameterSpec!!");
	}

	protected void _engineInit(int opmode, Key key, SecureRandom random) {
		try {
			// Init without parameters always fails, with an undeclared InvalidKeyException.
			throw new InvalidKeyException("No default parameters for PBES2"
					+ ", need PBES2ParameterSpec");
		}
		catch (InvalidKeyException e) {
			throw sneakyThrow(e);
		}
	}

	protected void _engineInit(int opmode, Key key,
			AlgorithmParameterSpec paramSpec, SecureRandom random) {
		
		try {
		
			if (paramSpec instanceof PBES2ParameterSpec == false)
				throw new InvalidAlgorithmParameterException
						("PBES2ParameterSpec needed");
			if (key instanceof PBEKey == false)
				throw new InvalidKeyException("PBEKey is needed");
			
			PBES2ParameterSpec pbeparam = (PBES2ParameterSpec) paramSpec;
			
			String algo = pbeparam.getAlgorithm();
			PBEParameterSpec pbe = pbeparam.getPBEParameterSpec();
			AlgorithmParameters p = pbeparam.getCipherParameters();
			int dkLen = pbeparam.getDkLen();
			
			// The finally block zeroizes the PBEKey whether derivation succeeds or fails, so a key
			// passed to this init should not be reused.
			try {
			
				Mac prf = Mac.getInstance(pbeparam.getPrfAlgoorithm(),
						LordaraProvider.NAME);
				PBKDF2 pbkdf2 = new PBKDF2((PBEKey) key, pbe, prf, dkLen);
				byte[] derivedKey = pbkdf2.process();
				// The derived bytes go through this provider's SecretKeyFactory for algo, and the
				// resulting key, together with the spec's cipher parameters, initializes a new
				// inner cipher with the same opmode.
				SecretKeySpec ss = new SecretKeySpec(derivedKey, algo);
				SecretKeyFactory skf = SecretKeyFactory.getInstance(algo,
						LordaraProvider.NAME);
				SecretKey key2 = skf.generateSecret(ss);
				cipher = Cipher.getInstance(algo, LordaraProvider.NAME);
				cipher.init(opmode, key2, p, random);
				
			}
			catch (NoSuchAlgorithmException e) {
				// Lookup and key-spec failures are all reported as
				// InvalidAlgorithmParameterException.
				throw new InvalidAlgorithmParameterException(e.toString());
			}
			catch (InvalidKeySpecException e) {
				throw new InvalidAlgorithmParameterException(e.toString());
			}
			catch (NoSuchPaddingException e) {
				throw new InvalidAlgorithmParameterException(e.toString());
			}
			catch (NoSuchProviderException e) {
				throw new InvalidAlgorithmParameterException(e.toString());
			}
			finally {
				((PBEKey) key).zeroize();
			}
		}
		catch (InvalidAlgorithmParameterException e) {
			throw sneakyThrow(e);
		}
		catch (InvalidKeyException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Mode and padding setters do nothing, because the inner cipher's behaviour comes from the
	 * algorithm name in the spec.
	 */
	protected void _engineSetMode(String mode) {}

	protected void _engineSetPadding(String padding) {}

	protected int _engineUpdate(byte[] input, int inputOffset, int len,
			byte[] output, int outputOffset) throws ShortBufferException {
		return cipher.update(input, inputOffset, len, output, outputOffset);
	}

	protected byte[] _engineUpdate(byte[] input, int inputOffset, int len) {
		return cipher.update(input, inputOffset, len);
	}

	/**
	 * Rethrows the given exception unchanged without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		// The generic cast is erased at runtime, so the original checked exception propagates; the
		// RuntimeException return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
	
}
