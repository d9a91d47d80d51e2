package com.lordara.provider.crypto.cipher.jni;

import com.lordara.provider.crypto.cipher.CTRISOWrapper;

/**
 * SEED of the native engine (NSeed) in CTR mode.
 */
public class NSeedctriso extends CTRISOWrapper {

	public NSeedctriso() {
		super(NSeedKeyFactory.wrap(new NSeed()));
	}
}
