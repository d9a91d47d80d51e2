package com.lordara.provider.crypto.cipher;

/**
 * DESede in ECB mode, with PKCS#5 padding unless NoPadding is set.
 */
public class DESedeecb extends DESede {

	public DESedeecb() {
		padding = true;
	}
}
