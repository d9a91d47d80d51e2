package com.lordara.xsafe.cert;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.lordara.xsafe.util.ExtrusXSafeKey;
import com.lordara.xsafe.util.NFilterXSafePublicKey;

/**
 * 보안 키패드가 암호화해 넘긴 비밀번호를 푼다.
 * <p>
 * mode (int 인자): 0 이하 = 암호화되지 않은 입력, 2 = Extrus 키패드 (ExtrusXSafeKey),
 * 그 밖의 양수 = NFilter 키패드. boolean 인자가 true 이면 NFilter 키패드.
 * <p>
 * NFilter 입력 (앱이 키패드 결과 extra "aesencdata" 로 받는 값): AES(ECB/PKCS5) 암호문의 hex.
 * 키 = md5hex(KEYPAD_KEY xor (xorWithMd5(pub) xor deriveKey(pub))) 의 ASCII, pub = NFilterXSafePublicKey (72자).
 * 키패드 쪽 암호화(nfilter)와 앱의 NFilterXSafeUtil 이 같은 키와 알고리즘을 쓴다.
 */
public class KeyPadCipher
{
	/** 키패드와 공유하는 키 (NFilterXSafeUtil 과 같은 값). */
	static final String KEYPAD_KEY = "NFILTER_KEYPAD_KEY_PLACEHOLDER";

	public static final int MODE_PLAIN = 0;
	public static final int MODE_NFILTER = 1;
	public static final int MODE_EXTRUS = 2;

	public static char[] decryptByMode(String enc, int mode)
	{
		if (enc == null)
			return null;
		if (mode <= MODE_PLAIN)
			return enc.toCharArray();
		if (mode == MODE_EXTRUS)
			return ExtrusXSafeKey.getDecryptedForExtrus(enc);
		return decryptNFilter(enc).toCharArray();
	}

	public static char[] decryptToChars(String enc, int mode)
	{
		return decryptByMode(enc, mode);
	}

	public static char[] decryptPinToChars(String enc, int mode) throws INIXSAFEException
	{
		try {
			return decryptByMode(enc, mode);
		} catch (RuntimeException e) {
			throw new INIXSAFEException("키패드 입력값 복호화 실패", "3007");
		}
	}

	public static String maybeDecrypt(String enc, boolean encrypted)
	{
		return encrypted && enc != null ? decryptNFilter(enc) : enc;
	}

	public static String decryptIfEnabled(String enc, boolean enabled)
	{
		return maybeDecrypt(enc, enabled);
	}

	public static String decryptPin(String enc, boolean encrypted)
	{
		return maybeDecrypt(enc, encrypted);
	}

	public static String decryptVf21Pin(String enc, boolean encrypted)
	{
		return maybeDecrypt(enc, encrypted);
	}

	public static String[] decryptPair(String a, String b, boolean encrypted)
	{
		return new String[] { maybeDecrypt(a, encrypted), maybeDecrypt(b, encrypted) };
	}

	public static RuntimeException pinDecryptException()
	{
		return new INIXSAFEProtocolException("키패드 입력값 복호화 실패", 5020);
	}

	static String decryptNFilter(String hex)
	{
		try {
			String pub = NFilterXSafePublicKey.getPublicKey();
			String pubMd5 = new String(xor(md5Hex(pub.getBytes()), pub));
			String derived = new String(deriveKey(pub));
			String skey = md5Hex(xor(KEYPAD_KEY, new String(xor(pubMd5, derived))));
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(skey.getBytes(), "AES"));
			byte[] enc = new byte[hex.length() / 2];
			for (int i = 0; i < enc.length; i++)
				enc[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
			return new String(cipher.doFinal(enc));
		} catch (Exception e) {
			throw new INIXSAFEProtocolException("NFilter 문자열 복호화 실패: " + e, 5020);
		}
	}

	private static String md5Hex(byte[] data) throws Exception
	{
		byte[] h = MessageDigest.getInstance("MD5").digest(data);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < h.length; i++)
			sb.append(Integer.toString((h[i] & 0xff) + 0x100, 16).substring(1));
		return sb.toString();
	}

	private static byte[] xor(String a, String b)
	{
		byte[] x = a.getBytes();
		byte[] y = b.getBytes();
		byte[] r = new byte[Math.min(x.length, y.length)];
		for (int i = 0; i < r.length; i++)
			r[i] = (byte) (x[i] ^ y[i]);
		return r;
	}

	private static byte[] combine(byte[] a, byte[] b, boolean and)
	{
		byte[] r = new byte[Math.max(a.length, b.length)];
		for (int i = 0; i < a.length && i < b.length; i++)
			r[i] = (byte) (and ? a[i] & b[i] : a[i] | b[i]);
		return r;
	}

	/** 공개키 72자를 8자씩 9조각으로 나눠 (0&1)&(2&3) xor (4|5)|(6|7) 의 md5 hex 를 만든다. */
	private static byte[] deriveKey(String pub) throws Exception
	{
		byte[][] p = new byte[9][];
		for (int i = 0; i < 9; i++)
			p[i] = pub.substring(i * 8, i * 8 + 8).getBytes();
		byte[] and = combine(combine(p[0], p[1], true), combine(p[2], p[3], true), true);
		byte[] or = combine(combine(p[4], p[5], false), combine(p[6], p[7], false), false);
		return md5Hex(xor(new String(and), new String(or))).getBytes();
	}
}
