package com.lordara.moasign.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.lordara.moasign.client.sdk.facade.Manage;
import com.lordara.xsafe.cert.CertInfo;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.Security;

import stubs.qrrelay.QRRelayServer;
import stubs.websession.WebSessionServer;

@RunWith(RobolectricTestRunner.class)
public class WebImportTest {

	/** Mode 9, QR import: choice dialog, scan result, relay fetch, the pair saved in NPKI, ret=1. */
	@Test
	public void qrImportSavesTheRelayedPairInNpki() throws Exception {
		// Android offers the BKS key store type of the truststore asset; on the test JVM Bouncy Castle does
		Security.addProvider(new BouncyCastleProvider());
		LocalCertManagerTest.layCertificate("abcd1234!");
		File userDir = new File(Environment.getExternalStorageDirectory(), "NPKI/yessign/USER").listFiles()[0];
		byte[] cert = Files.readAllBytes(new File(userDir, "signCert.der").toPath());
		byte[] key = Files.readAllBytes(new File(userDir, "signPri.key").toPath());
		new File(userDir, "signCert.der").delete();
		new File(userDir, "signPri.key").delete();
		userDir.delete();
		QRRelayServer relay = new QRRelayServer(0, "stubs/qrrelay/relay.p12");
		relay.start();
		WebSessionServer server = WebSessionServer.start(0);
		try {
			server.policy("p").put("Mode", "9");
			ProgramHost host = launch(server, "p");
			host.tapDialog(DialogInterface.BUTTON_NEGATIVE); // QR import
			host.top().findViewById(R.id.btn_qr_import).performClick();
			host.settle(500);
			Activity scan = host.top();
			assertEquals("CaptureActivity", scan.getClass().getSimpleName());
			scan.setResult(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", relay.put(cert, key)));
			scan.finish();
			host.settle(5000);
			host.tapDialog(DialogInterface.BUTTON_POSITIVE);
			host.settle(5000);
			assertEquals(1, server.getLastResult(server.getLastReqId()).ret);
			assertArrayEquals(cert, Files.readAllBytes(new File(userDir, "signCert.der").toPath()));
			CertInfo stored = (CertInfo) new Manage().getCertListNoPolicy().get(0);
			assertTrue(new Manage().checkPassword(stored, "abcd1234!"));
			assertNull(host.top());
		} finally {
			server.stop();
			relay.stop();
		}
	}

	/** A mode the program doesn't know (alert), and back on the certificate list (-11): both cancel, ret=3. */
	@Test
	public void unknownModeAndListBackSendCancel() throws Exception {
		LocalCertManagerTest.layCertificate("abcd1234!");
		WebSessionServer server = WebSessionServer.start(0);
		try {
			server.policy("x").put("Mode", "5");
			ProgramHost host = launch(server, "x");
			assertTrue(host.screen(), host.screen().contains(host.top().getString(R.string.str585)));
			host.tapDialog(DialogInterface.BUTTON_POSITIVE);
			host.settle(3000);
			assertEquals(3, server.getLastResult(server.getLastReqId()).ret);
			assertNull(host.top());

			server.policy("p").put("Mode", "0");
			host = launch(server, "p");
			host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			host.tapDialog(DialogInterface.BUTTON_POSITIVE);
			host.settle(3000);
			assertEquals(3, server.getLastResult(server.getLastReqId()).ret);
			assertNull(host.top());
		} finally {
			server.stop();
		}
	}

	/** The min-version check: androidVersion above the app's versionName asks for an update, ret=4. */
	@Test
	public void newerMinimumVersionAsksForUpdate() throws Exception {
		WebSessionServer server = WebSessionServer.start(0);
		try {
			server.policy("p").put("Mode", "0");
			ProgramHost host = new ProgramHost();
			host.launch(server.launchUri("p", "androidVersion", "1.1"));
			host.settle(3000);
			assertEquals(4, server.getLastResult(server.getLastReqId()).ret);
			assertEquals(0, server.getSetStatusCount(server.getLastReqId()));
			assertNull(host.top());
		} finally {
			server.stop();
		}
	}

	private static ProgramHost launch(WebSessionServer server, String policy) throws Exception {
		ProgramHost host = new ProgramHost();
		host.launch(server.launchUri(policy));
		host.settle(8000);
		return host;
	}
}
