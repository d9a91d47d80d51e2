/*
 * Talks to a remote agent over HTTP and raw TCP and extracts an address string from its replies.
 * postSmartSender and fetchNatIp each POST through an HttpURLConnection, read only the status and
 * headers, and disconnect in a finally block. buildHttpRequest only formats request text and does
 * no I/O. sendPacket writes caller-built bytes to a socket and scans the text reply for a
 * RESPONSE_IP line. The methods share no state, and the network ones report failure through their
 * return value instead of throwing.
 */
package com.bradevan.mobile.android.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.util.StringTokenizer;

public final class NetworkUtils {

	/**
	 * Returns 0 for HTTP 200, the server's status for any other reply (for example 404), and -1 if
	 * any step throws. smartsender and nip are appended to the form body as given, so they must
	 * already be form-encoded.
	 */
	public static int postSmartSender(String smartsender, String nip,
			int timeoutMS, String urlStr) {

		int statusCode = 0;
		HttpURLConnection con = null;
		OutputStream os = null;
		try {
			URL url = new URL(urlStr);
			con = (HttpURLConnection) url.openConnection();

			// One timeout covers both the connect and each wait for response data; 0 means no
			// limit.
			con.setConnectTimeout(timeoutMS);
			con.setReadTimeout(timeoutMS);

			con.setDefaultUseCaches(false);
			con.setDoOutput(true); // for POST
			con.setRequestMethod("POST");

			con.setRequestProperty("content-type",
					"application/x-www-form-urlencoded");

			StringBuffer buf = new StringBuffer();
			buf.append("smartSender=").append(smartsender);
			buf.append("&").append("nip=").append(nip);
			os = con.getOutputStream();
			os.write(buf.toString().getBytes());

			Log.i("IPinside", "WAS Result:" + con.getResponseCode());
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				statusCode = con.getResponseCode();
			}
		} catch (Exception e) {
			statusCode = -1;
			Log.i("IPinside", "WAS Send Error");
			e.printStackTrace();

		} finally {
			if (con != null) {
				con.disconnect();
			}
		}

		return statusCode;
	}

	/**
	 * Builds the request line with packetData as the target, then the headers, a blank line, and
	 * extra as the body. appType 1 adds Content-Type and Accept; any other value adds
	 * Connection:close and Accept-Encoding:gzip. Content-length counts extra's bytes in the
	 * default charset, so "a=1" gives 3, and a null extra becomes an empty body with 0.
	 */
	public static String buildHttpRequest(int appType, String packetData,
			String ip, int port, String extra) {
		StringBuffer requestData = new StringBuffer();
		if (extra == null) {
			extra = "";
		}
		if (appType == 1) {
			requestData.append("POST ");
			requestData.append(packetData);
			requestData.append(" HTTP/1.1").append("\r\n");
			String Host = String.format("Host: %s\r\n", (port == 80) ? (ip)
					: (ip + ":" + port));
			requestData.append(Host);
			requestData.append("Content-length: ")
					.append(extra.getBytes().length).append("\r\n");
			requestData.append("Content-Type: application/x-www-form-urlencoded; charset=utf-8\r\n");
			requestData.append("Accept: */*").append("\r\n");
			requestData.append("\r\n");
		} else {
			requestData.append("POST ");
			requestData.append(packetData);
			requestData.append(" HTTP/1.1").append("\r\n");
			String Host = String.format("Host: %s\r\n", (port == 80) ? (ip)
					: (ip + ":" + port));
			requestData.append(Host);
			requestData.append("Content-length: ")
					.append(extra.getBytes().length).append("\r\n");
			requestData.append("Connection:close\r\n");
			requestData.append("Accept-Encoding:gzip\r\n\r\n");
		}
		requestData.append(extra);
		return requestData.toString();
	}

	// Posts packetData to the agent endpoint and returns the NAT IP from the response_ip header.
	public static String fetchNatIp(String ip, int port, int timeoutMS,
			String packetData) {
		String natIp = "";

		// A null or empty ip or a negative port returns "" before any connection is made; port 0
		// passes this check.
		if ((ip == null) || ip.isEmpty() || (port < 0)) {
			StringBuilder sb = new StringBuilder("Nat Malformed ip=").append(ip)
					.append(", port=").append(port);
			return natIp;
		} else {
			// Timeouts under one second, including 0 and negatives, become 3000 ms, while 1000 is
			// kept as is.
			if (timeoutMS < 1000) {
				timeoutMS = 3000;
			}
		}

		HttpURLConnection con = null;
		try {
			StringBuilder urlStringBuilder = new StringBuilder();
			urlStringBuilder.append("http://" + ip);
			if (port != 80) {
				urlStringBuilder.append(String.format(":%d", port));
			}
			urlStringBuilder.append("/androidagent.jsc");

			StringBuilder sb = new StringBuilder("URL: ");
			sb.append(urlStringBuilder.toString());

			URL url = new URL(urlStringBuilder.toString());
			con = (HttpURLConnection) url.openConnection();
			if (con != null) {
				con.setConnectTimeout(timeoutMS);
				con.setReadTimeout(timeoutMS);
				con.setRequestMethod("POST"); // for POST

				// A null or empty packetData sends the POST with no body.
				if ((packetData != null) && !packetData.isEmpty()) {

					con.setDoOutput(true);

					con.getOutputStream().write(packetData.getBytes());
				}

				// natIp changes only on HTTP 200 with a response_ip header; any other status, a
				// missing header or an exception returns "".
				if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
					if (con.getHeaderField("response_ip") != null) {
						natIp = con.getHeaderField("response_ip");
					}
				}
				Log.i("IPinside",
						"getNatIP responseCode=" + con.getResponseCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Log.i("IPinside", "natIP=" + natIp);
			if (con != null) {
				con.disconnect();
			}
		}

		return natIp;
	}

	
	/**
	 * Sends the first packetLen bytes of packet to gurl:gport over a new TCP socket and returns
	 * the value from the first reply line containing RESPONSE_IP:, or "". Each stage checks the
	 * previous result rather than aborting: a failed connect leaves both streams null, so the
	 * write and the read are skipped. A packetLen outside 0..packet.length makes write throw, and
	 * the catch below logs it.
	 */
	public static String sendPacket(byte[] packet, int packetLen,
			String gurl, int gport, int timeoutMS) {
		String natIP = "";

		OutputStream opstream = null;

		InputStream istream = null;

		Socket mSocket = null;

		try {
			StringBuilder sb = new StringBuilder().append(gurl).append(":").append(gport);

			InetSocketAddress isa = new InetSocketAddress(gurl, gport);
			mSocket = new Socket();
			// timeoutMS applies to the connect and to each read on the socket.
			mSocket.connect(isa, timeoutMS);
			mSocket.setSoTimeout(timeoutMS);
			opstream = mSocket.getOutputStream();
			istream = mSocket.getInputStream();
		} catch (IOException ioe) {
			Log.e("SocketEx1", ioe.toString(), ioe.fillInStackTrace());
		} catch (Exception e) {
			Log.e("SocketEx2", e.toString(), e.fillInStackTrace());
		}

		Log.i("Socket", "packetLen: " + packetLen);

		if (opstream != null) {
			try {

				opstream.write(packet, 0, packetLen);
				opstream.flush();

			} catch (SocketException soe) {
				Log.e("SocketEx3", soe.toString(), soe.fillInStackTrace());
			} catch (IOException ioe) {
				Log.e("SocketEx4", ioe.toString(), ioe.fillInStackTrace());
			} catch (Exception e) {
				Log.e("SocketEx5", e.toString(), e.fillInStackTrace());
			}
		}

		StringBuffer sb = new StringBuffer();

		try {
			if (istream != null) {

				BufferedReader in = new BufferedReader(new InputStreamReader(
						istream));

				String line;

				// Reading ends at end of stream or at a line exactly equal to "Connection: Close".
				// A peer that sends neither runs into the read timeout, whose exception skips
				// parsing and leaves natIP as "".
				while ((line = in.readLine()) != null) {
					sb.append(line).append("\n");

					if ("Connection: Close".equals(line)) {
						break;
					}
				}

				StringTokenizer st = new StringTokenizer(sb.toString(), "\n");

				while (st.hasMoreTokens()) {
					line = st.nextToken().trim();
					int idx = -1;
					if ((idx = line.indexOf("RESPONSE_IP:")) >= 0) {
						// skips the separator character after the key as well
						idx += "RESPONSE_IP:".length() + 1;

						natIP = line.substring(idx).trim();
						break;
					}
				}

			}
		} catch (SocketException soe) {
			Log.e("SocketEx6", soe.toString(), soe.fillInStackTrace());
		} catch (IOException ioe) {
			Log.e("SocketEx7", ioe.toString(), ioe.fillInStackTrace());
		} catch (Exception e) {
			Log.e("SocketEx8", e.toString(), e.fillInStackTrace());
		} finally {

			// Each close has its own try, so a failure closing one still lets the others run,
			// whether or not the read succeeded.
			if (opstream != null) {
				try {
					opstream.close();
				} catch (IOException ioe) {
					Log.e("SocketEx29", ioe.toString(),
							ioe.fillInStackTrace());
				} catch (Exception e) {
					Log.e("SocketEx210", e.toString(),
							e.fillInStackTrace());
				}
			}

			if (istream != null) {
				try {
					istream.close();
				} catch (IOException ioe) {
					Log.e("SocketEx11", ioe.toString(),
							ioe.fillInStackTrace());
				} catch (Exception e) {
					Log.e("SocketEx12", e.toString(),
							e.fillInStackTrace());
				}
			}

			if (mSocket != null) {
				try {
					mSocket.close();
				} catch (IOException ioe) {
					Log.e("SocketEx13", ioe.toString(),
							ioe.fillInStackTrace());
				} catch (Exception e) {
					Log.e("SocketEx14", e.toString(),
							e.fillInStackTrace());
				}
			}

		}

		return natIP;
	}

	
}
