package com.lordara.xsafe.iniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.X509Certificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lordara.core.crypto.INIHandlerKeyPair;
import com.lordara.xsafe.cert.INIXSAFEProtocolException;
import com.lordara.xsafe.cert.TestPki;

import stubs.ca.CaServer;

/** Certificate issue (ir, ip, certConf) and renewal (kur) over CMP against the stand-in CA. */
@RunWith(RobolectricTestRunner.class)
public class CertIssueTest
{
	@Test
	public void issuesACertificateForTheReferenceNumberAndCode() throws Exception
	{
		CaServer ca = new CaServer("CN=Stand-in Root CA,O=StandIn,C=KR");
		ca.register("REF100", "AUTH200", "CN=Hong Gildong,O=StandIn,C=KR");
		ca.listen(0, -1);

		CMPResult r = new INIPluginCertHandler().IssueCertificate("127.0.0.1", ca.getTcpPort(), "REF100", "AUTH200",
				"pass1234!", 1, false);

		assertTrue(r.getErrorMsg(), r.isSuccess());
		X509Certificate cert = r.getX509UserCert();
		assertTrue(cert.getSubjectX500Principal().getName().contains("Hong Gildong"));
		cert.verify(ca.getCaCertificate().getPublicKey());
		assertTrue(INIHandlerKeyPair.loadPrivateKey(r.getEncPrivateKey(), "pass1234!".toCharArray()) != null);

		// renewal (kur, signed with the key of the certificate it renews)
		File dir = Files.createTempDirectory("renew").toFile();
		File certFile = new File(dir, "signCert.der"), keyFile = new File(dir, "signPri.key");
		Files.write(certFile.toPath(), r.getUserCert());
		Files.write(keyFile.toPath(), r.getEncPrivateKey());
		CMPResult u = new INIPluginCertHandler().UpdateCertificate("127.0.0.1", ca.getTcpPort(), null, null,
				certFile.getPath(), keyFile.getPath(), "pass1234!", 1, false);
		assertTrue(u.getErrorMsg(), u.isSuccess());
		assertEquals(cert.getSubjectX500Principal(), u.getX509UserCert().getSubjectX500Principal());
		assertNotEquals(cert.getSerialNumber(), u.getX509UserCert().getSerialNumber());
	}

	/** A server certificate that the given CA did not issue is refused on every request of the same handler. */
	@Test
	public void pluginDataRefusesAServerCertificateOfAnotherCaEachTime() throws Exception
	{
		TestPki serverCa = new TestPki("CN=Server CA,O=StandIn,C=KR");
		X509Certificate server = serverCa.issue("CN=www.example.com,O=StandIn,C=KR", 7, TestPki.rsa(), null);
		File other = File.createTempFile("otherCa", ".der");
		Files.write(other.toPath(), new TestPki("CN=Other CA,O=StandIn,C=KR").caCert.getEncoded());

		INIPluginDataHandler handler = new INIPluginDataHandler();
		for (int i = 0; i < 2; i++) {
			try {
				handler.makeIniPluginData("s1", other.getPath(), server, "data");
				fail("request " + i + " accepted");
			} catch (INIXSAFEProtocolException e) {
				assertEquals(5003, e.getErrorCode());
			}
		}
	}
}
