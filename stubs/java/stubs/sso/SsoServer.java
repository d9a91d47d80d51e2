/*
 * Stand-in for the SSO server of the com.lordara.ssonapps library (the real one, a sign-in service, can't
 * be had). Plain HTTP on loopback; its state is the package list it was given, the app name each device
 * put, and the cookie it last issued to each device (an earlier one is stale).
 *   GET /sso/applist                        retCode=0,<package>,<package>...   (the list given at start)
 *   GET /sso/appname?deviceId=D&appName=A   keeps A as D's app (its URI scheme); retCode=0
 *   GET /sso/session?deviceId=D&cookies=C   retCode=0,D when C is the cookie last issued to D, else retCode=1
 *   GET /sso/cookie?deviceId=D              browser page: issues a cookie to D and sends the browser to
 *                                           A://sso?api=putCookie&cookie=<cookie> (404 while D has put no app name)
 *   GET /sso/loginform?deviceId=D&uurl=U    browser page (the login form): issues a cookie to D and sends the
 *                                           browser to U with api=putCookie&cookie=<cookie> added to its query
 *
 * Run: java -cp target/classes stubs.sso.SsoServer [port [package ...]]
 *      (port: default the port of the URLs in assets/ssonapps.properties, 8080)
 */
package stubs.sso;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SsoServer {
	private final HttpServer server;
	private final String[] packages;
	private final SecureRandom random = new SecureRandom();
	/** device id -> app name, device id -> cookie last issued */
	private final Map<String, String> appNames = new HashMap<String, String>();
	private final Map<String, String> cookies = new HashMap<String, String>();

	public SsoServer(int port, String... packages) throws IOException {
		this.packages = packages;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/sso/", this::handle);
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

	private synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String device = q.get("deviceId");
		String path = ex.getRequestURI().getPath();
		String reply;
		String next = null;
		int status = 200;
		if (path.equals("/sso/applist")) {
			reply = "retCode=0" + (packages.length == 0 ? "" : "," + String.join(",", packages));
		} else if (path.equals("/sso/appname") && device != null && q.get("appName") != null) {
			appNames.put(device, q.get("appName"));
			reply = "retCode=0";
		} else if (path.equals("/sso/session")) {
			boolean held = device != null && q.get("cookies") != null && q.get("cookies").equals(cookies.get(device));
			reply = held ? "retCode=0," + device : "retCode=1";
		} else if (path.equals("/sso/cookie") && appNames.get(device) != null) {
			next = appNames.get(device) + "://sso?api=putCookie&cookie=" + issue(device);
			reply = next;
		} else if (path.equals("/sso/loginform") && device != null && q.get("uurl") != null) {
			String back = q.get("uurl");
			next = back + (back.indexOf('?') < 0 ? "?" : "&") + "api=putCookie&cookie=" + issue(device);
			reply = next;
		} else {
			reply = "retCode=1";
			status = 404;
		}
		System.out.println("SSO " + path + " -> " + reply);
		byte[] body = (next == null ? reply : "<html><body><a href=\"" + next + "\">" + next + "</a></body></html>")
				.getBytes(StandardCharsets.UTF_8);
		if (next != null) {
			ex.getResponseHeaders().set("Location", next);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		}
		ex.sendResponseHeaders(next != null ? 302 : status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A new cookie for the device; the one it held before is stale from now on. */
	private String issue(String device) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder hex = new StringBuilder();
		for (byte x : b)
			hex.append(String.format("%02x", x));
		cookies.put(device, hex.toString());
		return hex.toString();
	}

	public static void main(String[] args) throws Exception {
		int port;
		if (args.length > 0) {
			port = Integer.parseInt(args[0]);
		} else {
			Properties settings = new Properties();
			try (InputStream in = SsoServer.class.getResourceAsStream("/assets/ssonapps.properties")) {
				settings.load(in);
			}
			port = new URL(settings.getProperty("ssonapps.android.app.list.url")).getPort();
		}
		SsoServer sso = new SsoServer(port, args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[0]);
		sso.start();
		System.out.println("SSO stand-in on http://localhost:" + sso.getPort() + "/sso/");
	}
}
