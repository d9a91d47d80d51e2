package com.lordara.moasign.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;

import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.moasign.client.sdk.facade.CertCenter;
import com.lordara.moasign.client.sdk.facade.Manage;
import com.lordara.xsafe.iniplugin.CMPResult;
import com.lordara.xsafe.cert.CertInfo;
import com.lordara.xsafe.cert.CertificateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.ca.CaServer;
import stubs.websession.WebSessionServer;

/** Issue (Mode 1), renew (Mode 2) and revoke (Mode 3), each from the launch URI. */
@RunWith(RobolectricTestRunner.class)
public class WebCertCenterTest {

	/** Issues a certificate from the stand-in CA into the NPKI store, then renews it in place. */
	@Test
	public void issuesThenRenewsAgainstTheCa() throws Exception {
		CaServer ca = new CaServer("CN=yessignCA Class 2,OU=AccreditedCA,O=yessign,C=kr");
		ca.setPolicyOid("1.2.410.200005.1.1.1");
		ca.register("REF-0001", "AUTH-1234", "CN=Hong Gildong()0001,OU=TEST,O=yessign,C=kr");
		ca.listen(0, -1);
		WebSessionServer server = WebSessionServer.start(0);
		try {
			for (String name : new String[] { "issue", "renew" }) {
				Map<String, String> policy = server.policy(name);
				policy.put("CAName", "YESSIGN");
				policy.put("CMPServerAddr", "127.0.0.1");
				policy.put("CMPServerPort", String.valueOf(ca.getTcpPort()));
			}
			server.policy("issue").put("Mode", "1");
			server.policy("issue").put("IssueRefID", "REF-0001");
			server.policy("issue").put("IssuePassword", "AUTH-1234");
			server.policy("renew").put("Mode", "2");

			issue(server, "nw5a7b9@#x", "Hong Gildong");
			X509Certificate issued = x509CertificateInfo.loadCertificateFromFile(stored("NPKI/yessign/USER/").certPath);
			issued.verify(ca.getCaCertificate().getPublicKey());
			assertTrue(ca.isSpent("REF-0001"));

			ProgramHost host = new ProgramHost();
			host.launch(server.launchUri("renew"));
			host.settle(8000);
			Activity page = host.top(); // the list picks the only certificate itself
			LocalCertManagerTest.keypad(page, 100, "nw5a7b9@#x");
			LocalCertManagerTest.keypad(page, 101, "k8s#m2q7z!");
			LocalCertManagerTest.keypad(page, 102, "k8s#m2q7z!");
			page.findViewById(R.id.btn_issue_ok).performClick();
			host.settle(8000);
			host.tapDialog(DialogInterface.BUTTON_POSITIVE);
			host.settle(4000);
			assertEquals(1, server.getLastResult(server.getLastReqId()).ret);
			X509Certificate renewed = x509CertificateInfo.loadCertificateFromFile(stored("NPKI/yessign/USER/").certPath);
			renewed.verify(ca.getCaCertificate().getPublicKey());
			assertEquals(issued.getSubjectX500Principal(), renewed.getSubjectX500Principal());
			assertNotEquals(issued.getSerialNumber(), renewed.getSerialNumber());
			assertTrue(new Manage().checkPassword((CertInfo) new Manage().getCertListNoPolicy().get(0), "k8s#m2q7z!"));

			// renewed at the CA but not saved: the save failure's own code
			CertCenter unsaved = new CertCenter(RuntimeEnvironment.getApplication(), new HashMap<>(server.policy("renew"))) {
				@Override
				public boolean saveCertificate(CMPResult result) {
					assertTrue(result.isSuccess());
					return false;
				}
			};
			try {
				unsaved.renewAndSaveCertificate((CertInfo) new Manage().getCertListNoPolicy().get(0), "k8s#m2q7z!", null);
				fail("saved");
			} catch (MoaSignClientSdkException e) {
				assertEquals(MoaSignClientSdkException.BIZ_2013, e.getErrorCode());
			}
		} finally {
			server.stop();
			ca.stop();
		}
	}

	/**
	 * A private CA chosen by Package alone (no CAName): the certificate, which carries no Korean
	 * policy, is issued, saved under PPKI and listed with its key.
	 */
	@Test
	public void issuesFromAPrivateCaNamedByPackage() throws Exception {
		CaServer ca = new CaServer("CN=Private CA,O=Lordara,C=KR");
		ca.register("REF-0002", "AUTH-5678", "CN=Lee()0003,OU=TEST,O=Lordara,C=KR");
		ca.listen(0, -1);
		WebSessionServer server = WebSessionServer.start(0);
		try {
			Map<String, String> policy = server.policy("issue");
			policy.put("Mode", "1");
			policy.put("Package", "LORDARA_CA");
			policy.put("CMPServerAddr", "127.0.0.1");
			policy.put("CMPServerPort", String.valueOf(ca.getTcpPort()));
			policy.put("IssueRefID", "REF-0002");
			policy.put("IssuePassword", "AUTH-5678");
			issue(server, "nw5a7b9@#x", "Lee()");
			assertTrue(ca.isSpent("REF-0002"));
			CertInfo stored = stored("PPKI/Lordara/");
			x509CertificateInfo.loadCertificateFromFile(stored.certPath).verify(ca.getCaCertificate().getPublicKey());
			assertTrue(new Manage().checkPassword(stored, "nw5a7b9@#x"));
		} finally {
			server.stop();
			ca.stop();
		}
	}

	/** Deletes the certificate named by DeleteCertSerialNumber and CAName, at once (no DeleteAlert). */
	@Test
	public void revokesTheCertificateBySerialAndCa() throws Exception {
		LocalCertManagerTest.layCertificate("abcd1234!");
		WebSessionServer server = WebSessionServer.start(0);
		try {
			server.policy("revoke").put("Mode", "3");
			server.policy("revoke").put("DeleteCertSerialNumber", "1234567");
			server.policy("revoke").put("CAName", "yessign");
			ProgramHost host = new ProgramHost();
			host.launch(server.launchUri("revoke"));
			host.settle(8000);
			host.tapDialog(DialogInterface.BUTTON_POSITIVE);
			host.settle(4000);
			assertEquals(1, server.getLastResult(server.getLastReqId()).ret);
			assertEquals(0, new File(Environment.getExternalStorageDirectory(), "NPKI/yessign/USER").list().length);
			assertTrue(new Manage().getCertListNoPolicy().isEmpty());
		} finally {
			server.stop();
		}
	}

	/**
	 * Runs the issue page of the policy "issue": the new password twice, OK, the issued name shown,
	 * and the session ends with ret 1.
	 */
	private static void issue(WebSessionServer server, String password, String shownName) throws Exception {
		ProgramHost host = new ProgramHost();
		host.launch(server.launchUri("issue"));
		host.settle(8000);
		Activity page = host.top();
		LocalCertManagerTest.keypad(page, 100, password);
		LocalCertManagerTest.keypad(page, 101, password);
		page.findViewById(R.id.btn_issue_ok).performClick();
		host.settle(8000);
		assertTrue(host.screen(), host.screen().contains(shownName));
		host.tapDialog(DialogInterface.BUTTON_POSITIVE);
		host.settle(4000);
		assertEquals(1, server.getLastResult(server.getLastReqId()).ret);
		assertNull(host.top());
	}

	/** The one certificate in the program's store, which lies under the given folder of external storage. */
	private static CertInfo stored(String folder) throws Exception {
		CertificateManager.reloadCertificates();
		List<?> list = new Manage().getCertListNoPolicy();
		assertEquals(1, list.size());
		CertInfo info = (CertInfo) list.get(0);
		assertTrue(info.certPath, info.certPath.startsWith(new File(Environment.getExternalStorageDirectory(), folder).getPath()));
		return info;
	}
}
