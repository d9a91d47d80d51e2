package com.selvetra.qrrelay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.Base64;

import com.selvetra.ks.KSPkcs8Util;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.util.Date;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.qrrelay.QRRelayServer;

@RunWith(RobolectricTestRunner.class)
public class QRRelayTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private QRRelayServer relay;

	@Before
	public void setUp() throws Exception {
		// Android offers the BKS key store type; on the test JVM Bouncy Castle provides it
		Security.addProvider(new BouncyCastleProvider());
		relay = new QRRelayServer(0, "stubs/qrrelay/relay.p12");
		relay.start();
	}

	@After
	public void tearDown() {
		relay.stop();
	}

	/** As the app's QR import does: scanned text and truststore asset to certificate and key. */
	@Test
	public void scannedQrFetchesTheHeldCertificateAndKey() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair kp = gen.generateKeyPair();
		X500Name dn = new X500Name("CN=user,O=yessign,C=KR");
		byte[] cert = new JcaX509v3CertificateBuilder(dn, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L),
				dn, kp.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded();
		byte[] rsaKey = PrivateKeyInfo.getInstance(kp.getPrivate().getEncoded()).parsePrivateKey().toASN1Primitive().getEncoded();
		byte[] key = new KSPkcs8Util() {
			byte[] wrap() throws Exception {
				return encryptKeyInfo(rsaKey, "pass1234".getBytes(), new byte[20]);
			}
		}.wrap();

		QRRelay qr = new QRRelay(relay.put(cert, key), "shinhan.bks", context);

		assertArrayEquals(cert, qr.getCertByte());
		assertArrayEquals(key, qr.getKeyByte());
		assertTrue(new KSPkcs8Util().checkPwd(qr.getKeyByte(), "pass1234"));
	}

	@Test
	public void failuresGiveTheirCodes() throws Exception {
		String qr = relay.put(new byte[] { 1 }, new byte[] { 2 });
		assertFails("-3100", qr, "missing.bks");
		new QRRelay(qr, "shinhan.bks", context);
		assertFails("unknown or used auth number", qr, "shinhan.bks");
		assertFails("-3113", Base64.encodeToString(new byte[32], Base64.NO_WRAP), "shinhan.bks");
	}

	private void assertFails(String message, String qr, String truststore) {
		try {
			new QRRelay(qr, truststore, context);
			fail();
		} catch (QRRelayException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
