package com.priretec.token;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.cysanix.seio.aidl.ISEIOAgentService;
import com.cysanix.seio.aidl.ISEIOService;
import com.cysanix.smarttouch.sem.GlobalRepository;
import com.cysanix.smarttouch.sem.applet.SEIO;
import com.priretec.TestCerts;
import com.priretec.ks.KSException;

import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.smarttouch.SeioAgent;
import stubs.smarttouch.UsimCard;
import stubs.usimcert.CertApplet;

/**
 * The short example of the README: a host binds the SEIO agent, opens the certificate applet on the
 * USIM through KSMain, logs in and has the card sign and decrypt with the key in room 0.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: SEIO is one per process and keeps the first card it is bound to (another
// part's tests bind it to their USIM stand-in, which has no certificate applet).
@Config(instrumentedPackages = "stubs.usimcert")
public class UsimCertHostTest {

	@Test
	public void signsAndDecryptsOnTheUsim() throws Exception {
		TestCerts user = new TestCerts(1024, "CN=홍길동()0011,OU=personal4IB,O=yessign,C=kr");
		CertApplet card = new CertApplet("12345678");
		card.load(0, user.cert, (RSAPrivateCrtKey) user.keys.getPrivate());

		Application app = RuntimeEnvironment.getApplication();
		ComponentName name = new ComponentName("com.cysanix.seio", "com.cysanix.seio.SEIOAgentService");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ISEIOAgentService.class.getName())
				.setPackage("com.cysanix.seio"), name, new SeioAgent(new UsimCard("8982050000123456789F", 0)).agent);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ISEIOService.class.getName())
				.setPackage("com.cysanix.seio"), name, card.seio);
		SEIO seio = SEIO.getInstance(app);
		GlobalRepository.getInstance(app).requestBindWithoutRight(seio, "usimcert", null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(50, seio.getState());

		KSMain ks = new KSMain();
		ks.USIM_initialize(seio);
		ks.USIM_connect();
		try {
			ks.USIM_pkcs1Sign("data".getBytes(), 0);
			fail("signed without the PIN");
		} catch (KSException e) {
			assertEquals("pkcs1Sign error : need verify PIN", e.getMessage());
		}
		ks.USIM_verifyPin("12345678");
		assertEquals(1, ks.USIM_getCertListCount());
		assertEquals(2, ks.USIM_getEmptyRoomCount());

		byte[] sig = ks.USIM_pkcs1Sign("transfer 10000".getBytes(), 0);
		Signature v = Signature.getInstance("SHA256withRSA");
		v.initVerify(user.keys.getPublic());
		v.update("transfer 10000".getBytes());
		assertTrue(v.verify(sig));

		byte[] secret = "session key 0123".getBytes();
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, user.keys.getPublic());
		assertArrayEquals(secret, ks.USIM_prvDecode(rsa.doFinal(secret), 0));

		// The command that lists the rooms is blanked in KSMain: the job ends in its own error path.
		try {
			ks.USIM_getCertList();
			fail();
		} catch (KSException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("SMARTCARD_IO_ERROR_TRANSMIT_BUFFER"));
		}
	}
}
