/*
 * Checks the provider's ciphers at run time: selfTest runs a SEED block test, ARIA block tests for
 * three key lengths and an RSA OAEP round trip, in that order. Each block test encrypts one fixed
 * 16-byte plaintext with a fresh engine and compares it with a fixed expected ciphertext. The RSA
 * test encrypts fixed data with a public key and requires decryption with the matching private key
 * to give it back. Any mismatch or error surfaces as KSXRuntimeException.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.SelfTestCase;
import com.lordara.provider.crypto.rsa.RSAPrivateKeyImpl;
import com.lordara.provider.crypto.rsa.RSAPublicKeyImpl;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;

public final class CipherSelfTestCase implements SelfTestCase {
	void testAria128() {
		try {
			byte[] cipherbytes, plaintext, key;

			key = Hex
					.parseHexaString("00000000000000000000000000000000");
			// Each test builds its own key object and engine instance rather than sharing one
			// across tests.
			AriaKey raKey = new AriaKey(key);
			Aria aria = new Aria();
			byte[] raCipher = new byte[16];

			plaintext = Hex
					.parseHexaString("80000000000000000000000000000000");
			cipherbytes = Hex
					.parseHexaString("92E51E737DABB6BFD0EABC8D32224F77");
			aria.setKey(raKey);
			// The key is set before encryptBlock runs, and the block is written at offset 0 of
			// raCipher so the whole array can be compared.
			aria.encryptBlock(plaintext, 0, 16, raCipher, 0);
			if (!Arrays.equals(cipherbytes, raCipher)) {
				throw new KSXRuntimeException("ARIA SelfTest Failed");
			}
			return;
		} catch (KSXRuntimeException ex) {
			// A mismatch is rethrown as it is, while any other exception is wrapped as an error
			// with its cause kept. Callers can therefore tell a wrong result from a failure.
			throw ex;
		} catch (final Exception ex) {
			throw new KSXRuntimeException("ARIA SelfTest Error", ex);
		}
	}

	void testAria192() {
		try {
			byte[] cipherbytes, plaintext, key;
			// The key string has 48 hex digits, giving a 24-byte key. The plaintext and check
			// follow the same pattern as testAria128.
			key = Hex
					.parseHexaString("000000000000000000000000000000000000000000000000");
			AriaKey raKey = new AriaKey(key);
			Aria aria = new Aria();
			byte[] raCipher = new byte[16];

			plaintext = Hex
					.parseHexaString("80000000000000000000000000000000");
			cipherbytes = Hex
					.parseHexaString("AE56BF59874ED4DBD7B905878894ADEE");
			aria.setKey(raKey);
			aria.encryptBlock(plaintext, 0, 16, raCipher, 0);
			if (!Arrays.equals(cipherbytes, raCipher)) {
				throw new KSXRuntimeException("ARIA SelfTest Failed");
			}
			return;
		} catch (KSXRuntimeException ex) {
			throw ex;
		} catch (final Exception ex) {
			throw new KSXRuntimeException("ARIA SelfTest Error", ex);
		}
	}

	void testAria256() {
		try {
			byte[] cipherbytes, plaintext, key;

			// 64 hex digits give a 32-byte key.
			key = Hex
					.parseHexaString("0000000000000000000000000000000000000000000000000000000000000000");
			AriaKey raKey = new AriaKey(key);
			Aria aria = new Aria();
			byte[] raCipher = new byte[16];

			plaintext = Hex
					.parseHexaString("80000000000000000000000000000000");
			cipherbytes = Hex
					.parseHexaString("209ACF63CE6DFB56B1F9821DDBFE86E3");
			aria.setKey(raKey);
			aria.encryptBlock(plaintext, 0, 16, raCipher, 0);
			if (!Arrays.equals(cipherbytes, raCipher)) {
				throw new KSXRuntimeException("ARIA SelfTest Failed");
			}
			return;
		} catch (KSXRuntimeException ex) {
			throw ex;
		} catch (final Exception ex) {
			throw new KSXRuntimeException("ARIA SelfTest Error", ex);
		}
	}

	void testRsaOaep() {
		byte[] data = Hex
				.parseHexaString("a54ee183a0c004cf49f640d62f8f59bff4484e778dd5d5fe92684e76d89034413dfa7f835178efa7b78810548848e234cd0a71864c3db9601c99a2ce3255");

		try {
			{
				BigInteger n = new BigInteger(
						"a158d0b6a1a1b401b156c8fa50acb2f4ae8c9ca2c73f7a729d0eb54aa2fcb6be4f7ee6946904eba21a10e522fe6ff919fe2fd38f5580f60abb62b02c2ed4a117a74bdd101def4b1dea200c49ba0738a30cb9b13d81caad9f5b42238d0f61389c07ba7de10f15cf243fab5feb39e44484e986e5ff6203d757399b2ee11f11c932ee708f28d151a6df80c3bfca5a6129bd0866baf1a0fca02914ca844da9b876282508e33714c2a3841c92b77c33ab4141ef3c3770e36ddf6a9e0a18e529d097a7f39d64ae0b02fd496d9ad3705bf078dbd77ad1b5923995ffd9ff7f951d04f07ea3fb687862400985701a6f0ddc544d17df6a0fe3e1108f425ab4286502f9ddb3",
						16);
				BigInteger d = new BigInteger(
						"01e5ec96a972208f008a17d5320bc61330d680a53d98d694f09a12b1ed16f2036d25fe0a72edd6e3d250ae9169d2e16857e03229f6848ce07571e4c6b04a5a16d0260954be356979d19e4ce6b5248e9b04744ecc7d7167f77ef85938b89c9930e4ba61eebae1b3cd265e9ac346ac13ce487d08c9a75a8a37017b7ce2b31ddf7310131f188d82e94bd2b6353d3202e9601d5f0f58376d5650e2078c7c44ab335bf67a064feddfad315ddec098c8a283ca744294ce40921ceb84ecc7b19779de8bb9709dc66a234f5266cbb98b3fe2bb540108e7ee7746d45b28b2a08a6a7b37ed59cba13caf03f88a044b684344e26cbbc38668b163c31e94151c32df4fe2db61",
						16);
				BigInteger e = new BigInteger("10001", 16);
				BigInteger p = new BigInteger(
						"f553f7b4e860b649ced3179d51c09c83c83f25e3bd62899211cbbefbffbbe76f21837c895cdd2c42bc56f77c34d0c6beae9bcc8c230821e0bf40eda1338718291747bfacb3217137491771f78f9d563a9323af7e6b5cefb512c5cf3fbc304609c530823cfcd3d934ff93c0d9726da307d6a82020d143687d4a1f49c0ee4f1491",
						16);
				BigInteger q = new BigInteger(
						"a85d9d349f13341388c1db2cf357600ed583518f208343577a628af0fd8107dc989c0cb64a1f8cd2c9730b86b9b0d52b3ef466a1e323d59139ff15e4477ba0d586e35a496c8f0caa2d1aad2f468533a6ca834e40b63418d934344c0b53abb093827e302c09e532a47ffdb24bf07a371d8fd6c85105abd5af95f77d844912a003",
						16);
				// RSA (n, e, d, p, q)
				RSAPublicKeyImpl pub = new RSAPublicKeyImpl(n, e);
				RSAPrivateKeyImpl prv = new RSAPrivateKeyImpl(n, d);

				RSA rsa = new RSA();

				// OAEP output is randomized, so no fixed ciphertext is compared; the test only
				// requires that decryption returns data.
				rsa._engineInit(Cipher.ENCRYPT_MODE, pub, new SecureRandom());
				rsa._engineSetPadding("OAEPPadding");
				byte[] enc = rsa._engineDoFinal(data, 0, data.length);

				// The same RSA instance is initialized again, now for decryption with the private
				// key built from n and d.
				rsa._engineInit(Cipher.DECRYPT_MODE, prv, new SecureRandom());
				rsa._engineSetPadding("OAEPPadding");
				byte[] dec = rsa._engineDoFinal(enc, 0, enc.length);
				if (!Arrays.equals(data, dec)) {
					throw new KSXRuntimeException("RSAOAEP SelfTest Failed");
				}
			}
		} catch (KSXRuntimeException ex) {
			throw ex;
		} catch (final Exception ex) {
			throw new KSXRuntimeException("RSAOAEP SelfTest Error", ex);
		}
	}

	void testSeed() {
		try {
			byte[] cipherbytes, plaintext, key;

			key = Hex
					.parseHexaString("00000000000000000000000000000000");
			SeedKey sKey = new SeedKey(key);
			Seed seedbc = new Seed();
			byte[] sCipher = new byte[16];

			plaintext = Hex
					.parseHexaString("000102030405060708090A0B0C0D0E0F");
			cipherbytes = Hex
					.parseHexaString("5EBAC6E0054E166819AFF1CC6D346CDB");
			seedbc.setKey(sKey);
			seedbc.encryptBlock(plaintext, 0, 16, sCipher, 0);
			// A mismatch here throws inside the try, so the catch below wraps it as a SEED error,
			// unlike in the ARIA and RSA tests.
			if (!Arrays.equals(cipherbytes, sCipher))
				throw new KSXRuntimeException("SEED SelfTest Failed");
			return;
		} catch (Exception ex) {
			// Any SEED failure, including a wrong result, removes the provider registered under
			// LordaraProvider.NAME from Security before throwing.
			Security.removeProvider(LordaraProvider.NAME);
			throw new KSXRuntimeException("SEED SelfTest Error", ex);
		}
	}

	@Override
	public void selfTest() {
		try {
			// The tests run in this order, and the first exception stops the rest. Catching
			// Throwable and rethrowing it passes the exception to the caller unchanged.
			testSeed();
			testAria128();
			testAria192();
			testAria256();
			testRsaOaep();
			return;
		} catch (Throwable ex) {
			throw ex;
		}
	}

}
