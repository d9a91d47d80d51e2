/*
 * Stand-in for the microSD secure-element driver (vendor SDK over a native library; the device
 * can't be had here). It serves one drive whose SE is the card set in fnMicroSD.card (a
 * stubs.usimcert.CertApplet, the same applet stand-in the USIM path uses): drive list, SD info
 * holding the SE id (FF 72 .. C2 len id), control, connect, session and APDU transmit. With no card
 * every call returns 0x8010002E (no card); wrong handles return 0x80100003.
 */
package com.tmonet.data;

import java.util.Arrays;

import stubs.usimcert.CertApplet;

public class fnMicroSD {
	/** The card in the slot, or null. */
	public static CertApplet card = null;

	static final long NO_CARD = 0x8010002EL, BAD_HANDLE = 0x80100003L;
	private static final byte[] DRIVE = "/sd\0".getBytes();
	private static final byte[] SE_ID = { 0x01, 0x02, 0x03 };
	private static final long SE_HANDLE = 0x5E, SESSION = 0x55;
	private static boolean connected = false, open = false;

	public clsSDGetList SDGetList(int size) {
		clsSDGetList r = new clsSDGetList(card == null ? NO_CARD : 0);
		r.drives = card == null ? null : DRIVE.clone();
		return r;
	}

	public clsSDGetInfo SDGetInfo(byte[] drives, int size) {
		clsSDGetInfo r = new clsSDGetInfo(card == null ? NO_CARD : Arrays.equals(drives, DRIVE) ? 0 : BAD_HANDLE);
		r.sdInfo = new byte[] { 0x00, (byte) 0xFF, 0x72, 0x10, (byte) 0xC2, 0x03, SE_ID[0], SE_ID[1], SE_ID[2], 0x00 };
		return r;
	}

	public clsSDControl SDControl(byte[] drives, byte command, byte[] mode, int modeLen, int size) {
		return new clsSDControl(card == null ? NO_CARD : Arrays.equals(drives, DRIVE) ? 0 : BAD_HANDLE);
	}

	public clsSDSEConnect SDSEConnect(byte[] driveAndSeId, int mode) {
		byte[] expected = Arrays.copyOf(DRIVE, DRIVE.length - 1 + SE_ID.length);
		System.arraycopy(SE_ID, 0, expected, DRIVE.length - 1, SE_ID.length);
		clsSDSEConnect r = new clsSDSEConnect(card == null ? NO_CARD : Arrays.equals(driveAndSeId, expected) ? 0 : BAD_HANDLE);
		connected = r.ret == 0;
		r.handle = connected ? SE_HANDLE : 0;
		return r;
	}

	public clsSDSEOpenSession SDSEOpenSession(long seHandle) {
		clsSDSEOpenSession r = new clsSDSEOpenSession(card == null ? NO_CARD : connected && seHandle == SE_HANDLE ? 0 : BAD_HANDLE);
		open = r.ret == 0;
		r.handle = open ? SESSION : 0;
		return r;
	}

	public clsSDSETransmit SDSETransmit(long session, byte[] apdu, int apduLen, int size) {
		clsSDSETransmit r = new clsSDSETransmit(card == null ? NO_CARD : open && session == SESSION ? 0 : BAD_HANDLE);
		if (r.ret == 0)
			r.out = card.transmit(Arrays.copyOf(apdu, apduLen));
		return r;
	}

	public clsSDSECloseSession SDSECloseSession(long session) {
		clsSDSECloseSession r = new clsSDSECloseSession(open && session == SESSION ? 0 : BAD_HANDLE);
		open = open && r.ret != 0;
		return r;
	}

	public clsSDSEDisconnect SDSEDisconnect(long seHandle) {
		clsSDSEDisconnect r = new clsSDSEDisconnect(connected && seHandle == SE_HANDLE ? 0 : BAD_HANDLE);
		connected = connected && r.ret != 0;
		return r;
	}
}
