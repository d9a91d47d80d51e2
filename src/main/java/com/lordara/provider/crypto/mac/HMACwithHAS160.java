package com.lordara.provider.crypto.mac;

/**
 * HMAC with HAS160.
 */
public class HMACwithHAS160 extends HMAC {

	public HMACwithHAS160() {
		super("HAS160");
	}
}
