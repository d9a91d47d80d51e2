package com.selvetra.ks;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * CRL 검증 서버와의 TCP 연결. 메시지 한 개는 [형식 1바이트][길이 4바이트][본문] 이고, 길이 0 인 응답은 거절(null)이다.
 */
public class CrlConnection {
	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;

	public CrlConnection(String ip, int port) throws CrlException {
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(ip, port), 10000);
			socket.setSoTimeout(30000);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
		} catch (IOException e) {
			throw new CrlException("connect failed: " + e.getMessage());
		}
	}

	public void send(byte[] data, byte type) throws CrlException {
		try {
			out.writeByte(type);
			out.writeInt(data.length);
			out.write(data);
			out.flush();
		} catch (IOException e) {
			throw new CrlException("send failed: " + e.getMessage());
		}
	}

	public byte[] receive() throws CrlException {
		try {
			in.readByte();
			int len = in.readInt();
			if (len == 0) return null;
			byte[] data = new byte[len];
			in.readFully(data);
			return data;
		} catch (IOException e) {
			throw new CrlException("receive failed: " + e.getMessage());
		}
	}
}
