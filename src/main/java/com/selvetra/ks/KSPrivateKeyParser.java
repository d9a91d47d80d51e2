package com.selvetra.ks;

import java.security.MessageDigest;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PBEParameter;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * 비밀번호로 암호화한 개인키 파일(signPri.key, PKCS#8 EncryptedPrivateKeyInfo)의 암복호화.
 * <p>
 * 알고리즘은 seedCBCWithSHA1 (1.2.410.200004.1.15): PBKDF1-SHA1(비밀번호, salt, 반복횟수)의 앞 16바이트가 SEED 키,
 * 나머지 4바이트의 SHA1 해시 앞 16바이트가 IV 이고 PKCS#5 패딩을 쓴다. 읽을 때는 PBES2 (PBKDF2 HMAC-SHA1/SHA256,
 * SEED-CBC 1.2.410.200004.1.4) 로 암호화한 키 파일도 받는다.
 * </p>
 */
public class KSPrivateKeyParser {
	private static final ASN1ObjectIdentifier SEED_CBC_WITH_SHA1 = new ASN1ObjectIdentifier("1.2.410.200004.1.15");
	private static final ASN1ObjectIdentifier SEED_CBC = new ASN1ObjectIdentifier("1.2.410.200004.1.4");
	private static final int ITERATIONS = 2048;

	/**
	 * @return 복호화한 개인키 정보, 비밀번호가 맞지 않으면 null
	 */
	protected KSPrivateKeyInfo decryptKeyInfo(byte[] encKeyContent, byte[] password) throws KSException {
		EncryptedPrivateKeyInfo epki;
		byte[][] keyIv;
		try {
			epki = EncryptedPrivateKeyInfo.getInstance(encKeyContent);
			AlgorithmIdentifier alg = epki.getEncryptionAlgorithm();
			if (PKCSObjectIdentifiers.id_PBES2.equals(alg.getAlgorithm())) {
				keyIv = derivePbes2Key(password, PBES2Parameters.getInstance(alg.getParameters()));
			} else if (SEED_CBC_WITH_SHA1.equals(alg.getAlgorithm())) {
				PBEParameter pbe = PBEParameter.getInstance(alg.getParameters());
				keyIv = deriveKey(password, pbe.getSalt(), pbe.getIterationCount().intValue());
			} else {
				throw new KSException("unsupported key encryption " + alg.getAlgorithm());
			}
		} catch (KSException e) {
			throw e;
		} catch (Exception e) {
			throw new KSException("invalid key file: " + e.getMessage());
		}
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

	/** PBES2: PBKDF2 (HMAC-SHA1 또는 HMAC-SHA256) 로 16바이트 SEED 키, IV 는 암호 방식의 매개변수. */
	private static byte[][] derivePbes2Key(byte[] password, PBES2Parameters params) throws KSException {
		PBKDF2Params kdf = PBKDF2Params.getInstance(params.getKeyDerivationFunc().getParameters());
		ASN1ObjectIdentifier prf = kdf.getPrf().getAlgorithm();
		boolean sha256 = PKCSObjectIdentifiers.id_hmacWithSHA256.equals(prf);
		if (!SEED_CBC.equals(params.getEncryptionScheme().getAlgorithm()) || !(sha256 || PKCSObjectIdentifiers.id_hmacWithSHA1.equals(prf))) {
			throw new KSException("unsupported key encryption " + params.getEncryptionScheme().getAlgorithm() + " / " + prf);
		}
		PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator(sha256 ? new SHA256Digest() : new SHA1Digest());
		gen.init(password, kdf.getSalt(), kdf.getIterationCount().intValue());
		return new byte[][] { ((KeyParameter) gen.generateDerivedParameters(128)).getKey(),
				ASN1OctetString.getInstance(params.getEncryptionScheme().getParameters()).getOctets() };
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
