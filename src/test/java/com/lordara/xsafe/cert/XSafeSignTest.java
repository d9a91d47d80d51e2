package com.lordara.xsafe.cert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PKCS#7 signing as the app asks for it (XSafeSign.sign with the Base64 output). */
@RunWith(RobolectricTestRunner.class)
public class XSafeSignTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void signedDataVerifiesWithTheUserCertificate() throws Exception
	{
		TestPki pki = new TestPki("C=kr,O=yessign,CN=yessignCA");
		KeyPair key = TestPki.rsa();
		X509Certificate cert = pki.issue("C=kr,O=yessign,CN=Signer", 7, key, null);
		File dir = TestPki.writeNpki(tmp.getRoot(), "yessign", "cn=Signer", cert, key, "pass1234!");
		byte[] text = "transfer 10000 KRW".getBytes("UTF-8");

		byte[] b64 = XSafeSign.sign(new File(dir, "signCert.der").getPath(), new File(dir, "signPri.key").getPath(),
				"pass1234!", text, "", true, false);

		CMSSignedData signed = new CMSSignedData(Base64.getMimeDecoder().decode(b64));
		assertArrayEquals(text, (byte[]) signed.getSignedContent().getContent());
		SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
	}
}
