package com.lordara.core.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * SNTP (RFC 4330) 시간 서버 클라이언트.
 */
public class TimeServerClient
{
	/** 1900-01-01 과 1970-01-01 사이의 초. */
	private static final long OFFSET_1900 = 2208988800L;

	private final DatagramSocket socket;
	private final String host;
	private final int port;

	public TimeServerClient(String host, int port) throws SocketException
	{
		this.host = host;
		this.port = port;
		this.socket = new DatagramSocket();
		this.socket.setSoTimeout(5000);
	}

	/** 서버 시각 (epoch 밀리초). 실패하면 로컬 시각. */
	public long getTimefromTimeServer()
	{
		try {
			byte[] buf = new byte[48];
			buf[0] = 0x1B; // LI 0, VN 3, Mode 3 (client)
			socket.send(new DatagramPacket(buf, buf.length, InetAddress.getByName(host), port));
			DatagramPacket reply = new DatagramPacket(new byte[48], 48);
			socket.receive(reply);
			byte[] r = reply.getData();
			long seconds = 0, fraction = 0;
			for (int i = 40; i < 44; i++)
				seconds = (seconds << 8) | (r[i] & 0xff);
			for (int i = 44; i < 48; i++)
				fraction = (fraction << 8) | (r[i] & 0xff);
			return (seconds - OFFSET_1900) * 1000 + (fraction * 1000 >>> 32);
		} catch (IOException e) {
			return System.currentTimeMillis();
		} finally {
			socket.close();
		}
	}
}
