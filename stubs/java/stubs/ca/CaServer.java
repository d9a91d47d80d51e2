/*
 * Stand-in for the CMP certificate authority that the program's certificate issue and renewal
 * talk to (the real CA can't be had). Built on Bouncy Castle's CMP/CRMF classes, it holds one CA
 * key (RSA 2048, made at start or kept in a PKCS#12 file) and the reference numbers and
 * authorisation codes it was given. It answers, in the client's framing:
 *  - genm -> genp with the CA certificate (id-it-caProtEncCert) and the CA encryption certificate
 *    (1.2.410.200005.1.10.1), both over the CA key;
 *  - ir / cr -> ip / cp: the request must carry the password-based MAC keyed by the authorisation
 *    code of the reference number in senderKID, and each CertReqMsg a proof of possession; a
 *    certificate is issued for each template key (an encrCert request gets it as EncryptedValue:
 *    SEED-CBC, IV "0123456789012345", SEED key under the request's RSA key);
 *  - kur -> kup: signed by the key of a certificate this CA issued, found by senderKID (subject
 *    key id or serial number) or the sender name; the new certificate keeps its subject;
 *  - certConf -> pkiConf, and a pkiConf confirm; a reference number is spent once its issue is
 *    confirmed.
 * Errors answer an error message (23). Transports: TCP (RFC 2510 5.2 version 0 and the cmp-tcp
 * version 10 framing, answered in the framing of the request) and HTTP POST application/pkixcmp;
 * GET /ca.pem and /records on the HTTP port show the CA certificate and what happened.
 * Loopback only.
 */
package stubs.ca;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cmp.CMPObjectIdentifiers;
import org.bouncycastle.asn1.cmp.CertOrEncCert;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertResponse;
import org.bouncycastle.asn1.cmp.CertifiedKeyPair;
import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.cmp.GenRepContent;
import org.bouncycastle.asn1.cmp.InfoTypeAndValue;
import org.bouncycastle.asn1.cmp.PBMParameter;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.crmf.CertReqMsg;
import org.bouncycastle.asn1.crmf.EncryptedValue;
import org.bouncycastle.asn1.crmf.POPOPrivKey;
import org.bouncycastle.asn1.crmf.ProofOfPossession;
import org.bouncycastle.asn1.crmf.SubsequentMessage;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.bc.BcX509ExtensionUtils;
import org.bouncycastle.cert.cmp.CertificateConfirmationContent;
import org.bouncycastle.cert.cmp.CertificateStatus;
import org.bouncycastle.cert.cmp.GeneralPKIMessage;
import org.bouncycastle.cert.cmp.ProtectedPKIMessage;
import org.bouncycastle.cert.cmp.ProtectedPKIMessageBuilder;
import org.bouncycastle.cert.crmf.CertificateRequestMessage;
import org.bouncycastle.cert.crmf.PKMACBuilder;
import org.bouncycastle.cert.crmf.jcajce.JcePKMACValuesCalculator;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CaServer {

	/** The genp entry naming the CA's encryption certificate. */
	public static final ASN1ObjectIdentifier CA_ENC_CERT = new ASN1ObjectIdentifier("1.2.410.200005.1.10.1");
	static final ASN1ObjectIdentifier CA_PROT_ENC_CERT = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.4.1");
	static final ASN1ObjectIdentifier SEED_CBC = new ASN1ObjectIdentifier("1.2.410.200004.1.4");
	/** The fixed IV the client uses to open an encrypted certificate. */
	static final byte[] ENC_CERT_IV = "0123456789012345".getBytes(StandardCharsets.US_ASCII);

	static final Provider BC = new BouncyCastleProvider();
	private static final SecureRandom RANDOM = new SecureRandom();

	/** A reference number the CA was given, its authorisation code and the subject it issues to. */
	static final class Registration {
		final String refNum;
		final String authCode;
		final X500Name subject;
		volatile boolean spent;

		Registration(String refNum, String authCode, X500Name subject) {
			this.refNum = refNum;
			this.authCode = authCode;
			this.subject = subject;
		}
	}

	/** Certificates issued in one transaction, waiting for the confirm. */
	private static final class Transaction {
		Registration registration;
		X509Certificate replaced;
		final List<X509CertificateHolder> certificates = new ArrayList<>();
		boolean confirmed;
	}

	/** Who protected a request: a reference number (MAC) or a certificate (signature). */
	private static final class Sender {
		Registration registration;
		X509Certificate certificate;
		PBMParameter pbm;
	}

	/** A rejected request: its failure bit (PKIFailureInfo) and text. */
	private static final class Failure extends Exception {
		final int failInfo;

		Failure(int failInfo, String text) {
			super(text);
			this.failInfo = failInfo;
		}
	}

	private final KeyPair caKeys;
	private final X509Certificate caCert;
	private final X509Certificate caEncCert;
	private final X500Name caName;
	private final Map<String, Registration> registrations = new ConcurrentHashMap<>();
	private final Map<BigInteger, X509Certificate> issued = new ConcurrentHashMap<>();
	private final Map<String, Transaction> transactions = new ConcurrentHashMap<>();
	private final List<String> records = Collections.synchronizedList(new ArrayList<String>());
	private int validityDays = 365;
	private int keySize = 2048;
	private String policyOid;

	private ServerSocket tcp;
	private HttpServer http;

	/** A CA with a new key and a self-signed certificate for the given name. */
	public CaServer(String caDn) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048, RANDOM);
		caKeys = kpg.generateKeyPair();
		caName = name(caDn);
		caCert = makeCaCert(new BigInteger(63, RANDOM), true);
		caEncCert = makeCaCert(new BigInteger(63, RANDOM), false);
	}

	/** A CA whose key and certificates are kept in a PKCS#12 file (made there on first use). */
	public CaServer(String caDn, File keyStore, char[] password) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		if (keyStore.exists()) {
			try (InputStream in = new FileInputStream(keyStore)) {
				ks.load(in, password);
			}
			PrivateKey key = (PrivateKey)ks.getKey("ca", password);
			caCert = (X509Certificate)ks.getCertificate("ca");
			caEncCert = (X509Certificate)ks.getCertificate("caenc");
			caKeys = new KeyPair(caCert.getPublicKey(), key);
			caName = X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded());
			return;
		}
		CaServer made = new CaServer(caDn);
		caKeys = made.caKeys;
		caCert = made.caCert;
		caEncCert = made.caEncCert;
		caName = made.caName;
		ks.load(null, null);
		ks.setKeyEntry("ca", caKeys.getPrivate(), password, new Certificate[] { caCert });
		ks.setCertificateEntry("caenc", caEncCert);
		try (OutputStream out = new FileOutputStream(keyStore)) {
			ks.store(out, password);
		}
	}

	/** Starts a CA with a new key on loopback: CMP over TCP on tcpPort, over HTTP on httpPort (0 = a free port, -1 = none). */
	public static CaServer start(int tcpPort, int httpPort) throws Exception {
		CaServer ca = new CaServer("CN=Stand-in Root CA,OU=Stand-in CA,O=StandIn,C=KR");
		ca.listen(tcpPort, httpPort);
		return ca;
	}

	public void listen(int tcpPort, int httpPort) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		tcp = new ServerSocket(tcpPort, 50, loopback);
		Thread acceptor = new Thread(this::acceptLoop, "ca-tcp");
		acceptor.setDaemon(true);
		acceptor.start();
		if (httpPort >= 0) {
			http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
			http.createContext("/", this::serveHttp);
			http.start();
		}
	}

	public void stop() {
		try {
			if (tcp != null)
				tcp.close();
		} catch (IOException e) {
			// already closed
		}
		if (http != null)
			http.stop(0);
	}

	public int getTcpPort() {
		return tcp.getLocalPort();
	}

	public int getHttpPort() {
		return http == null ? -1 : http.getAddress().getPort();
	}

	/** Gives the CA a reference number and authorisation code; subjectDn names the certificate to issue. */
	public void register(String refNum, String authCode, String subjectDn) {
		registrations.put(refNum, new Registration(refNum, authCode, name(subjectDn)));
	}

	/** True once a certificate issued for the reference number was confirmed. */
	public boolean isSpent(String refNum) {
		Registration r = registrations.get(refNum);
		return r != null && r.spent;
	}

	public X509Certificate getCaCertificate() {
		return caCert;
	}

	public X509Certificate getCaEncCertificate() {
		return caEncCert;
	}

	/** One line per message handled: its type, who sent it and the outcome. */
	public List<String> getRecords() {
		synchronized (records) {
			return new ArrayList<>(records);
		}
	}

	/** A certificate policy OID put into each issued user certificate (none when null). */
	public void setPolicyOid(String oid) {
		policyOid = oid;
	}

	private void record(String line) {
		records.add(line);
		System.out.println("[ca] " + line);
	}

	// ---- transports

	private void acceptLoop() {
		while (!tcp.isClosed()) {
			try {
				final Socket s = tcp.accept();
				Thread t = new Thread(() -> serveTcp(s), "ca-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** One connection: length(4) [version 10, flags] type(1) value, answered in the same framing. */
	private void serveTcp(Socket s) {
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (true) {
				int len;
				try {
					len = in.readInt();
				} catch (EOFException e) {
					return;
				}
				if (len < 1 || len > 1 << 20)
					return;
				byte[] frame = new byte[len];
				in.readFully(frame);
				boolean v10 = frame[0] == 10 && len >= 3;
				int pos = v10 ? 2 : 0;
				int type = frame[pos++];
				byte[] value = Arrays.copyOfRange(frame, pos, len);
				byte[] reply;
				int replyType;
				if (type == 0 || type == 5) {
					// pkiReq (one client marks its closing confirm with 5)
					reply = handle(value, false);
					replyType = reply == null ? 3 : 5; // finRep when nothing answers
					if (reply == null && !v10)
						continue; // version 0 gets no answer to a confirm
				} else {
					record("tcp: transport message type " + type + " refused");
					reply = errorMsgRep("no pending request");
					replyType = 6;
				}
				if (reply == null)
					reply = new byte[0];
				ByteArrayOutputStream msg = new ByteArrayOutputStream();
				int total = reply.length + (v10 ? 3 : 1);
				msg.write(total >>> 24);
				msg.write(total >>> 16);
				msg.write(total >>> 8);
				msg.write(total);
				if (v10) {
					msg.write(10);
					msg.write(0);
				}
				msg.write(replyType);
				msg.write(reply);
				try {
					out.write(msg.toByteArray());
					out.flush();
				} catch (IOException e) {
					return; // the client closed after its confirm
				}
			}
		} catch (IOException e) {
			// connection gone
		}
	}

	private static byte[] errorMsgRep(String text) {
		byte[] t = text.getBytes(StandardCharsets.UTF_8);
		byte[] v = new byte[2 + t.length];
		v[0] = 1;
		v[1] = 1;
		System.arraycopy(t, 0, v, 2, t.length);
		return v;
	}

	private void serveHttp(HttpExchange ex) throws IOException {
		try {
			byte[] body;
			String type;
			int status = 200;
			if ("POST".equals(ex.getRequestMethod())) {
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				if (ct == null || !ct.startsWith("application/pkixcmp")) {
					status = 415;
					body = "expected application/pkixcmp".getBytes(StandardCharsets.UTF_8);
					type = "text/plain";
				} else {
					body = handle(ex.getRequestBody().readAllBytes(), true);
					type = "application/pkixcmp";
				}
			} else if (ex.getRequestURI().getPath().endsWith("/ca.pem")) {
				body = pem(caCert).getBytes(StandardCharsets.US_ASCII);
				type = "application/x-pem-file";
			} else {
				body = String.join("\n", getRecords()).concat("\n").getBytes(StandardCharsets.UTF_8);
				type = "text/plain; charset=utf-8";
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
		} finally {
			ex.close();
		}
	}

	static String pem(X509Certificate cert) {
		try {
			return "-----BEGIN CERTIFICATE-----\n"
					+ Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(cert.getEncoded())
					+ "\n-----END CERTIFICATE-----\n";
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- CMP

	/**
	 * Answers one DER PKIMessage. A confirm needs no answer: null, unless the transport must
	 * answer every request (HTTP), which gets a pkiConf.
	 */
	public byte[] handle(byte[] der, boolean answerConfirm) {
		PKIMessage msg;
		try {
			msg = PKIMessage.getInstance(der);
			msg.getHeader();
		} catch (Exception e) {
			record("undecodable PKIMessage: " + e);
			return encode(error(null, null, PKIFailureInfo.badDataFormat, "undecodable PKIMessage"));
		}
		PKIHeader h = msg.getHeader();
		int type = msg.getBody().getType();
		Sender sender = null;
		try {
			sender = authenticate(msg);
			String who = sender.registration != null ? "ref " + sender.registration.refNum
					: "cert " + sender.certificate.getSerialNumber();
			PKIBody body;
			switch (type) {
			case PKIBody.TYPE_INIT_REQ:
			case PKIBody.TYPE_CERT_REQ:
			case PKIBody.TYPE_KEY_UPDATE_REQ:
				body = certify(msg, sender, who);
				break;
			case PKIBody.TYPE_GEN_MSG:
				body = new PKIBody(PKIBody.TYPE_GEN_REP, new GenRepContent(new InfoTypeAndValue[] {
						new InfoTypeAndValue(CA_PROT_ENC_CERT, cmpCert(caCert)),
						new InfoTypeAndValue(CA_ENC_CERT, cmpCert(caEncCert)) }));
				record("genm from " + who + ": genp with the CA certificates");
				break;
			case PKIBody.TYPE_CERT_CONFIRM:
				confirm(msg, who, true);
				body = new PKIBody(PKIBody.TYPE_CONFIRM, DERNull.INSTANCE);
				break;
			case PKIBody.TYPE_CONFIRM:
				confirm(msg, who, false);
				if (!answerConfirm)
					return null;
				body = new PKIBody(PKIBody.TYPE_CONFIRM, DERNull.INSTANCE);
				break;
			default:
				throw new Failure(PKIFailureInfo.badRequest, "unsupported body type " + type);
			}
			return encode(respond(h, sender, body));
		} catch (Failure f) {
			record("body " + type + " rejected: " + f.getMessage());
			return encode(error(h, sender, f.failInfo, f.getMessage()));
		} catch (Exception e) {
			record("body " + type + " failed: " + e);
			return encode(error(h, sender, PKIFailureInfo.systemFailure, e.toString()));
		}
	}

	/** Checks the protection: the MAC of a registered reference number, or the signature of a certificate issued here. */
	private Sender authenticate(PKIMessage msg) throws Exception {
		ProtectedPKIMessage pm = new ProtectedPKIMessage(new GeneralPKIMessage(msg));
		PKIHeader h = msg.getHeader();
		if (h.getProtectionAlg() == null || msg.getProtection() == null)
			throw new Failure(PKIFailureInfo.badMessageCheck, "message is not protected");
		Sender s = new Sender();
		byte[] kid = h.getSenderKID() == null ? null : h.getSenderKID().getOctets();
		if (pm.hasPasswordBasedMacProtection()) {
			if (kid == null)
				throw new Failure(PKIFailureInfo.badRequest, "no reference number (senderKID)");
			String ref = new String(kid, StandardCharsets.UTF_8);
			Registration r = registrations.get(ref);
			if (r == null)
				throw new Failure(PKIFailureInfo.signerNotTrusted, "unknown reference number " + ref);
			if (r.spent)
				throw new Failure(PKIFailureInfo.badRequest, "reference number " + ref + " already used");
			PKMACBuilder mac = new PKMACBuilder(new JcePKMACValuesCalculator().setProvider(BC));
			if (!pm.verify(mac, r.authCode.toCharArray()))
				throw new Failure(PKIFailureInfo.badMessageCheck, "wrong authorisation code for " + ref);
			s.registration = r;
			s.pbm = PBMParameter.getInstance(h.getProtectionAlg().getParameters());
			return s;
		}
		X509Certificate signer = findSigner(kid, h.getSender(), pm);
		if (signer == null)
			throw new Failure(PKIFailureInfo.signerNotTrusted, "signer is no certificate of this CA");
		if (!pm.verify(new JcaContentVerifierProviderBuilder().setProvider(BC).build(signer)))
			throw new Failure(PKIFailureInfo.badMessageCheck, "bad signature of " + signer.getSubjectX500Principal());
		s.certificate = signer;
		return s;
	}

	private X509Certificate findSigner(byte[] kid, GeneralName sender, ProtectedPKIMessage pm) throws Exception {
		if (kid != null) {
			String text = new String(kid, StandardCharsets.ISO_8859_1);
			for (X509Certificate c : issued.values()) {
				byte[] ski = c.getExtensionValue(Extension.subjectKeyIdentifier.getId());
				if (ski != null && Arrays.equals(ASN1OctetString.getInstance(
						ASN1OctetString.getInstance(ski).getOctets()).getOctets(), kid))
					return c;
				if (text.equals(c.getSerialNumber().toString()) || text.replaceFirst("^0+", "").equalsIgnoreCase(c.getSerialNumber().toString(16)))
					return c;
			}
		}
		for (X509CertificateHolder extra : pm.getCertificates()) {
			X509Certificate c = issued.get(extra.getSerialNumber());
			if (c != null && Arrays.equals(c.getEncoded(), extra.getEncoded()))
				return c;
		}
		if (sender != null && sender.getTagNo() == GeneralName.directoryName) {
			X500Name name = X500Name.getInstance(sender.getName());
			X509Certificate latest = null;
			for (X509Certificate c : issued.values())
				if (X500Name.getInstance(c.getSubjectX500Principal().getEncoded()).equals(name)
						&& (latest == null || c.getNotBefore().after(latest.getNotBefore())))
					latest = c;
			return latest;
		}
		return null;
	}

	/** ir, cr, kur: one certificate per CertReqMsg; a bad proof of possession rejects that one. */
	private PKIBody certify(PKIMessage msg, Sender sender, String who) throws Exception {
		int type = msg.getBody().getType();
		if (type == PKIBody.TYPE_KEY_UPDATE_REQ && sender.certificate == null)
			throw new Failure(PKIFailureInfo.badRequest, "kur must be signed with the certificate it renews");
		if (type != PKIBody.TYPE_KEY_UPDATE_REQ && sender.registration == null)
			throw new Failure(PKIFailureInfo.badRequest, "ir must be protected with the authorisation code");
		X500Name subject = sender.registration != null ? sender.registration.subject
				: X500Name.getInstance(sender.certificate.getSubjectX500Principal().getEncoded());
		CertReqMsg[] reqs = CertReqMessages.getInstance(msg.getBody().getContent()).toCertReqMsgArray();
		Transaction tx = new Transaction();
		tx.registration = sender.registration;
		tx.replaced = sender.certificate;
		CertResponse[] responses = new CertResponse[reqs.length];
		for (int i = 0; i < reqs.length; i++) {
			CertificateRequestMessage crm = new CertificateRequestMessage(reqs[i]);
			ASN1Integer id = crm.getCertReqId();
			try {
				SubjectPublicKeyInfo spki = crm.getCertTemplate().getPublicKey();
				if (spki == null)
					throw new Failure(PKIFailureInfo.badCertTemplate, "no public key in the template");
				boolean encrypt = checkPop(crm, spki, sender);
				X509CertificateHolder cert = issue(subject, spki, !encrypt);
				tx.certificates.add(cert);
				CertOrEncCert coe = encrypt ? new CertOrEncCert(encryptCert(cert, spki))
						: new CertOrEncCert(new CMPCertificate(cert.toASN1Structure()));
				responses[i] = new CertResponse(id, new PKIStatusInfo(PKIStatus.granted), new CertifiedKeyPair(coe), null);
				record((type == PKIBody.TYPE_KEY_UPDATE_REQ ? "kur" : "ir") + " from " + who + ": issued serial "
						+ cert.getSerialNumber() + " to " + subject + (encrypt ? " (encrypted)" : ""));
			} catch (Failure f) {
				responses[i] = new CertResponse(id, new PKIStatusInfo(PKIStatus.rejection,
						new PKIFreeText(f.getMessage()), new PKIFailureInfo(f.failInfo)));
				record("request " + id.getValue() + " from " + who + " rejected: " + f.getMessage());
			}
		}
		transactions.put(txKey(msg), tx);
		int repType = type == PKIBody.TYPE_INIT_REQ ? PKIBody.TYPE_INIT_REP
				: type == PKIBody.TYPE_CERT_REQ ? PKIBody.TYPE_CERT_REP : PKIBody.TYPE_KEY_UPDATE_REP;
		CMPCertificate[] caPubs = { cmpCert(caCert) };
		return new PKIBody(repType, new CertRepMessage(caPubs, responses));
	}

	/** Verifies the proof of possession; true when the certificate must go back encrypted (encrCert). */
	private boolean checkPop(CertificateRequestMessage crm, SubjectPublicKeyInfo spki, Sender sender) throws Exception {
		if (!crm.hasProofOfPossession())
			throw new Failure(PKIFailureInfo.badPOP, "no proof of possession");
		switch (crm.getProofOfPossessionType()) {
		case ProofOfPossession.TYPE_RA_VERIFIED:
			return false;
		case ProofOfPossession.TYPE_SIGNING_KEY:
			boolean ok;
			try {
				if (crm.hasSigningKeyProofOfPossessionWithPKMAC()) {
					ok = sender.registration != null && crm.isValidSigningKeyPOP(
							new JcaContentVerifierProviderBuilder().setProvider(BC).build(spki),
							new PKMACBuilder(new JcePKMACValuesCalculator().setProvider(BC)),
							sender.registration.authCode.toCharArray());
				} else {
					ok = crm.isValidSigningKeyPOP(new JcaContentVerifierProviderBuilder().setProvider(BC).build(spki));
				}
			} catch (Exception e) {
				throw new Failure(PKIFailureInfo.badPOP, "proof of possession unreadable: " + e);
			}
			if (!ok)
				throw new Failure(PKIFailureInfo.badPOP, "signature proof of possession does not verify");
			return false;
		case ProofOfPossession.TYPE_KEY_ENCIPHERMENT:
			POPOPrivKey priv = POPOPrivKey.getInstance(crm.toASN1Structure().getPop().getObject());
			return priv.getType() == POPOPrivKey.subsequentMessage
					&& SubsequentMessage.valueOf(((ASN1Integer)priv.getValue()).intValueExact()) == SubsequentMessage.encrCert;
		default:
			throw new Failure(PKIFailureInfo.badPOP, "unsupported proof of possession");
		}
	}

	private X509CertificateHolder issue(X500Name subject, SubjectPublicKeyInfo spki, boolean signing) throws Exception {
		Date now = new Date();
		BigInteger serial = new BigInteger(63, RANDOM).add(BigInteger.ONE);
		X509v3CertificateBuilder b = new X509v3CertificateBuilder(caName, serial, new Date(now.getTime() - 60_000L),
				new Date(now.getTime() + validityDays * 86_400_000L), subject, spki);
		BcX509ExtensionUtils ext = new BcX509ExtensionUtils();
		b.addExtension(Extension.subjectKeyIdentifier, false, ext.createSubjectKeyIdentifier(spki));
		b.addExtension(Extension.authorityKeyIdentifier, false, ext.createAuthorityKeyIdentifier(
				SubjectPublicKeyInfo.getInstance(caKeys.getPublic().getEncoded())));
		b.addExtension(Extension.keyUsage, true, new KeyUsage(signing
				? KeyUsage.digitalSignature | KeyUsage.nonRepudiation : KeyUsage.keyEncipherment | KeyUsage.dataEncipherment));
		if (policyOid != null)
			b.addExtension(Extension.certificatePolicies, false,
					new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(policyOid))));
		X509CertificateHolder holder = b.build(signer());
		issued.put(serial, new JcaX509CertificateConverter().setProvider(BC).getCertificate(holder));
		return holder;
	}

	/** SEED-CBC of the certificate with the client's fixed IV; the SEED key under the request's RSA key. */
	private static EncryptedValue encryptCert(X509CertificateHolder cert, SubjectPublicKeyInfo spki) throws Exception {
		byte[] seedKey = new byte[16];
		RANDOM.nextBytes(seedKey);
		Cipher seed = Cipher.getInstance("SEED/CBC/PKCS5Padding", BC);
		seed.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(seedKey, "SEED"), new IvParameterSpec(ENC_CERT_IV));
		byte[] encValue = seed.doFinal(cert.getEncoded());
		PublicKey pub = KeyFactory.getInstance("RSA", BC).generatePublic(new X509EncodedKeySpec(spki.getEncoded()));
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", BC);
		rsa.init(Cipher.ENCRYPT_MODE, pub);
		byte[] encKey = rsa.doFinal(seedKey);
		return new EncryptedValue(null, new AlgorithmIdentifier(SEED_CBC, new DEROctetString(ENC_CERT_IV)),
				new DERBitString(encKey), new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
				null, new DERBitString(encValue));
	}

	/** certConf (hashes checked) or pkiConf: the transaction's certificates stand, its reference number is spent. */
	private void confirm(PKIMessage msg, String who, boolean certConf) throws Exception {
		Transaction tx = transactions.get(txKey(msg));
		if (tx == null)
			throw new Failure(PKIFailureInfo.badRequest, "confirm of an unknown transaction");
		if (certConf) {
			CertificateConfirmationContent content = CertificateConfirmationContent.fromPKIBody(msg.getBody());
			for (CertificateStatus st : content.getStatusMessages()) {
				boolean found = false;
				for (X509CertificateHolder c : tx.certificates)
					found |= st.isVerified(c, new JcaDigestCalculatorProviderBuilder().setProvider(BC).build());
				if (!found)
					throw new Failure(PKIFailureInfo.badCertId, "certConf hash matches no issued certificate");
			}
		}
		tx.confirmed = true;
		if (tx.registration != null)
			tx.registration.spent = true;
		record((certConf ? "certConf" : "pkiConf") + " from " + who + ": " + tx.certificates.size()
				+ " certificate(s) confirmed" + (tx.replaced != null ? ", renewing serial " + tx.replaced.getSerialNumber() : ""));
	}

	private ContentSigner signer() throws Exception {
		return new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC).build(caKeys.getPrivate());
	}

	/** The answer, protected like the request: MAC of the same authorisation code, else the CA's signature. */
	private PKIMessage respond(PKIHeader req, Sender sender, PKIBody body) throws Exception {
		ProtectedPKIMessageBuilder b = header(req);
		b.setBody(body);
		if (body.getType() == PKIBody.TYPE_GEN_REP)
			b.setFreeText(new PKIFreeText("key_size=" + keySize)); // the CA's settings, "name=value"
		if (sender != null && sender.pbm != null) {
			byte[] salt = new byte[16];
			RANDOM.nextBytes(salt);
			PKMACBuilder mac = new PKMACBuilder(new JcePKMACValuesCalculator().setProvider(BC));
			mac.setParameters(new PBMParameter(salt, sender.pbm.getOwf(),
					sender.pbm.getIterationCount().intValueExact(), sender.pbm.getMac()));
			return b.build(mac.build(sender.registration.authCode.toCharArray())).toASN1Structure();
		}
		b.addCMPCertificate(new X509CertificateHolder(caCert.getEncoded()));
		return b.build(signer()).toASN1Structure();
	}

	private ProtectedPKIMessageBuilder header(PKIHeader req) {
		GeneralName recipient = req != null ? req.getSender() : new GeneralName(new X500Name(""));
		ProtectedPKIMessageBuilder b = new ProtectedPKIMessageBuilder(
				req != null ? req.getPvno().intValueExact() : 2, new GeneralName(caName), recipient);
		byte[] nonce = new byte[16];
		RANDOM.nextBytes(nonce);
		b.setSenderNonce(nonce);
		b.setMessageTime(new Date());
		if (req != null) {
			if (req.getTransactionID() != null)
				b.setTransactionID(req.getTransactionID().getOctets());
			if (req.getSenderNonce() != null)
				b.setRecipNonce(req.getSenderNonce().getOctets());
			if (req.getSenderKID() != null)
				b.setRecipKID(req.getSenderKID().getOctets());
		}
		return b;
	}

	private PKIMessage error(PKIHeader req, Sender sender, int failInfo, String text) {
		PKIBody body = new PKIBody(PKIBody.TYPE_ERROR, new ErrorMsgContent(new PKIStatusInfo(PKIStatus.rejection,
				new PKIFreeText(text), new PKIFailureInfo(failInfo))));
		try {
			return respond(req, sender, body);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] encode(PKIMessage msg) {
		try {
			return msg.getEncoded("DER");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private X509Certificate makeCaCert(BigInteger serial, boolean signing) throws Exception {
		Date now = new Date();
		SubjectPublicKeyInfo spki = SubjectPublicKeyInfo.getInstance(caKeys.getPublic().getEncoded());
		X509v3CertificateBuilder b = new X509v3CertificateBuilder(caName, serial, new Date(now.getTime() - 60_000L),
				new Date(now.getTime() + 10 * 365 * 86_400_000L), signing ? caName : encName(), spki);
		BcX509ExtensionUtils ext = new BcX509ExtensionUtils();
		b.addExtension(Extension.subjectKeyIdentifier, false, ext.createSubjectKeyIdentifier(spki));
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(signing));
		b.addExtension(Extension.keyUsage, true, new KeyUsage(signing ? KeyUsage.keyCertSign | KeyUsage.cRLSign
				| KeyUsage.digitalSignature : KeyUsage.keyEncipherment));
		return new JcaX509CertificateConverter().setProvider(BC).getCertificate(b.build(signer()));
	}

	/** A DN written as X500Principal reads it (RFC 2253: the last RDN first). */
	private static X500Name name(String dn) {
		return X500Name.getInstance(new javax.security.auth.x500.X500Principal(dn).getEncoded());
	}

	private static CMPCertificate cmpCert(X509Certificate c) throws Exception {
		return new CMPCertificate(org.bouncycastle.asn1.x509.Certificate.getInstance(c.getEncoded()));
	}

	private static String txKey(PKIMessage msg) {
		ASN1OctetString tid = msg.getHeader().getTransactionID();
		return tid == null ? "" : hex(tid.getOctets());
	}

	/**
	 * The encryption certificate's subject: the CA's name with " KM" after its O, so that a client
	 * looking for the issuer of a user certificate by its O finds the signing certificate only.
	 */
	private X500Name encName() {
		org.bouncycastle.asn1.x500.X500NameBuilder b = new org.bouncycastle.asn1.x500.X500NameBuilder();
		for (org.bouncycastle.asn1.x500.RDN rdn : caName.getRDNs()) {
			org.bouncycastle.asn1.x500.AttributeTypeAndValue atv = rdn.getFirst();
			String v = org.bouncycastle.asn1.x500.style.IETFUtils.valueToString(atv.getValue());
			b.addRDN(atv.getType(), atv.getType().equals(org.bouncycastle.asn1.x500.style.BCStyle.O) ? v + " KM" : v);
		}
		return b.build();
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}
}
