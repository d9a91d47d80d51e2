package com.lordara.xsafe.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import org.bouncycastle.asn1.x500.X500Name;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import android.os.Environment;

/** The certificate store on the device's external storage (NPKI folder). */
@RunWith(RobolectricTestRunner.class)
public class CertStoreTest
{
	private String runtime;
	private File sdcard;
	private TestPki pki;

	@Before
	public void setUp() throws Exception
	{
		runtime = System.getProperty("java.runtime.name");
		System.setProperty("java.runtime.name", "Android Runtime");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sdcard = Environment.getExternalStorageDirectory();
		CertificateManager.reloadCertificates();
		pki = new TestPki("C=kr,O=yessign,OU=AccreditedCA,CN=yessignCA Class 2");
		KeyPair key = TestPki.rsa();
		X509Certificate cert = pki.issue("C=kr,O=yessign,OU=personal4IB,CN=Hong Gildong()0001", 1001, key, null);
		TestPki.writeNpki(sdcard, "yessign", "cn=Hong Gildong()0001", cert, key, "pass1234!");
	}

	@After
	public void tearDown()
	{
		System.setProperty("java.runtime.name", runtime);
		CertificateManager.reloadCertificates();
	}

	private CertInfo only(CertificateManager cm)
	{
		ArrayList list = cm.getCertList();
		assertEquals(1, list.size());
		return (CertInfo) list.get(0);
	}

	@Test
	public void listsTheNpkiCertificateWithItsPolicyType()
	{
		CertInfo info = only(new CertificateManager());
		assertTrue(info.user, info.user.contains("Hong Gildong"));
		assertEquals("범용 개인", info.type);
		assertTrue(info.privKeyPath.endsWith("signPri.key"));
	}

	@Test
	public void checksAndChangesThePassword() throws Exception
	{
		CertificateManager cm = new CertificateManager();
		int index = only(cm).index;
		assertTrue(cm.checkPassword(index, "pass1234!"));
		assertFalse(cm.checkPassword(index, "wrong-pass"));
		assertTrue(cm.changePassword(index, "pass1234!", "newpass99#"));
		CertificateManager.reloadCertificates();
		cm = new CertificateManager();
		assertFalse(cm.checkPassword(index, "pass1234!"));
		assertTrue(cm.checkPassword(index, "newpass99#"));
	}

	@Test
	public void v12ExportThenImportRestoresTheCertificate() throws Exception
	{
		CertInfo info = only(new CertificateManager());
		String p12 = CertUtil.exportCertificate_v12(new String[] { info.certPath }, new String[] { info.privKeyPath },
				"pass1234!", "transfer#1");
		new File(info.privKeyPath).delete();
		new File(info.certPath).delete();
		CertificateManager.reloadCertificates();
		CertificateManager cm = new CertificateManager();
		assertEquals(0, cm.getCertList().size());

		assertTrue(cm.importCertificate_v12(p12, "transfer#1"));
		CertificateManager.reloadCertificates();
		cm = new CertificateManager();
		CertInfo back = only(cm);
		assertTrue(back.user.contains("Hong Gildong"));
		assertTrue(cm.checkPassword(back.index, "transfer#1"));
	}

	@Test
	public void licensedConstructorRefusesAHostLicenceForAnotherMachine() throws Exception
	{
		// v1.0 licence: a certificate whose SubjectAltName lists the allowed host, here a
		// documentation address that no interface of this machine has.
		KeyPair key = TestPki.rsa();
		org.bouncycastle.cert.X509v3CertificateBuilder b = new org.bouncycastle.cert.X509v3CertificateBuilder(
				new X500Name("CN=licence"), java.math.BigInteger.TEN, new java.util.Date(),
				new java.util.Date(System.currentTimeMillis() + TestPki.DAY), new X500Name("CN=licence"),
				org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(key.getPublic().getEncoded()));
		b.addExtension(org.bouncycastle.asn1.x509.Extension.subjectAlternativeName, false,
				new org.bouncycastle.asn1.x509.GeneralNames(new org.bouncycastle.asn1.x509.GeneralName(
						org.bouncycastle.asn1.x509.GeneralName.uniformResourceIdentifier, "192.0.2.7")));
		byte[] der = b.build(TestPki.signer(key)).getEncoded();
		String pem = "-----BEGIN CERTIFICATE-----\n" + java.util.Base64.getMimeEncoder().encodeToString(der)
				+ "\n-----END CERTIFICATE-----\n";
		try {
			new CertificateManager(new ByteArrayInputStream(pem.getBytes("US-ASCII")));
			fail("licence for another host accepted");
		} catch (INIXSAFEException e) {
			assertEquals("9001", e.getErrorCode());
		}
	}
}
