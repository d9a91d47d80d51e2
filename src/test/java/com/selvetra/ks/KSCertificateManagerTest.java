package com.selvetra.ks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.kisa.KISAObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Under Robolectric, so that certificates are read by the platform's X.509 provider. */
@RunWith(RobolectricTestRunner.class)
public class KSCertificateManagerTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private void saveKey(byte[] random, String password) throws Exception {
		KSUtil.saveFile(new File(dir.getRoot(), "signPri.key").getPath(), new KSPkcs8Util() {
			byte[] wrap() throws KSException {
				return encryptKeyInfo(new byte[] { 0x30, 0x00 }, password.getBytes(), random);
			}
		}.wrap());
	}

	/** The byte-password change rewrites signPri.key under the new password, keeping its random. */
	@Test
	public void changeBytePwdRewrapsTheKeyFile() throws Exception {
		byte[] random = new KSRandomBytes().generate(20);
		saveKey(random, "old1234");
		KSCertificate cert = new KSCertificate(dir.getRoot().getPath());

		assertEquals(-1001, KSCertificateManager.changeBytePwd(cert, "wrong".getBytes(), "new1234".getBytes()));
		assertEquals(0, KSCertificateManager.changeBytePwd(cert, "old1234".getBytes(), "new1234".getBytes()));
		assertFalse(KSCertificateManager.checkPwd(cert, "old1234"));
		assertTrue(KSCertificateManager.checkPwd(cert, "new1234"));
		assertArrayEquals(random, KSCertificateManager.getRandom(cert, "new1234"));
	}

	/** A signPri.key encrypted with PBES2 (PBKDF2, SEED-CBC), here by Bouncy Castle, is read as well. */
	@Test
	public void pbes2KeyFileIsRead() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		KSUtil.saveFile(new File(dir.getRoot(), "signPri.key").getPath(), new JcaPKCS8EncryptedPrivateKeyInfoBuilder(g.generateKeyPair().getPrivate())
				.build(new JcePKCSPBEOutputEncryptorBuilder(KISAObjectIdentifiers.id_seedCBC).setProvider(new BouncyCastleProvider()).build("pw1234".toCharArray()))
				.getEncoded());
		KSCertificate cert = new KSCertificate(dir.getRoot().getPath());

		assertTrue(KSCertificateManager.checkPwd(cert, "pw1234"));
		assertFalse(KSCertificateManager.checkPwd(cert, "pw1235"));
		assertEquals(0, KSCertificateManager.changeBytePwd(cert, "pw1234".getBytes(), "new5678".getBytes()));
		assertTrue(KSCertificateManager.checkPwd(cert, "new5678"));
	}

	/** The VID check: H(H(SEQUENCE { idn, random })) against the identify data in the subjectAltName. */
	@Test
	public void userVerifyChecksTheIdentityNumber() throws Exception {
		byte[] random = new KSRandomBytes().generate(20);
		String idn = "8001011234567";
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		byte[] vid = sha.digest(sha.digest(new DERSequence(new ASN1Encodable[] { new DERPrintableString(idn), new DERBitString(random) }).getEncoded()));
		DERSequence identifyData = new DERSequence(new ASN1Encodable[] { new DERUTF8String("홍길동"), new DERSequence(
				new DERSequence(new ASN1Encodable[] { new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256), new DEROctetString(vid) })) });
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		KeyPair keys = g.generateKeyPair();
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name("CN=yessignCA,O=yessign,C=kr"), BigInteger.TEN,
				new Date(System.currentTimeMillis() - 86400000L), new Date(System.currentTimeMillis() + 86400000L),
				new X500Name("CN=hong,O=yessign,C=kr"), keys.getPublic());
		b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.otherName,
				new DERSequence(new ASN1Encodable[] { new ASN1ObjectIdentifier("1.2.410.200004.10.1.1"), new DERTaggedObject(true, 0, identifyData) }))));
		KSUtil.saveFile(new File(dir.getRoot(), "signCert.der").getPath(),
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded());
		saveKey(random, "pw1234");
		KSCertificate cert = new KSCertificate(dir.getRoot().getPath());

		assertEquals(0, KSCertificateManager.userVerify(cert, idn, "pw1234"));
		assertEquals(-1004, KSCertificateManager.userVerify(cert, "8001011234568", "pw1234"));
		assertEquals(-1001, KSCertificateManager.userVerify(cert, idn, "wrong"));
	}

	/** km certificate bytes that are no certificate are refused, not saved. */
	@Test
	public void kmCertificateThatDoesNotParseIsRefused() throws Exception {
		assertFalse(KSCertificateManager.saveCertAndKey_Km(new byte[] { 1, 2, 3 }, new byte[] { 4 }, RuntimeEnvironment.getApplication()));
	}
}
