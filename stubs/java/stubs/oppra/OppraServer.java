/*
 * Stand-in for an OPPRA certificate status server (TCP), used by
 * com.lordara.cpv.manager.impl.OPPRACertStatusManager. Not the real server: it answers from a
 * local status file that it re-reads on every request.
 *
 * Status file, one line each: <serial, decimal>=<status>   (30 revoked, 40 suspended; others valid, 10)
 * Request: "50" + yyyyMMddHHmmss + "0001" + 4-digit body length, then the body
 *   SHTTPServer$01$caCode$policyCode$1$serial(decimal)$... (v4/v5), or raCode$SFilterSVR$policy$1$serial$...
 * Reply (connection closed after it): the request's 24-character header, "000", "$", then
 *   '$'-separated fields; field 10 is the status.
 *
 * Run: java stubs.oppra.OppraServer <port> <status file>   (binds 127.0.0.1)
 */
package stubs.oppra;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

public class OppraServer
{
	public static void main(String[] args) throws Exception
	{
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		while (true) {
			Socket s = server.accept();
			try {
				handle(s, args[1]);
			} catch (Exception e) {
				System.err.println("OPPRA: " + e);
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
		// SHTTPServer form: serial is field 5; SFilterSVR form (raCode first): field 4
		String serial = new BigInteger(f[0].equals("SHTTPServer") ? f[5] : f[4]).toString();

		Properties status = new Properties();
		InputStream sf = new FileInputStream(statusFile);
		status.load(sf);
		sf.close();

		StringBuilder reply = new StringBuilder(h).append("000$");
		for (int i = 0; i < 10; i++)
			reply.append(i < f.length ? f[i] : "").append('$');
		reply.append(status.getProperty(serial, "10")).append("$$");
		OutputStream out = s.getOutputStream();
		out.write(reply.toString().getBytes("MS949"));
		out.flush();
	}
}
