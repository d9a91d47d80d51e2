package com.lordara.provider.crypto.mac;

/**
 * CBC-MAC with DESede (8-byte blocks).
 */
public class MACwithDESede extends MAC {

	public MACwithDESede() {
		super("DESede", 8);
	}
}
