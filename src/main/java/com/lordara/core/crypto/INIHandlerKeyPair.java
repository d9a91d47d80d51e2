package com.lordara.core.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Vector;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.FileHandler;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.pki.pkcs12.CertificateAndPrivateKey;
import com.lordara.pki.pkcs12.PKCS12;
import com.lordara.pki.util.Base64Util;
import com.lordara.provider.crypto.LordaraProvider;

/**
 * 암호화된 개인키(PKCS#8 EncryptedPrivateKeyInfo, signPri.key) 와 PKCS#12 처리.
 * 실패는 INICoreException 으로 알리며, 그 메시지는 원인 예외의 클래스 이름이다.
 */
public class INIHandlerKeyPair extends CryptoVerification
{
	/** KISA 개인키 속성 randomNum (VID 계산용 난수). */
	public static final String OID_VID_RANDOM = "1.2.410.200004.10.1.1.3";
	/** pbeWithSHA1AndSEED-CBC (KISA). */
	public static final String OID_SEED_PBE = "1.2.410.200004.1.15";
	private static final int PBE_ITERATION = 2048;

	private static INICoreException fail(Throwable t)
	{
		if (t instanceof INICoreException)
			return (INICoreException) t;
		INICoreException e = new INICoreException(t.getClass().getSimpleName());
		e.initCause(t);
		return e;
	}

	private static byte[] read(String path)
	{
		try {
			return FileHandler.readFile(path);
		} catch (Exception e) {
			throw fail(e);
		}
	}

	public static PrivateKey loadPrivateKey(byte[] encKey, char[] password)
	{
		try {
			return new EncryptedPrivateKeyInfo(encKey).decrypt(new PBEKeySpec(password));
		} catch (Throwable t) {
			throw fail(t);
		}
	}

	public static PrivateKey loadPrivateKey(byte[] encKey, String password)
	{
		return loadPrivateKey(encKey, password.toCharArray());
	}

	public static PrivateKey loadPrivateKey(String path, String password)
	{
		return loadPrivateKey(read(path), password.toCharArray());
	}

	/**
	 * 비밀번호를 MS949(KS X 1001) 바이트로 넣어 만든 개인키를 읽는다 (한글 비밀번호로 만든 키).
	 */
	public static PrivateKey loadUserPrivateKey(byte[] encKey, char[] password)
	{
		try {
			byte[] b = new String(password).getBytes("MS949");
			char[] c = new char[b.length];
			for (int i = 0; i < b.length; i++)
				c[i] = (char) (b[i] & 0xff);
			return loadPrivateKey(encKey, c);
		} catch (java.io.UnsupportedEncodingException e) {
			throw fail(e);
		}
	}

	public static PrivateKey loadUserPrivateKey(byte[] encKey, String password)
	{
		return loadUserPrivateKey(encKey, password.toCharArray());
	}

	public static PrivateKey loadUserPrivateKey(String path, String password)
	{
		return loadUserPrivateKey(read(path), password.toCharArray());
	}

	/** 개인키를 password 로 암호화한 EncryptedPrivateKeyInfo(DER)를 만든다. */
	public static byte[] getEncryptedPrivateKey(PrivateKey key, char[] password)
	{
		try {
			byte[] salt = new byte[8];
			new SecureRandom().nextBytes(salt);
			AlgorithmParameters params = AlgorithmParameters.getInstance("PBE", LordaraProvider.NAME);
			params.init(new PBEParameterSpec(salt, PBE_ITERATION));
			AlgorithmID algId = new AlgorithmID(OID_SEED_PBE);
			algId.setParameter(params.getEncoded());
			return new EncryptedPrivateKeyInfo(new PrivateKeyInfo(key), new PBEKeySpec(password), algId).getEncoded();
		} catch (Throwable t) {
			throw fail(t);
		}
	}

	public static byte[] getEncryptedPrivateKey(PrivateKey key, String password)
	{
		return getEncryptedPrivateKey(key, password.toCharArray());
	}

	public static byte[] doPrivateKeyChangePassword(byte[] encKey, char[] oldPassword, char[] newPassword)
	{
		return getEncryptedPrivateKey(loadPrivateKey(encKey, oldPassword), newPassword);
	}

	/**
	 * 개인키의 randomNum 속성(VID 난수). 없으면 null.
	 * @param base64 true 이면 Base64 로 인코딩해 돌려준다.
	 */
	public static byte[] getVIDRandom(PrivateKey key, boolean base64)
	{
		try {
			Attribute attr = new PrivateKeyInfo(key).getAttribute(OID_VID_RANDOM);
			if (attr == null || attr.size() == 0)
				return null;
			byte[] random = new DERDecoder(attr.attributeAt(0)).decodeBitString().getAsByteArray();
			return base64 ? Base64Util.encode(random) : random;
		} catch (Throwable t) {
			throw fail(t);
		}
	}

	public static byte[] getVIDRandom(PrivateKey key)
	{
		return getVIDRandom(key, true);
	}

	public static byte[] getVIDRandom(String keyPath, String password)
	{
		return getVIDRandom(loadPrivateKey(keyPath, password), false);
	}

	public static byte[] getVIDRandom(byte[] encKey, char[] password)
	{
		return getVIDRandom(loadPrivateKey(encKey, password), false);
	}

	/**
	 * PKCS#12 (파일 경로, 파일이 없으면 Base64 내용)를 읽어 인증서마다 {인증서 DER, 같은 비밀번호로
	 * 암호화한 개인키 DER} 를 돌려준다.
	 */
	public static Vector loadsPKCS12(String pkcs12, char[] password)
	{
		try {
			byte[] data = new File(pkcs12).isFile() ? read(pkcs12) : Base64Util.decode(pkcs12.getBytes());
			PKCS12 p12 = new PKCS12();
			InputStream in = new ByteArrayInputStream(data);
			if (!p12.load(password, in))
				throw new INICoreException("BadPaddingException");
			Vector result = new Vector();
			for (Enumeration e = p12.getKeyPairs(); e.hasMoreElements();) {
				CertificateAndPrivateKey ck = (CertificateAndPrivateKey) e.nextElement();
				result.add(new byte[][] { ck.getCertificate().getEncoded(),
						getEncryptedPrivateKey(ck.getPrivateKey(), password) });
			}
			return result;
		} catch (Throwable t) {
			throw fail(t);
		}
	}

	/** 인증서/개인키 쌍들을 PKCS#12 (DER)로 만든다. */
	public static byte[] savePKCS12(Certificate[] certs, PrivateKey[] keys, char[] password)
	{
		try {
			PKCS12 p12 = new PKCS12();
			for (int i = 0; i < certs.length; i++) {
				p12.addKeyPair("key" + i, keys[i], certs[i]);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			p12.store(password, out);
			return out.toByteArray();
		} catch (Throwable t) {
			throw fail(t);
		}
	}
}
