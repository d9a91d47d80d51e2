package com.lordara.moasign.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.lordara.moasign.client.page.CertManagerActivity;
import com.lordara.moasign.client.page.SignConfirmActivity;
import com.lordara.moasign.client.sdk.facade.Manage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Base64;

import stubs.i3g.CollectorServer;
import stubs.websession.WebSessionServer;

/** Web sessions other than the plain login, each from the launch URI to the server's record. */
@RunWith(RobolectricTestRunner.class)
public class WebSignTest {

	/**
	 * Sign (Mode 12, and Mode 0 turned into 12 by SignatureMode) of Korean text: shown as sent, the
	 * PKCS#7 of param1 verifies; with RemovePlainText=1 param1 is signed as the digest, content left out.
	 */
	@Test
	public void signPostsThePkcs7OfParam1() throws Exception {
		LocalCertManagerTest.layCertificate("abcd1234!");
		WebSessionServer server = WebSessionServer.start(0);
		try {
			server.policy("s12").put("Mode", "12");
			server.policy("s0").put("Mode", "0");
			server.policy("s0").put("SignatureMode", "1");
			server.policy("sr").put("Mode", "12");
			server.policy("sr").put("RemovePlainText", "1");
			server.policy("sr").put("ServerTime", Base64.getEncoder().encodeToString(
					String.valueOf(System.currentTimeMillis() / 1000).getBytes()));
			for (String name : new String[] { "s12", "s0", "sr" }) {
				server.policy(name).put("param1", "이체금액=50000&받는분=김철수");
				server.policy(name).put("SignaturePlainTextEncoding", "UTF-8");
				server.policy(name).put("SelectCertUIMode", "1");
				ProgramHost host = new ProgramHost();
				host.launch(server.launchUri(name));
				host.settle(8000); // the only certificate is chosen by itself
				assertEquals(host.screen(), "SignConfirmActivity", host.top().getClass().getSimpleName());
				assertEquals(2, ((ListView) host.top().findViewById(R.id.list_sign2)).getCount());
				assertTrue(host.screen(), host.screen().contains("김철수"));
				LocalCertManagerTest.keypad(host.top(), SignConfirmActivity.INPUT_PASSWORD, "abcd1234!");
				host.settle(8000);
				WebSessionServer.Result result = server.getLastResult(server.getLastReqId());
				assertEquals(1, result.ret);
				assertTrue(result.checks.toString(), result.isSignatureVerified());
				assertTrue(result.checks.toString(), result.checks.get("signature").matches("valid .* = param1.*"));
				assertNull(host.top());
			}
		} finally {
			server.stop();
		}
	}

	/** The server's CertPasswordPolicy applies to a sign: a refused password is told by its rule and nothing is sent. */
	@Test
	public void signRefusesAPasswordAgainstCertPasswordPolicy() throws Exception {
		LocalCertManagerTest.layCertificate("abcd1234!");
		WebSessionServer server = WebSessionServer.start(0);
		try {
			server.policy("p").put("Mode", "12");
			server.policy("p").put("param1", "x=1");
			server.policy("p").put("CertPasswordPolicy", "type=sign&indecreasecount=4&repeatcount=3");
			ProgramHost host = new ProgramHost();
			host.launch(server.launchUri("p"));
			host.settle(8000);
			LocalCertManagerTest.keypad(host.top(), SignConfirmActivity.INPUT_PASSWORD, "abcd1234!");
			host.settle(1000);
			assertTrue(host.screen(), host.screen().contains("not have 4 or more sequential characters"));
			host.tapDialog(DialogInterface.BUTTON_POSITIVE);
			LocalCertManagerTest.keypad(host.top(), SignConfirmActivity.INPUT_PASSWORD, "abd1114!");
			host.settle(1000);
			assertTrue(host.screen(), host.screen().contains("not repeat a character 3 or more times"));
			assertNull(server.getLastResult(server.getLastReqId()));
		} finally {
			server.stop();
		}
	}

	/** The getVersion form: no security check, the app's versionName as retdata. */
	@Test
	public void versionFormRepliesTheVersionName() throws Exception {
		WebSessionServer server = WebSessionServer.start(0);
		try {
			server.policy("v").put("funcName", "getVersion");
			ProgramHost host = new ProgramHost();
			host.launch(server.launchUri("v"));
			host.settle(5000);
			WebSessionServer.Result result = server.getLastResult(server.getLastReqId());
			assertEquals(1, result.ret);
			Context app = RuntimeEnvironment.getApplication();
			assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, result.retdata);
			assertNull(host.top());
		} finally {
			server.stop();
		}
	}

	/** Manage (Mode 10): the list, the manager with export offered, delete, then back cancels the session. */
	@Test
	public void manageDeletesAndBackCancels() throws Exception {
		LocalCertManagerTest.layCertificate("abcd1234!");
		WebSessionServer server = WebSessionServer.start(0);
		try {
			server.policy("m").put("Mode", "10");
			ProgramHost host = new ProgramHost();
			host.launch(server.launchUri("m"));
			host.settle(8000);
			ListView list = host.top().findViewById(R.id.list_cert);
			list.performItemClick(list.getChildAt(0), 0, 0);
			host.settle(1000);
			assertTrue(host.top() instanceof CertManagerActivity);
			assertEquals(View.VISIBLE, host.top().findViewById(R.id.btn_export).getVisibility());
			host.top().findViewById(R.id.btn_delete_cert).performClick();
			host.tapDialog(DialogInterface.BUTTON_POSITIVE);
			host.tapDialog(DialogInterface.BUTTON_POSITIVE);
			host.settle(2000);
			assertEquals(0, ((ListView) host.top().findViewById(R.id.list_cert)).getCount());
			assertTrue(new Manage().getCertListNoPolicy().isEmpty());
			host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			host.tapDialog(DialogInterface.BUTTON_POSITIVE);
			host.settle(5000);
			assertEquals(3, server.getLastResult(server.getLastReqId()).ret);
			assertNull(host.top());
		} finally {
			server.stop();
		}
	}

	/** Login with I3GUseOption=1: the collector's NAT IP, the device packet and the MDU hash reach the result. */
	@Test
	public void loginCarriesTheI3GDeviceInfo() throws Exception {
		LocalCertManagerTest.layCertificate("abcd1234!");
		CollectorServer collector = new CollectorServer(0);
		collector.start();
		WebSessionServer server = WebSessionServer.start(0);
		try {
			server.policy("i").put("Mode", "0");
			server.policy("i").put("I3GUseOption", "1");
			server.policy("i").put("I3GCollAddr", "127.0.0.1");
			server.policy("i").put("I3GCollPort", "" + collector.getPort());
			server.policy("i").put("I3GUserId", "user01");
			WebSessionServer.Result result = WebSessionTest.logIn(server, "i", "abcd1234!");
			assertEquals("127.0.0.1", result.values.get("NATIP"));
			assertEquals(collector.packets.get(0), result.values.get("W_DATA"));
			assertEquals("user01", CollectorServer.decode(result.values.get("W_DATA")).get(85));
			assertEquals(64, result.values.get("MAC_HDD").length());
		} finally {
			server.stop();
			collector.close();
		}
	}
}
