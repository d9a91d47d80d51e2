package com.lordara.pkix.cmp.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkix.cmp.CertRepMessage;
import com.lordara.pkix.cmp.CertResponse;
import com.lordara.pkix.cmp.CertifiedKeyPair;
import com.lordara.pkix.cmp.PBMParameter;
import com.lordara.pkix.cmp.PKIHeader;
import com.lordara.pkix.cmp.PKIMessage;
import com.lordara.pkix.cmp.PKIStatusInfo;
import com.lordara.pkix.cmp.client.util.URI;
import com.lordara.pkix.cmp.crmf.CertReqMessages;
import com.lordara.pkix.cmp.crmf.CertReqMsg;
import com.lordara.pkix.cmp.transport.CMPMessage;
import com.lordara.pkix.cmp.transport.PkiRep;
import com.lordara.pkix.cmp.transport.PkiReq;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.x509.X509CertImpl;
import com.lordara.x509.X509CertImplTest;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/**
 * Certificate request (ir) and confirmation (pkiconf) of the USIM client against a loopback CA
 * written here from the project's CMP message classes (TCP transport, PBM protection).
 */
public class USIM_PKICMP_YesSignTest {
	static final byte[] AUTH_CODE = "AUTH-1234".getBytes();

	static PrivateKey key(String name) throws Exception {
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(X509CertImplTest.resource(name)));
	}

	/** The USIM: signs with the test user key. */
	static class SoftUSIM implements USIMAdapter {
		PrivateKey key;
		PublicKey pub;
		Certificate written;

		public byte[] sign(AlgorithmID alg, byte[] data, boolean userVerify) {
			try {
				Signature s = Signature.getInstance(alg.getAlgName(), "Lordara");
				s.initSign(key);
				s.update(data);
				return s.sign();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		public PublicKey getPublicKey() { return pub; }
		public Certificate getSelectedUserCertificate() { return null; }
		public void setBufferUserCertificate(Certificate c) { written = c; }
	}

	/** Answers one ir with an ip issuing the requested key, then reads the pkiconf. */
	static PKIMessage serveIr(ServerSocket ss, X509CertImpl ca, PrivateKey caKey) throws Exception {
		try (Socket s = ss.accept()) {
			PKIMessage ir = ((PkiReq) CMPMessage.getInstance(s.getInputStream())).getPKIMessage();
			assertEquals(0, ir.getContentType());
			assertTrue(ir.verifyMac(AUTH_CODE));
			CertReqMsg req = ((CertReqMessages) ir.getContentBody()).elementAt(0);
			PublicKey pub = req.getCertTemplate().getPublicKey();
			assertTrue(req.getProofOfPossession().verifySignature(pub));

			X509CertImpl issued = new X509CertImpl();
			issued.setSerialNumber(BigInteger.valueOf(7));
			issued.setIssuerDN(ca.getSubjectName());
			issued.setSubjectDN("CN=Issued User,O=TestCA,C=KR");
			issued.setNotBefore(new Date());
			issued.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
			issued.setPublicKey(pub);
			issued.sign(caKey, AlgorithmID.SHA256WithRSA);
			CertifiedKeyPair ckp = new CertifiedKeyPair();
			ckp.setCertificate(issued);
			CertRepMessage rep = new CertRepMessage();
			rep.addResponse(new CertResponse(0, new PKIStatusInfo(0), ckp));

			PKIHeader h = new PKIHeader();
			h.setTransactionID(ir.getHeader().getTransactionID());
			h.setRecipNonce(ir.getHeader().getSenderNonce());
			h.setSenderNonce(new byte[16]);
			PKIMessage ip = new PKIMessage();
			ip.setHeader(h);
			ip.setContent(1, rep);
			ip.mac(AUTH_CODE, new AlgorithmID("1.2.840.113533.7.66.13", new PBMParameter().getEncoded()));
			s.getOutputStream().write(new PkiRep(ip).getEncoded());

			return ((PkiReq) CMPMessage.getInstance(s.getInputStream())).getPKIMessage();
		}
	}

	@Test
	public void requestAndConfirmCertificate() throws Exception {
		LordaraProvider.addAsProvider();
		X509CertImpl ca = new X509CertImpl(X509CertImplTest.resource("ca.pem"));
		String caPem = "-----BEGIN CERTIFICATE-----" + Base64.getEncoder().encodeToString(X509CertImplTest.resource("ca.pem"))
				+ "-----END CERTIFICATE-----";
		SoftUSIM usim = new SoftUSIM();
		usim.key = key("user.key.pem");
		usim.pub = new X509CertImpl(X509CertImplTest.resource("user.pem")).getPublicKey();

		ExecutorService exec = Executors.newSingleThreadExecutor();
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			PrivateKey caKey = key("ca.key.pem");
			Future<PKIMessage> conf = exec.submit((Callable<PKIMessage>) () -> serveIr(ss, ca, caKey));
			USIM_PKICMP_YesSign client = new USIM_PKICMP_YesSign(0,
					new URI("cmp://" + ss.getInetAddress().getHostAddress() + ":" + ss.getLocalPort()), usim);
			client.initKeyStore("YESSIGN", caPem, caPem, "user");
			client.requestIR("user", "pw", "20261217", "YESSIGN", "REF-0001", new String(AUTH_CODE), 1);

			PKIMessage confirm = conf.get();
			assertEquals(19, confirm.getContentType());
			assertTrue(confirm.verifyMac(AUTH_CODE));
			X509CertImpl issued = (X509CertImpl) usim.written;
			assertArrayEquals(usim.pub.getEncoded(), issued.getPublicKey().getEncoded());
			issued.verify(ca.getPublicKey());
		} finally {
			exec.shutdownNow();
		}
	}
}
