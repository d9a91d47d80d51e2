/*
 * Stand-in for the I3G collector server (the real one can't be had). It speaks the HTTP the
 * com.bradevan client writes, on loopback only: every request is answered with a RESPONSE_IP
 * header holding the caller's address (the NAT IP the client asks for) and "Connection: Close".
 * A request body (POST /androidagent.jsc, from NetworkUtils.fetchNatIp and CollectionSession.run)
 * is the device packet as hex text; it is decoded field by field and kept.
 *
 * Run: java -cp <classes> stubs.i3g.CollectorServer [port]   (or -Di3g.port=PORT; default 7070)
 */
package stubs.i3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectorServer implements Runnable {
	private final ServerSocket server;
	/** The packets received, as hex text, oldest first. */
	public final List<String> packets = new ArrayList<String>();

	public CollectorServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void start() {
		Thread t = new Thread(this, "i3g-collector");
		t.setDaemon(true);
		t.start();
	}

	public void close() throws IOException {
		server.close();
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				s.setSoTimeout(10000);
				String body = readRequest(s.getInputStream());
				if (body.length() > 0) {
					synchronized (packets) {
						packets.add(body);
					}
					System.out.println("packet " + decode(body));
				}
				String reply = "HTTP/1.1 200 OK\r\nRESPONSE_IP: " + s.getInetAddress().getHostAddress()
						+ "\r\nContent-Length: 0\r\nConnection: Close\r\n\r\n";
				OutputStream out = s.getOutputStream();
				out.write(reply.getBytes(StandardCharsets.US_ASCII));
				out.flush();
			} catch (IOException e) {
				if (!server.isClosed()) System.err.println("collector: " + e);
			}
		}
	}

	/** Reads the request head and returns the body (Content-length bytes). */
	private static String readRequest(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0) {
			head.write(c);
			byte[] h = head.toByteArray();
			int n = h.length;
			if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') break;
		}
		int length = 0;
		for (String line : head.toString("US-ASCII").split("\r\n")) {
			if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
		}
		byte[] body = new byte[length];
		for (int off = 0, r; off < length && (r = in.read(body, off, length - off)) > 0; off += r) {
		}
		return new String(body, StandardCharsets.US_ASCII).trim();
	}

	/**
	 * The packet's fields by tag: a 6-byte header (version int, length short), then one tag byte
	 * and its value each; strings and byte fields carry a 2-byte length.
	 */
	public static Map<Integer, String> decode(String hex) {
		byte[] p = new byte[hex.length() / 2];
		for (int i = 0; i < p.length; i++) p[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		Map<Integer, String> fields = new LinkedHashMap<Integer, String>();
		int pos = 6;
		while (pos < p.length) {
			int tag = p[pos++] & 0xFF;
			int kind = (tag >= 10 && tag < 70) ? tag % 10 : tag;
			String value;
			if (tag == 8 || tag == 71 || tag == 92) {
				value = String.valueOf(p[pos++]);
			} else if (tag == 79) {
				value = String.valueOf(((p[pos] & 0xFF) << 8) | (p[pos + 1] & 0xFF));
				pos += 2;
			} else if (tag == 70 || tag == 84 || (tag >= 10 && tag < 70 && kind != 0 && kind != 3)) {
				int v = ((p[pos] & 0xFF) << 24) | ((p[pos + 1] & 0xFF) << 16) | ((p[pos + 2] & 0xFF) << 8) | (p[pos + 3] & 0xFF);
				value = (tag == 84) ? String.valueOf(v) : ((v >>> 24) + "." + ((v >> 16) & 0xFF) + "." + ((v >> 8) & 0xFF) + "." + (v & 0xFF));
				pos += 4;
			} else {
				int len = ((p[pos] & 0xFF) << 8) | (p[pos + 1] & 0xFF);
				pos += 2;
				boolean binary = tag == 1 || (tag >= 10 && tag < 70 && kind == 3);
				StringBuilder sb = new StringBuilder();
				for (int i = pos; binary && i < pos + len; i++) sb.append(String.format("%02X", p[i]));
				value = binary ? sb.toString() : new String(p, pos, len, StandardCharsets.UTF_8);
				pos += len;
			}
			fields.put(tag, value);
		}
		return fields;
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("i3g.port", "7070"));
		CollectorServer s = new CollectorServer(port);
		System.out.println("I3G collector stand-in on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + s.getPort());
		s.run();
	}
}
