package com.lordara.xsafe.iniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.X509Certificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lordara.core.crypto.INIHandlerKeyPair;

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
}
