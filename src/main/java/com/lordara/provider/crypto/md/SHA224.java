package com.lordara.provider.crypto.md;

import org.bouncycastle.crypto.digests.SHA224Digest;

/**
 * SHA-224 message digest.
 */
public class SHA224 extends BCDigest {

	public SHA224() {
		super("SHA224", new SHA224Digest());
	}
}
