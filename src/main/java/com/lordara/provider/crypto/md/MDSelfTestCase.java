package com.lordara.provider.crypto.md;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.MessageDigest;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.SelfTestCase;

import java.util.Arrays;

/**
 * Known-answer tests of the digests over "abc".
 */
public class MDSelfTestCase implements SelfTestCase {

	private static void check(MessageDigest md, String expected) {
		byte[] out = md.digest("abc".getBytes());
		if (!Arrays.equals(Hex.parseHexaString(expected), out))
			throw new KSXRuntimeException(md.getAlgorithm() + " SelfTest Failed");
	}

	public void selfTest() {
		try {
			check(new SHA1(), "a9993e364706816aba3e25717850c26c9cd0d89d");
			check(new SHA256(), "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad");
			check(new HAS160(), "975e810488cf2a3d49838478124afce4b1c78804");
		} catch (KSXRuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new KSXRuntimeException("MD SelfTest Error", e);
		}
	}
}
