package com.cysanix.smarttouch.sem.tools;

/**
 * Applets the components select on the USIM.
 */
public interface AppletFeatures {
	/**
	 * The Mobile-Touch (SmartPay) applet holding the coupon, ticket and membership records. Its real
	 * AID isn't in the tree; this one stands for it (the card and server stand-ins use the same).
	 */
	byte[] AID_MOBILETOUCH_SMARTPAY = { (byte) 0xD4, 0x10, 0x00, 0x00, 0x20, 0x00, 0x01 };
}
