package com.priretec.token;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.priretec.TestCerts;
import com.priretec.ks.KSException;
import com.tmonet.data.fnMicroSD;

import java.net.ServerSocket;
import java.net.Socket;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.usimcert.CertApplet;

/** KSMain on the microSD secure element: 2048-bit answers come in two GET RESPONSE parts. */
@RunWith(RobolectricTestRunner.class)
public class MicroSdTokenTest {

	@After
	public void eject() {
		fnMicroSD.card = null;
	}

	@Test
	public void signsDecryptsAndEncryptsWithA2048BitKey() throws Exception {
		TestCerts user = new TestCerts(2048, "CN=kim,OU=personal4IB,O=yessign,C=kr");
		CertApplet card = new CertApplet("87654321");
		card.load(1, user.cert, (RSAPrivateCrtKey) user.keys.getPrivate());
		fnMicroSD.card = card;
		KSMain ks = new KSMain();
		ks.MSD_initialize();
		try {
			ks.MSD_verifyPin("11111111");
			fail();
		} catch (KSException e) {
			assertEquals(0x63C2, e.getCode());
		}
		ks.MSD_verifyPin("87654321");

		byte[] sig = ks.MSD_pkcs1Sign("order 42".getBytes(), 1);
		assertEquals(256, sig.length);
		Signature v = Signature.getInstance("SHA256withRSA");
		v.initVerify(user.keys.getPublic());
		v.update("order 42".getBytes());
		assertTrue(v.verify(sig));
		assertArrayEquals("pin block".getBytes(), ks.MSD_prvDecode(ks.MSD_pubEncode("pin block".getBytes(), 1), 1));

		// three wrong PINs block it; then the caller is told so, even for the right PIN
		KSException blocked = null;
		for (String pin : new String[] { "11111111", "11111111", "11111111", "87654321" }) {
			try {
				ks.MSD_verifyPin(pin);
				fail();
			} catch (KSException e) {
				blocked = e;
			}
		}
		assertEquals(0x6984, blocked.getCode());
		assertTrue(blocked.getMessage(), blocked.getMessage().contains("PIN이 block"));
	}

	/** A 2048-bit certificate put into a room is recorded in the token info as one (type 2). */
	@Test
	public void putCertRecordsTheKeySize() throws Exception {
		CertApplet card = new CertApplet("12345678");
		fnMicroSD.card = card;
		KSMain ks = new KSMain();
		ks.MSD_initialize();
		ks.MSD_verifyPin("12345678");
		ks.MSD_putCert(new TestCerts(2048, "CN=park,OU=personal4IB,O=yessign,C=kr").cert, 2);
		card.transmit(new byte[] { 0x00, (byte) 0xCA, 0x01, (byte) 0x91, 0x05 });
		assertArrayEquals(new byte[] { 1, 0, 0, 2, 0, (byte) 0x90, 0x00 }, card.transmit(new byte[] { 0x00, (byte) 0xC0, 0x00, 0x00, 0x05 }));
	}

	@Test
	public void noCardInTheSlot() {
		try {
			new KSMain().MSD_initialize();
			fail();
		} catch (KSException e) {
			assertEquals("SDGetList error : 8010002E", e.getMessage());
		}
	}

	/** Import decrypts the NPKI key with the password and writes it into the first empty room, where the card signs with it. */
	@Test
	public void importsTheKeyIntoAnEmptyRoom() throws Exception {
		TestCerts user = new TestCerts(1024, "CN=han,OU=personal4IB,O=yessign,C=kr");
		byte[] pkcs1 = PrivateKeyInfo.getInstance(user.keys.getPrivate().getEncoded()).parsePrivateKey().toASN1Primitive().getEncoded();
		byte[] signPriKey = new com.selvetra.ks.KSPrivateKeyParser() {
			byte[] wrap() throws Exception {
				return encryptKeyInfo(pkcs1, "pass1234".getBytes(), new byte[20]);
			}
		}.wrap();
		fnMicroSD.card = new CertApplet("12345678");
		KSMain ks = new KSMain();
		ks.MSD_initialize();
		ks.MSD_verifyPin("12345678");
		ks.MSD_setAllowDuplicateCert();
		try {
			ks.MSD_putCertAndKey(user.cert, signPriKey, "wrong");
			fail();
		} catch (KSException e) {
			assertEquals("getApduPrvKey error : passwd is wrong", e.getMessage());
		}
		assertEquals(0, ks.MSD_putCertAndKey(user.cert, signPriKey, "pass1234"));
		Signature v = Signature.getInstance("SHA256withRSA");
		v.initVerify(user.keys.getPublic());
		v.update("order 7".getBytes());
		assertTrue(v.verify(ks.MSD_pkcs1Sign("order 7".getBytes(), 0)));
		try {
			ks.MSD_getKeyOnlyList();
			fail();
		} catch (KSException e) {
			assertEquals("getKeyOnlyList error : No room have only Key", e.getMessage());
		}
	}

	/** Renewal opens the CMP server given to it, then ends where the card command reading the certificate length is blanked. */
	@Test
	public void renewalReachesTheGivenServerAndEndsOnTheBlankedCommand() throws Exception {
		TestCerts user = new TestCerts(1024, "CN=lee,OU=personal4IB,O=yessign,C=kr");
		CertApplet card = new CertApplet("12345678");
		card.load(0, user.cert, (RSAPrivateCrtKey) user.keys.getPrivate());
		fnMicroSD.card = card;
		KSMain ks = new KSMain();
		ks.MSD_initialize();
		ks.MSD_verifyPin("12345678");
		try (ServerSocket ca = new ServerSocket(0)) {
			try {
				ks.MSD_updateCert(0, 200, "127.0.0.1", ca.getLocalPort(), "pwd", 2);
				fail();
			} catch (KSException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("getCertLen error"));
			}
			try (Socket client = ca.accept()) {
				assertTrue(client.isConnected());
			}
		}
	}
}
