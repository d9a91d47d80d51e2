/*
 * Stand-in for the web server that drives the program's browser-started session (the real one
 * can't be had). Plain JDK HTTP on loopback, and HTTPS (a key made at start, CN=localhost with
 * 127.0.0.1) for the roaming calls, which the program reaches over HTTPS. It keeps real state:
 *  - sessions: /launch?policyName=NAME makes a reqID and a session cookie and answers the
 *    moasign:// URI that starts the program; POST /moasign takes Action=setStatus (counted),
 *    Action=getFunc (the policy configured under PolicyName, a fresh 32-byte Nonce each time, in
 *    the funcName/paramcount/param<i>/PolicyList form) and Action=setResult (ret and retdata
 *    recorded per reqID; the login signature "sg" verified over the session's Nonce with the sent
 *    certificate, "er" and the devinfo parts decrypted with the Nonce's SEED key, the PKCS#7 of a
 *    sign verified against param1, the certificate checked against the policy's CACerts);
 *  - roaming (/roaming, POST or GET): SVer=1.1 REQ_AUTHCODE and IMPORT (of a package deposited
 *    under the code), SVer=1.2 EXPORT (package kept under a new code, status SEND), IMPORT
 *    (status RECEIVE), GET_STATUS, SET_STATUS; answers "OK$value", errors "ERROR$text";
 *  - images: GET /img/NAME answers a plain PNG (portrait for android_p_*, landscape for
 *    android_l_*, a banner otherwise).
 * GET /records answers everything recorded as JSON.
 */
package stubs.websession;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class WebSessionServer {

	static final Provider BC = new BouncyCastleProvider();
	private static final SecureRandom RANDOM = new SecureRandom();
	/** The session's charset (the program sets UTF-8): the launch URI, the getFunc answer and the replies. */
	static final String CHARSET = "UTF-8";
	/** The program's default charset: its request forms, and retdata where it leaves the default. */
	static final String FORM_CHARSET = "EUC-KR";

	/** One setResult as received and checked. */
	public static final class Result {
		public String reqId;
		public int ret;
		/** retdata, URL-decoded once: the "&k=v..." text the page built. */
		public String retdata;
		/** Its values, decoded (devinfo parts decrypted, under their own names). */
		public final Map<String, String> values = new LinkedHashMap<>();
		/** What could be checked: sg, er, session, chain, signature ... -> outcome. */
		public final Map<String, String> checks = new LinkedHashMap<>();
		public String time;

		/** True when the login signature over the session's Nonce verified with the sent certificate. */
		public boolean isSignatureVerified() {
			return "valid".equals(checks.get("sg"));
		}
	}

	/** One reqID: its cookie, policy, the Nonce last given and what came back. */
	static final class Session {
		String reqId;
		String cookie;
		String policyName;
		String nonce;
		int setStatus;
		int getFunc;
		String caCertIds;
		final List<Result> results = new ArrayList<>();
	}

	/** One roaming auth code and what stands under it. */
	static final class Roaming {
		String code;
		String version;
		String status;
		String data;
	}

	private final Map<String, Session> sessions = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> policies = new LinkedHashMap<>();
	private final Map<String, Roaming> roaming = new LinkedHashMap<>();
	private final List<String> events = new ArrayList<>();

	private HttpServer http;
	private HttpsServer https;
	private KeyPair tlsKeys;
	private X509Certificate tlsCert;

	/** Starts on loopback: HTTP on port, HTTPS on a free port (0 = a free port for HTTP too). */
	public static WebSessionServer start(int port) throws Exception {
		return start(port, 0);
	}

	/** Starts on loopback: HTTP on port, HTTPS on httpsPort (0 = free port, -1 = none). */
	public static WebSessionServer start(int port, int httpsPort) throws Exception {
		WebSessionServer s = new WebSessionServer();
		InetAddress loopback = InetAddress.getLoopbackAddress();
		s.http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
		s.contexts(s.http);
		s.http.start();
		if (httpsPort >= 0) {
			s.makeTlsKey();
			s.https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
			s.https.setHttpsConfigurator(new HttpsConfigurator(s.serverSslContext()));
			s.contexts(s.https);
			s.https.start();
		}
		return s;
	}

	public void stop() {
		http.stop(0);
		if (https != null)
			https.stop(0);
	}

	private void contexts(HttpServer server) {
		server.createContext("/moasign", ex -> serve(ex, this::session));
		server.createContext("/roaming", ex -> serve(ex, this::roaming));
		server.createContext("/launch", ex -> serve(ex, this::launch));
		server.createContext("/img/", this::image);
		server.createContext("/records", ex -> serve(ex, p -> records()));
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public int getHttpsPort() {
		return https == null ? -1 : https.getAddress().getPort();
	}

	/** The policy URL ("url" of the launch URI). */
	public String getSessionUrl() {
		return "http://127.0.0.1:" + getPort() + "/moasign";
	}

	/** The RoamingURL to put in a policy: HTTPS by host name (the platform's Apache hostname verifier matches DNS names only), as the program's status report needs. */
	public String getRoamingUrl() {
		return https != null ? "https://localhost:" + getHttpsPort() + "/roaming" : "http://127.0.0.1:" + getPort() + "/roaming";
	}

	/** An image URL on this server (intro_img, TitleLogoPath). */
	public String getImageUrl(String name) {
		return "http://127.0.0.1:" + getPort() + "/img/" + name;
	}

	/** The policy answered to getFunc for PolicyName name (made empty on first use); edit it freely. */
	public synchronized Map<String, String> policy(String name) {
		return policies.computeIfAbsent(name == null ? "" : name, n -> Collections.synchronizedMap(new LinkedHashMap<String, String>()));
	}

	/**
	 * A new session for policyName: the URI that starts the program on it. extra holds more
	 * launch keys and values in pairs (e.g. "androidVersion", "1.0", "intro_img", url ...).
	 */
	public synchronized String launchUri(String policyName, String... extra) {
		Session s = new Session();
		s.reqId = Long.toString(Math.abs(RANDOM.nextLong()), 36);
		s.cookie = "MOASESSION=" + hex(random(12));
		s.policyName = policyName;
		sessions.put(s.reqId, s);
		StringBuilder uri = new StringBuilder("moasign://session?url=").append(enc(getSessionUrl()))
				.append("&reqID=").append(s.reqId).append("&policyName=").append(enc(policyName))
				.append("&SESSION=").append(enc(s.cookie));
		for (int i = 0; i + 1 < extra.length; i += 2)
			uri.append('&').append(extra[i]).append('=').append(enc(extra[i + 1]));
		event("launch " + s.reqId + " policy " + policyName);
		return uri.toString();
	}

	/** The reqID of the last session made by launchUri. */
	public synchronized String getLastReqId() {
		String last = null;
		for (String id : sessions.keySet())
			last = id;
		return last;
	}

	public synchronized List<Result> getResults(String reqId) {
		Session s = sessions.get(reqId);
		return s == null ? new ArrayList<Result>() : new ArrayList<>(s.results);
	}

	/** The last setResult of the session, or null. */
	public synchronized Result getLastResult(String reqId) {
		List<Result> r = getResults(reqId);
		return r.isEmpty() ? null : r.get(r.size() - 1);
	}

	public synchronized int getSetStatusCount(String reqId) {
		Session s = sessions.get(reqId);
		return s == null ? 0 : s.setStatus;
	}

	/** The roaming status under an auth code (WAIT, SEND, RECEIVE, COMPLETE, CANCEL), or null. */
	public synchronized String getRoamingStatus(String code) {
		Roaming r = roaming.get(code);
		return r == null ? null : r.status;
	}

	/** The auth codes given so far, oldest first. */
	public synchronized List<String> getRoamingCodes() {
		return new ArrayList<>(roaming.keySet());
	}

	/**
	 * The sending side of a 1.1 roaming: puts, under a code the program asked for (REQ_AUTHCODE),
	 * the encrypted private key and the certificate text, SEED-CBC under keys drawn from the code.
	 */
	public synchronized void depositV11(String code, byte[] encryptedPrivateKey, String certificateText) throws Exception {
		Roaming r = roaming.get(code);
		if (r == null || !"1.1".equals(r.version))
			throw new IllegalArgumentException("no 1.1 auth code " + code);
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		byte[] d = sha1.digest(code.getBytes(StandardCharsets.US_ASCII));
		byte[] iv = java.util.Arrays.copyOf(d, 16);
		byte[] key = java.util.Arrays.copyOf(sha1.digest(d), 16);
		String chunk = Base64.getEncoder().encodeToString(encryptedPrivateKey) + "||" + certificateText;
		r.data = Base64.getEncoder().encodeToString(seed(Cipher.ENCRYPT_MODE, key, iv, chunk.getBytes(StandardCharsets.US_ASCII)));
		r.status = "SEND";
		event("roaming 1.1 deposit under " + code);
	}

	/** Writes a PKCS#12 trust store (password "changeit") holding the HTTPS certificate. */
	public void writeTrustStore(File file) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setCertificateEntry("websession", tlsCert);
		try (OutputStream out = new FileOutputStream(file)) {
			ks.store(out, "changeit".toCharArray());
		}
	}

	/** A client TLS context that trusts this server's HTTPS certificate. */
	public SSLContext clientSslContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setCertificateEntry("websession", tlsCert);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, tmf.getTrustManagers(), null);
		return ctx;
	}

	/**
	 * Makes this JVM's HTTPS clients trust this server: the default SSLContext and
	 * HttpsURLConnection's factory, and the javax.net.ssl.trustStore that Apache HttpClient's
	 * default socket factory reads. Call it before the first HTTPS request.
	 */
	public void trustInThisJvm() throws Exception {
		File f = File.createTempFile("websession-trust", ".p12");
		f.deleteOnExit();
		writeTrustStore(f);
		System.setProperty("javax.net.ssl.trustStore", f.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		SSLContext ctx = clientSslContext();
		SSLContext.setDefault(ctx);
		HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
	}

	// ---- handlers

	private interface Handler {
		String answer(Request r) throws Exception;
	}

	/** A request's form (POST body or query, FORM_CHARSET) and cookie. */
	static final class Request {
		final Map<String, String> form = new LinkedHashMap<>();
		String cookie;

		String get(String k) {
			return form.get(k);
		}
	}

	private void serve(HttpExchange ex, Handler h) throws IOException {
		try {
			Request r = new Request();
			r.cookie = ex.getRequestHeaders().getFirst("Cookie");
			parseForm(ex.getRequestURI().getRawQuery(), r.form);
			if ("POST".equals(ex.getRequestMethod()))
				parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), r.form);
			String answer;
			int status = 200;
			try {
				synchronized (this) {
					answer = h.answer(r);
				}
			} catch (Exception e) {
				status = 500;
				answer = e.toString();
				event("error " + ex.getRequestURI().getPath() + ": " + e);
			}
			byte[] body = answer.getBytes(CHARSET);
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=" + CHARSET);
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
		} finally {
			ex.close();
		}
	}

	private static void parseForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), FORM_CHARSET);
			into.put(k, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), FORM_CHARSET));
		}
	}

	private String launch(Request r) {
		String name = r.get("policyName") != null ? r.get("policyName") : "default";
		return launchUri(name);
	}

	private Session sessionOf(Request r) {
		String reqId = r.get("reqID");
		Session s = sessions.get(reqId);
		if (s == null) {
			s = new Session();
			s.reqId = reqId;
			sessions.put(reqId, s);
		}
		return s;
	}

	/** The session's check of the cookie against the one given at launch. */
	private static String cookieCheck(Session s, Request r) {
		if (s.cookie == null)
			return "session not launched here";
		return s.cookie.equals(r.cookie) ? "valid" : "cookie mismatch: " + r.cookie;
	}

	private String session(Request r) throws Exception {
		String action = r.get("Action");
		Session s = sessionOf(r);
		if ("setStatus".equals(action)) {
			s.setStatus++;
			event("setStatus " + s.reqId + " (" + cookieCheck(s, r) + ")");
			return "OK";
		}
		if ("getFunc".equals(action)) {
			s.getFunc++;
			s.caCertIds = r.get("CACertIDs");
			if (r.get("PolicyName") != null)
				s.policyName = r.get("PolicyName");
			event("getFunc " + s.reqId + " policy " + s.policyName + " (" + cookieCheck(s, r) + ")");
			return policyAnswer(s);
		}
		if ("setResult".equals(action)) {
			Result res = result(s, r);
			s.results.add(res);
			event("setResult " + s.reqId + " ret=" + res.ret + " " + res.checks);
			return "OK";
		}
		throw new IllegalArgumentException("unknown Action " + action);
	}

	/** funcName=..&paramcount=N&param<i>=X<enc>..&PolicyList=enc(k=enc(v)&...), with a new Nonce. */
	private String policyAnswer(Session s) throws Exception {
		Map<String, String> policy;
		synchronized (policy(s.policyName)) {
			policy = new LinkedHashMap<>(policy(s.policyName));
		}
		s.nonce = Base64.getEncoder().encodeToString(random(32));
		policy.put("Nonce", s.nonce);
		String funcName = policy.containsKey("funcName") ? policy.remove("funcName") : "MoaSign";
		List<String> params = new ArrayList<>();
		for (int i = 1; policy.containsKey("param" + i); i++)
			params.add(policy.remove("param" + i));
		StringBuilder list = new StringBuilder();
		for (Map.Entry<String, String> e : policy.entrySet()) {
			if (list.length() > 0)
				list.append('&');
			list.append(e.getKey()).append('=').append(enc(e.getValue() == null ? "" : e.getValue()));
		}
		StringBuilder out = new StringBuilder("funcName=").append(enc(funcName));
		out.append("&paramcount=").append(params.size());
		for (int i = 0; i < params.size(); i++)
			out.append("&param").append(i + 1).append("=_").append(enc(params.get(i)));
		out.append("&PolicyList=").append(enc(list.toString()));
		return out.toString();
	}

	private Result result(Session s, Request r) throws Exception {
		Result res = new Result();
		res.reqId = s.reqId;
		res.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		res.checks.put("session", cookieCheck(s, r));
		String rv = r.get("returnValue");
		if (rv == null || !rv.startsWith("ret="))
			throw new IllegalArgumentException("no returnValue ret=..");
		int amp = rv.indexOf('&');
		res.ret = Integer.parseInt(rv.substring(4, amp < 0 ? rv.length() : amp));
		String data = amp < 0 ? "" : rv.substring(amp + 1);
		if (data.startsWith("retdata="))
			data = decodeValue(data.substring(8));
		res.retdata = data;
		for (String pair : data.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				res.values.put(pair.substring(0, eq), decodeValue(pair.substring(eq + 1)));
		}
		if (res.values.containsKey("cert"))
			checkLogin(s, res);
		return res;
	}

	/** The values of a login or sign: certificate, sg over the Nonce, er, devinfo, PKCS#7. */
	private void checkLogin(Session s, Result res) {
		X509Certificate cert;
		try {
			String pem = res.values.get("cert").replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
			cert = (X509Certificate)CertificateFactory.getInstance("X.509", BC)
					.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(pem)));
			res.checks.put("cert", cert.getSubjectX500Principal().getName());
		} catch (Exception e) {
			res.checks.put("cert", "unreadable: " + e);
			return;
		}
		res.checks.put("chain", chain(cert, s));
		byte[] nonce = s.nonce == null ? null : Base64.getDecoder().decode(s.nonce);
		if (nonce == null) {
			res.checks.put("sg", "no Nonce was given to this session");
		} else {
			try {
				Signature sig = Signature.getInstance(cert.getSigAlgName(), BC);
				sig.initVerify(cert.getPublicKey());
				sig.update(nonce);
				res.checks.put("sg", sig.verify(Base64.getMimeDecoder().decode(res.values.get("sg"))) ? "valid" : "invalid");
			} catch (Exception e) {
				res.checks.put("sg", "unverifiable: " + e);
			}
			byte[] key = java.util.Arrays.copyOfRange(nonce, 0, 16);
			byte[] iv = java.util.Arrays.copyOfRange(nonce, 16, 32);
			String er = res.values.get("er");
			if (er != null && !er.isEmpty())
				res.checks.put("er", decrypt(key, iv, er, true));
			String devinfo = res.values.get("devinfo");
			if (devinfo != null) {
				for (String pair : devinfo.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0)
						res.checks.put(pair.substring(0, eq), decrypt(key, iv, decodeValue(pair.substring(eq + 1)), false));
				}
			}
		}
		if (res.values.containsKey("signature"))
			res.checks.put("signature", checkSignedData(res.values.get("signature"), cert, s));
	}

	private String chain(X509Certificate cert, Session s) {
		List<X509Certificate> cas = new ArrayList<>();
		String listed = policy(s.policyName).get("CACerts");
		if (listed != null) {
			for (String b64 : listed.split("\\|")) {
				try {
					cas.add((X509Certificate)CertificateFactory.getInstance("X.509", BC)
							.generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64))));
				} catch (Exception e) {
					// a thumbprint, not a certificate
				}
			}
		}
		if (cas.isEmpty())
			return "no CA certificate known";
		for (X509Certificate ca : cas) {
			try {
				cert.verify(ca.getPublicKey(), BC);
				cert.checkValidity();
				return "issued by " + ca.getSubjectX500Principal().getName();
			} catch (Exception e) {
				// try the next one
			}
		}
		return "not issued by a known CA";
	}

	/** The sign's PKCS#7 (Base64, PEM or DER): each signer verified, the content compared with param1. */
	private String checkSignedData(String text, X509Certificate loginCert, Session s) {
		try {
			String b64 = text.replaceAll("-----[A-Z0-9 #]+-----", "").replaceAll("\\s", "");
			byte[] der;
			try {
				der = Base64.getDecoder().decode(b64);
			} catch (IllegalArgumentException e) {
				der = text.getBytes(StandardCharsets.ISO_8859_1);
			}
			Map<String, String> policy = policy(s.policyName);
			String plain = policy.get("param1");
			String enc = policy.get("SignaturePlainTextEncoding");
			byte[] expected = plain == null ? null : plain.getBytes(enc == null || enc.isEmpty() ? "UTF-8" : enc);
			CMSSignedData signed = new CMSSignedData(der);
			String content = "content absent";
			if (signed.getSignedContent() == null) {
				if (expected == null)
					return "detached content and no param1 to check it";
				if ("1".equals(policy.get("RemovePlainText"))) {
					// the program signs param1 as the digest itself (signAndRemoveHashData): param1 is the hash
					Map<org.bouncycastle.asn1.ASN1ObjectIdentifier, byte[]> hashes = new java.util.HashMap<>();
					for (org.bouncycastle.asn1.x509.AlgorithmIdentifier a : signed.getDigestAlgorithmIDs())
						hashes.put(a.getAlgorithm(), expected);
					signed = new CMSSignedData(hashes, der);
					content = "message digest = param1";
				} else {
					signed = new CMSSignedData(new CMSProcessableByteArray(expected), der);
					content = "detached content = param1";
				}
			} else if (expected != null) {
				content = java.util.Arrays.equals((byte[])signed.getSignedContent().getContent(), expected)
						? "content = param1" : "content differs from param1";
			}
			int n = 0;
			for (SignerInformation si : signed.getSignerInfos().getSigners()) {
				X509Certificate c = loginCert;
				@SuppressWarnings("unchecked")
				java.util.Collection<X509CertificateHolder> found = signed.getCertificates().getMatches(si.getSID());
				if (!found.isEmpty())
					c = new JcaX509CertificateConverter().setProvider(BC).getCertificate(found.iterator().next());
				if (!si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(c)))
					return "invalid signer " + c.getSubjectX500Principal().getName();
				n++;
			}
			return n == 0 ? "no signer" : "valid (" + n + " signer(s), " + content + ")";
		} catch (Exception e) {
			return "unverifiable: " + e;
		}
	}

	/** SEED-CBC under the Nonce's key and IV: the plain text (or hex when binary). */
	private static String decrypt(byte[] key, byte[] iv, String b64, boolean binary) {
		try {
			byte[] plain = seed(Cipher.DECRYPT_MODE, key, iv, Base64.getMimeDecoder().decode(b64));
			return binary ? hex(plain) : new String(plain, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "undecryptable: " + e;
		}
	}

	static byte[] seed(int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("SEED/CBC/PKCS5Padding", BC);
		c.init(mode, new SecretKeySpec(key, "SEED"), new IvParameterSpec(iv));
		return c.doFinal(data);
	}

	/** retdata or a value inside it: UTF-8 (login, sign) where it decodes so, else FORM_CHARSET. */
	private static String decodeValue(String v) {
		String latin = URLDecoder.decode(v, StandardCharsets.ISO_8859_1);
		try {
			return StandardCharsets.UTF_8.newDecoder()
					.decode(ByteBuffer.wrap(latin.getBytes(StandardCharsets.ISO_8859_1))).toString();
		} catch (CharacterCodingException e) {
			return URLDecoder.decode(v, java.nio.charset.Charset.forName(FORM_CHARSET));
		}
	}

	private String roaming(Request r) throws Exception {
		String ver = r.get("SVer");
		String action = r.get("Action");
		String code = r.get("AuthNum");
		event("roaming " + ver + " " + action + (code != null ? " " + code : ""));
		Roaming entry = code == null ? null : roaming.get(code);
		if ("REQ_AUTHCODE".equals(action) || "EXPORT".equals(action)) {
			Roaming n = new Roaming();
			n.version = ver;
			int size = 8;
			try {
				size = Integer.parseInt(r.get("Size").trim());
			} catch (Exception e) {
				// default length
			}
			size = Math.max(4, (size + 3) / 4 * 4); // the program shows a code in groups of 4
			if ("EXPORT".equals(action)) {
				if (r.get("EncCert") == null || r.get("EncCert").isEmpty())
					return "ERROR$no EncCert";
				n.data = r.get("EncCert");
				n.status = "SEND";
			} else {
				n.status = "WAIT";
			}
			do {
				StringBuilder c = new StringBuilder();
				for (int i = 0; i < Math.max(1, size); i++)
					c.append((char)('0' + RANDOM.nextInt(10)));
				n.code = c.toString();
			} while (roaming.containsKey(n.code));
			roaming.put(n.code, n);
			return "OK$" + n.code;
		}
		if (entry == null)
			return "ERROR$unknown auth code";
		if ("IMPORT".equals(action)) {
			if (!entry.version.equals(ver))
				return "ERROR$auth code is of protocol " + entry.version;
			if (entry.data == null)
				return "ERROR$nothing sent under this auth code";
			if ("COMPLETE".equals(entry.status) || "CANCEL".equals(entry.status))
				return "ERROR$auth code already " + entry.status;
			entry.status = "RECEIVE";
			return "OK$" + entry.data;
		}
		if ("GET_STATUS".equals(action))
			return "OK$" + entry.status;
		if ("SET_STATUS".equals(action)) {
			String st = r.get("Status");
			if (!"COMPLETE".equals(st) && !"CANCEL".equals(st))
				return "ERROR$bad Status " + st;
			entry.status = st;
			return "OK$" + st;
		}
		return "ERROR$unsupported Action " + action;
	}

	private void image(HttpExchange ex) throws IOException {
		try {
			String name = ex.getRequestURI().getPath().substring(5);
			boolean portrait = name.startsWith("android_p_");
			boolean landscape = name.startsWith("android_l_");
			int w = portrait ? 360 : landscape ? 640 : 240;
			int h = portrait ? 640 : landscape ? 360 : 60;
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			int rgb = (portrait ? new Color(0x1E, 0x5A, 0xA8) : landscape ? new Color(0x2E, 0x7D, 0x32)
					: new Color(0xF5, 0xA6, 0x23)).getRGB();
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					img.setRGB(x, y, rgb);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			synchronized (this) {
				event("image " + name);
			}
			ex.getResponseHeaders().set("Content-Type", "image/png");
			ex.sendResponseHeaders(200, png.size());
			ex.getResponseBody().write(png.toByteArray());
		} finally {
			ex.close();
		}
	}

	private String records() {
		Map<String, Object> all = new LinkedHashMap<>();
		all.put("sessions", sessions.values());
		all.put("roaming", roaming.values());
		all.put("events", events);
		return new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(all);
	}

	private void event(String line) {
		events.add(line);
		System.out.println("[websession] " + line);
	}

	// ---- TLS

	private void makeTlsKey() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048, RANDOM);
		tlsKeys = kpg.generateKeyPair();
		X500Name name = new X500Name("CN=localhost,O=Stand-in web session");
		Date now = new Date();
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, new BigInteger(63, RANDOM),
				new Date(now.getTime() - 60_000L), new Date(now.getTime() + 365 * 86_400_000L), name, tlsKeys.getPublic());
		b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
				new GeneralName(GeneralName.dNSName, "localhost"), new GeneralName(GeneralName.iPAddress, "127.0.0.1") }));
		tlsCert = new JcaX509CertificateConverter().setProvider(BC).getCertificate(
				b.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC).build(tlsKeys.getPrivate())));
	}

	private SSLContext serverSslContext() throws Exception {
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("websession", tlsKeys.getPrivate(), pw, new Certificate[] { tlsCert });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	// ---- helpers

	static String enc(String s) {
		try {
			return URLEncoder.encode(s, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] random(int n) {
		byte[] b = new byte[n];
		RANDOM.nextBytes(b);
		return b;
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}
}
