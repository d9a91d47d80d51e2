package com.selvetra.ks;

import java.security.MessageDigest;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PBEParameter;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * 비밀번호로 암호화한 개인키 파일(signPri.key, PKCS#8 EncryptedPrivateKeyInfo)의 암복호화.
 * <p>
 * 알고리즘은 seedCBCWithSHA1 (1.2.410.200004.1.15): PBKDF1-SHA1(비밀번호, salt, 반복횟수)의 앞 16바이트가 SEED 키,
 * 나머지 4바이트의 SHA1 해시 앞 16바이트가 IV 이고 PKCS#5 패딩을 쓴다.
 * </p>
 */
public class KSPrivateKeyParser {
	private static final ASN1ObjectIdentifier SEED_CBC_WITH_SHA1 = new ASN1ObjectIdentifier("1.2.410.200004.1.15");
	private static final int ITERATIONS = 2048;

	/**
	 * @return 복호화한 개인키 정보, 비밀번호가 맞지 않으면 null
	 */
	protected KSPrivateKeyInfo decryptKeyInfo(byte[] encKeyContent, byte[] password) throws KSException {
		EncryptedPrivateKeyInfo epki;
		PBEParameter pbe;
		try {
			epki = EncryptedPrivateKeyInfo.getInstance(encKeyContent);
			if (!SEED_CBC_WITH_SHA1.equals(epki.getEncryptionAlgorithm().getAlgorithm())) {
				throw new KSException("unsupported key encryption " + epki.getEncryptionAlgorithm().getAlgorithm());
			}
			pbe = PBEParameter.getInstance(epki.getEncryptionAlgorithm().getParameters());
		} catch (KSException e) {
			throw e;
		} catch (Exception e) {
			throw new KSException("invalid key file: " + e.getMessage());
		}
		byte[][] keyIv = deriveKey(password, pbe.getSalt(), pbe.getIterationCount().intValue());
		byte[] info = KSSeed.unpad(new KSSeed().CBCDecrypt(epki.getEncryptedData(), keyIv[1], keyIv[0]));
		if (info == null) return null;
		try {
			return new KSPrivateKeyInfo(info);
		} catch (KSException e) {
			return null;
		}
	}

	/**
	 * 개인키와 랜덤값으로 개인키 정보를 만들어 비밀번호로 암호화한다.
	 */
	protected byte[] encryptKeyInfo(byte[] privateKey, byte[] password, byte[] random) throws KSException {
		byte[] plain = KSSeed.pad(new KSPrivateKeyInfo().encodeKeyInfo(privateKey, random));
		byte[] salt = new KSRandomBytes().generate(8);
		byte[][] keyIv = deriveKey(password, salt, ITERATIONS);
		byte[] enc = new KSSeed().CBCEncrypt(plain, keyIv[1], keyIv[0]);
		try {
			return new EncryptedPrivateKeyInfo(new AlgorithmIdentifier(SEED_CBC_WITH_SHA1, new PBEParameter(salt, ITERATIONS)),
					enc).getEncoded();
		} catch (Exception e) {
			throw new KSException("key encoding failed: " + e.getMessage());
		}
	}

	private static byte[][] deriveKey(byte[] password, byte[] salt, int iterations) throws KSException {
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha1.update(password);
			byte[] dk = sha1.digest(salt);
			for (int i = 1; i < iterations; i++) {
				dk = sha1.digest(dk);
			}
			byte[] iv = Arrays.copyOf(sha1.digest(Arrays.copyOfRange(dk, 16, 20)), 16);
			return new byte[][] { Arrays.copyOf(dk, 16), iv };
		} catch (Exception e) {
			throw new KSException("key derivation failed");
		}
	}
}
