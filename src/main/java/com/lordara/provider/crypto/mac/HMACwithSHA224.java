package com.lordara.provider.crypto.mac;

/**
 * HMAC with SHA224.
 */
public class HMACwithSHA224 extends HMAC {

	public HMACwithSHA224() {
		super("SHA224");
	}
}
