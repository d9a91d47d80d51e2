package com.lordara.cpv.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;

/**
 * 상태 서버 주소 목록 (이름별) 과 연결.
 */
public class SocketManager
{
	private static final int CONNECT_TIMEOUT = 10000;
	private static final HashMap hosts = new HashMap();

	public static synchronized void addHost(String ip, int port, String label)
	{
		hosts.put(label, new InetSocketAddress(ip, port));
	}

	public static synchronized void removeHost(String label)
	{
		hosts.remove(label);
	}

	public static Socket getSocket(String ip, int port) throws IOException
	{
		Socket s = new Socket();
		s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
		return s;
	}
}
