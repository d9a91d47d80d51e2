/*
 * Carries the endpoint, auth value and seed key from QRRelay.parseConfig to requestKeys and
 * decryptPayload. The arrays are stored and returned as given, without copying.
 */
package com.selvetra.qrrelay;

public class RelayConfig {
	private byte[] endpoint;
	private byte[] authValue;
	private byte[] seedKey;
	
	// header bytes are accepted but not kept
	public void setHeaderByte0( byte b ) {
		
	}

	public void setEndpoint(byte[] endpoint) {
		this.endpoint = endpoint;
	}

	public byte[] getEndpoint() {
		return endpoint;
	}

	public void setHeaderByte1(byte b) {
		
	}

	public void setAuthValue(byte[] authValue) {
		this.authValue = authValue;
	}

	public byte[] getAuthValue() {
		return authValue;
	}

	public void setHeaderByte2(byte b) {
		
	}

	/**
	 * This key is passed to SEED CBC decryption of the server payload.
	 */
	public void setSeedKey(byte[] seedKey) {
		this.seedKey = seedKey;
	}

	public byte[] getSeedKey() {
		return seedKey;
	}

}
