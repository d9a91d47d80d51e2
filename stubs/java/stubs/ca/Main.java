/*
 * Starts the stand-in CMP certificate authority (CaServer) on loopback.
 *
 *   java -cp <classes> [-Dca.users="REF:CODE:DN;REF2:CODE2:DN2"] [-Dca.keystore=ca.p12]
 *        [-Dca.dn="CN=...,O=...,C=KR"] [-Dca.policyOid=OID] stubs.ca.Main TCPPORT [HTTPPORT]
 *
 * The ports may also come from -Dca.port / -Dca.httpPort. Each ca.users entry gives the CA a
 * reference number, its authorisation code and the subject to issue to (DN commas allowed;
 * entries split on ';'). Without ca.keystore the CA key is new on each start.
 */
package stubs.ca;

import java.io.File;

public class Main {

	public static void main(String[] args) throws Exception {
		int tcpPort = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("ca.port", "8290"));
		int httpPort = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("ca.httpPort", "-1"));
		String dn = System.getProperty("ca.dn", "CN=Stand-in Root CA,OU=Stand-in CA,O=StandIn,C=KR");
		String store = System.getProperty("ca.keystore");
		CaServer ca = store == null ? new CaServer(dn)
				: new CaServer(dn, new File(store), System.getProperty("ca.keystorePassword", "standin").toCharArray());
		ca.setPolicyOid(System.getProperty("ca.policyOid"));
		for (String user : System.getProperty("ca.users", "").split(";")) {
			String[] f = user.split(":", 3);
			if (f.length == 3)
				ca.register(f[0].trim(), f[1].trim(), f[2].trim());
		}
		ca.listen(tcpPort, httpPort);
		System.out.println("CMP CA on 127.0.0.1:" + ca.getTcpPort() + " (TCP)"
				+ (ca.getHttpPort() > 0 ? ", http://127.0.0.1:" + ca.getHttpPort() + "/ (application/pkixcmp)" : ""));
		System.out.print(CaServer.pem(ca.getCaCertificate()));
		Thread.currentThread().join();
	}
}
