package com.lordara.provider.crypto.spec;

import com.lordara.cryptox.spec.PBEKeySpec;

/**
 * A password whose PBE key bytes are made so that each password char is two big-endian bytes, with two zero bytes at the end (PKCS#12) (see PKCS5KeyFactory).
 */
public class PBEKeySpec16 extends PBEKeySpec {

	public PBEKeySpec16(char[] password) {
		super(password);
	}
}
