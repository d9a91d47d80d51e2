/*
 * Starts the stand-in web session server (WebSessionServer) on loopback.
 *
 *   java -cp <classes> [-Dwebsession.httpsPort=8443] [-Dwebsession.trustStore=ws-trust.p12]
 *        stubs.websession.Main PORT [policies.properties]
 *
 * The port may also come from -Dwebsession.port. Each line "NAME.Key=value" of the properties
 * file (UTF-8) puts Key into the policy named NAME (the launch URI's policyName); "RoamingURL" may be
 * written as "@roaming" and an image URL as "@img/NAME" to point at this server. The trust
 * store (PKCS#12, password changeit) holds the HTTPS certificate for a client to trust.
 * GET /launch?policyName=NAME prints a moasign:// URI that starts the program on a new session.
 */
package stubs.websession;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class Main {

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("websession.port", "8080"));
		int httpsPort = Integer.parseInt(System.getProperty("websession.httpsPort", "0"));
		WebSessionServer server = WebSessionServer.start(port, httpsPort);
		if (args.length > 1) {
			Properties p = new Properties();
			try (Reader in = new InputStreamReader(new FileInputStream(args[1]), StandardCharsets.UTF_8)) {
				p.load(in);
			}
			for (String key : p.stringPropertyNames()) {
				int dot = key.indexOf('.');
				if (dot < 0)
					continue;
				String value = p.getProperty(key);
				if (value.equals("@roaming"))
					value = server.getRoamingUrl();
				else if (value.startsWith("@img/"))
					value = server.getImageUrl(value.substring(5));
				server.policy(key.substring(0, dot)).put(key.substring(dot + 1), value);
			}
		}
		String trust = System.getProperty("websession.trustStore");
		if (trust != null && server.getHttpsPort() > 0)
			server.writeTrustStore(new File(trust));
		System.out.println("web session on " + server.getSessionUrl() + ", roaming " + server.getRoamingUrl()
				+ ", records http://127.0.0.1:" + server.getPort() + "/records");
		System.out.println("launch: http://127.0.0.1:" + server.getPort() + "/launch?policyName=NAME");
		Thread.currentThread().join();
	}
}
