/*
 * Computes SHA-1 digests in plain Java. getDigestOfBytes runs hashBytes, which resets hashState
 * from initialHash, pads the message, loads each 64-byte block big-endian into the first 16
 * schedule words and calls compressBlock. The five state words are then written out big-endian as
 * 20 bytes, and getDigestOfString renders them as 40 lowercase hex characters. hashState and
 * schedule are instance fields, so one instance can be reused for successive digests, but
 * concurrent calls on it would interleave their writes.
 */
package com.quarira.transkey;

public class SSCrypto_SHA1 {
    private final int[] initialHash;
    private int[] hashState;
    private int[] schedule;

    public SSCrypto_SHA1() {
        // The standard SHA-1 initial hash values; they are copied into hashState at the start of
        // each digest, so no digest depends on an earlier one.
        initialHash = new int[]{1732584193, -271733879, -1732584194, 271733878, -1009589776};
        hashState = new int[5];
        schedule = new int[80];
    }

    private int rotateLeft(int value, int shift) {
        // Subtraction binds tighter than the shifts, and the shifts bind tighter than |, so this
        // is (value >>> (32 - shift)) | (value << shift); callers pass 1, 5 and 30.
        return value >>> 32 - shift | value << shift;
    }

    private int choose(int x, int y, int z) {
        // Takes the bits of y where x is 1 and the bits of z where x is 0.
        return ~x & z | y & x;
    }

    private int readIntBigEndian(byte[] message, int index) {
        // Masking with 255 undoes the sign extension of Java's signed bytes before shifting.
        int result =  message[index] & 255;
        result <<= 24;
        result |= (message[index + 1] & 255) << 16;
        result |= (message[index + 2] & 255) << 8;
        result |= message[index + 3] & 255;

        return result;
    }

    private static String toHex(byte aByte) {
        char[] hexDigits =
                new char[]{'0', '1', '2', '3', '4', '5', '6', '7',
                        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        // The byte is sign-extended to int, yet >>> 4 & 15 still yields the high nibble: byte -1
        // becomes 0xFFFFFFFF, shifts to 0x0FFFFFFF and masks to 15, giving 'f'.
        char[] hexChars = new char[]{hexDigits[aByte >>> 4 & 15],
                hexDigits[aByte & 15]};

        return new String(hexChars);
    }

    private void compressBlock() {
        int round;


        // Expands the 16 words loaded by hashBytes into the full 80-word schedule.
        for (round = 16; round <= 79; ++round) {
            schedule[round] = rotateLeft(schedule[round - 3] ^ schedule[round
                    - 8] ^ schedule[round - 14] ^ schedule[round - 16], 1);
        }

        int[] workHash = new int[5];
        for (int i = 0; i < workHash.length; ++i) {
            workHash[i] = hashState[i];
        }


        // Four 20-round stages that differ only in the mixing function (choose, parity, majority,
        // parity) and in the added constant; int addition wraps modulo 2^32, as SHA-1 requires.
        for (round = 0; round <= 19; ++round) {
            int temp = rotateLeft(workHash[0], 5)
                    + choose(workHash[1], workHash[2], workHash[3])
                    + workHash[4] + schedule[round] + 1518500249;
            workHash[4] = workHash[3];
            workHash[3] = workHash[2];
            workHash[2] = rotateLeft(workHash[1], 30);
            workHash[1] = workHash[0];
            workHash[0] = temp;
        }

        for (round = 20; round <= 39; ++round) {
            int temp = rotateLeft(workHash[0], 5)
                    + parity(workHash[1], workHash[2], workHash[3])
                    + workHash[4] + schedule[round] + 1859775393;
            workHash[4] = workHash[3];
            workHash[3] = workHash[2];
            workHash[2] = rotateLeft(workHash[1], 30);
            workHash[1] = workHash[0];
            workHash[0] = temp;
        }

        for (round = 40; round <= 59; ++round) {
            int temp = rotateLeft(workHash[0], 5)
                    + majority(workHash[1], workHash[2], workHash[3])
                    + workHash[4] + schedule[round] - 1894007588;
            workHash[4] = workHash[3];
            workHash[3] = workHash[2];
            workHash[2] = rotateLeft(workHash[1], 30);
            workHash[1] = workHash[0];
            workHash[0] = temp;
        }


        for (round = 60; round <= 79; ++round) {
            int temp = rotateLeft(workHash[0], 5)
                    + parity(workHash[1], workHash[2], workHash[3])
                    + workHash[4] + schedule[round] - 899497514;

            workHash[4] = workHash[3];
            workHash[3] = workHash[2];
            workHash[2] = rotateLeft(workHash[1], 30);
            workHash[1] = workHash[0];
            workHash[0] = temp;
        }



        // Adds this block's result into the running state, which the next block starts from.
        for (round = 0; round < workHash.length; ++round) {
            hashState[round] += workHash[round];
        }


        // Leaves no message words in the schedule between blocks or calls; words 0 to 15 are
        // reloaded before each compressBlock anyway.
        for (round = 0; round < schedule.length; ++round) {
            schedule[round] = 0;
        }
    }

    private void writeIntBigEndian(int value, byte[] out,
                                   int offset) {
        out[offset] = (byte) (value >>> 24);
        out[(offset + 1)] = (byte) (value >>> 16);
        out[(offset + 2)] = (byte) (value >>> 8);
        out[(offset + 3)] = (byte) value;
    }

    /**
     * Appends 0x80, then zeros, then the 8-byte big-endian bit length, so the result is a multiple
     * of 64 and the length ends the last block. Example: 3 bytes become 64, with 0x80 at index 3
     * and the length at 56 to 63; 60 bytes leave no room for the length, so 59 zeros follow 0x80
     * and the total is 128.
     */
    private byte[] pad(byte[] message) {
        int messageLength = message.length;

        int paddedLength;
        int tailLength = message.length % 64;
        int zeroCount = 63;

        if (tailLength < 56) {
            zeroCount = 55 - tailLength;
            paddedLength = messageLength - tailLength;
            paddedLength += 64;
        } else if (tailLength == 56) {
            paddedLength = messageLength + 8;
            paddedLength += 64;
        } else {
            zeroCount = 63 - tailLength + 56;
            paddedLength = messageLength + 64 - tailLength + 64;
        }

        byte[] result = new byte[paddedLength];

        for (int i = 0; i < messageLength; ++i) {
            result[i] = message[i];
        }

        result[messageLength] = -128;

        int index = messageLength + 1;
        for (int i = index; i < index + zeroCount; ++i) {
            result[i] = 0;
        }


        index += zeroCount;

        // Multiplying by 8L widens to long before the product, so lengths of 2^28 bytes or more do
        // not overflow.
        long bitLength = messageLength * 8L;

        byte byte1 = (byte) (bitLength & 255);
        byte byte2 = (byte) (bitLength >> 8 & 255);
        byte byte3 = (byte) (bitLength >> 16 & 255);
        byte byte4 = (byte) (bitLength >> 24 & 255);
        byte byte5 = (byte) (bitLength >> 32 & 255);
        byte byte6 = (byte) (bitLength >> 40 & 255);
        byte byte7 = (byte) (bitLength >> 48 & 255);
        byte byte8 = (byte) (bitLength >> 56);

        result[(index++)] = byte8;
        result[(index++)] = byte7;
        result[(index++)] = byte6;
        result[(index++)] = byte5;
        result[(index++)] = byte4;
        result[(index++)] = byte3;
        result[(index++)] = byte2;
        result[(index++)] = byte1;


        return result;
    }

    private int parity(int x, int y, int z) {
        return x ^ y ^ z;
    }

    private static String bytesToHex(byte[] bytes) {
        String result = "";
        for (int i = 0; i < bytes.length; ++i) {
            result = result + toHex(bytes[i]);
        }
        return result;
    }

    private int majority(int x, int y, int z) {
        return x & z | x & y | y & z;
    }


    private int hashBytes(byte[] message) {
        System.arraycopy(initialHash, 0, hashState, 0, initialHash.length);

        message = pad(message);

        // Counts 64-byte blocks, not ints; the padded length is always a multiple of 64.
        int lengthInInts = message.length / 64;


        for (int i = 0; i < lengthInInts; ++i) {
            for (int j = 0; j < 16; ++j) {
                schedule[j] = readIntBigEndian(message,
                        i * 64 + j * 4);
            }
            compressBlock();
        }

        return 20;
    }

    public static void main(String[] args) {
        System.out.println("1");

        String input = "1";

        SSCrypto_SHA1 sha1 = new SSCrypto_SHA1();


        String digest = sha1.getDigestOfString(input.getBytes());

        System.out.println(digest);
    }

    public byte[] getDigestOfBytes(byte[] data) {
        hashBytes(data);

        byte[] digest = new byte[20];

        for (int i = 0; i < hashState.length; ++i) {
            writeIntBigEndian(hashState[i], digest, i * 4);
        }

        return digest;
    }

    public String getDigestOfString(byte[] data) {
        return bytesToHex(getDigestOfBytes(data));
    }
}
