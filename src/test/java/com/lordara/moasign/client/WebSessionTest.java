package com.lordara.moasign.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lordara.moasign.client.page.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.websession.WebSessionServer;

@RunWith(RobolectricTestRunner.class)
public class WebSessionTest {

	/** Web login (Mode 0): launch URI, security check, policy, list, keypad, and the server's record. */
	@Test
	public void loginPostsAResultSignedOverTheNonce() throws Exception {
		LocalCertManagerTest.layCertificate("abcd1234!");
		WebSessionServer server = WebSessionServer.start(0);
		try {
			server.policy("p").put("Mode", "0");
			logIn(server, "p", "abcd1234!");
		} finally {
			server.stop();
		}
	}

	/**
	 * Logs in with the first listed certificate and its password; the session ends with a result
	 * signed over the nonce, which is returned.
	 */
	static WebSessionServer.Result logIn(WebSessionServer server, String policyName, String password) throws Exception {
		ProgramHost host = new ProgramHost();
		host.launch(server.launchUri(policyName));
		host.settle(8000);
		ListView list = host.top().findViewById(R.id.list_cert);
		list.performItemClick(list.getChildAt(0), 0, 0);
		host.settle(1000);
		LocalCertManagerTest.keypad(host.top(), LoginActivity.INPUT_PASSWORD, password);
		host.settle(8000);
		WebSessionServer.Result result = server.getLastResult(server.getLastReqId());
		assertEquals(1, result.ret);
		assertTrue(result.checks.toString(), result.isSignatureVerified());
		assertNull(host.top());
		return result;
	}
}
