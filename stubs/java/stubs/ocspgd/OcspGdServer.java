/*
 * Stand-in for an OCSPGD certificate status server (TCP), used by
 * com.lordara.cpv.manager.impl.OCSPGDCertStatusManager. Not the real server: it answers from a
 * local status file that it re-reads on every request.
 *
 * Status file, one line each: <serial, decimal>=<status>[,<ssn>,<user id>]
 *   status 30 = revoked, 40 = suspended; serials not listed are valid (10).
 * Request: "50"|"80" + yyyyMMddHHmmss + "0001" + 4-digit body length, then the body
 *   raCode$SHTTPServer$issuerDN$AKI(hex)$serial(hex)$ocspURL$policyOID$
 * Reply (the connection is closed after it): the request's 24-character header, "000", "$",
 *   then '$'-separated fields. "50": field 5 is the status; "80": fields 1 and 2 are the
 *   subscriber's ssn and user id.
 *
 * Run: java stubs.ocspgd.OcspGdServer <port> <status file>   (binds 127.0.0.1)
 */
package stubs.ocspgd;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

public class OcspGdServer
{
	public static void main(String[] args) throws Exception
	{
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		while (true) {
			Socket s = server.accept();
			try {
				handle(s, args[1]);
			} catch (Exception e) {
				System.err.println("OCSPGD: " + e);
			} finally {
				s.close();
			}
		}
	}

	static void handle(Socket s, String statusFile) throws Exception
	{
		DataInputStream in = new DataInputStream(s.getInputStream());
		byte[] header = new byte[24];
		in.readFully(header);
		String h = new String(header, "US-ASCII");
		byte[] body = new byte[Integer.parseInt(h.substring(20, 24))];
		in.readFully(body);
		String[] f = new String(body, "MS949").split("\\$", -1);
		BigInteger serial = new BigInteger(f[4], 16);

		Properties status = new Properties();
		InputStream sf = new FileInputStream(statusFile);
		status.load(sf);
		sf.close();
		String[] entry = status.getProperty(serial.toString(), "10").split(",");

		StringBuilder reply = new StringBuilder(h).append("000$");
		if (h.startsWith("80")) {
			reply.append(f[0]).append('$').append(entry.length > 1 ? entry[1] : "").append('$')
					.append(entry.length > 2 ? entry[2] : "").append('$');
		} else {
			// raCode, issuer, key id, serial, policy, status, then reserved fields
			reply.append(f[0]).append('$').append(f[2]).append('$').append(f[3]).append('$').append(f[4]).append('$')
					.append(f.length > 6 ? f[6] : "").append('$').append(entry[0]).append("$$$$$$");
		}
		OutputStream out = s.getOutputStream();
		out.write(reply.toString().getBytes("MS949"));
		out.flush();
	}
}
