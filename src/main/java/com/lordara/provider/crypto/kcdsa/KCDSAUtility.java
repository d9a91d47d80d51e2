/*
 * Expands a seed to the requested bit length by hashing the seed followed by a one-byte counter.
 */
package com.lordara.provider.crypto.kcdsa;

import java.security.DigestException;
import java.security.MessageDigest;

public class  KCDSAUtility {

  static final byte[] bitMasks = {(byte) 0xFF, (byte) 0x7F, (byte) 0x3F, (byte) 0x1F, (byte) 0x0F, (byte) 0x07,
          (byte) 0x03, (byte) 0x01};

  public static void PRNG(byte[] seed, byte[] derived, int derivedBitLength, MessageDigest digest)
          throws DigestException {
      int numBytes = digest.getDigestLength();
      byte[] md = new byte[numBytes];

      int numBits = numBytes * 8;
      // the integer round down division is needed here, fullRounds must be an integer number
      int fullRounds = derivedBitLength / numBits;

      int numDerivedBits = derivedBitLength % numBits;
      int derivedPartialByteLength = numDerivedBits % 8;

      int numDerivedBytes = numDerivedBits / 8;

      if (derivedPartialByteLength != 0)
          numDerivedBytes++;

      for (int i = 0; i < fullRounds; i++) {
          digest.update(seed);
          digest.update((byte) i);
          // Full blocks fill derived from its end backward; with a 32-byte digest and 300 bits,
          // round 0 fills the last 32 bytes.
          int offset = derived.length - numBytes * (i + 1);
          digest.digest(derived, offset, numBytes);
      }

      digest.update(seed);
      digest.update((byte) fullRounds);
      digest.digest(md, 0, numBytes);
      // The final round puts the trailing 6 bytes (44 bits, rounded up) of its hash at the front,
      // so derived should be 38 bytes.
      System.arraycopy(md, numBytes - numDerivedBytes, derived, 0, numDerivedBytes);

      // For 300 bits the mask index is 4, trimming derived[0] so exactly 300 bits remain.
      derived[0] &= bitMasks[(8 - derivedPartialByteLength) % 8];
  }
}
