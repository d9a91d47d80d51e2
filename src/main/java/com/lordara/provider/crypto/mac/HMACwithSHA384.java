package com.lordara.provider.crypto.mac;

/**
 * HMAC with SHA384.
 */
public class HMACwithSHA384 extends HMAC {

	public HMACwithSHA384() {
		super("SHA384");
	}
}
