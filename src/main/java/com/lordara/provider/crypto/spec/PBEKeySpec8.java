package com.lordara.provider.crypto.spec;

import com.lordara.cryptox.spec.PBEKeySpec;

/**
 * A password whose PBE key bytes are made so that each password char is one byte (its low 8 bits) (see PKCS5KeyFactory).
 */
public class PBEKeySpec8 extends PBEKeySpec {

	public PBEKeySpec8(char[] password) {
		super(password);
	}
}
