package com.cysanix.smarttouch.sem.tools.smartcard;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;

/**
 * APDU access to the USIM. connect() opens a channel (a handle above 0, or 0 and below on
 * failure) and is a no-op while one is open; transmit() answers the response with its status
 * word and fetches 61xx remainders with GET RESPONSE itself (6Cxx is left to the caller).
 */
public abstract class AbstractSmartcard {

	public abstract int connect();

	public abstract void disconnect();

	/** The open channel, or 0 when none is. */
	public abstract int getChannel();

	/** One command and the card's raw answer, or null when it can't be sent. */
	public abstract byte[] transmitRaw(byte[] apdu);

	public abstract byte[] getATR();

	public byte[] transmit(byte[] apdu) {
		LOG.debug("-> %s", BinaryUtil.toHexString(apdu));
		byte[] response = transmitRaw(apdu);
		byte[] data = new byte[0];
		while (response != null && response.length >= 2 && response[response.length - 2] == (byte) 0x61) {
			byte[] part = new byte[data.length + response.length - 2];
			System.arraycopy(data, 0, part, 0, data.length);
			System.arraycopy(response, 0, part, data.length, response.length - 2);
			data = part;
			response = transmitRaw(new byte[] { 0x00, (byte) 0xC0, 0x00, 0x00, response[response.length - 1] });
		}
		if (response != null && data.length > 0) {
			byte[] all = new byte[data.length + response.length];
			System.arraycopy(data, 0, all, 0, data.length);
			System.arraycopy(response, 0, all, data.length, response.length);
			response = all;
		}
		LOG.debug("<- %s", BinaryUtil.toHexString(response));
		return response;
	}

	/** True when the status word is 90 00. */
	public boolean isResponseSuccess(byte[] response) {
		return response != null && response.length >= 2 && response[response.length - 2] == (byte) 0x90
				&& response[response.length - 1] == 0x00;
	}

	/** SELECT by AID: 00 A4 04 00 Lc AID 00. */
	public byte[] cmdSELECT(byte[] aid) {
		byte[] apdu = new byte[aid.length + 6];
		apdu[1] = (byte) 0xA4;
		apdu[2] = 0x04;
		apdu[4] = (byte) aid.length;
		System.arraycopy(aid, 0, apdu, 5, aid.length);
		return transmit(apdu);
	}

	/** SELECT by AID on behalf of a component (logged with it). */
	public byte[] cmdSELECT(String compId, byte[] aid) {
		LOG.info("++ select [%s] for [%s]", BinaryUtil.toHexString(aid), compId);
		return cmdSELECT(aid);
	}
}
