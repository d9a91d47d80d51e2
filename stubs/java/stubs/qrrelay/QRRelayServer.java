/*
 * Stand-in for the QR certificate relay server (the real one can't be had). It holds the
 * certificate and encrypted private key that a run puts in, each under a fresh auth number and
 * SEED key, and gives out the QR text that carries them (KSNative stand-in's QR scheme). Over
 * HTTPS on loopback, "POST /qrrelay/getCert" with the form auth_num=...&os_info=... answers
 * "APP0000<TAB><hex>", the hex being SEED-CBC (zero IV) of [certLen 2][cert][keyLen 2][key] plus
 * PKCS#5 padding; an unknown or used auth number answers "APP1001<TAB><message>". A pair is given
 * out once. Its TLS key is stubs/qrrelay/relay.p12, whose certificate the app's truststore
 * asset shinhan.bks holds.
 *
 * Run: java -cp <classes> -Dqrrelay.port=8443 -Dqrrelay.keystore=stubs/qrrelay/relay.p12 \
 *        stubs.qrrelay.QRRelayServer signCert.der signPri.key      (prints the QR text)
 */
package stubs.qrrelay;

import com.selvetra.ks.KSNative;
import com.selvetra.ks.KSSeed;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class QRRelayServer {
	private static final String PATH = "/qrrelay/getCert";
	private static final char[] KEYSTORE_PASSWORD = "qwer1234".toCharArray();

	private final HttpsServer server;
	private final SecureRandom random = new SecureRandom();
	/** auth number -> { cert, key, SEED key } */
	private final Map<String, byte[][]> held = new HashMap<String, byte[][]>();

	public QRRelayServer(int port, String keystorePath) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystorePath)) {
			ks.load(in, KEYSTORE_PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext(PATH, this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Holds a certificate and its encrypted key; returns the QR text that fetches them. */
	public synchronized String put(byte[] cert, byte[] key) {
		String auth = String.format("%08d", random.nextInt(100000000));
		byte[] seedKey = new byte[16];
		random.nextBytes(seedKey);
		held.put(auth, new byte[][] { cert, key, seedKey });

		byte[] endpoint = ("https://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + getPort() + PATH).getBytes();
		ByteArrayOutputStream config = new ByteArrayOutputStream();
		config.write('Q');
		config.write('R');
		config.write(1);
		config.write(endpoint.length);
		config.write(endpoint, 0, endpoint.length);
		config.write(auth.length());
		config.write(auth.getBytes(), 0, auth.length());
		config.write(seedKey.length);
		config.write(seedKey, 0, seedKey.length);
		return Base64.getEncoder().encodeToString(new KSSeed().CBCEncrypt(KSSeed.pad(config.toByteArray()), new byte[16], KSNative.QR_KEY));
	}

	private void handle(HttpExchange ex) throws IOException {
		String reply;
		if (!"POST".equals(ex.getRequestMethod())) {
			reply = "APP1000\tPOST only";
		} else {
			Map<String, String> form = new HashMap<String, String>();
			for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			byte[][] entry;
			synchronized (this) {
				entry = held.remove(String.valueOf(form.get("auth_num")));
			}
			if (entry == null) {
				reply = "APP1001\tunknown or used auth number";
			} else {
				System.out.println("handing out to " + URLDecoder.decode(String.valueOf(form.get("os_info")), "UTF-8"));
				ByteArrayOutputStream payload = new ByteArrayOutputStream();
				for (int i = 0; i < 2; i++) {
					payload.write(entry[i].length >> 8);
					payload.write(entry[i].length);
					payload.write(entry[i], 0, entry[i].length);
				}
				StringBuilder hex = new StringBuilder("APP0000\t");
				for (byte b : new KSSeed().CBCEncrypt(KSSeed.pad(payload.toByteArray()), new byte[16], entry[2])) {
					hex.append(String.format("%02X", b));
				}
				reply = hex.toString();
			}
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws Exception {
		QRRelayServer relay = new QRRelayServer(Integer.parseInt(System.getProperty("qrrelay.port", "8443")),
				System.getProperty("qrrelay.keystore", "stubs/qrrelay/relay.p12"));
		relay.start();
		System.out.println("QR relay stand-in on https://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + relay.getPort() + PATH);
		System.out.println("QR text: " + relay.put(Files.readAllBytes(Paths.get(args[0])), Files.readAllBytes(Paths.get(args[1]))));
	}
}
