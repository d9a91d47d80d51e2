package com.lordara.provider.crypto.md;

import org.bouncycastle.crypto.digests.SHA512Digest;

/**
 * SHA-512 message digest.
 */
public class SHA512 extends BCDigest {

	public SHA512() {
		super("SHA512", new SHA512Digest());
	}
}
