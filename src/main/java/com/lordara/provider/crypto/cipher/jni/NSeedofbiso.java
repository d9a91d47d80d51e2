package com.lordara.provider.crypto.cipher.jni;

import com.lordara.provider.crypto.cipher.OFBISOWrapper;

/**
 * SEED of the native engine (NSeed) in OFB mode.
 */
public class NSeedofbiso extends OFBISOWrapper {

	public NSeedofbiso() {
		super(NSeedKeyFactory.wrap(new NSeed()));
	}
}
