package com.lordara.x509;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.x509.extensions.AuthorityInfoAccess;
import com.lordara.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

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
}
