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

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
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
	public void listsACertificateWhoseSubjectEndsWithTheCommonName() throws Exception
	{
		KeyPair key = TestPki.rsa();
		X509Certificate cert = pki.issue("CN=Kim Cheolsu()0002,OU=personal4IB,O=yessign,C=kr", 1003, key, null);
		TestPki.writeNpki(sdcard, "yessign", "cn=Kim Cheolsu()0002", cert, key, "pass1234!");
		CertificateManager.reloadCertificates();
		ArrayList list = new CertificateManager().getCertList();
		assertEquals(2, list.size());
		String users = ((CertInfo) list.get(0)).user + "|" + ((CertInfo) list.get(1)).user;
		assertTrue(users, users.contains("Kim Cheolsu()0002"));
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

	@Test
	public void identityCheckMatchesTheResidentNumber() throws Exception
	{
		// KISA VID: the key carries a random; the certificate's otherName holds H(H(DER{idn, random})) (SHA-256)
		byte[] random = new byte[20];
		new java.util.Random(5).nextBytes(random);
		KeyPair key = TestPki.rsa();
		org.bouncycastle.asn1.pkcs.PrivateKeyInfo info = org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(key.getPrivate().getEncoded());
		byte[] pkcs8 = new org.bouncycastle.asn1.pkcs.PrivateKeyInfo(info.getPrivateKeyAlgorithm(), info.parsePrivateKey(),
				new DERSet(new org.bouncycastle.asn1.pkcs.Attribute(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3"),
						new DERSet(new DERBitString(random))))).getEncoded();
		java.security.PrivateKey withRandom = java.security.KeyFactory.getInstance("RSA", "Lordara")
				.generatePrivate(new java.security.spec.PKCS8EncodedKeySpec(pkcs8));
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		byte[] vid = sha.digest(sha.digest(new DERSequence(new ASN1Encodable[] { new DERPrintableString("8001011234567"),
				new DERBitString(random) }).getEncoded()));
		ASN1Encodable vidInfo = new DERSequence(new ASN1Encodable[] { new DERSequence(new ASN1Encodable[] {
				new DERTaggedObject(true, 0, new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)),
				new DERTaggedObject(true, 1, new DEROctetString(vid)) }), new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.1") });
		ASN1Encodable identifyData = new DERSequence(new ASN1Encodable[] { new DERUTF8String("Hong Gildong"), new DERSequence(vidInfo) });
		X509v3CertificateBuilder b = new X509v3CertificateBuilder(X500Name.getInstance(pki.caCert.getSubjectX500Principal().getEncoded()),
				BigInteger.valueOf(1002), new Date(System.currentTimeMillis() - TestPki.DAY), new Date(System.currentTimeMillis() + TestPki.DAY),
				new X500Name("C=kr,O=yessign,OU=personal4IB,CN=Hong Gildong()0001"), SubjectPublicKeyInfo.getInstance(key.getPublic().getEncoded()));
		b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.otherName,
				new DERSequence(new ASN1Encodable[] { new ASN1ObjectIdentifier("1.2.410.200004.10.1.1"), new DERTaggedObject(true, 0, identifyData) }))));
		File dir = TestPki.writeNpki(sdcard, "yessign", "cn=Hong Gildong()0001", new JcaX509CertificateConverter().getCertificate(
				b.build(TestPki.signer(pki.caKey))), key, "pass1234!");
		TestPki.write(new File(dir, "signPri.key"), com.lordara.core.crypto.INIHandlerKeyPair.getEncryptedPrivateKey(withRandom, "pass1234!".toCharArray()));
		CertificateManager.reloadCertificates();

		CertificateManager cm = new CertificateManager();
		int index = only(cm).index;
		assertTrue(cm.CheckVID(index, "pass1234!", "8001011234567"));
		assertFalse(cm.CheckVID(index, "pass1234!", "8001011234568"));
	}
}
