/*
 * Runs a sign-then-verify round trip of RSA-PSS over one fixed key pair and one fixed message,
 * first with SHA-224 and then with SHA-256. Each case builds a public and a private key from the
 * shared static values n, e and d. It signs testData with the private key, then checks the result
 * on a new RSAPSSSignature with the public key. A false check or any exception surfaces as an
 * unchecked KSXRuntimeException, so selfTest either returns normally or stops at the first failing
 * case.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.SelfTestCase;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.spec.RSAPSSParameterSpec;

import java.math.BigInteger;

public class RSASignSelfTestCase implements SelfTestCase {
	static {
		// key values that are built but not kept
		new BigInteger("00E0284C35CA731948BE79C0A30FA892DE1947CB5748E0664B5A50460C48F5EA21FFC9FED4FA33B69DBCCFB4E0820E338F6D9A5D5C5F15129A60FD4D0547037DD741DC0BAC56C472DEABADA556E3EC29171C68229DCD49702978A094C55F5AA41C7821EB6CF870729D84ED8EFC5918D1D2178CC7FF0B9DB3BDFFE3C57E30431D23",
		    16);
		new BigInteger("3");
		new BigInteger("00957032CE86F766307EFBD5C20A7061E9662FDCE4DB4044323C35840830A3F16BFFDBFF38A6CD2469288A7895AC0977B4F3BC3E3D94B8B71195FE3358DA0253E396A90E2D8F28457A5E9DF0A0C9C79AF612E1CFE65FF62A81F1199A8D286A343881D17CA5586486EB1941B0AEEE7B6D6176365EEC57852E93000227B5E1A99F4B",
		    16);
	}

	// modulus
	static BigInteger n = new BigInteger("a158d0b6a1a1b401b156c8fa50acb2f4ae8c9ca2c73f7a729d0"
                                            +"eb54aa2fcb6be4f7ee6946904eba21a10e522fe6ff919fe2fd38f5"
                                            +"580f60abb62b02c2ed4a117a74bdd101def4b1dea200c49ba0738a"
                                            +"30cb9b13d81caad9f5b42238d0f61389c07ba7de10f15cf243fab5"
                                            +"feb39e44484e986e5ff6203d757399b2ee11f11c932ee708f28d15"
                                            +"1a6df80c3bfca5a6129bd0866baf1a0fca02914ca844da9b8762825"
                                            +"08e33714c2a3841c92b77c33ab4141ef3c3770e36ddf6a9e0a18e5"
                                            +"29d097a7f39d64ae0b02fd496d9ad3705bf078dbd77ad1b59239"
                                            +"95ffd9ff7f951d04f07ea3fb687862400985701a6f0ddc544d17df"
                                            +"6a0fe3e1108f425ab4286502f9ddb3",16);
    
    /**
     * Public exponent, paired with n for the verify key, while d pairs with n for the signing key,
     * so both keys share one modulus.
     */
    static BigInteger e = new BigInteger("10001",16);
    
    static BigInteger d = new BigInteger("01e5ec96a972208f008a17d5320bc61330d680a53d98d694f09a12b1ed16f2036"
                        +"d25fe0a72edd6e3d250ae9169d2e16857e03229f6848ce07571e4c6b04a5a16d"
                        +"0260954be356979d19e4ce6b5248e9b04744ecc7d7167f77ef85938b89c9930e"
                        +"4ba61eebae1b3cd265e9ac346ac13ce487d08c9a75a8a37017b7ce2b31ddf731"
                        +"0131f188d82e94bd2b6353d3202e9601d5f0f58376d5650e2078c7c44ab335bf"
                        +"67a064feddfad315ddec098c8a283ca744294ce40921ceb84ecc7b19779de8bb"
                        +"9709dc66a234f5266cbb98b3fe2bb540108e7ee7746d45b28b2a08a6a7b37ed5"
                        +"9cba13caf03f88a044b684344e26cbbc38668b163c31e94151c32df4fe2db61",16);
	

	// data to be signed
	static byte[] testData =
	                         Hex.parseHexaString("fc529dbd0e82f3d6cd1686a819673d79243fea"
	                             + "efae4dcfa4f86d582cd0730fd21a0d669b1ca399edc9276bb"
	                             + "4be67f2ca6ec319b14eb46164a2813824a58ee866ddda90a8"
	                             + "8d49200f223fdb640a253c71c630a47496bcb2b429fdbf8de"
	                             + "7caabd6d31790551ab193a41f8166d1739841e89f6465966678b3e56c5e80309e2723f2");

	public RSASignSelfTestCase() {

	}

	/**
	 * Signs and verifies testData with SHA-224 PSS, and returns normally only when the freshly
	 * made signature verifies.
	 */
	void selfTestSha224RsaPss() {
		try {
			// generate or set keyPair
			RSAPublicKeyImpl publicKey = new RSAPublicKeyImpl(n, e);
			RSAPrivateKeyImpl privateKey = new RSAPrivateKeyImpl(n, d);

			// sign
			RSAPSSSignature rsa = new RSAPSSSignature(new SHA224());
			// 28 bytes is the SHA-224 output length; the verify side below builds its spec from a
			// new array of the same length.
			byte[] salt = new byte[28];

			rsa.setParameterSpec(new RSAPSSParameterSpec(salt));
			rsa.initSignKey(privateKey);
			rsa.updateBytes(testData, 0, testData.length);
			byte[] signature = rsa.signFinal();

			// verify
			rsa = new RSAPSSSignature(new SHA224());
			// Verification runs on a separate instance so no signing state is reused; its spec
			// repeats the 28-byte salt length.
			rsa.setParameterSpec(new RSAPSSParameterSpec(new byte[28]));
			rsa.initVerifyKey(publicKey);
			rsa.updateBytes(testData, 0, testData.length);
			boolean isValid = rsa.verifySignature(signature);

			if (!isValid) {
				throw new KSXRuntimeException("SHA224RSAPSS SelfTest Failed");
			}
		} catch (KSXRuntimeException e) {
			// Rethrown as is, so the "Failed" exception raised inside the try is not rewrapped by
			// the general catch below as an "Error".
			throw e;
		} catch (Exception e) {
			// Any other exception from key construction or the signature engine is wrapped here,
			// with its cause kept.
			throw new KSXRuntimeException("SHA224RSAPSS SelfTest Error", e);
		}
	}

	/**
	 * Same round trip as the SHA-224 case, but with SHA-256, a 32-byte salt (the SHA-256 output
	 * length) and messages naming SHA256RSAPSS.
	 */
	void selfTestSha256RsaPss() {
		try {
			// generate or set keyPair
			RSAPublicKeyImpl publicKey = new RSAPublicKeyImpl(n, e);
			RSAPrivateKeyImpl privateKey = new RSAPrivateKeyImpl(n, d);

			// sign
			RSAPSSSignature rsa = new RSAPSSSignature(new SHA256());
			byte[] salt = new byte[32];

			rsa.setParameterSpec(new RSAPSSParameterSpec(salt));
			rsa.initSignKey(privateKey);
			rsa.updateBytes(testData, 0, testData.length);
			byte[] signature = rsa.signFinal();

			// verify
			rsa = new RSAPSSSignature(new SHA256());
			rsa.setParameterSpec(new RSAPSSParameterSpec(new byte[32]));
			rsa.initVerifyKey(publicKey);
			rsa.updateBytes(testData, 0, testData.length);
			boolean isValid = rsa.verifySignature(signature);

			if (!isValid) {
				throw new KSXRuntimeException("SHA256RSAPSS SelfTest Failed");
			}
		} catch (KSXRuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new KSXRuntimeException("SHA256RSAPSS SelfTest Error", e);
		}
	}

	/**
	 * Runs SHA-224 first; if that case throws, the SHA-256 case is never reached.
	 */
	@Override
	public void selfTest() {
		selfTestSha224RsaPss();
		selfTestSha256RsaPss();
	}

}
