package com.selvetra.ks;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.KeyAgreement;

/**
 * CRL 검증 서버와의 키 교환(ECDH P-256, 공개키는 X.509 SubjectPublicKeyInfo)과 세션 암호화(SHA-256(공유 비밀)의 앞
 * 16바이트가 SEED 키, 뒤 16바이트가 IV 인 SEED-CBC, PKCS#5 패딩).
 */
public class KSClient {
	private KeyPair keyPair;
	private byte[] sessionKey;

	public byte[] keyInit() {
		try {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
			gen.initialize(new ECGenParameterSpec("secp256r1"));
			keyPair = gen.generateKeyPair();
			return keyPair.getPublic().getEncoded();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return 0 성공, 서버 키를 쓸 수 없으면 -100 (다시 시도할 수 있다)
	 */
	public int keyFinal(byte[] serverKeyInit) {
		try {
			KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
			agreement.init(keyPair.getPrivate());
			agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(serverKeyInit)), true);
			sessionKey = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
			return 0;
		} catch (Exception e) {
			return -100;
		}
	}

	public byte[] encrypt(byte[] data) {
		return new KSSeed().CBCEncrypt(KSSeed.pad(data), Arrays.copyOfRange(sessionKey, 16, 32), Arrays.copyOf(sessionKey, 16));
	}
}
