package com.lordara.provider.crypto.cipher.jni;

import com.lordara.provider.crypto.cipher.CBCWrapper;

/**
 * SEED of the native engine (NSeed) in CBC mode, with PKCS#5 padding unless NoPadding is set.
 */
public class NSeedcbc extends CBCWrapper {

	public NSeedcbc() {
		super(NSeedKeyFactory.wrap(new NSeed()));
		paddingMode = 1;
	}
}
