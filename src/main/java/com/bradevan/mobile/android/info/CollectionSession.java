package com.bradevan.mobile.android.info;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.bradevan.mobile.android.net.NetworkUtils;
import com.bradevan.mobile.android.net.PacketBuffer;
import com.bradevan.mobile.android.net.ResponseIpFetcher;
import com.bradevan.mobile.android.net.PacketCodes;
import com.bradevan.mobile.android.util.HexUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * One collection: builds the device packet (header, then the DeviceInfo, EthInfoManager and
 * CustomerInfo fields), keeps it as hex text in infoString (the protocol string, W_DATA), and
 * exchanges it with the collector server, which answers with the NAT IP it sees.
 * <p>
 * Packet header: protocol version as a 4-byte int, then the total length as a short (set by
 * PacketBuffer.build at offset 4).
 */
public final class CollectionSession {
	public String infoString;
	public JSONObject externalParams;

	private String collHost;
	private int collPort;
	private int timeout;
	private String wasUrl;

	public String getVersion() {
		return "1.0.0.28";
	}

	public String getI3GAndVersion() {
		return getVersion();
	}

	public void setCollServerInfo(String host, int port, int timeout) {
		this.collHost = host;
		this.collPort = port;
		this.timeout = timeout;
	}

	/**
	 * With a host the WAS is "http://host:port/path"; without one, path is taken as the whole URL.
	 * Nothing is sent to a WAS when both are empty.
	 */
	public void setWasServerInfo(String host, int port, String path) {
		if (path == null) path = "";
		if (host == null || host.length() == 0) {
			this.wasUrl = (path.length() == 0) ? null : path;
		} else {
			this.wasUrl = "http://" + host + ":" + port + (path.startsWith("/") ? "" : "/") + path;
		}
	}

	public String getProtocolString(Context context, int customerCode, String appId, String extraInfo,
			String userId, String memo, String userName) {
		return buildProtocolString(context, customerCode, appId, extraInfo, userId, memo, userName);
	}

	/**
	 * Collects the device now and sets infoString to the packet's hex text.
	 */
	public String buildProtocolString(Context context, int customerCode, String appId, String extraInfo,
			String userId, String memo, String userName) {
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		DeviceInfoCollector collector = new DeviceInfoCollector(context);
		DeviceInfo device = new DeviceInfo();
		device.collect(context, tel);
		device.uniqueId = collector.networkInfo.getMacAddress();
		CustomerInfo customer = new CustomerInfo(context, customerCode, appId, extraInfo, userId, memo, userName);

		PacketBuffer buffer = new PacketBuffer(new byte[PacketCodes.BUFFER_SIZE]);
		buffer.writeInt(device.protocolVersion);
		buffer.writeShort((short) 0);
		device.serialize(buffer);
		collector.networkInfo.eth.serialize(buffer);
		customer.serialize(buffer);
		int length = buffer.getPosition();
		byte[] packet = buffer.build();

		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < length; i++) {
			hex.append(HexUtil.toHex(packet[i]));
		}
		infoString = hex.toString().toUpperCase();
		return infoString;
	}

	/**
	 * Sends the packet to the collector in a raw HTTP request over a socket, then, with a WAS set,
	 * posts it with the NAT IP (and externalParams as query values) to the WAS. Returns 0 on
	 * success, 1 when the collector gave no NAT IP, else the WAS status (-1 when unreachable).
	 */
	public int run(Context context) throws Exception {
		byte[] request = NetworkUtils.buildHttpRequest(0, "/androidagent.jsc", collHost, collPort, infoString).getBytes();
		String natIp = NetworkUtils.sendPacket(request, request.length, collHost, collPort, timeout);
		if (natIp.length() == 0) return 1;
		if (wasUrl == null) return 0;

		StringBuilder url = new StringBuilder(wasUrl);
		if (externalParams != null) {
			Iterator<String> keys = externalParams.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				url.append(url.indexOf("?") < 0 ? "?" : "&").append(URLEncoder.encode(key, "UTF-8"))
						.append("=").append(URLEncoder.encode(externalParams.optString(key), "UTF-8"));
			}
		}
		return NetworkUtils.postSmartSender(infoString, natIp, timeout, url.toString());
	}

	public void collectExData(Context context, HashMap<String, String> exData, boolean isEx) {
		runI3GGetEXData(context, exData, isEx);
	}

	/**
	 * Fills natIP, sProtocolString and result ("0" when the collector gave a NAT IP, else "1").
	 * With isEx the protocol string is posted to the collector, which records it; without, the
	 * collector is only asked for the NAT IP.
	 */
	public void runI3GGetEXData(Context context, HashMap<String, String> exData, boolean isEx) {
		String natIp;
		if (isEx) {
			natIp = NetworkUtils.fetchNatIp(collHost, collPort, timeout, infoString);
		} else {
			natIp = new ResponseIpFetcher(String.format("http://%s:%d/", collHost, collPort), timeout).fetchResponseIp();
		}
		exData.put("natIP", natIp);
		exData.put("sProtocolString", infoString);
		exData.put("result", (natIp.length() > 0) ? "0" : "1");
	}
}
