package com.lordara.x509;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.DNSName;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.x509.extensions.AuthorityInfoAccess;
import com.lordara.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.x509.extensions.DistPoint;
import com.lordara.x509.extensions.IssuingDistPoint;
import com.lordara.x509.extensions.KeyUsage;
import com.lordara.x509.extensions.NameConstraints;
import com.lordara.x509.extensions.ReasonFlags;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralSubtree;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A certificate parsed from DER through the provider's CertificateFactory, verified with its
 * issuer's key, and the extension codecs it carries.
 */
public class X509CertImplTest {
	@BeforeClass
	public static void provider() {
		LordaraProvider.addAsProvider();
	}

	/** A test file of the CA and its user: the DER inside the PEM text. */
	public static byte[] resource(String name) throws Exception {
		InputStream in = X509CertImplTest.class.getResourceAsStream("/com/lordara/x509/" + name);
		// PEM text: the DER between the BEGIN and END lines
		String pem = new String(in.readAllBytes(), "US-ASCII").replaceAll("-----[A-Z ]+-----", "");
		return java.util.Base64.getMimeDecoder().decode(pem);
	}

	static X509Certificate cert(byte[] der) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509", "Lordara")
				.generateCertificate(new ByteArrayInputStream(der));
	}

	@Test
	public void parseAndVerifyWithIssuerKey() throws Exception {
		X509Certificate ca = cert(resource("ca.pem"));
		X509Certificate user = cert(resource("user.pem"));
		assertTrue(user instanceof X509CertImpl);
		assertArrayEquals(resource("user.pem"), user.getEncoded());
		assertEquals("Test User", ((X509CertImpl) user).getSubjectName().get("CN")[0]);
		user.verify(ca.getPublicKey());
		ca.verify(ca.getPublicKey());
	}

	@Test
	public void tamperedSignatureIsRefused() throws Exception {
		X509Certificate ca = cert(resource("ca.pem"));
		byte[] der = resource("user.pem");
		der[der.length - 1] ^= 1;
		try {
			cert(der).verify(ca.getPublicKey());
			fail("tampered signature verified");
		} catch (SignatureException expected) {
		}
	}

	@Test
	public void extensionCodecs() throws Exception {
		X509CertImpl ca = (X509CertImpl) cert(resource("ca.pem"));
		X509CertImpl user = (X509CertImpl) cert(resource("user.pem"));
		byte[] caKeyId = new SubjectKeyIdentifier(ca.getExtensionValue("2.5.29.14")).getKID();
		assertArrayEquals(caKeyId, new AuthorityKeyIdentifier(user.getExtensionValue("2.5.29.35")).getKID());
		GeneralName[] ocsp = new AuthorityInfoAccess(user.getExtensionValue("1.3.6.1.5.5.7.1.1"))
				.get(new ASN1OID("1.3.6.1.5.5.7.48.1"));
		assertEquals(1, ocsp.length);
		assertEquals(GeneralName.URI, ocsp[0].getType());
		assertEquals(1, user.getSubjectAltName().size());
		// no subjectAltName: null, as NameConstraints.verify expects
		assertNull(ca.getSubjectAltName());
		// toString goes through X509ExtensionBuilder to the typed extensions
		assertTrue(user.toString().contains("Authority Information Access"));
	}

	@Test
	public void extensionsOfABouncyCastleCertificate() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		KeyPair kp = kpg.generateKeyPair();
		org.bouncycastle.asn1.x500.X500Name name = new org.bouncycastle.asn1.x500.X500Name("CN=BC,C=KR");
		org.bouncycastle.cert.X509v3CertificateBuilder b = new org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder(
				name, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L), name, kp.getPublic());
		b.addExtension(org.bouncycastle.asn1.x509.Extension.keyUsage, true, new org.bouncycastle.asn1.x509.KeyUsage(
				org.bouncycastle.asn1.x509.KeyUsage.digitalSignature | org.bouncycastle.asn1.x509.KeyUsage.decipherOnly));
		b.addExtension(org.bouncycastle.asn1.x509.Extension.basicConstraints, false, new org.bouncycastle.asn1.x509.BasicConstraints(false));
		org.bouncycastle.asn1.x509.GeneralNames uri = new org.bouncycastle.asn1.x509.GeneralNames(new org.bouncycastle.asn1.x509.GeneralName(
				org.bouncycastle.asn1.x509.GeneralName.uniformResourceIdentifier, "http://crl.test/1.crl"));
		b.addExtension(org.bouncycastle.asn1.x509.Extension.cRLDistributionPoints, false, new org.bouncycastle.asn1.x509.CRLDistPoint(
				new org.bouncycastle.asn1.x509.DistributionPoint[] { new org.bouncycastle.asn1.x509.DistributionPoint(
						new org.bouncycastle.asn1.x509.DistributionPointName(uri), new org.bouncycastle.asn1.x509.ReasonFlags(
								org.bouncycastle.asn1.x509.ReasonFlags.keyCompromise), null) }));
		X509CertImpl cert = (X509CertImpl) cert(b.build(new org.bouncycastle.operator.jcajce.JcaContentSignerBuilder("SHA256withRSA")
				.build(kp.getPrivate())).getEncoded());
		// decipherOnly is bit 8, in the second content byte of the BIT STRING
		assertArrayEquals(new boolean[] { true, false, false, false, false, false, false, false, true }, cert.getKeyUsage());
		String text = cert.toString();
		// reason flags shorter than the nine named bits, and the criticality each extension has
		assertTrue(text, text.contains("Key Compromise"));
		assertTrue(text, text.contains("Key Usage: critical"));
		assertTrue(text, text.contains("Basic Constraints:\n"));
	}

	static KeyPair rsa() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		return kpg.generateKeyPair();
	}

	@Test
	public void aDecodedCrlSignedAgainIsEncodedWithTheNewAlgorithmAndSignature() throws Exception {
		KeyPair first = rsa();
		KeyPair second = rsa();
		X509v2CRLBuilder b = new X509v2CRLBuilder(new X500Name("CN=CA,C=KR"), new Date());
		b.addCRLEntry(BigInteger.TEN, new Date(), 1);
		X509CRLImpl crl = new X509CRLImpl(b.build(new JcaContentSignerBuilder("SHA256withRSA")
				.build(first.getPrivate())).getEncoded());
		crl.sign(second.getPrivate(), AlgorithmID.SHA1WithRSA);
		// the platform's own parser: inner and outer algorithm must agree and the signature verify
		X509CRL parsed = (X509CRL) CertificateFactory.getInstance("X.509")
				.generateCRL(new ByteArrayInputStream(crl.getEncoded()));
		parsed.verify(second.getPublic());
		assertEquals("SHA1withRSA", parsed.getSigAlgName());
	}

	/** The outer AlgorithmIdentifier of der replaced by one without the NULL parameter. */
	static byte[] withOuterAlgorithmWithoutParameters(byte[] der) throws Exception {
		ASN1Sequence seq = ASN1Sequence.getInstance(der);
		AlgorithmIdentifier outer = AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
		return new DERSequence(new ASN1Encodable[] { seq.getObjectAt(0),
				new AlgorithmIdentifier(outer.getAlgorithm()), seq.getObjectAt(2) }).getEncoded();
	}

	@Test
	public void theOuterAlgorithmIdentifierIsKeptWhenReEncoded() throws Exception {
		KeyPair kp = rsa();
		X509v2CRLBuilder b = new X509v2CRLBuilder(new X500Name("CN=CA,C=KR"), new Date());
		byte[] crl = withOuterAlgorithmWithoutParameters(b.build(new JcaContentSignerBuilder("SHA256withRSA")
				.build(kp.getPrivate())).getEncoded());
		CertificateFactory cf = CertificateFactory.getInstance("X.509", "Lordara");
		assertArrayEquals(crl, ((X509CRL) cf.generateCRL(new ByteArrayInputStream(crl))).getEncoded());
		byte[] user = withOuterAlgorithmWithoutParameters(resource("user.pem"));
		assertArrayEquals(user, cert(user).getEncoded());
	}

	@Test
	public void aSetterReachesTheEncodingAfterGetTBSCertificate() throws Exception {
		X509CertImpl user = new X509CertImpl(resource("user.pem"));
		user.setSerialNumber(BigInteger.valueOf(99));
		user.getTBSCertificate();
		assertEquals(BigInteger.valueOf(99), cert(user.getEncoded()).getSerialNumber());
	}

	@Test
	public void onlyCriticalExtensionsWithoutADecoderAreUnsupported() throws Exception {
		KeyPair kp = rsa();
		X500Name name = new X500Name("CN=Critical,C=KR");
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(),
				new Date(System.currentTimeMillis() + 86400000L), name, kp.getPublic());
		b.addExtension(Extension.keyUsage, true, new org.bouncycastle.asn1.x509.KeyUsage(
				org.bouncycastle.asn1.x509.KeyUsage.digitalSignature));
		b.addExtension(Extension.certificatePolicies, true, new CertificatePolicies(
				new PolicyInformation(new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.2.410.200005.1.1.1"))));
		JcaContentSignerBuilder signer = new JcaContentSignerBuilder("SHA256withRSA");
		assertFalse(cert(b.build(signer.build(kp.getPrivate())).getEncoded()).hasUnsupportedCriticalExtension());
		b.addExtension(new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.2.3.4"), true, new DEROctetString(new byte[1]));
		assertTrue(cert(b.build(signer.build(kp.getPrivate())).getEncoded()).hasUnsupportedCriticalExtension());
	}

	@Test
	public void aCrlOrEntryWithACriticalExtensionWithoutADecoderIsUnsupported() throws Exception {
		X509v2CRLBuilder b = new X509v2CRLBuilder(new X500Name("CN=CA,C=KR"), new Date());
		b.addCRLEntry(BigInteger.ONE, new Date(), new org.bouncycastle.asn1.x509.Extensions(new Extension(
				new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.2.3.4"), true, new byte[1])));
		b.addExtension(Extension.issuingDistributionPoint, true, new IssuingDistributionPoint(null, true, false));
		JcaContentSignerBuilder signer = new JcaContentSignerBuilder("SHA256withRSA");
		X509CRLImpl crl = new X509CRLImpl(b.build(signer.build(rsa().getPrivate())).getEncoded());
		assertFalse(crl.hasUnsupportedCriticalExtension());
		assertTrue(crl.getRevokedCertificate(BigInteger.ONE).hasUnsupportedCriticalExtension());
		b.addExtension(new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.2.3.4"), true, new DEROctetString(new byte[1]));
		assertTrue(new X509CRLImpl(b.build(signer.build(rsa().getPrivate())).getEncoded()).hasUnsupportedCriticalExtension());
	}

	@Test
	public void nameConstraintsAreEncodedAsTheStandardHasThem() throws Exception {
		NameConstraints nc = new NameConstraints();
		nc.addPermittedSubTree(new GeneralName(new DNSName("example.com")), 0);
		org.bouncycastle.asn1.x509.NameConstraints expected = new org.bouncycastle.asn1.x509.NameConstraints(
				new GeneralSubtree[] { new GeneralSubtree(new org.bouncycastle.asn1.x509.GeneralName(
						org.bouncycastle.asn1.x509.GeneralName.dNSName, "example.com")) }, null);
		assertArrayEquals(new DEROctetString(expected).getEncoded(), nc.getExtValue());
	}

	@Test
	public void anIssuingDistributionPointWithOnlyReasonsIsEncoded() throws Exception {
		IssuingDistPoint idp = new IssuingDistPoint();
		idp.setReason(ReasonFlags.KEY_COMPROMISE);
		IssuingDistributionPoint parsed = IssuingDistributionPoint.getInstance(
				Extension.getInstance(idp.getEncoded()).getParsedValue());
		assertEquals(new org.bouncycastle.asn1.x509.ReasonFlags(org.bouncycastle.asn1.x509.ReasonFlags.keyCompromise),
				parsed.getOnlySomeReasons());
	}

	@Test
	public void aDecodedKeyUsageIsEncodedAgainUnchanged() throws Exception {
		// digitalSignature, nonRepudiation, keyEncipherment: five unused bits
		byte[] value = cert(resource("user.pem")).getExtensionValue(KeyUsage.OID);
		KeyUsage keyUsage = new KeyUsage(value);
		keyUsage.setCritical(true);
		assertArrayEquals(value, keyUsage.getExtValue());
	}

	@Test
	public void aDistributionPointSwitchedToAFullNameEncodesAndPrintsItsUri() throws Exception {
		DistPoint dp = new DistPoint();
		dp.setDistPointRDN("CN=CRL1");
		dp.addDistPointURI("http://crl.test/1.crl");
		assertTrue(dp.toString(), dp.toString().contains("http://crl.test/1.crl"));
		DistPoint read = new DistPoint();
		read.decode(new com.lordara.asn1.DERDecoder(dp.getEncoded()));
		assertEquals(1, read.getFullName().size());
	}
}
