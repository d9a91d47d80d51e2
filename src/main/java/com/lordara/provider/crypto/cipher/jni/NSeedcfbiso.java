package com.lordara.provider.crypto.cipher.jni;

import com.lordara.provider.crypto.cipher.CFBISOWrapper;

/**
 * SEED of the native engine (NSeed) in CFB mode.
 */
public class NSeedcfbiso extends CFBISOWrapper {

	public NSeedcfbiso() {
		super(NSeedKeyFactory.wrap(new NSeed()));
	}
}
