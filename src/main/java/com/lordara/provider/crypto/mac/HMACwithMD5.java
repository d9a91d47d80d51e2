package com.lordara.provider.crypto.mac;

/**
 * HMAC with MD5.
 */
public class HMACwithMD5 extends HMAC {

	public HMACwithMD5() {
		super("MD5");
	}
}
