/*
 * Stand-in for a VFSVR certificate status server (TCP), used by
 * com.lordara.cpv.vfsvf.VFSVRClient. Not the real server: the wire format is the plain one the
 * client defines, and the answer comes from a local status file re-read on every request.
 *
 * Status file, one line each: <serial, decimal>=<status>   (30 revoked, 40 suspended; others valid, 10)
 * Request line: "VFSVR$" clientInfo "$" reqURI "$" Base64(certificate DER)
 * Reply line: the status code.
 *
 * Run: java stubs.vfsvr.VfsvrServer <port> <status file>   (binds 127.0.0.1)
 */
package stubs.vfsvr;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Properties;

public class VfsvrServer
{
	public static void main(String[] args) throws Exception
	{
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		while (true) {
			Socket s = server.accept();
			try {
				handle(s, args[1]);
			} catch (Exception e) {
				System.err.println("VFSVR: " + e);
			} finally {
				s.close();
			}
		}
	}

	static void handle(Socket s, String statusFile) throws Exception
	{
		String line = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII")).readLine();
		String[] f = line.split("\\$", -1);
		String code;
		if (f.length < 4 || !f[0].equals("VFSVR")) {
			code = "99";
		} else {
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(f[3])));
			Properties status = new Properties();
			InputStream sf = new FileInputStream(statusFile);
			status.load(sf);
			sf.close();
			code = status.getProperty(cert.getSerialNumber().toString(), "10");
		}
		OutputStream out = s.getOutputStream();
		out.write((code + "\n").getBytes("US-ASCII"));
		out.flush();
	}
}
