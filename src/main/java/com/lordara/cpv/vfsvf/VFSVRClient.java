package com.lordara.cpv.vfsvf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.security.cert.X509Certificate;

import com.lordara.cpv.util.SocketManager;
import com.lordara.pki.util.Base64Util;

/**
 * VFSVR 상태 서버 클라이언트.
 * 요청 (한 줄, US-ASCII): "VFSVR$" clientInfo "$" reqURI "$" Base64(인증서 DER) "\n".
 * 응답 (한 줄): 상태 코드 "10" 유효, "30" 폐지, "40" 효력정지. 그 밖은 서버 오류.
 */
public class VFSVRClient
{
	public static String verify(String clientInfo, String reqURI, String host, int port, X509Certificate cert) throws Exception
	{
		Socket s = SocketManager.getSocket(host, port);
		try {
			s.setSoTimeout(15000);
			String cer = new String(Base64Util.encode(cert.getEncoded(), false), "US-ASCII");
			String req = "VFSVR$" + (clientInfo == null ? "" : clientInfo) + "$" + (reqURI == null ? "" : reqURI) + "$" + cer + "\n";
			OutputStream out = s.getOutputStream();
			out.write(req.getBytes("US-ASCII"));
			out.flush();
			String line = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII")).readLine();
			return line == null ? null : line.trim();
		} finally {
			s.close();
		}
	}
}
