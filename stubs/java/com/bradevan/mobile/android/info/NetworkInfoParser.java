/*
 * Stand-in for the native interface reader (NDK library not available): the same record layout
 * from java.net, read back by EthInfoManager.parseInterfaces and EthernetInfo.parse. Layout: a
 * count byte, then per interface a 2-byte little-endian name length, the name, 6 MAC bytes, a
 * gateway int (0, unknown here) and the IPv4 address, both big-endian.
 */
package com.bradevan.mobile.android.info;

import java.io.ByteArrayOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkInfoParser {

	public byte[] getInfo() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int count = 0;
			for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (nic.isLoopback() || count == 6) continue;
				byte[] name = nic.getName().getBytes();
				byte[] mac = nic.getHardwareAddress();
				int ip = 0;
				for (InetAddress address : Collections.list(nic.getInetAddresses())) {
					if (address instanceof Inet4Address) {
						byte[] a = address.getAddress();
						ip = ((a[0] & 0xFF) << 24) | ((a[1] & 0xFF) << 16) | ((a[2] & 0xFF) << 8) | (a[3] & 0xFF);
					}
				}
				out.write(name.length & 0xFF);
				out.write(name.length >> 8);
				out.write(name);
				out.write((mac != null && mac.length == 6) ? mac : new byte[6]);
				out.write(new byte[4]);
				out.write(new byte[] { (byte) (ip >> 24), (byte) (ip >> 16), (byte) (ip >> 8), (byte) ip });
				count++;
			}
			byte[] records = out.toByteArray();
			byte[] info = new byte[records.length + 1];
			info[0] = (byte) count;
			System.arraycopy(records, 0, info, 1, records.length);
			return info;
		} catch (Exception e) {
			return null;
		}
	}
}
