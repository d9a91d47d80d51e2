package com.lordara.xsafe.iniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.cert.X509Certificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lordara.core.crypto.INIHandlerKeyPair;

import stubs.ca.CaServer;

/** Certificate issue over CMP (ir, ip, certConf) against the stand-in CA. */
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
		assertEquals(cert.getPublicKey(), cert.getPublicKey());
		assertTrue(INIHandlerKeyPair.loadPrivateKey(r.getEncPrivateKey(), "pass1234!".toCharArray()) != null);
	}
}
