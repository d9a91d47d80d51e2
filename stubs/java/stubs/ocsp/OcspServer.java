/*
 * Stand-in for the certificate status responder that com.lordara.core.ocsp.api.OCSPRequestApi
 * asks over its own TCP framing. Not the real server: it answers from a local status file that it
 * re-reads on every request.
 *
 * Status file, one line each: <serial, decimal>=<status>[,<revocation time yyyyMMddHHmmss>[,<reason>]]
 *   status 30 = revoked, 40 = suspended; serials not listed are valid (10).
 * Request (big-endian ints): length, count, then per certificate its length and DER.
 * Reply: length of the rest, "000" (or "999" if a certificate does not parse, with no entries),
 *   count, then per certificate its length and status (2) + revocation time (14, blank when
 *   none) + reason. A connection may carry several requests.
 *
 * Run: java stubs.ocsp.OcspServer <port> <status file>   (binds 127.0.0.1)
 */
package stubs.ocsp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Properties;

public class OcspServer
{
	public static void main(String[] args) throws Exception
	{
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		final String statusFile = args[1];
		while (true) {
			final Socket s = server.accept();
			// the client keeps its connection open between requests, so each gets its own thread
			new Thread() {
				public void run()
				{
					try {
						handle(s, statusFile);
					} catch (EOFException e) {
					} catch (Exception e) {
						System.err.println("OCSP: " + e);
					} finally {
						try {
							s.close();
						} catch (Exception e) {
						}
					}
				}
			}.start();
		}
	}

	static void handle(Socket s, String statusFile) throws Exception
	{
		DataInputStream in = new DataInputStream(s.getInputStream());
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		while (true) {
			byte[] request = new byte[in.readInt()];
			in.readFully(request);
			DataInputStream r = new DataInputStream(new ByteArrayInputStream(request));
			int count = r.readInt();

			Properties status = new Properties();
			InputStream sf = new FileInputStream(statusFile);
			status.load(sf);
			sf.close();

			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DataOutputStream b = new DataOutputStream(body);
			String code = "000";
			try {
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				for (int i = 0; i < count; i++) {
					byte[] der = new byte[r.readInt()];
					r.readFully(der);
					X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(der));
					String[] entry = status.getProperty(cert.getSerialNumber().toString(), "10").split(",", -1);
					String time = entry.length > 1 ? entry[1] : "";
					byte[] msg = (entry[0] + String.format("%-14.14s", time) + (entry.length > 2 ? entry[2] : "")).getBytes("US-ASCII");
					b.writeInt(msg.length);
					b.write(msg);
				}
			} catch (Exception e) {
				System.err.println("OCSP: " + e);
				code = "999";
				body.reset();
				count = 0;
			}
			out.writeInt(3 + 4 + body.size());
			out.write(code.getBytes("US-ASCII"));
			out.writeInt(count);
			body.writeTo(out);
			out.flush();
		}
	}
}
