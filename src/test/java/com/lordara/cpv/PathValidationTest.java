package com.lordara.cpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.cpv.exception.PathValidateException;
import com.lordara.cpv.wrapper.CPVWrapper;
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

	/** CA certificate issued by root: the intermediate from CPV.CACerts completes the path; a certificate of an untrusted CA has none. */
	@Test
	public void intermediateCaCompletesThePathAndTargetPolicyIsChecked() throws Exception
	{
		Properties props = new Properties();
		File ca = tmp.newFile("sub.der");
		X509Certificate user = userUnderSubCa(KeyUsage.keyCertSign | KeyUsage.cRLSign, props, ca);

		try {
			new CPVWrapper(props, "NONE").validate(user);
			fail("no path without the intermediate");
		} catch (PathValidateException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("No path"));
		}
		props.setProperty("CPV.CACerts", ca.getPath());
		assertTrue(x509CertificateInfo.validate(user, props, "NONE"));
		// the user certificate's policy under a CA with anyPolicy: accepted as the target, another refused
		assertNotNull(new CPVWrapper(props, "NONE").validate(user, TestPki.POLICY));
		try {
			new CPVWrapper(props, "NONE").validate(user, "1.2.410.200005.1.1.5");
			fail("policy not in the certificate");
		} catch (PathValidateException e) {
		}
	}

	/** A CA whose key usage has keyCertSign without cRLSign still issues certificates (RFC 5280 6.1.4 (n)). */
	@Test
	public void caWithKeyCertSignAloneCompletesThePath() throws Exception
	{
		Properties props = new Properties();
		File ca = tmp.newFile("sub.der");
		X509Certificate user = userUnderSubCa(KeyUsage.keyCertSign, props, ca);
		props.setProperty("CPV.CACerts", ca.getPath());
		assertTrue(x509CertificateInfo.validate(user, props, "NONE"));
	}

	/** A certificate whose extended key usage does not parse is no HSM certificate. */
	@Test
	public void unparsableExtendedKeyUsageIsNoHsmCertificate() throws Exception
	{
		KeyPair key = TestPki.rsa();
		X509v3CertificateBuilder b = new X509v3CertificateBuilder(new X500Name("C=kr,O=Lordara,CN=hsm"), BigInteger.valueOf(4), new Date(),
				new Date(System.currentTimeMillis() + TestPki.DAY), new X500Name("C=kr,O=Lordara,CN=hsm"), SubjectPublicKeyInfo.getInstance(key.getPublic().getEncoded()));
		b.addExtension(Extension.extendedKeyUsage, false, new byte[] { 2, 1, 1 });
		assertFalse(x509CertificateInfo.isHSMCert(new JcaX509CertificateConverter().getCertificate(b.build(TestPki.signer(key)))));
	}

	/** The extended key usage read from a certificate is that certificate's own, whether or not the one before had any. */
	@Test
	public void extendedKeyUsageIsReadPerCertificate() throws Exception
	{
		TestPki pki = new TestPki("C=kr,O=Lordara,CN=Test Root");
		KeyPair key = TestPki.rsa();
		X509v3CertificateBuilder b = new X509v3CertificateBuilder(new X500Name("C=kr,O=Lordara,CN=client"), BigInteger.valueOf(5), new Date(),
				new Date(System.currentTimeMillis() + TestPki.DAY), new X500Name("C=kr,O=Lordara,CN=client"), SubjectPublicKeyInfo.getInstance(key.getPublic().getEncoded()));
		b.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_clientAuth));
		X509Certificate client = new JcaX509CertificateConverter().getCertificate(b.build(TestPki.signer(key)));
		HashMap usages = new HashMap();
		usages.put("1.3.6.1.5.5.7.3.2", "Client");

		x509CertificateInfo.getX509ExtensionInfo(client, usages);
		assertEquals("Client", x509CertificateInfo.getKeyUsageText().toString());
		x509CertificateInfo.getX509ExtensionInfo(pki.caCert, usages);
		assertNull(x509CertificateInfo.getx509ExtensionObj());
		assertEquals("", x509CertificateInfo.getKeyUsageText().toString());
		assertEquals("", x509CertificateInfo.getKeyUsageOID().toString());
		x509CertificateInfo.getX509ExtensionInfo(client, usages);
		assertEquals("", x509CertificateInfo.getx509ExtensionObj());
	}

	/** A call for another certificate, made by a second thread while the first call is filling its usages, leaves the first call's usages whole. */
	@Test
	public void extendedKeyUsageOfConcurrentCallsIsNotMixed() throws Exception
	{
		X509Certificate[] certs = new X509Certificate[2];
		KeyPurposeId[] purposes = { KeyPurposeId.id_kp_clientAuth, KeyPurposeId.id_kp_serverAuth };
		for (int i = 0; i < 2; i++) {
			KeyPair key = TestPki.rsa();
			X509v3CertificateBuilder b = new X509v3CertificateBuilder(new X500Name("C=kr,O=Lordara,CN=user"), BigInteger.valueOf(6 + i), new Date(),
					new Date(System.currentTimeMillis() + TestPki.DAY), new X500Name("C=kr,O=Lordara,CN=user"), SubjectPublicKeyInfo.getInstance(key.getPublic().getEncoded()));
			b.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(purposes[i]));
			certs[i] = new JcaX509CertificateConverter().getCertificate(b.build(TestPki.signer(key)));
		}
		final HashMap server = new HashMap();
		server.put("1.3.6.1.5.5.7.3.1", "Server");
		final X509Certificate serverCert = certs[1];
		HashMap client = new HashMap() {
			public Object get(Object k) {
				// the other thread reads the server certificate while this call is midway
				Thread t = new Thread(() -> { try { x509CertificateInfo.getX509ExtensionInfo(serverCert, server); } catch (Exception e) { } });
				t.start();
				try { t.join(); } catch (InterruptedException e) { }
				return super.get(k);
			}
		};
		client.put("1.3.6.1.5.5.7.3.2", "Client");

		x509CertificateInfo.getX509ExtensionInfo(certs[0], client);
		assertEquals("Client", x509CertificateInfo.getKeyUsageText().toString());
		assertEquals("1.3.6.1.5.5.7.3.2", x509CertificateInfo.getKeyUsageOID().toString());
	}

	/** A certificate loaded from a URL, PEM or DER, is read whole, though its body arrives after the headers. */
	@Test
	public void certificateFromUrlIsReadWhole() throws Exception
	{
		TestPki pki = new TestPki("C=kr,O=Lordara,CN=Test Root");
		String pem = x509CertificateInfo.PEM_BEGIN_CERTIFICATE + "\n" + Base64.getMimeEncoder().encodeToString(pki.caCert.getEncoded())
				+ "\n" + x509CertificateInfo.PEM_END_CERTIFICATE + "\n";
		assertEquals(pki.caCert.getSerialNumber(), x509CertificateInfo.loadCertFromURL(serveOnce(pem.getBytes("US-ASCII"))).getSerialNumber());
		// a binary (DER) certificate keeps its bytes
		assertEquals(pki.caCert.getSerialNumber(), x509CertificateInfo.loadCertFromURL(serveOnce(pki.caCert.getEncoded())).getSerialNumber());
	}

	/** Serves body once over HTTP, sending it a moment after the headers; returns its URL. */
	private static String serveOnce(final byte[] body) throws Exception
	{
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread() {
			public void run()
			{
				try (ServerSocket ss = server; Socket s = ss.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
					while (in.readLine().length() > 0)
						;
					OutputStream out = s.getOutputStream();
					out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("US-ASCII"));
					out.flush();
					Thread.sleep(300);
					out.write(body);
				} catch (Exception e) {
				}
			}
		}.start();
		return "http://localhost:" + server.getLocalPort() + "/cert";
	}

	/**
	 * Root, and under it "Sub CA" with the given key usage and anyPolicy: CPV.TrustCerts in props names the root, ca
	 * gets the sub CA. Returns a user certificate that the sub CA issued.
	 */
	private X509Certificate userUnderSubCa(int keyUsage, Properties props, File ca) throws Exception
	{
		TestPki pki = new TestPki("C=kr,O=Lordara,CN=Test Root");
		KeyPair caKey = TestPki.rsa();
		X509v3CertificateBuilder b = new X509v3CertificateBuilder(X500Name.getInstance(pki.caCert.getSubjectX500Principal().getEncoded()),
				BigInteger.valueOf(2), new Date(System.currentTimeMillis() - TestPki.DAY), new Date(System.currentTimeMillis() + TestPki.DAY),
				new X500Name("C=kr,O=Lordara,CN=Sub CA"), SubjectPublicKeyInfo.getInstance(caKey.getPublic().getEncoded()));
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		b.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
		b.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier("2.5.29.32.0"))));
		TestPki sub = new TestPki(caKey, new JcaX509CertificateConverter().getCertificate(b.build(TestPki.signer(pki.caKey))));
		X509Certificate user = x509CertificateInfo.loadCertificate(sub.issue("C=kr,O=Lordara,CN=user", 3, TestPki.rsa(), null).getEncoded());
		File root = tmp.newFile("root.der");
		TestPki.write(root, pki.caCert.getEncoded());
		TestPki.write(ca, sub.caCert.getEncoded());
		props.setProperty("CPV.TrustCerts", root.getPath());
		return user;
	}
}
