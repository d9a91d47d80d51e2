package com.lordara.pkcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.pkcs.pkcs7.ContentInfo;
import com.lordara.pkcs.pkcs7.Data;
import com.lordara.pkcs.pkcs7.EncryptedData;
import com.lordara.pkcs.pkcs7.EnvelopedData;
import com.lordara.pkcs.pkcs7.PKCS7RSAKey;
import com.lordara.pkcs.pkcs7.Sealer;
import com.lordara.pkcs.pkcs7.SignedData;
import com.lordara.pkcs.pkcs7.SigningSigner;
import com.lordara.pkcs.pkcs7.VerifyingSigner;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.pki.pkcs12.CertificateAndPrivateKey;
import com.lordara.pki.pkcs12.PKCS12;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.x509.X509CertImpl;
import com.lordara.x509.X509CertImplTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Enumeration;

import javax.crypto.SecretKey;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PKCS #8 key files, PKCS #7 signed and enveloped data and PKCS #12 files, with the test CA's
 * user certificate and key.
 */
public class PkcsTest {
	static X509CertImpl userCert, caCert;
	static PrivateKey userKey;

	@BeforeClass
	public static void keys() throws Exception {
		LordaraProvider.addAsProvider();
		userCert = new X509CertImpl(X509CertImplTest.resource("user.pem"));
		caCert = new X509CertImpl(X509CertImplTest.resource("ca.pem"));
		userKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(X509CertImplTest.resource("user.key.pem")));
	}

	private static byte[] pbeParams() {
		DEREncoder e = new DEREncoder();
		int seq = e.encodeSequence();
		e.encodeOctetString(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
		e.encodeInteger(2048);
		e.endOf(seq);
		return e.toByteArray();
	}

	@Test
	public void keyFileOpensOnlyWithItsPassword() throws Exception {
		// KISA seedCBCWithSHA1 (vendor/kftc) and SEEDcbc (vendor/kica)
		for (String alg : new String[] { "1.2.410.200004.1.15", "SEEDcbc" }) {
			byte[] file = new EncryptedPrivateKeyInfo(new PrivateKeyInfo(userKey),
					new PBEKeySpec("right-pw".toCharArray()), new AlgorithmID(alg, pbeParams())).getEncoded();
			PrivateKey opened = new EncryptedPrivateKeyInfo(file).decrypt(new PBEKeySpec("right-pw".toCharArray()));
			assertArrayEquals(alg, userKey.getEncoded(), opened.getEncoded());
			try {
				PrivateKey wrong = new EncryptedPrivateKeyInfo(file).decrypt(new PBEKeySpec("wrong-pw".toCharArray()));
				assertFalse(alg, java.util.Arrays.equals(userKey.getEncoded(), wrong.getEncoded()));
			} catch (Exception refused) {
			}
		}
	}

	private static byte[] signed(byte[] text) {
		return signed(text, true);
	}

	private static byte[] signed(byte[] text, boolean timed) {
		Data content = new Data();
		content.setContent(text);
		SigningSigner signer = new SigningSigner();
		signer.setVersion(1);
		signer.setSigningKey(userKey, userCert);
		signer.setDigestAlgorithm(AlgorithmID.SHA256);
		if (timed)
			signer.setSigningTime();
		SignedData sd = new SignedData();
		sd.setVersion(1);
		sd.addMessageDigestAlgorithm(AlgorithmID.SHA256);
		sd.setContent(content);
		sd.sign(new SigningSigner[] { signer });
		ContentInfo ci = new ContentInfo();
		ci.setContent(sd);
		DEREncoder enc = new DEREncoder();
		ci.encode(enc);
		return enc.toByteArray();
	}

	private static VerifyingSigner[] verify(byte[] der) {
		ContentInfo ci = new ContentInfo();
		ci.decode(new BERDecoder(der));
		return ((SignedData) ci.getContent()).verify(new PKCS7RSAKey());
	}

	@Test
	public void signedDataSignAndVerify() throws Exception {
		byte[] text = "pay 100 won".getBytes("UTF-8");
		byte[] der = signed(text);
		VerifyingSigner[] signers = verify(der);
		assertEquals(1, signers.length);
		assertTrue(signers[0].getVerifyResult());
		assertArrayEquals(text, signers[0].getSimpleSignatureData());

		// a signer without signed attributes has no signing time
		VerifyingSigner plain = verify(signed(text, false))[0];
		assertTrue(plain.getVerifyResult());
		assertEquals(null, plain.getSigningTime());

		// the same structure over other content no longer verifies
		byte[] tampered = der.clone();
		int at = new String(der, "ISO-8859-1").indexOf("pay 100");
		tampered[at + 4] = '9';
		try {
			assertFalse(verify(tampered)[0].getVerifyResult());
		} catch (RuntimeException refused) {
		}
	}

	@Test
	public void envelopedDataSealAndOpen() throws Exception {
		byte[] secret = { 0, 1, 2, (byte) 0xff, 'a', 'b', 0 };
		Data data = new Data();
		data.setContent(secret);
		Sealer sealer = new Sealer();
		sealer.setKeyEncryptionAlgorithm(new AlgorithmID("RSA"));
		sealer.setCertificate(userCert);
		DEREncoder iv = new DEREncoder();
		iv.encodeOctetString("0123456789abcdef".getBytes());
		EnvelopedData evd = new EnvelopedData();
		evd.setContent(data);
		evd.seal(new AlgorithmID("SEEDcbc", iv.toByteArray()), new Sealer[] { sealer }, "SHA1", "PKCS1Padding");
		ContentInfo ci = new ContentInfo();
		ci.setContent(evd);
		DEREncoder enc = new DEREncoder();
		ci.encode(enc);

		ContentInfo read = new ContentInfo();
		read.decode(new BERDecoder(enc.toByteArray()));
		EnvelopedData opened = (EnvelopedData) read.getContent();
		opened.open(new PKCS7RSAKey(userKey, userCert));
		assertArrayEquals(secret, ((Data) opened.getContent()).getRawContent());
	}

	/** Data content encrypted through either overload comes back as the same octets. */
	@Test
	public void encryptedDataKeepsDataContent() throws Exception {
		byte[] secret = { 0, 1, 2, (byte) 0xff, 'a', 'b', 0 };
		SecretKey key = new SecretKeySpec("0123456789abcdef".getBytes(), "SEED");
		DEREncoder iv = new DEREncoder();
		iv.encodeOctetString("fedcba9876543210".getBytes());
		AlgorithmID alg = new AlgorithmID("SEEDcbc", iv.toByteArray());
		for (int viaCipher = 0; viaCipher < 2; viaCipher++) {
			Data data = new Data();
			data.setContent(secret);
			EncryptedData ed = new EncryptedData();
			ed.setContent(data);
			if (viaCipher == 1) {
				Cipher c = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Lordara");
				c.init(1, key, new IvParameterSpec("fedcba9876543210".getBytes()));
				ed.encrypt(alg, c);
			} else {
				ed.encrypt(alg, key);
			}
			ed.decrypt(key);
			assertArrayEquals(secret, ((Data) ed.getContent()).getRawContent());
		}
	}

	@Test
	public void pkcs12StoreAndLoad() throws Exception {
		PKCS12 p12 = new PKCS12();
		p12.addKeyPair("user", userKey, userCert);
		p12.addCertificate(caCert);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		p12.store("p12-pw".toCharArray(), out);

		PKCS12 loaded = new PKCS12();
		assertTrue(loaded.load("p12-pw".toCharArray(), new ByteArrayInputStream(out.toByteArray())));
		Enumeration pairs = loaded.getKeyPairs();
		CertificateAndPrivateKey pair = (CertificateAndPrivateKey) pairs.nextElement();
		assertFalse(pairs.hasMoreElements());
		assertArrayEquals(userKey.getEncoded(), pair.getPrivateKey().getEncoded());
		assertArrayEquals(userCert.getEncoded(), pair.getCertificate().getEncoded());
		assertTrue(loaded.getCertificates().hasMoreElements());

		try {
			assertFalse(new PKCS12().load("bad-pw".toCharArray(), new ByteArrayInputStream(out.toByteArray())));
		} catch (java.io.IOException refused) {
		}
	}

	@Test
	public void pkcs12FromAnotherProgramLoadsItsKeyPair() throws Exception {
		// the bags carry a friendly name before the local key ID
		java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12", new org.bouncycastle.jce.provider.BouncyCastleProvider());
		ks.load(null, null);
		ks.setKeyEntry("user", userKey, null, new java.security.cert.Certificate[] {
				java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(userCert.getEncoded())) });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ks.store(out, "p12-pw".toCharArray());

		PKCS12 loaded = new PKCS12();
		assertTrue(loaded.load("p12-pw".toCharArray(), new ByteArrayInputStream(out.toByteArray())));
		CertificateAndPrivateKey pair = (CertificateAndPrivateKey) loaded.getKeyPairs().nextElement();
		assertArrayEquals(userKey.getEncoded(), pair.getPrivateKey().getEncoded());
		assertArrayEquals(userCert.getEncoded(), pair.getCertificate().getEncoded());
	}

	/** Encoding without the encrypted random drops that attribute alone; the others stay. */
	@Test
	public void encodingWithoutTheRandomKeepsTheOtherUnsignedAttributes() throws Exception {
		com.lordara.pkcs.pkcs7.SignerInfo si = verify(signed("pay 100 won".getBytes("UTF-8")))[0].getSignerInfo();
		si.setAttrEncryptedRandom(new byte[] { 1, 2 });
		si.setUnauthenticatedAttributeValue("1.3.6.1.4.1.7150.3.2", new byte[] { 3, 4 });
		DEREncoder enc = new DEREncoder();
		si.encode(enc, true);
		com.lordara.pkcs.pkcs7.SignerInfo read = new com.lordara.pkcs.pkcs7.SignerInfo();
		read.decode(new com.lordara.asn1.DERDecoder(enc.toByteArray()));
		assertEquals(null, read.getAttrEncryptedRandom());
		assertArrayEquals(new byte[] { 3, 4 }, read.getUnauthenticatedAttributeValue("1.3.6.1.4.1.7150.3.2"));
		assertArrayEquals(new byte[] { 3, 4 }, si.getUnauthenticatedAttributeValue("1.3.6.1.4.1.7150.3.2"));
	}
}
