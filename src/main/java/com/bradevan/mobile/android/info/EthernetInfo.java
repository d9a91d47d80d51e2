package com.bradevan.mobile.android.info;

import android.util.Log;

import com.bradevan.mobile.android.util.HexUtil;
import com.bradevan.mobile.android.util.NetUtil;
import com.bradevan.mobile.android.net.PacketBuffer;
import com.bradevan.mobile.android.net.PacketCodes;

/**
 * One interface record: name, addresses and a 6-byte MAC that defaults to zeros.
 */
public final class EthernetInfo {

	public final static byte	MAX_NAME_LENGTH	= 16;
	public final static byte	MAC_LENGTH	= 6;

	private String				name;
	int				clientIp;
	int				gatewayIp;
	int				dns1;
	int				dns2;
	private byte[]				mac;

	public EthernetInfo()
	{
		mac = new byte[MAC_LENGTH];
		gatewayIp = 0;
		dns1 = 0;
		dns2 = 0;
		clientIp = 0;
		name = "";
	}

	/**
	 * A nameless entry writes nothing and returns 0, not the buffer position. Tags depend on
	 * index, so each slot has its own set.
	 */
	public final int serialize(PacketBuffer buffer, int index){
		if(getName().length() <= 0){
			return 0;
		}
		try{

			byte[] macAddr = new byte[EthernetInfo.MAC_LENGTH];
			String ifName = getName();
			if(ifName.length()>0){
				buffer.writeByte(PacketCodes.getCode(index, "IFNAME"));
				buffer.writeString(ifName);
			}

			int clientIp = this.clientIp;
			if(clientIp!= 0){
				buffer.writeByte(PacketCodes.getCode(index, "CLIENTIP"));
				buffer.writeInt(clientIp);
			}

			int gatewayIp = this.gatewayIp;
			if(gatewayIp!= 0){
				buffer.writeByte(PacketCodes.getCode(index, "GATEWAYIP"));
				buffer.writeInt(gatewayIp);
			}

			copyMac(macAddr);
			// The MAC is written even when it is still all zeros.
			buffer.writeByte(PacketCodes.getCode(index, "MAC"));
			buffer.writeBytes(macAddr,(short)EthernetInfo.MAC_LENGTH);

			int dns1 = this.dns1;
			if(dns1!= 0){
				buffer.writeByte(PacketCodes.getCode(index, "DNS1"));
				buffer.writeInt(dns1);
			}

			int dns2 = this.dns2;
			if(dns2!= 0){
				buffer.writeByte(PacketCodes.getCode(index, "DNS2"));
				buffer.writeInt(dns2);
			}
		}catch(Exception e){
			Log.e("EthInfoManager", "ethernet data setting error", e.fillInStackTrace());
		}
		return buffer.getPosition();
	}

	/**
	 * Record layout: 2-byte little-endian name length, name bytes, 6 MAC bytes, then gateway and
	 * client IP as 4-byte big-endian ints. Bytes 0x05 0x00 give a 5-byte name.
	 */
	public final int parse(byte[] byInfo, int offset){

		String tmpString = "";
		byte[] tmpMac = new byte[EthernetInfo.MAC_LENGTH];
		Integer tmp;

		if(byInfo != null && byInfo.length > 0){

			try{

				int nameLength = (byInfo[offset] & 0x00FF) + ((byInfo[offset + 1] & 0x00FF) << 8);

				offset += 2;

				if(nameLength > 0){

					tmpString = "";

					for(int i = 0; i < nameLength; i++){
						tmpString += (char)byInfo[offset + i];
					}

					offset += nameLength;

				}

				for(int i = 0; i < EthernetInfo.MAC_LENGTH; i++)

					tmpMac[i] = byInfo[offset + i];

				offset += EthernetInfo.MAC_LENGTH;

				tmp = ((byInfo[offset] & 0x000000FF) << 24) + ((byInfo[offset + 1] & 0x000000FF) << 16) + ((byInfo[offset + 2] & 0x000000FF) << 8) + (byInfo[offset + 3] & 0x000000FF);

				offset += 4;

				Integer ip = ((byInfo[offset] & 0x000000FF) << 24) + ((byInfo[offset + 1] & 0x000000FF) << 16) + ((byInfo[offset + 2] & 0x000000FF) << 8) + (byInfo[offset + 3] & 0x000000FF);

				offset += 4;

				// Fields are stored only after every read succeeds. A short buffer leaves them
				// untouched, but the returned offset still reflects the reads already done.
				setName(tmpString);

				setMac(tmpMac);

				gatewayIp = tmp;
				clientIp = ip;

				tmpMac = new byte[EthernetInfo.MAC_LENGTH];
				copyMac(tmpMac);

			}catch(Exception e){
				Log.e("EthInfoManager", "network info parse error", e.fillInStackTrace());
			}
		}

		return offset;

	}

	public final String getName() {

		String strName = name;

		if(strName == null) return "";

		// Names are cut to 16 bytes on read as well.
		if(strName.getBytes().length > EthernetInfo.MAX_NAME_LENGTH){

			strName = NetUtil.truncate(name, EthernetInfo.MAX_NAME_LENGTH);

		}

		return strName;

	}

	public final void setName(String name) {

		if(name == null) return;

		if(name.getBytes().length > EthernetInfo.MAX_NAME_LENGTH){

			this.name = name.substring(0, EthernetInfo.MAX_NAME_LENGTH);

		}

		this.name = name;
	}

	/**
	 * Input of the wrong length is ignored. Bytes are copied into the existing array.
	 */
	public final void setMac(byte[] mac){

		if(mac == null || mac.length != EthernetInfo.MAC_LENGTH) return;

		for(int i = 0; i < mac.length; i++){

			this.mac[i] = mac[i];

		}
	}

	/**
	 * The destination must hold at least MAC_LENGTH bytes.
	 */
	private void copyMac(byte[] macAddr){

		for(int i = 0; i < this.mac.length; i++){

			macAddr[i] = this.mac[i];

		}
	}

	public final String getClientIp(){

		if(this.clientIp == 0) return "0";

		return NetUtil.intToIp(this.clientIp);
	}

	/**
	 * Uppercase, dash-separated form, e.g. "0A-1B-2C-3D-4E-5F".
	 */
	public final String getMacString(){

		return (HexUtil.toHex(mac[0]) + "-" + HexUtil.toHex(mac[1]) + "-" + HexUtil.toHex(mac[2]) + "-" + HexUtil.toHex(mac[3]) + "-" + HexUtil.toHex(mac[4]) + "-" + HexUtil.toHex(mac[5])).toUpperCase();

	}

}
