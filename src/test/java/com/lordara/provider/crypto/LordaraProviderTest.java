package com.lordara.provider.crypto;

import static com.lordara.cryptox.util.Hex.parseHexaString;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.KeyAgreement;
import com.lordara.cryptox.ShortBufferException;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.dh.DHPrivateKeyImpl;
import com.lordara.provider.crypto.dh.DHPublicKeyImpl;
import com.lordara.provider.crypto.ecdsa.ECDSA_Fp_PrivateKeyImpl;
import com.lordara.provider.crypto.spec.ESDHParameter;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;
import com.lordara.provider.crypto.spec.PBES2ParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The algorithms of the "Lordara" provider, asked for by name as the program does, after
 * addAsProvider has installed it (its constructor puts the module in the READY state).
 */
public class LordaraProviderTest {

	private static final byte[] ZERO16 = new byte[16];

	@BeforeClass
	public static void install() {
		LordaraProvider.addAsProvider();
	}

	private static Cipher seed(String transformation, int mode, byte[] key) throws Exception {
		SecretKey k = SecretKeyFactory.getInstance("SEED", "Lordara").generateSecret(new SecretKeySpec(key, "SEED"));
		Cipher c = Cipher.getInstance(transformation, "Lordara");
		c.init(mode, k, new IvParameterSpec(ZERO16));
		return c;
	}

	@Test
	public void seedCbcPkcs5KnownAnswerAndRoundTrip() throws Exception {
		// RFC 4269 B.1: SEED(key 0^16, 000102...0F) = 5EBAC6E0..., the first CBC block under a zero IV
		byte[] plain = parseHexaString("000102030405060708090A0B0C0D0E0F");
		byte[] enc = seed("SEED/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, ZERO16).doFinal(plain);
		assertArrayEquals(parseHexaString("5EBAC6E0054E166819AFF1CC6D346CDB"), Arrays.copyOf(enc, 16));
		assertTrue(enc.length == 32);
		assertArrayEquals(plain, seed("SEED/CBC/PKCS5Padding", Cipher.DECRYPT_MODE, ZERO16).doFinal(enc));
	}

	@Test
	public void seedDecryptRejectsBadPadding() throws Exception {
		// a block whose last byte claims 5 bytes of padding that are not there
		byte[] enc = seed("SEED/CBC/NoPadding", Cipher.ENCRYPT_MODE, ZERO16).doFinal(parseHexaString("00000000000000000000000000000005"));
		try {
			seed("SEED/CBC/PKCS5Padding", Cipher.DECRYPT_MODE, ZERO16).doFinal(enc);
			fail("bad padding accepted");
		} catch (BadPaddingException expected) {
		}
	}

	@Test
	public void unpaddedModesOutputWhatUpdateBuffered() throws Exception {
		// Zeros under key 0^16 and IV 000102...0F: the first OFB keystream block and the first CBC
		// block are both SEED(000102...0F) = 5EBAC6E0... (RFC 4269 B.1)
		byte[] iv = parseHexaString("000102030405060708090A0B0C0D0E0F");
		SecretKey k = SecretKeyFactory.getInstance("SEED", "Lordara").generateSecret(new SecretKeySpec(ZERO16, "SEED"));
		for (String transformation : new String[] { "SEED/OFB/NoPadding", "SEED/CBC/NoPadding" }) {
			Cipher c = Cipher.getInstance(transformation, "Lordara");
			c.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(iv));
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			out.write(c.update(ZERO16, 0, 7));
			out.write(c.update(ZERO16, 7, 9));
			out.write(c.doFinal());
			assertArrayEquals(transformation, parseHexaString("5EBAC6E0054E166819AFF1CC6D346CDB"), out.toByteArray());
		}
	}

	@Test
	public void streamModesFinishAShortLastBlockIntoALargerBuffer() throws Exception {
		byte[] plain = "twenty bytes of text".getBytes();
		for (String transformation : new String[] { "SEED/CFB", "SEED/CTR", "SEED/OFB", "DESede/CTR" }) {
			String alg = transformation.substring(0, transformation.indexOf('/'));
			SecretKey k = SecretKeyFactory.getInstance(alg, "Lordara").generateSecret(new SecretKeySpec(ZERO16, alg));
			IvParameterSpec iv = new IvParameterSpec(new byte[alg.equals("SEED") ? 16 : 8]);
			Cipher c = Cipher.getInstance(transformation + "/NoPadding", "Lordara");
			byte[] enc = new byte[32], dec = new byte[32];
			c.init(Cipher.ENCRYPT_MODE, k, iv);
			assertTrue(transformation, c.doFinal(plain, 0, 20, enc, 0) == 20);
			c.init(Cipher.DECRYPT_MODE, k, iv);
			assertTrue(transformation, c.doFinal(enc, 0, 20, dec, 0) == 20);
			assertArrayEquals(transformation, plain, Arrays.copyOf(dec, 20));
		}
	}

	@Test
	public void cfbWrapperGivesBackTheIvItWasInitialisedWith() throws Exception {
		byte[] iv = parseHexaString("000102030405060708090A0B0C0D0E0F");
		SecretKey k = SecretKeyFactory.getInstance("SEED", "Lordara").generateSecret(new SecretKeySpec(ZERO16, "SEED"));
		Cipher cfb = new Cipher(new com.lordara.provider.crypto.cipher.CFBWrapper(Cipher.getInstance("SEED/ECB/NoPadding", "Lordara")) {
		}, null, "SEED/CFB/NoPadding") {
		};
		cfb.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(iv));
		assertArrayEquals(iv, cfb.getIV());
	}

	@Test
	public void seedCbcRejectsTruncatedUnalignedOrZeroPadded() throws Exception {
		byte[] enc = seed("SEED/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, ZERO16).doFinal(new byte[20]);
		try {
			seed("SEED/CBC/PKCS5Padding", Cipher.DECRYPT_MODE, ZERO16).doFinal(enc, 0, 20);
			fail("truncated ciphertext decrypted");
		} catch (IllegalBlockSizeException expected) {
		}
		try {
			seed("SEED/CBC/NoPadding", Cipher.ENCRYPT_MODE, ZERO16).doFinal(new byte[20]);
			fail("unaligned input encrypted without padding");
		} catch (IllegalBlockSizeException expected) {
		}
		// a block that decrypts to zeros ends in a padding length of 0
		enc = seed("SEED/CBC/NoPadding", Cipher.ENCRYPT_MODE, ZERO16).doFinal(ZERO16);
		try {
			seed("SEED/CBC/PKCS5Padding", Cipher.DECRYPT_MODE, ZERO16).doFinal(enc);
			fail("padding length 0 accepted");
		} catch (BadPaddingException expected) {
		}
	}

	@Test
	public void sixteenByteDesedeKeyIsTwoKeyTripleDes() throws Exception {
		// K1 K2 K1, as the platform's cipher takes it (openssl enc -des-ede, see TripleDesTest)
		SecretKey k = SecretKeyFactory.getInstance("DESede", "Lordara")
				.generateSecret(new SecretKeySpec(parseHexaString("0123456789ABCDEFFEDCBA9876543210"), "DESede"));
		Cipher c = Cipher.getInstance("DESede/ECB/NoPadding", "Lordara");
		c.init(Cipher.ENCRYPT_MODE, k);
		assertArrayEquals(parseHexaString("1A4D672DCA6CB335"), c.doFinal(parseHexaString("0123456789ABCDEF")));
	}

	@Test
	public void sha256AndHas160KnownAnswers() throws Exception {
		assertArrayEquals(parseHexaString("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"),
				MessageDigest.getInstance("SHA256", "Lordara").digest("abc".getBytes()));
		// TTAS.KO-12.0011/R2 test vectors
		assertArrayEquals(parseHexaString("975e810488cf2a3d49838478124afce4b1c78804"),
				MessageDigest.getInstance("HAS160", "Lordara").digest("abc".getBytes()));
		MessageDigest has160 = MessageDigest.getInstance("HAS160", "Lordara");
		byte[] million = new byte[1000000];
		Arrays.fill(million, (byte) 'a');
		assertArrayEquals(parseHexaString("d6ad6f0608b878da9b87999c2525cc84f4c9f18d"), has160.digest(million));
	}

	/** A 1024-bit RSA key pair from the provider, drawn with its SHA-256 DRBG. */
	private static KeyPair rsaKeyPair() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "Lordara");
		kpg.initialize(1024, SecureRandom.getInstance("HASHDRBGSHA256", "Lordara"));
		return kpg.generateKeyPair();
	}

	@Test
	public void sha256WithRsaSignsAndVerifies() throws Exception {
		KeyPair pair = rsaKeyPair();
		byte[] data = "to be signed".getBytes();

		Signature signer = Signature.getInstance("SHA256withRSA", "Lordara");
		signer.initSign(pair.getPrivate());
		signer.update(data);
		byte[] sig = signer.sign();

		Signature verifier = Signature.getInstance("SHA256withRSA", "Lordara");
		verifier.initVerify(pair.getPublic());
		verifier.update(data);
		assertTrue(verifier.verify(sig));
		// the DigestInfo encoding is the standard one: the platform's verifier accepts it too
		Signature platform = Signature.getInstance("SHA256withRSA", "SunRsaSign");
		platform.initVerify(java.security.KeyFactory.getInstance("RSA", "SunRsaSign")
				.generatePublic(new java.security.spec.X509EncodedKeySpec(pair.getPublic().getEncoded())));
		platform.update(data);
		assertTrue(platform.verify(sig));
		// under a wrong key the PKCS#1 block does not decrypt: reported as SignatureException
		verifier.initVerify(rsaKeyPair().getPublic());
		verifier.update(data);
		try {
			assertFalse(verifier.verify(sig));
		} catch (SignatureException expected) {
		}
	}

	@Test
	public void objectSealedWithoutParametersUnsealsByKey() throws Exception {
		javax.crypto.spec.SecretKeySpec key = new javax.crypto.spec.SecretKeySpec(ZERO16, "AES");
		javax.crypto.Cipher ecb = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
		ecb.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
		com.lordara.cryptox.SealedObject sealed = new com.lordara.cryptox.SealedObject("sealed", ecb);
		org.junit.Assert.assertEquals("sealed", sealed.getObject(key));
		org.junit.Assert.assertEquals("sealed", sealed.getObject(key, "SunJCE"));
	}

	@Test
	public void rsaEncryptsInputSplitOverUpdatesAndBlocks() throws Exception {
		KeyPair pair = rsaKeyPair();
		byte[] data = new byte[100];
		Arrays.fill(data, (byte) 0x41);
		for (String padding : new String[] { "PKCS1Padding", "OAEPPadding", "NoPadding" }) {
			byte[] plain = padding.equals("NoPadding") ? Arrays.copyOf(data, 128) : data;
			Cipher c = Cipher.getInstance("RSA/ECB/" + padding, "Lordara");
			c.init(Cipher.ENCRYPT_MODE, pair.getPublic());
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			out.write(c.update(plain, 0, 5));
			out.write(c.doFinal(plain, 5, plain.length - 5));
			c.init(Cipher.DECRYPT_MODE, pair.getPrivate());
			assertArrayEquals(padding, plain, c.doFinal(out.toByteArray()));
		}
	}

	@Test
	public void rsaOaepInitialisedAgainWithoutParametersDropsTheEarlierSpec() throws Exception {
		KeyPair pair = rsaKeyPair();
		byte[] data = "to be encrypted".getBytes();
		Cipher c = Cipher.getInstance("RSA/ECB/OAEPPadding", "Lordara");
		c.init(Cipher.ENCRYPT_MODE, pair.getPublic(), new com.lordara.provider.crypto.spec.RSAOAEPParameterSpec("SHA1", new byte[20]));
		c.doFinal(data);
		c.init(Cipher.ENCRYPT_MODE, pair.getPublic());
		byte[] enc = c.doFinal(data);
		Cipher fresh = Cipher.getInstance("RSA/ECB/OAEPPadding", "Lordara");
		fresh.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		assertArrayEquals(data, fresh.doFinal(enc));
	}

	@Test
	public void hmacMatchesThePlatformForLongKeysEmptyMessagesAndAfterAShortBuffer() throws Exception {
		byte[] longKey = new byte[100];
		Arrays.fill(longKey, (byte) 7);
		javax.crypto.Mac platform = javax.crypto.Mac.getInstance("HmacSHA256", "SunJCE");
		platform.init(new javax.crypto.spec.SecretKeySpec(longKey, "HmacSHA256"));
		com.lordara.cryptox.Mac mac = com.lordara.cryptox.Mac.getInstance("HMACwithSHA256", "Lordara");
		com.lordara.cryptox.Mac.getInstance("HMACwithSHA1", "Lordara"); // a later HMAC of another hash leaves this one as it is
		mac.init(new SecretKeySpec(longKey, "HMACwithSHA256"));
		assertArrayEquals(platform.doFinal(new byte[0]), mac.doFinal(new byte[0]));
		mac.update("abc".getBytes());
		try {
			mac.doFinal(new byte[31], 0);
			fail("short buffer accepted");
		} catch (javax.crypto.ShortBufferException expected) {
		}
		byte[] out = new byte[32];
		mac.doFinal(out, 0);
		assertArrayEquals(platform.doFinal("abc".getBytes()), out);
	}

	@Test
	public void hmacOfADigestFoundThroughTheProviderMatchesThePlatform() throws Exception {
		byte[] key = "key".getBytes();
		for (String[] c : new String[][] { { "SHA-256", "HmacSHA256" }, { "SHA-512", "HmacSHA512" } }) {
			javax.crypto.Mac platform = javax.crypto.Mac.getInstance(c[1], "SunJCE");
			platform.init(new javax.crypto.spec.SecretKeySpec(key, c[1]));
			com.lordara.cryptox.Mac mac = new com.lordara.cryptox.Mac(new com.lordara.provider.crypto.mac.HMAC(c[0]), null, c[1]) {};
			mac.init(new SecretKeySpec(key, c[1]));
			assertArrayEquals(c[0], platform.doFinal("abc".getBytes()), mac.doFinal("abc".getBytes()));
		}
	}

	private static Cipher pbes2(int mode, String password, byte[] salt) throws Exception {
		SecretKey key = SecretKeyFactory.getInstance("PKCS5", "Lordara").generateSecret(new PBEKeySpec(password.toCharArray()));
		AlgorithmParameters iv = AlgorithmParameters.getInstance("SEEDcbc", "Lordara");
		iv.init(new IvParameterSpec(parseHexaString("0102030405060708090A0B0C0D0E0F10")));
		Cipher c = Cipher.getInstance("PBES2", "Lordara");
		c.init(mode, key, new PBES2ParameterSpec(new PBEParameterSpec(salt, 2048), "SEEDcbc", 16, iv, "HMACwithSHA1"));
		return c;
	}

	@Test
	public void pbes2SeedRoundTripNeedsThePassword() throws Exception {
		byte[] salt = parseHexaString("A1B2C3D4E5F60718");
		byte[] plain = "private key info bytes".getBytes();
		byte[] enc = pbes2(Cipher.ENCRYPT_MODE, "pass1234", salt).doFinal(plain);
		assertArrayEquals(plain, pbes2(Cipher.DECRYPT_MODE, "pass1234", salt).doFinal(enc));
		try {
			byte[] wrong = pbes2(Cipher.DECRYPT_MODE, "pass1235", salt).doFinal(enc);
			assertFalse(Arrays.equals(plain, wrong));
		} catch (BadPaddingException expected) {
		}
	}

	@Test
	public void dhSecretSurvivesShortBufferAndEsdhGivesTheRequestedLength() throws Exception {
		BigInteger p = BigInteger.ONE.shiftLeft(127).subtract(BigInteger.ONE), g = BigInteger.valueOf(3);
		DHPrivateKeyImpl mine = new DHPrivateKeyImpl(BigInteger.valueOf(12345), p, g);
		DHPublicKeyImpl peer = new DHPublicKeyImpl(g.modPow(BigInteger.valueOf(67890), p), p, g);
		KeyAgreement dh = KeyAgreement.getInstance("DH", "Lordara");
		dh.init(mine);
		dh.doPhase(peer, true);
		try {
			dh.generateSecret(new byte[1], 0);
			fail();
		} catch (ShortBufferException expected) {
		}
		assertArrayEquals(g.modPow(BigInteger.valueOf(12345L * 67890L), p).toByteArray(), dh.generateSecret());

		KeyAgreement esdh = KeyAgreement.getInstance("ESDH", "Lordara");
		esdh.init(mine, new ESDHParameter("DESedecbc", 24, null));
		esdh.doPhase(peer, true);
		assertTrue(esdh.generateSecret().length == 24);
	}

	@Test
	public void ecdsaHashesEveryUpdateOfTheMessage() throws Exception {
		ECDSA_Fp_PrivateKeyImpl key = new ECDSA_Fp_PrivateKeyImpl(BigInteger.valueOf(123456789), "secp256r1");
		Signature signer = Signature.getInstance("SHA256withECDSA", "Lordara");
		signer.initSign(key);
		signer.update("first ".getBytes("UTF-8"));
		signer.update("second".getBytes("UTF-8"));
		byte[] sig = signer.sign();
		signer.initVerify(key.getPublic());
		signer.update("first second".getBytes("UTF-8"));
		assertTrue(signer.verify(sig));
	}

	@Test
	public void ecdsaWithAHashLongerThanTheOrderMatchesThePlatform() throws Exception {
		ECDSA_Fp_PrivateKeyImpl key = new ECDSA_Fp_PrivateKeyImpl(BigInteger.valueOf(123456789), "secp256r1");
		byte[] data = "signed with SHA-384 on P-256".getBytes("UTF-8");
		Signature signer = Signature.getInstance("SHA384withECDSA", "Lordara");
		signer.initSign(key);
		signer.update(data);
		byte[] sig = signer.sign();
		java.security.AlgorithmParameters p256 = java.security.AlgorithmParameters.getInstance("EC", "SunEC");
		p256.init(new java.security.spec.ECGenParameterSpec("secp256r1"));
		com.lordara.provider.crypto.ecdsa.ECDSA_Fp_PublicKeyImpl own = (com.lordara.provider.crypto.ecdsa.ECDSA_Fp_PublicKeyImpl) key.getPublic();
		Signature platform = Signature.getInstance("SHA384withECDSA", "SunEC");
		platform.initVerify(java.security.KeyFactory.getInstance("EC", "SunEC").generatePublic(new java.security.spec.ECPublicKeySpec(
				new java.security.spec.ECPoint(own.getX(), own.getY()), p256.getParameterSpec(java.security.spec.ECParameterSpec.class))));
		platform.update(data);
		assertTrue(platform.verify(sig));
		signer.initVerify(own);
		signer.update(data);
		assertTrue(signer.verify(sig));
	}

	@Test
	public void kcdsaKeyPairFromASizeSignsAndVerifies() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("KCDSA", "Lordara");
		gen.initialize(1024);
		KeyPair pair = gen.generateKeyPair();
		Signature signer = Signature.getInstance("SHA1withKCDSA", "Lordara");
		signer.initSign(pair.getPrivate());
		signer.update(ZERO16);
		byte[] sig = signer.sign();
		signer.initVerify(pair.getPublic());
		signer.update(ZERO16);
		assertTrue(signer.verify(sig));
	}

	@Test
	public void kcdsaParametersWithSeedDecodeFromTheirEncoding() throws Exception {
		AlgorithmParameters params = AlgorithmParameters.getInstance("KCDSA", "Lordara");
		params.init(new KCDSAParameterSpec(BigInteger.valueOf(23), BigInteger.valueOf(11), BigInteger.valueOf(4),
				BigInteger.ONE, new byte[] { 1, 2, 3 }, 7, "SHA256"));
		AlgorithmParameters decoded = AlgorithmParameters.getInstance("KCDSA", "Lordara");
		decoded.init(params.getEncoded());
		assertArrayEquals(params.getEncoded(), decoded.getEncoded());
	}

	@Test
	public void desMacRejectsABadKeyAndStartsAfreshForEachMac() throws Exception {
		com.lordara.cryptox.Mac mac = com.lordara.cryptox.Mac.getInstance("MACwithDES", "Lordara");
		try {
			mac.init(new SecretKeySpec(new byte[5], "DES"));
			fail("5-byte DES key accepted");
		} catch (java.security.InvalidKeyException expected) {
		}
		SecretKeySpec key = new SecretKeySpec(parseHexaString("0123456789ABCDEF"), "DES");
		byte[] data = "twelve bytes".getBytes();
		mac.init(key);
		byte[] first = mac.doFinal(data);
		assertArrayEquals(first, mac.doFinal(data));
		mac.update(data, 0, 3);
		mac.init(key);
		assertArrayEquals(first, mac.doFinal(data));
	}

	@Test
	public void hashDrbgFillsOnlyTheRequestedRange() throws Exception {
		byte[] bytes = new byte[16];
		Arrays.fill(bytes, (byte) 0x55);
		new com.lordara.provider.crypto.random.HashDRBG("SHA256").nextBytes(bytes, 4, 8);
		for (int i : new int[] { 0, 1, 2, 3, 12, 13, 14, 15 })
			org.junit.Assert.assertEquals(0x55, bytes[i]);
	}

	@Test
	public void rsaNonCrtPrivateKeyGivesItsPkcs8Encoding() throws Exception {
		java.security.KeyFactory kf = java.security.KeyFactory.getInstance("RSA", "Lordara");
		java.security.PrivateKey key = kf.generatePrivate(new java.security.spec.RSAPrivateKeySpec(
				BigInteger.valueOf(3233), BigInteger.valueOf(2753)));
		assertArrayEquals(key.getEncoded(),
				kf.getKeySpec(key, java.security.spec.PKCS8EncodedKeySpec.class).getEncoded());
		try {
			kf.getKeySpec(key, java.security.spec.X509EncodedKeySpec.class);
			fail("private key given as a public key spec");
		} catch (java.security.spec.InvalidKeySpecException expected) {
		}
	}

	@Test
	public void rsaKeyPairHasTheRequestedSizeWhenItIsNoWholeByte() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "Lordara");
		kpg.initialize(1025, SecureRandom.getInstance("HASHDRBGSHA256", "Lordara"));
		org.junit.Assert.assertEquals(1025,
				((java.security.interfaces.RSAPublicKey) kpg.generateKeyPair().getPublic()).getModulus().bitLength());
	}

	@Test
	public void rsaPssRejectsBadSignaturesWithFalseAndVerifiesTheNextOne() throws Exception {
		KeyPair pair = rsaKeyPair();
		byte[] data = "to be signed".getBytes();
		Signature pss = Signature.getInstance("SHA256withRSAPSS", "Lordara");
		pss.initSign(pair.getPrivate());
		pss.update(data);
		byte[] sig = pss.sign();
		byte[] aboveModulus = new byte[sig.length];
		Arrays.fill(aboveModulus, (byte) 0xFF);
		pss.initVerify(pair.getPublic());
		for (byte[] bad : new byte[][] { aboveModulus, new byte[5] }) {
			pss.update(data);
			assertFalse(pss.verify(bad));
			pss.update(data);
			assertTrue(pss.verify(sig));
		}
	}

	@Test
	public void cmpMacsAfterDoFinalOrResetMatchAFreshMac() throws Exception {
		com.lordara.provider.pkix.mac.CMPMacKey key = new com.lordara.provider.pkix.mac.CMPMacKey("secret".getBytes());
		com.lordara.pkix.cmp.PBMParameter etri = new com.lordara.pkix.cmp.PBMParameter();
		etri.setETRIParam();
		Object[][] cases = { { "PasswordBasedMac", new com.lordara.pkix.cmp.PBMParameter() },
				{ "DHBasedMac", new com.lordara.pkix.cmp.DHBMParameter() }, { "PasswordBasedMacETRI", etri } };
		byte[] data = "protected part".getBytes();
		for (Object[] c : cases) {
			com.lordara.cryptox.Mac mac = com.lordara.cryptox.Mac.getInstance((String) c[0], "LordaraPKIX");
			mac.init(key, (java.security.spec.AlgorithmParameterSpec) c[1]);
			byte[] fresh = mac.doFinal(data);
			assertArrayEquals((String) c[0], fresh, mac.doFinal(data));
			mac.update(data);
			mac.reset();
			assertArrayEquals((String) c[0], fresh, mac.doFinal(data));
		}
	}
}
