package com.lordara.provider.crypto.md;

import org.bouncycastle.crypto.digests.RIPEMD160Digest;

/**
 * RIPEMD-160 message digest.
 */
public class RIPEMD160 extends BCDigest {

	public RIPEMD160() {
		super("RIPEMD160", new RIPEMD160Digest());
	}
}
