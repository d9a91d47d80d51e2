package com.lordara.provider.crypto.mac;

/**
 * CBC-MAC with DES (8-byte blocks).
 */
public class MACwithDES extends MAC {

	public MACwithDES() {
		super("DES", 8);
	}
}
