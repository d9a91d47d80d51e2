/*
 * Stand-in for the token-app vendor's line-authorisation server (JSONService.do, which can't be had
 * here). Loopback HTTP; the client reaches it through the setting raon.server
 * (e.g. http://127.0.0.1:8096). It keeps the lines it is told about (phone number, carrier
 * "teletype", USIM serial) and answers service_tp=1003 with one JSON line: retcode "0000" and
 * svc_auth "1" with the USIM serial for a known line of that carrier, retcode "1001" and svc_auth
 * "0" otherwise. Run: java stubs.raon.RaonServer [port] (default: setting raon.port, else 8096);
 * lines from the setting raon.lines=ctn:teletype:serial,...
 */
package stubs.raon;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RaonServer {
	private final HttpServer server;
	private final Map<String, String> lines = new ConcurrentHashMap<String, String>();

	public RaonServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/mobile/JSONService.do", this::handle);
	}

	/** A line the carrier knows: the phone number (0...), the client's teletype and its USIM serial. */
	public void addLine(String ctn, String teletype, String usimSerial) {
		lines.put(ctn + "/" + teletype, usimSerial);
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

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		if (!"POST".equals(ex.getRequestMethod()) || !"1003".equals(form.get("service_tp"))) {
			ex.sendResponseHeaders(400, -1);
			ex.close();
			return;
		}
		String serial = lines.get(form.get("ctn") + "/" + form.get("teletype"));
		String json = serial == null ? "{\"retcode\":\"1001\",\"svc_auth\":\"0\"}"
				: "{\"retcode\":\"0000\",\"svc_auth\":\"1\",\"usim_serial\":\"" + serial + "\"}";
		byte[] body = ("\n" + json + "\n").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		RaonServer s = new RaonServer(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("raon.port", "8096")));
		for (String line : System.getProperty("raon.lines", "").split(",")) {
			String[] f = line.split(":");
			if (f.length == 3)
				s.addLine(f[0], f[1], f[2]);
		}
		s.start();
		System.out.println("Raon line server on http://127.0.0.1:" + s.getPort() + "/mobile/JSONService.do");
	}
}
