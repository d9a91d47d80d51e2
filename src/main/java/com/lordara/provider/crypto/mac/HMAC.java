/*
 * Computes HMAC over a chosen message digest. The constructor picks a pair of digests and a block
 * size. initImpl turns the key into inner and outer pads and feeds one pad to each digest. The
 * update methods feed message bytes into the inner digest only, and doFinalImpl hashes the inner
 * result under the outer digest. Each final reseeds both digests with the pads, so several MACs
 * can follow one init; resetImpl instead clears the pads and the initialized flag, so initImpl
 * must run again.
 */
package com.lordara.provider.crypto.mac;

import com.lordara.cryptox.MacSpi;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.md.HAS160;
import com.lordara.provider.crypto.md.MD5;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.md.SHA384;
import com.lordara.provider.crypto.md.SHA512;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

/**
 * MessageDigest를 이용한 HMAC 구현.
 *
 * MessageDigest 알고리즘에 따라 함께 구현된다.
 *
 */
public class HMAC extends MacSpi {
	/**
	 * Written by every constructor call, so it holds the name given to the most recent HMAC built;
	 * long keys are hashed with the instance's own digest instead.
	 */
	public static String algorithm = "SHA";

	private MessageDigest innerDigest;
	private MessageDigest outerDigest;
	private int blockSize;
	private byte[] ipad;
	private byte[] opad;
	private byte[] innerHash;

	private byte[] keyBytes;
	private boolean initialized = false;

	/**
	 * Matches the digest name case-insensitively. Separate inner and outer digests let each keep
	 * its own running state. The block size is 64 bytes for SHA1, HAS160, SHA224, SHA256 and MD5,
	 * and 128 bytes for SHA384 and SHA512; a digest found through the provider gets 128 bytes when
	 * its output is longer than 32 bytes, else 64.
	 */
	public HMAC(String algorithm) {
		HMAC.algorithm = algorithm;
		try {
			if (algorithm.equalsIgnoreCase("SHA1")) {
				innerDigest = new SHA1();
				outerDigest = new SHA1();
				blockSize = 64;
				ipad = new byte[blockSize];
				opad = new byte[blockSize];
			} else if (algorithm.equalsIgnoreCase("HAS160")) {
				innerDigest = new HAS160();
				outerDigest = new HAS160();
				blockSize = 64;
				ipad = new byte[blockSize];
				opad = new byte[blockSize];
			} else if (algorithm.equalsIgnoreCase("SHA224")) {
				innerDigest = new SHA224();
				outerDigest = new SHA224();
				blockSize = 64;
				ipad = new byte[blockSize];
				opad = new byte[blockSize];
			} else if (algorithm.equalsIgnoreCase("SHA256")) {
				innerDigest = new SHA256();
				outerDigest = new SHA256();
				blockSize = 64;
				ipad = new byte[blockSize];
				opad = new byte[blockSize];
			} else if (algorithm.equalsIgnoreCase("SHA384")) {
				innerDigest = new SHA384();
				outerDigest = new SHA384();
				blockSize = 128;
				ipad = new byte[blockSize];
				opad = new byte[blockSize];
			} else if (algorithm.equalsIgnoreCase("SHA512")) {
				innerDigest = new SHA512();
				outerDigest = new SHA512();
				blockSize = 128;
				ipad = new byte[blockSize];
				opad = new byte[blockSize];
			} else if (algorithm.equalsIgnoreCase("MD5")) {
				innerDigest = new MD5();
				outerDigest = new MD5();
				blockSize = 64;
				ipad = new byte[blockSize];
				opad = new byte[blockSize];
			} else {
				// An unlisted name throws here only to reach the catch below, which looks the
				// digest up through the provider instead.
				throw new RuntimeException(algorithm + " is not supported");
			}
		} catch (Exception e) {
			try {
				innerDigest = MessageDigest.getInstance(algorithm, LordaraProvider.NAME);
				outerDigest = MessageDigest.getInstance(algorithm, LordaraProvider.NAME);
				// For example, a 48-byte digest gets a 128-byte block and a 20-byte digest gets a
				// 64-byte block.
				blockSize = outerDigest.getDigestLength() > 32 ? 128 : 64;
				ipad = new byte[blockSize];
				opad = new byte[blockSize];
			} catch (Exception e1) {
				throw new RuntimeException(algorithm + " is not installed");
			}
		}

		// Holds the inner digest's result between the two passes.
		innerHash = new byte[outerDigest.getDigestLength()];
	}

	private void initPads(byte[] key) {
		// A key exactly blockSize long is used as is; only longer keys are replaced by their
		// digest, e.g. a 100-byte key under SHA256 becomes 32 bytes. digest() leaves innerDigest
		// reset, so it is empty again before the inner pad is fed.
		if (key.length > blockSize) {
			try {
				MessageDigest md = innerDigest;
				md.update(key);
				key = md.digest();
			} catch (Exception e) {
			}
		}

        // This relies on the pads being all zero, which resetImpl ensures at the start of
        // initImpl. Bytes past the key become the bare pad constants, so a 16-byte key with a
        // 64-byte block gives ipad bytes 16 to 63 of 0x36.
        System.arraycopy(key, 0, ipad, 0, key.length);
        System.arraycopy(key, 0, opad, 0, key.length);

        for(int i = 0; i < blockSize; i++) {
        	ipad[i] ^= 0x36;
        	opad[i] ^= 0x5C;
        }

		innerDigest.update(ipad);
		outerDigest.update(opad);
	}

	@Override
	protected void updateByte(byte input) {
		// Message bytes go only to the inner digest; the outer one holds just its pad until
		// doFinalImpl.
		if (!initialized) throw new IllegalStateException("MAC not initialized.");

		innerDigest.update(input);
	}

	@Override
	protected void initImpl(Key key, AlgorithmParameterSpec params) throws InvalidKeyException {
		resetImpl();
		if (key == null) {
			throw new InvalidKeyException("hmac key is null");
		}
		// Only the encoded bytes are used, so the algorithm name a SecretKeySpec carries is not
		// checked.
		if (!((key instanceof HMACKey
				|| key instanceof SecretKeySpec))) {
			throw new InvalidKeyException("not hmac key");
		}

		keyBytes = key.getEncoded();
		initPads(keyBytes);

		initialized = true;
	}

	@Override
	protected void updateBytes(byte[] input, int offset, int len) {
		if (!initialized) throw new IllegalStateException("MAC not initialized.");
		innerDigest.update(input, offset, len);
	}

	@Override
	protected byte[] doFinalImpl() {
		if (!initialized) throw new IllegalStateException("MAC not initialized.");
		byte[] ret = null;

		try {
			// This writes the inner hash into innerHash and resets the inner digest; the outer
			// digest then hashes its pad followed by that value.
			innerDigest.digest(innerHash, 0, innerHash.length);
			outerDigest.update(innerHash);
			ret = outerDigest.digest();

			// seed the digests with the pads again for the next MAC
			innerDigest.update(ipad);
			outerDigest.update(opad);
		} catch (Exception e) {
			ret = null;
		}

		return ret;
	}

	@Override
	protected int getMacLengthImpl() {
		// Equals the digest output, e.g. 32 bytes for SHA256 and 64 for SHA512.
		return outerDigest.getDigestLength();
	}

	@Override
	protected void resetImpl() {
		// Zeroing the pads stops bytes of an earlier, longer key from remaining after initPads
		// copies a shorter one.
		for(int i = 0; i < blockSize; i++) {
			ipad[i] = 0x00;
			opad[i] = 0x00;
		}
		initialized = false;
		innerDigest.reset();
		outerDigest.reset();

	}
}
