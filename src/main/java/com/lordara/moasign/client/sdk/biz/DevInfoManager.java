/*
 * Collects the device's IP address, Wi-Fi MAC address, gateway, OS level and optional USIM data,
 * and joins them into a URL query string. Each value is encrypted with CryptoUtil.doCipher, using
 * the same key and IV taken from the Base64 string given at construction, then Base64-encoded and
 * URL-encoded. Each value is gathered in its own try block, so a failing source drops only its own
 * parameter.
 */
package com.lordara.moasign.client.sdk.biz;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.lordara.pki.util.Base64Util;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 장치 정보 수집 수신 처리
 */
public class DevInfoManager {

	private Context context = null;
	private String data = null;
	public static final String OS_PREFIX = "Android ";
	/**
	 * Each constant already ends in '=', so getEncDevInfo only appends the encoded value after it.
	 */
	public static final String	ENCRYPTED_CLIENT_IP_ADDRESS_INFO 	= "Encrypted_Client_IP_Address_Info" + "=";
	public static final String	ENCRYPTED_CLIENT_MAC_ADDRESS_INFO 	= "Encrypted_Client_MAC_Address_Info" + "=";
	public static final String	ENCRYPTED_CLIENT_OS_INFO 			= "Encrypted_Client_OS_Info" + "=";
	public static final String	ENCRYPTED_CLIENT_GATEWAY_ADDRESS_INFO = "Encrypted_Client_Gateway_Address_Info" + "=";
	public static final String	ENCRYPTED_USIM_UICC_INFO 			= "Encrypted_usim_uicc_Info_" + "=";

	private String charset = "EUC-KR";
	private CryptoUtil cryptoUtil = null;

	public DevInfoManager(Context context, String data) {
		this.context = context;
		this.data = data;
		this.cryptoUtil = new CryptoUtil();
	}

	private static InetAddress getLocalInetAddress() {
		try {
			// Returns the first non-loopback address, IPv4 or IPv6, found while walking the
			// interfaces in order. It returns null when none exists or the interfaces cannot be
			// listed.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
					en.hasMoreElements();) {
				// 모든 인터페이스 엔드 포인트 즉, enum 에 담긴 어드레스 만큼 반복

				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddress = intf.getInetAddresses();
						enumIpAddress.hasMoreElements();) {
					// network address 에 대하여, 유효한 address 와 루프백 address 구별

					InetAddress inetAddress = enumIpAddress.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						IniSafeLog.debug("inetAddress.getHostAddress() : " + inetAddress.getHostAddress().toString());
						return inetAddress;
					}
				}
			}
		} catch (SocketException ex) {
			IniSafeLog.warn(ex.toString());
		}
		return null;
	}

	/**
	 * 단말의 IP, MAC, Gateway, OS 정보와 USIM-uicc 정보를 암호화하여 쿼리 문자열로 넘김.
	 * @param usimUiccInfo USIM-uicc 정보, null 이면 포함하지 않음
	 * @return 암호화된 장치 정보 쿼리 문자열
	 */
	public String getEncDevInfo(byte[] usimUiccInfo) {
		String enc_1 = null;
		String enc_2 = null;
		String enc_3 = null;
		String enc_4 = null;
		String enc_5 = null;
		StringBuffer sb = new StringBuffer();

		// 키 분리
		byte[] seedKey = null;
		try {
			// The decoded data must hold at least 32 bytes: bytes 0 to 15 become the key and bytes
			// 16 to 31 the IV.
			seedKey = Base64Util.decode(this.data.getBytes());
		}catch (IOException e3) {
			e3.printStackTrace();
		}

		byte key[] = new byte[16];
		byte iv[] = new byte[16];

		System.arraycopy(seedKey, 0, key, 0, key.length);
		System.arraycopy(seedKey, 16, iv, 0, iv.length);

		// enc_1 : 단말 IP 정보 암호화
		String localhost = null;
		try {
			// A null address makes this call throw; the catch below logs it and the IP parameter
			// is left out. Colons are removed, so an IPv6 address is encrypted without them.
			localhost = getLocalInetAddress().getHostAddress().replaceAll(":", "");
			IniSafeLog.debug("localhost : " + localhost);
			if(null != localhost && !localhost.equals("")) {
				enc_1 = new String(Base64Util.encode(cryptoUtil.doCipher(key, iv, localhost.getBytes())));
				IniSafeLog.debug("encrypt localhost : " + enc_1);
			}
		} catch(Exception e) {
			IniSafeLog.warn(e.toString());
		}

		// enc_2 : 단말 Mac Address 암호화
		String macAddress = null;
		try {
			WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = manager.getConnectionInfo();
			macAddress = info.getMacAddress();
			IniSafeLog.debug("MacAddress: " + macAddress);
			if(null != macAddress && !macAddress.equals("")) {
				// For example, aa:bb:cc:dd:ee:ff is encrypted as aabbccddeeff.
				macAddress = macAddress.replaceAll(":", "");
				enc_2 = new String(Base64Util.encode(cryptoUtil.doCipher(key, iv, macAddress.getBytes())));
				IniSafeLog.debug("encrypt MacAddress: " + enc_2);
			}
		} catch(Exception e) {
			IniSafeLog.warn(e.toString());
		}

		// enc_3 : 단말 OS 정보 암호화
		try {
			// The plaintext is the API level, for example Android 28, not the release name.
			String osname = "Android " + Build.VERSION.SDK_INT;
			enc_3 = new String(Base64Util.encode(cryptoUtil.doCipher(key, iv, osname.getBytes())));
			IniSafeLog.debug("encrypt osInfo : " + enc_3);
		} catch(Exception e) {
			IniSafeLog.warn(e.toString());
		}

		// enc_4 : 단말 Gateway 정보 암호화
		try {
			WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			DhcpInfo dhcp = manager.getDhcpInfo();
			int addr = dhcp.gateway;

			// The gateway int holds the address with its first octet in the low byte, so
			// 0x0101A8C0 becomes 192.168.1.1. The unsigned shift keeps the last octet in the range
			// 0 to 255.
			String gateway = (addr & 0xff) + "." + ((addr >> 8) & 0xff) + "."
					+ ((addr >> 16) & 0xff) + "." + (addr >>> 24);

			CryptoUtil util = new CryptoUtil();
			byte[] enc = util.doCipher(key, iv, gateway.getBytes());
			enc_4 = new String(Base64Util.encode(enc));

		} catch (Exception ex) {
			IniSafeLog.warn(ex.toString());
		}

		// enc_5 : 단말 USIM-uicc 암호화
		try {
			if(null != usimUiccInfo) {
				enc_5 = new String(Base64Util.encode(cryptoUtil.doCipher(key, iv, usimUiccInfo)));
			}
		} catch (Exception ex) {
			IniSafeLog.warn(ex.toString());
		}

		// Parameters are emitted in the order IP, MAC, gateway, OS, USIM, and the first three each
		// carry a trailing '&' that separates them from the next.
		if(null != enc_1 && !enc_1.equals("")) {
			// Base64 output can contain +, / and =, so each value is URL-encoded with the fixed
			// charset before it goes into the query.
			sb.append(ENCRYPTED_CLIENT_IP_ADDRESS_INFO + MoaSignURLEncoder.encode(enc_1, charset));
			sb.append("&");
		}

		if(null != enc_2 && !enc_2.equals("")) {
			sb.append(ENCRYPTED_CLIENT_MAC_ADDRESS_INFO + MoaSignURLEncoder.encode(enc_2, charset));
			sb.append("&");
		}

		if(null != enc_4 && !enc_4.equals("")) {
			sb.append(ENCRYPTED_CLIENT_GATEWAY_ADDRESS_INFO + MoaSignURLEncoder.encode(enc_4, charset));
			sb.append("&");
		}

		if(null != enc_3 && !enc_3.equals("")) {
			sb.append(ENCRYPTED_CLIENT_OS_INFO + MoaSignURLEncoder.encode(enc_3, charset));
		}

		// The USIM parameter brings its own leading '&', so with only OS and USIM present the
		// result is Encrypted_Client_OS_Info=...&Encrypted_usim_uicc_Info_=... A null usimUiccInfo
		// leaves this parameter out.
		if(null != enc_5 && !enc_5.equals("")) {
			sb.append("&");
			sb.append(ENCRYPTED_USIM_UICC_INFO + MoaSignURLEncoder.encode(enc_5, charset));
		}

		IniSafeLog.debug("단말 정보 " + sb.toString());

		return sb.toString();
	}
}
