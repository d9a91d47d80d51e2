/*
 * Stand-in for the UDP time server that com.lordara.core.util.TimeServerClient
 * (INISAFECore.INISAFECoreNTPInit) asks: a minimal SNTP (RFC 4330) server answering with this
 * machine's clock.
 *
 * Run: java stubs.timeserver.TimeServer <port>   (binds 127.0.0.1)
 */
package stubs.timeserver;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class TimeServer
{
	private static final long OFFSET_1900 = 2208988800L;

	public static void main(String[] args) throws Exception
	{
		DatagramSocket socket = new DatagramSocket(Integer.parseInt(args[0]), InetAddress.getLoopbackAddress());
		byte[] buf = new byte[48];
		while (true) {
			DatagramPacket request = new DatagramPacket(buf, buf.length);
			socket.receive(request);
			byte[] reply = new byte[48];
			reply[0] = 0x1C; // LI 0, VN 3, Mode 4 (server)
			reply[1] = 1; // stratum
			long now = System.currentTimeMillis();
			long seconds = now / 1000 + OFFSET_1900;
			long fraction = ((now % 1000) << 32) / 1000;
			System.arraycopy(buf, 40, reply, 24, 8); // originate = client's transmit time
			for (int i = 0; i < 4; i++) {
				reply[40 + i] = (byte) (seconds >>> (24 - 8 * i));
				reply[44 + i] = (byte) (fraction >>> (24 - 8 * i));
			}
			System.arraycopy(reply, 40, reply, 32, 8); // receive time = transmit time
			socket.send(new DatagramPacket(reply, 48, request.getAddress(), request.getPort()));
		}
	}
}
