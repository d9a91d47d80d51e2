package com.lordara.cpv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.xsafe.cert.TestPki;

/** RFC 5280 path validation with the CRL named in the certificate's distribution point. */
@RunWith(RobolectricTestRunner.class)
public class PathValidationTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void validCertificatePassesAndRevokedOneIsRefused() throws Exception
	{
		TestPki pki = new TestPki("C=kr,O=Lordara,CN=Test Root");
		File crlFile = tmp.newFile("root.crl");
		String crlUrl = crlFile.toURI().toString();
		// loaded as the program loads certificates (the project's own X.509 implementation)
		X509Certificate good = x509CertificateInfo.loadCertificate(pki.issue("C=kr,O=Lordara,CN=good", 11, TestPki.rsa(), crlUrl).getEncoded());
		X509Certificate revoked = x509CertificateInfo.loadCertificate(pki.issue("C=kr,O=Lordara,CN=revoked", 12, TestPki.rsa(), crlUrl).getEncoded());
		TestPki.write(crlFile, pki.crl(BigInteger.valueOf(12)).getEncoded());
		File root = tmp.newFile("root.der");
		TestPki.write(root, pki.caCert.getEncoded());

		Properties props = new Properties();
		props.setProperty("CPV.TrustCerts", root.getPath());
		assertTrue(x509CertificateInfo.validate(good, props, "CRL"));
		assertFalse(x509CertificateInfo.validate(revoked, props, "CRL"));
	}
}
