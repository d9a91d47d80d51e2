/*
 * Encrypts and decrypts byte arrays with DES or Triple DES through javax.crypto, using one static
 * key shared by every caller. A key must be stored first through setDESKey or setKey. encrypt and
 * decrypt then get a key object from getKey whose type follows the transformation string, and they
 * add an eight-byte IV only when that string contains "/CBC". Any failure is printed and returns
 * null instead of throwing.
 */
package kr.co.cymetor.utils;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TripleDes {

	/** key */
	private static byte[] desKey;

	public static byte[] decrypt(final byte[] buf, final String trans) {
		byte[] ret = null;
		if(buf == null || buf.length == 0) { return ret; }
		try {
			Cipher cipher = Cipher.getInstance(trans);
			if(!trans.contains("/CBC")) {
				// ECB
				cipher.init(Cipher.DECRYPT_MODE, getKey(trans));
			} else {
				// CBC 면 ivKey 사용
				byte[] ivKey = new byte[8];
				IvParameterSpec ips = new IvParameterSpec(ivKey);
				cipher.init(Cipher.DECRYPT_MODE, getKey(trans), ips);
			}
			ret = cipher.doFinal(buf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Pads a hex string by appending "80" and then "00" pairs until the byte count (length / 2) is
	 * a multiple of 8. For example, "AABB" becomes "AABB80" (3 bytes), needs = (8 - 3) % 8 = 5,
	 * and the result is 16 hex characters. Input that is already 8 bytes still gains a full extra
	 * block.
	 */
	public static String desPadding( String data ) {
		String pad = new StringBuilder(String.valueOf(data)).append("80").toString();
		int needs = (8 - (pad.length()/2) % 8) % 8;
		for( int i=0; i<needs; i++ ) {
			pad = new StringBuilder(String.valueOf(pad)).append("00").toString();
		}
		return pad;
	}

	public static byte[] encrypt(final byte[] buf, final String trans) {
		byte[] ret = null;
		if(buf == null || buf.length == 0) { return ret; }
		try {
			Cipher cipher = Cipher.getInstance(trans);
			if(trans.contains("/CBC")) {
				// CBC 면 ivKey 사용
				byte[] ivKey = new byte[8];
				IvParameterSpec ips = new IvParameterSpec(ivKey);
				cipher.init(Cipher.ENCRYPT_MODE, getKey(trans), ips);
			} else {
				cipher.init(Cipher.ENCRYPT_MODE, getKey(trans));
			}
			ret = cipher.doFinal(buf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}


	/**
	 * Uses DESedeKeySpec when the transformation contains "DESede" and DESKeySpec otherwise. An
	 * invalid or unset key is printed and returns null, which then makes cipher.init fail inside
	 * encrypt or decrypt, so they return null.
	 */
	public static Key getKey(final String trans) {
		try {
			if(trans.contains("DESede")) { return getDesedeKey(TripleDes.desKey); }
			return getDesKey(TripleDes.desKey);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Key getDesKey(final byte[] byteKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
		DESKeySpec desKeySpec = new DESKeySpec(byteKey);
		return SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec);
	}

	public static Key getDesedeKey(final byte[] byteKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
		DESedeKeySpec desKeySpec = new DESedeKeySpec(byteKey);
		return SecretKeyFactory.getInstance("DESede").generateSecret(desKeySpec);
	}

	public static void setDESKey(final byte[] key) {
		desKey = key;
	}

	/**
	 * Builds a 24-byte Triple DES key laid out as K1 K2 K1 from the first 16 input bytes. Input
	 * shorter than 16 bytes makes arraycopy throw.
	 */
	public static void setKey(final byte[] byteKey) {
		byte[] desKey = new byte[24];
		System.arraycopy(byteKey, 0, desKey, 0, 16);
		System.arraycopy(byteKey, 0, desKey, 16, 8);
		TripleDes.desKey = desKey;
	}
}
