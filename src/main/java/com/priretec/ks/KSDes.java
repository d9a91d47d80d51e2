package com.priretec.ks;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KSDes {

	/**
	 * DES-CBC MAC: key의 앞 8바이트로 data(8의 배수)를 iv에서 CBC 암호화한 마지막 블록 8바이트.
	 */
	public byte[] CBCDesMac(byte[] data, byte[] iv, byte[] key) {
		try {
			Cipher des = Cipher.getInstance("DES/CBC/NoPadding");
			des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"), new IvParameterSpec(iv, 0, 8));
			byte[] enc = des.doFinal(data);
			byte[] mac = new byte[8];
			System.arraycopy(enc, enc.length - 8, mac, 0, 8);
			return mac;
		} catch (Exception e) {
			throw new IllegalArgumentException("CBCDesMac error : " + e.getMessage(), e);
		}
	}
}
