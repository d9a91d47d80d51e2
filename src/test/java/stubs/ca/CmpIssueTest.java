package stubs.ca;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkix.cmp.GeneralMessage;
import com.lordara.pkix.cmp.PKIMessage;
import com.lordara.pkix.cmp.client.CMPException;
import com.lordara.pkix.cmp.client.USIMAdapter;
import com.lordara.pkix.cmp.client.USIM_PKICMP_YesSign;
import com.lordara.pkix.cmp.client.util.URI;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cmp.CMPObjectIdentifiers;
import org.bouncycastle.asn1.cmp.GenRepContent;
import org.bouncycastle.asn1.cmp.InfoTypeAndValue;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIHeaderBuilder;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The project's CMP client (USIM_PKICMP_YesSign over the TCP transport) against the stand-in CA:
 * issue (ir, PBM of the authorisation code, pkiconf), renewal (kur signed by the old key), and
 * the CA's refusals reaching the client as errors.
 */
public class CmpIssueTest {
	static final String DN = "CN=Hong Gildong,OU=Personal,O=StandIn,C=KR";

	/** The card: a software key pair. */
	static class SoftUSIM implements USIMAdapter {
		final KeyPair keys;
		Certificate written;

		SoftUSIM() throws Exception {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(2048);
			keys = kpg.generateKeyPair();
		}

		public byte[] sign(AlgorithmID alg, byte[] data, boolean userVerify) {
			try {
				Signature s = Signature.getInstance(alg.getAlgName(), "Lordara");
				s.initSign(keys.getPrivate());
				s.update(data);
				return s.sign();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		public PublicKey getPublicKey() { return keys.getPublic(); }
		public Certificate getSelectedUserCertificate() { return null; }
		public void setBufferUserCertificate(Certificate c) { written = c; }
	}

	CaServer ca;
	SoftUSIM usim;
	USIM_PKICMP_YesSign client;

	@Before
	public void setUp() throws Exception {
		LordaraProvider.addAsProvider();
		ca = CaServer.start(0, -1);
		ca.register("REF-0001", "AUTH-1234", DN);
		usim = new SoftUSIM();
		client = new USIM_PKICMP_YesSign(0, new URI("cmp://127.0.0.1:" + ca.getTcpPort()), usim);
		client.initKeyStore("YESSIGN", CaServer.pem(ca.getCaCertificate()), CaServer.pem(ca.getCaEncCertificate()), "user");
	}

	@After
	public void tearDown() {
		ca.stop();
	}

	X509Certificate written() throws Exception {
		X509Certificate c = (X509Certificate)CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(usim.written.getEncoded()));
		c.verify(ca.getCaCertificate().getPublicKey());
		return c;
	}

	@Test
	public void issueThenRenew() throws Exception {
		client.requestIR("user", "pw", "20261217", "YESSIGN", "REF-0001", "AUTH-1234", 1);
		X509Certificate issued = written();
		assertEquals(DN, issued.getSubjectX500Principal().getName());
		assertArrayEquals(usim.getPublicKey().getEncoded(), issued.getPublicKey().getEncoded());
		for (int i = 0; i < 50 && !ca.isSpent("REF-0001"); i++)
			Thread.sleep(20); // the pkiconf is sent without waiting for an answer
		assertTrue(ca.isSpent("REF-0001"));

		client.requestKUR("user", "pw", "20261217", 1);
		X509Certificate renewed = written();
		assertEquals(DN, renewed.getSubjectX500Principal().getName());
		assertNotEquals(issued.getSerialNumber(), renewed.getSerialNumber());
	}

	@Test
	public void issueOverHttp() throws Exception {
		ca.stop();
		ca = CaServer.start(0, 0);
		ca.register("REF-0002", "AUTH-5678", DN);
		client = new USIM_PKICMP_YesSign(0, new URI("http://127.0.0.1:" + ca.getHttpPort() + "/cmp"), usim);
		client.initKeyStore("YESSIGN", CaServer.pem(ca.getCaCertificate()), CaServer.pem(ca.getCaEncCertificate()), "user");
		client.requestIR("user", "pw", "20261217", "YESSIGN", "REF-0002", "AUTH-5678", 1);
		assertEquals(DN, written().getSubjectX500Principal().getName());
		assertTrue(ca.isSpent("REF-0002")); // the HTTP confirm is answered
	}

	@Test
	public void refusedReferenceNumbers() throws Exception {
		try {
			client.requestIR("user", "pw", "20261217", "YESSIGN", "REF-0001", "WRONG-CODE", 1);
			fail("a wrong authorisation code was accepted");
		} catch (Exception expected) { // thrown unchecked
			assertTrue(expected instanceof CMPException);
			assertTrue(expected.getMessage(), expected.getMessage().contains("wrong authorisation code"));
		}
		try {
			client.requestIR("user", "pw", "20261217", "YESSIGN", "REF-9999", "AUTH-1234", 1);
			fail("an unknown reference number was accepted");
		} catch (Exception expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("unknown reference number"));
		}
		assertEquals(null, usim.written);
	}

	/** A CA's signed genp as Bouncy Castle makes it: implicitConfirm (no value) and a messageTime with fractions. */
	@Test
	public void signedResponseWithValuelessInfoVerifies() throws Exception {
		GeneralName ca = new GeneralName(new X500Name("CN=Stand-in Root CA"));
		PKIHeaderBuilder hb = new PKIHeaderBuilder(2, ca, ca);
		hb.setMessageTime(new ASN1GeneralizedTime("20261217081723.123Z"));
		hb.setProtectionAlg(new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE));
		hb.setGeneralInfo(new InfoTypeAndValue(CMPObjectIdentifiers.it_implicitConfirm));
		PKIHeader h = hb.build();
		PKIBody body = new PKIBody(PKIBody.TYPE_GEN_REP, new GenRepContent(new InfoTypeAndValue[] {
				new InfoTypeAndValue(CMPObjectIdentifiers.it_implicitConfirm),
				new InfoTypeAndValue(CMPObjectIdentifiers.it_confirmWaitTime, new ASN1GeneralizedTime("20261217090000Z")) }));
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(usim.keys.getPrivate());
		s.update(new DERSequence(new ASN1Encodable[] { h, body }).getEncoded("DER"));
		byte[] der = new org.bouncycastle.asn1.cmp.PKIMessage(h, body, new DERBitString(s.sign())).getEncoded("DER");

		PKIMessage genp = new PKIMessage(der);
		assertTrue(genp.verifySign(usim.getPublicKey()));
		GeneralMessage info = (GeneralMessage)genp.getContentBody();
		assertEquals(null, info.getValueAt(0)); // an entry without a value answers null
		assertTrue(info.getValueAt(1) != null);
	}

	/** A CA's decryption challenge (POP by decryption) is opened with the key it was made for. */
	@Test
	public void decryptionChallengeOpens() throws Exception {
		com.lordara.pkix.cmp.POPODecKeyChallContent made = new com.lordara.pkix.cmp.POPODecKeyChallContent(
				new java.security.SecureRandom(), new com.lordara.asn1.useful.GeneralName("DN:CN=Stand-in Root CA"));
		java.math.BigInteger rand = made.addChallenge(usim.getPublicKey());
		com.lordara.asn1.DEREncoder e = new com.lordara.asn1.DEREncoder();
		made.encode(e);
		com.lordara.pkix.cmp.POPODecKeyChallContent read = new com.lordara.pkix.cmp.POPODecKeyChallContent();
		read.decode(new com.lordara.asn1.DERDecoder(e.toByteArray()));
		read.decrypt(0, usim.keys.getPrivate());
		assertEquals(rand, read.getInt(0));
	}

	/** A challenge made with another digest names that digest as its owf. */
	@Test
	public void challengeNamesTheDigestOfItsWitness() throws Exception {
		com.lordara.pkix.cmp.POPODecKeyChallContent made = new com.lordara.pkix.cmp.POPODecKeyChallContent(
				new java.security.SecureRandom(), new com.lordara.asn1.useful.GeneralName("DN:CN=Stand-in Root CA"));
		made.setOwf("SHA256");
		java.math.BigInteger rand = made.addChallenge(usim.getPublicKey());
		com.lordara.asn1.DEREncoder e = new com.lordara.asn1.DEREncoder();
		made.encode(e);
		org.bouncycastle.asn1.cmp.Challenge read = org.bouncycastle.asn1.cmp.POPODecKeyChallContent.getInstance(
				org.bouncycastle.asn1.ASN1Primitive.fromByteArray(e.toByteArray())).toChallengeArray()[0];
		assertEquals("2.16.840.1.101.3.4.2.1", read.getOwf().getAlgorithm().getId());
		assertArrayEquals(java.security.MessageDigest.getInstance("SHA-256").digest(rand.toByteArray()), read.getWitness());
	}

	/** A certificate from the platform's factory is kept and given back. */
	@Test
	public void certifiedKeyPairTakesAPlatformCertificate() throws Exception {
		X509Certificate platform = (X509Certificate)CertificateFactory.getInstance("X.509", "SUN")
				.generateCertificate(new ByteArrayInputStream(ca.getCaCertificate().getEncoded()));
		com.lordara.pkix.cmp.CertifiedKeyPair pair = new com.lordara.pkix.cmp.CertifiedKeyPair();
		pair.setCertificate(platform);
		assertArrayEquals(platform.getEncoded(), pair.getCertificate().getEncoded());
	}

	/** A request from createNewRequest has a template to fill in, and encodes with it. */
	@Test
	public void newRequestTemplateIsFilledAndEncoded() throws Exception {
		com.lordara.pkix.cmp.crmf.CertReqMsg req = new com.lordara.pkix.cmp.crmf.CertReqMessages().createNewRequest();
		req.getCertTemplate().setPublicKey(usim.getPublicKey());
		org.bouncycastle.asn1.crmf.CertReqMsg read = org.bouncycastle.asn1.crmf.CertReqMsg.getInstance(req.getEncoded());
		assertArrayEquals(usim.getPublicKey().getEncoded(), read.getCertReq().getCertTemplate().getPublicKey().getEncoded());
	}

	/** An error message with a status text and error details, as Bouncy Castle makes it. */
	@Test
	public void errorDetailsAreRead() throws Exception {
		byte[] der = new org.bouncycastle.asn1.cmp.ErrorMsgContent(new org.bouncycastle.asn1.cmp.PKIStatusInfo(
				org.bouncycastle.asn1.cmp.PKIStatus.rejection, new org.bouncycastle.asn1.cmp.PKIFreeText("refused")),
				new org.bouncycastle.asn1.ASN1Integer(7), new org.bouncycastle.asn1.cmp.PKIFreeText("detail")).getEncoded("DER");
		com.lordara.pkix.cmp.ErrorMsgContent error = new com.lordara.pkix.cmp.ErrorMsgContent();
		error.decode(new com.lordara.asn1.DERDecoder(der));
		assertEquals(7, error.getErrorCode());
		assertArrayEquals(new String[] { "detail" }, error.getErrorDetail());
	}
}
