package com.lordara.core.ocsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.jcajce.JcaCertificateID;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.Name;
import com.lordara.core.ocsp.api.OCSPRequestApi;
import com.lordara.core.ocsp.api.OCSPResMsg;
import com.lordara.core.ocsp.extensions.ServiceLocator;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.x509.extensions.AccessDescription;
import com.lordara.xsafe.cert.TestPki;

/** OCSP basic responses, encoded here and by Bouncy Castle, and the status client against the stand-in responder. */
public class OCSPTest
{
	static TestPki pki;
	static X509Certificate good, revoked;
	// whole seconds, as GeneralizedTime carries them
	static final Date REVOKED_AT = new Date((System.currentTimeMillis() / 1000 - 3600) * 1000);

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void certificates() throws Exception
	{
		LordaraProvider.addAsProvider();
		pki = new TestPki("C=kr,O=Lordara,CN=OCSP Root");
		good = pki.issue("C=kr,O=Lordara,CN=good", 41, TestPki.rsa(), null);
		revoked = pki.issue("C=kr,O=Lordara,CN=revoked", 42, TestPki.rsa(), null);
	}

	/** Decodes the response, checks both entries against the certificates and verifies it with the CA key. */
	static BasicResponse decode(byte[] der) throws Exception
	{
		BasicResponse r = new BasicResponse();
		r.set(r.getType(), der);
		assertEquals(2, r.size());
		SingleResponse g = r.getResponseAt(0), v = r.getResponseAt(1);
		assertTrue(g.getCertID().isMatched(new CertID(pki.caCert, good)));
		assertEquals(SingleResponse.GOOD, g.getStatus());
		assertTrue(v.getCertID().isMatched(new CertID(pki.caCert, revoked)));
		assertEquals(SingleResponse.REVOKED, v.getStatus());
		assertEquals(REVOKED_AT, v.getRevocationTime());
		// verify signs over ResponseData re-encoded from the decoded fields, responder id included
		r.verify(pki.caKey.getPublic());
		return r;
	}

	@Test
	public void projectResponseByNameDecodes() throws Exception
	{
		BasicResponse mine = new BasicResponse();
		mine.setResponderID(new ResponderID(new Name(pki.caCert.getSubjectX500Principal().getEncoded())));
		mine.add(new CertID(pki.caCert, good), SingleResponse.GOOD, new Date());
		mine.add(new CertID(pki.caCert, revoked), SingleResponse.REVOKED, REVOKED_AT, new Date(), new Date(System.currentTimeMillis() + TestPki.DAY));
		mine.sign(pki.caKey.getPrivate(), AlgorithmID.SHA256WithRSA);
		byte[] der = mine.getEncoded();

		BasicResponse r = decode(der);
		assertArrayEquals(mine.getSignature(), r.getSignature());
		// Bouncy Castle reads and verifies what the project encodes
		BasicOCSPResp bc = new BasicOCSPResp(org.bouncycastle.asn1.ocsp.BasicOCSPResponse.getInstance(der));
		assertTrue(bc.isSignatureValid(new JcaContentVerifierProviderBuilder().build(pki.caKey.getPublic())));
	}

	/** A request read back unsigned can be signed; a failed signing leaves a request unsigned. */
	@Test
	public void decodedUnsignedRequestCanBeSigned() throws Exception
	{
		OCSPRequest req = new OCSPRequest(new OCSPRequest(pki.caCert, good).getEncoded());
		assertFalse(req.isSigned());
		req.sign(pki.caKey.getPrivate(), AlgorithmID.SHA256WithRSA);
		assertTrue(req.isSigned());
		new OCSPRequest(req.getEncoded()).verify(pki.caKey.getPublic());

		OCSPRequest failed = new OCSPRequest(pki.caCert, good);
		try {
			failed.sign(null, AlgorithmID.SHA256WithRSA);
			fail("signed without a key");
		} catch (OCSPException e) {
		}
		assertFalse(failed.isSigned());
	}

	@Test
	public void bouncyCastleResponsesDecode() throws Exception
	{
		KeyPair ca = pki.caKey;
		DigestCalculator sha1 = new JcaDigestCalculatorProviderBuilder().build().get(RespID.HASH_SHA1);
		SubjectPublicKeyInfo spki = SubjectPublicKeyInfo.getInstance(ca.getPublic().getEncoded());
		RespID[] ids = { new RespID(spki, sha1), new RespID(X500Name.getInstance(pki.caCert.getSubjectX500Principal().getEncoded())) };
		for (RespID id : ids) {
			BasicOCSPRespBuilder b = new BasicOCSPRespBuilder(id);
			b.addResponse(new JcaCertificateID(sha1, pki.caCert, good.getSerialNumber()), CertificateStatus.GOOD);
			b.addResponse(new JcaCertificateID(sha1, pki.caCert, revoked.getSerialNumber()), new RevokedStatus(REVOKED_AT, CRLReason.keyCompromise), new Date(),
					new Date(System.currentTimeMillis() + TestPki.DAY));
			BasicOCSPResp bc = b.build(TestPki.signer(ca), null, new Date());

			BasicResponse r = decode(bc.getEncoded());
			assertEquals(CRLReason.keyCompromise, r.getResponseAt(1).getRevocationReason());
			assertArrayEquals(bc.getSignature(), r.getSignature());
		}
	}

	@Test
	public void requestApiReadsStatusesFromStandInResponder() throws Exception
	{
		File status = tmp.newFile("ocsp-status.txt");
		FileWriter w = new FileWriter(status);
		w.write("42=30,20240102030405,1\n");
		w.close();
		ServerSocket probe = new ServerSocket(0);
		final int port = probe.getLocalPort();
		probe.close();
		final String statusPath = status.getPath();
		Thread server = new Thread() {
			public void run()
			{
				try {
					stubs.ocsp.OcspServer.main(new String[] { String.valueOf(port), statusPath });
				} catch (Exception e) {
				}
			}
		};
		server.setDaemon(true);
		server.start();
		Thread.sleep(300);

		OCSPRequestApi api = new OCSPRequestApi("localhost", port);
		api.initialize();
		api.setX509Certificate(good);
		api.requestRAW(revoked);
		assertEquals("000", api.getResponseCode());
		OCSPResMsg[] res = api.getOCSPResMsg();
		assertEquals(2, res.length);
		assertEquals("10", res[0].getStatus());
		assertEquals("30", res[1].getStatus());
		assertEquals("20240102030405", res[1].getRevokeDate());
		assertEquals("1", res[1].getRevokeReason());
		// a second request on the same connection carries only its own certificate
		api.requestRAW(good);
		api.close();
		assertEquals(1, api.getRecordNumber());
		assertEquals("10", api.getOCSPResMsg()[0].getStatus());
		assertEquals(1, api.getOCSPResMsg().length);
	}

	/** An issuer changed after the extension was encoded once is in the next encoding. */
	@Test
	public void serviceLocatorEncodesChangedIssuer() throws Exception
	{
		ServiceLocator sl = new ServiceLocator();
		sl.add(new AccessDescription("1.3.6.1.5.5.7.48.1", new GeneralName("URI:http://localhost/ocsp")));
		sl.setIssuer("C=kr,O=Lordara,CN=old");
		sl.getExtValue();
		sl.setIssuer("C=kr,O=Lordara,CN=new");
		assertEquals(new Name("C=kr,O=Lordara,CN=new"), new ServiceLocator(sl.getExtValue()).getIssuer());
	}
}
