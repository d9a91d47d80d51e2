package kr.co.cymetor.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TripleDesTest {

	private static final byte[] KEY16 = BinaryUtil.parseHexString("0123456789ABCDEFFEDCBA9876543210");

	@Test
	public void encryptThenDecryptGivesTheInputBack() {
		TripleDes.setKey(KEY16);
		byte[] plain = "balance=1000".getBytes();
		byte[] enc = TripleDes.encrypt(plain, "DESede/ECB/PKCS5Padding");
		assertEquals(16, enc.length);
		assertArrayEquals(plain, TripleDes.decrypt(enc, "DESede/ECB/PKCS5Padding"));
	}

	@Test
	public void cbcAndSingleDesDecryptWhatEncryptGave() {
		byte[] plain = "balance=1000".getBytes();
		TripleDes.setKey(KEY16);
		assertArrayEquals(plain, TripleDes.decrypt(TripleDes.encrypt(plain, "DESede/CBC/PKCS5Padding"), "DESede/CBC/PKCS5Padding"));
		TripleDes.setDESKey(BinaryUtil.parseHexString("0123456789ABCDEF"));
		for (String trans : new String[] { "DES/CBC/PKCS5Padding", "DES/ECB/PKCS5Padding" })
			assertArrayEquals(trans, plain, TripleDes.decrypt(TripleDes.encrypt(plain, trans), trans));
	}

	@Test
	public void twoKeyTripleDesKnownAnswer() {
		// two-key 3DES (K1 K2 K1) of 0123456789ABCDEF under 0123456789ABCDEF FEDCBA9876543210, ECB (openssl enc -des-ede)
		TripleDes.setKey(KEY16);
		byte[] enc = TripleDes.encrypt(BinaryUtil.parseHexString("0123456789ABCDEF"), "DESede/ECB/NoPadding");
		assertArrayEquals(BinaryUtil.parseHexString("1A4D672DCA6CB335"), enc);
	}

	@Test
	public void desPaddingAddsMarkerAndZerosToABlock() {
		assertEquals("1122800000000000", TripleDes.desPadding("1122"));
		assertEquals("0011223344556677" + "8000000000000000", TripleDes.desPadding("0011223344556677"));
		// seven bytes and the marker fill the block: no zeros follow
		assertEquals("1122334455667780", TripleDes.desPadding("11223344556677"));
	}
}
