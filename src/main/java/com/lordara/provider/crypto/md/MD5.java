package com.lordara.provider.crypto.md;

import org.bouncycastle.crypto.digests.MD5Digest;

/**
 * MD5 message digest.
 */
public class MD5 extends BCDigest {

	public MD5() {
		super("MD5", new MD5Digest());
	}
}
