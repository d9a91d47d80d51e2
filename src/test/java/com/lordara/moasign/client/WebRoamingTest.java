package com.lordara.moasign.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.lordara.moasign.client.page.CertExportConfirmActivity;
import com.lordara.moasign.client.page.CertImport12ConfirmActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import stubs.websession.WebSessionServer;

@RunWith(RobolectricTestRunner.class)
public class WebRoamingTest {

	private static final String USER_DIR = "NPKI/yessign/USER/CN=Hong Gildong()0001,OU=TEST,O=yessign,C=kr";
	/** One server for the class, started inside a test: the platform's HTTPS client keeps the trust it first read. */
	private static WebSessionServer server;

	private static void startServer() throws Exception {
		if (server != null)
			return;
		server = WebSessionServer.start(0);
		server.trustInThisJvm();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Export (Mode 6) then import 1.2 (Mode 7) of the same package: the code the export page
	 * shows, the other device's receipt, ret=1; then the typed code, the password, the certificate
	 * back in NPKI and SET_STATUS COMPLETE over HTTPS.
	 */
	@Test
	public void exportThenImport12() throws Exception {
		LocalCertManagerTest.layCertificate("abcd1234!");
		startServer();
		roamingPolicy("export", "6").put("CertExportTime", "3");
		ProgramHost host = new ProgramHost();
		host.launch(server.launchUri("export"));
		host.settle(8000);
		host.top().findViewById(R.id.btn_export_ok).performClick();
		host.settle(2000);
		ListView list = host.top().findViewById(R.id.list_cert);
		list.performItemClick(list.getChildAt(0), 0, 0);
		host.settle(1000);
		LocalCertManagerTest.keypad(host.top(), CertExportConfirmActivity.INPUT_PASSWORD, "abcd1234!");
		host.top().findViewById(R.id.btn_login_ok).performClick();
		host.settle(4000);
		List<String> codes = server.getRoamingCodes();
		String code = codes.get(codes.size() - 1);
		assertTrue(host.screen(), host.screen().contains(code.substring(0, 4) + " " + code.substring(4)));
		String pkg = roam("SVer=1.2&Action=IMPORT&AuthNum=" + code).substring(3);
		roam("SVer=1.2&Action=SET_STATUS&Status=COMPLETE&AuthNum=" + code);
		host.settle(3000);
		host.tapDialog(DialogInterface.BUTTON_POSITIVE);
		host.settle(4000);
		assertEquals(1, server.getLastResult(server.getLastReqId()).ret);
		assertNull(host.top());

		File dir = new File(Environment.getExternalStorageDirectory(), USER_DIR);
		for (File f : dir.listFiles())
			f.delete();
		String again = roam("SVer=1.2&Action=EXPORT&Size=8&EncCert=" + URLEncoder.encode(pkg, "UTF-8")).substring(3);
		roamingPolicy("import", "7").put("ProtocolVersion", "1.2");
		host = new ProgramHost();
		host.launch(server.launchUri("import"));
		host.settle(8000);
		((EditText) host.top().findViewById(R.id.et_confirm_number1)).setText(again.substring(0, 4));
		((EditText) host.top().findViewById(R.id.et_confirm_number2)).setText(again.substring(4));
		host.top().findViewById(R.id.btn_import).performClick();
		host.settle(3000);
		LocalCertManagerTest.keypad(host.top(), CertImport12ConfirmActivity.INPUT_PASSWORD, "abcd1234!");
		host.top().findViewById(R.id.btn_login_ok).performClick();
		host.settle(3000);
		host.tapDialog(DialogInterface.BUTTON_POSITIVE);
		host.settle(4000);
		assertTrue(new File(dir, "signPri.key").exists());
		assertEquals("COMPLETE", server.getRoamingStatus(again));
		assertNull(host.top());
	}

	/** Import 1.1 (Mode 7): REQ_AUTHCODE, the code shown, the PC's deposit, IMPORT, the certificate saved, ret=1. */
	@Test
	public void import11() throws Exception {
		LocalCertManagerTest.layCertificate("abcd1234!");
		startServer();
		File dir = new File(Environment.getExternalStorageDirectory(), USER_DIR);
		byte[] key = Files.readAllBytes(new File(dir, "signPri.key").toPath());
		String pem = "-----BEGIN CERTIFICATE-----\n"
				+ Base64.getMimeEncoder().encodeToString(Files.readAllBytes(new File(dir, "signCert.der").toPath()))
				+ "\n-----END CERTIFICATE-----\n";
		for (File f : dir.listFiles())
			f.delete();
		roamingPolicy("import", "7").put("ProtocolVersion", "1.1");
		ProgramHost host = new ProgramHost();
		host.launch(server.launchUri("import"));
		host.settle(8000);
		List<String> codes = server.getRoamingCodes();
		String code = codes.get(codes.size() - 1);
		assertTrue(host.screen(), host.screen().contains(code.substring(0, 4) + " " + code.substring(4)));
		server.depositV11(code, key, pem);
		host.top().findViewById(R.id.btn_import).performClick();
		host.settle(3000);
		host.tapDialog(DialogInterface.BUTTON_POSITIVE);
		host.settle(4000);
		assertEquals(1, server.getLastResult(server.getLastReqId()).ret);
		assertTrue(new File(dir, "signCert.der").exists());
		assertEquals("RECEIVE", server.getRoamingStatus(code));
		assertNull(host.top());
	}

	private static Map<String, String> roamingPolicy(String name, String mode) {
		Map<String, String> p = server.policy(name);
		p.put("Mode", mode);
		p.put("RoamingURL", server.getRoamingUrl());
		p.put("AuthenticationNumber", "8");
		p.put("ExportProtocolVersion", "1.2");
		return p;
	}

	/** The other device's (or the PC's) call to the roaming server. */
	private static String roam(String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/roaming").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		String answer = new String(c.getInputStream().readAllBytes(), "EUC-KR");
		assertTrue(answer, answer.startsWith("OK$"));
		return answer;
	}
}
