package com.cysanix.smarttouch.sem.applet;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;

import kr.co.cymetor.utils.LOG;

/**
 * Raw APDU access to the USIM for applets of other libraries (the certificate token). Once
 * connected (state 50) connect() opens a channel, transmit() passes one command and copies the
 * card's raw answer, status word included, into the caller's buffer; 61xx is left to the caller.
 * Errors follow SMARTCARD_IO_*: -1 open channel, -3 not connected, -4 command, -5 response
 * buffer, -6 ATR buffer, -7 no card, -8 unknown.
 */
public class SEIO extends AbstractSEM {
	public static final String COMPONENT_ID = "SEIO";

	private static SEIO instance = null;

	private SEIO(Context context, String compId) {
		super(context, compId);
	}

	public static SEIO getInstance(Context context) {
		if (instance == null)
			instance = new SEIO(context, COMPONENT_ID);
		return instance;
	}

	public int connect() {
		if (getState() != 50 || smartcard == null)
			return -7;
		int channel = smartcard.connect();
		return channel > 0 ? channel : -1;
	}

	public int getChannel() {
		return smartcard == null ? 0 : smartcard.getChannel();
	}

	public int transmit(byte[] apdu, byte[] response) {
		if (smartcard == null || smartcard.getChannel() <= 0)
			return -3;
		if (apdu == null || apdu.length < 4)
			return -4;
		byte[] answer = smartcard.transmitRaw(apdu);
		if (answer == null)
			return -8;
		if (response == null || response.length < answer.length)
			return -5;
		System.arraycopy(answer, 0, response, 0, answer.length);
		return answer.length;
	}

	public int getATR(byte[] buffer) {
		byte[] atr = smartcard == null ? null : smartcard.getATR();
		if (atr == null)
			return -7;
		if (buffer == null || buffer.length < atr.length)
			return -6;
		System.arraycopy(atr, 0, buffer, 0, atr.length);
		return atr.length;
	}

	public void disconnect() {
		LOG.info(">> disconnect()");
		if (smartcard != null)
			smartcard.disconnect();
	}
}
