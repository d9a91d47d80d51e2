package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1;
import com.lordara.license.crypto.asn1.ASN1Exception;
import com.lordara.license.crypto.asn1.ASN1Info;
import com.lordara.license.crypto.asn1.AlgorithmID;
import com.lordara.license.crypto.asn1.Attribute;
import com.lordara.license.crypto.asn1.Constructed;
import com.lordara.license.crypto.asn1.INTEGER;
import com.lordara.license.crypto.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * RSA 비밀키를 표현하는 객체입니다. 이 블럭의 파라미터 타입은 자바 빅넘{@link BigInteger}를 사용하고,
 * RSA 비밀키의 내부 표현 방식은 PKCS#1 스펙에 부합합니다:
 * <p/>
 * <pre>
 * RSAPrivateKey ::= SEQUENCE {
 *  version           Version,
 *  modulus           INTEGER,  -- n
 *  publicExponent    INTEGER,  -- e
 *  privateExponent   INTEGER,  -- d
 *  prime1            INTEGER,  -- p
 *  prime2            INTEGER,  -- q
 *  exponent1         INTEGER,  -- d mod (p-1)
 *  exponent2         INTEGER,  -- d mod (q-1)
 *  coefficient       INTEGER,  -- (inverse of q) mod p
 *  otherPrimeInfos   OtherPrimeInfos OPTIONAL
 * }
 * </pre>
 * <p/>
 * <p>* OtherPrimeInfos 부분은 이 클래스에서 지원되지 않습니다.
 */
public class RSAPrivateKey extends PKCS8PrivateKeyInfo implements Key {
	private static final BigInteger ZERO = BigInteger.valueOf(0L);
	private static final BigInteger ONE = BigInteger.valueOf(1L);

	/**
	 * 버전(version)을 나타내는 정수
	 */
	private int version;
	/**
	 * RSA 모듈러(modular)
	 */
	private BigInteger modulus;
	/**
	 * RSA 공개 지수(public exponent)
	 */
	private BigInteger publicExponent;
	/**
	 * RSA 비밀 지수(private exponent)
	 */
	private BigInteger privateExponent;
	/**
	 * RSA primeP
	 */
	private BigInteger primeP;
	/**
	 * RSA primeQ
	 */
	private BigInteger primeQ;
	/**
	 * RSA primeExponentP
	 */
	private BigInteger primeExponentP;
	/**
	 * RSA primeExponentQ
	 */
	private BigInteger primeExponentQ;
	/**
	 * RSA crt coefficient
	 */
	private BigInteger crtCoefficient;

	/**
	 * 키의 ASN.1 표현
	 */
	private transient ASN1Info asn1Info;

	/**
	 * 기본 생성자입니다.
	 */
	protected RSAPrivateKey() {
	}

	/**
	 * ASN.1 객체로부터 RSA 비밀키를 생성합니다.
	 */
	public RSAPrivateKey(ASN1 r) throws CryptoException {
		super(r);
	}

	/**
	 * 입력 스트림으로부터 RSA 비밀키를 읽어 생성합니다.
	 * 
	 * @param keystream
	 *            키가 저장된 입력 스트림
	 * @throws CryptoException
	 *             키 추출에 실패한 경우 발생
	 */
	public RSAPrivateKey(InputStream keystream) throws CryptoException,
			IOException {
		super(keystream);
	}

	/**
	 * 모듈러스와 비밀지수로 RSA 비밀키를 생성합니다. 나머지 값은 0으로 설정됩니다.
	 * 
	 * @param modulus
	 *            모듈러스
	 * @param privateExponent
	 *            비밀지수
	 */
	public RSAPrivateKey(BigInteger modulus, BigInteger privateExponent) {
		this(modulus, ZERO, privateExponent, ZERO, ZERO, ZERO, ZERO, ZERO);
	}

	/**
	 * RSA 비밀키를 생성하는 생성자입니다. p가 q보다 작으면 두 값을 서로 바꾸고 소수 지수와 CRT 계수를 다시
	 * 계산합니다.
	 * 
	 * @param mod
	 *            모듈러스
	 * @param pubexp
	 *            공개지수
	 * @param privexp
	 *            비밀지수
	 * @param p
	 *            큰 소수 primeP
	 * @param q
	 *            큰 소수 primeQ
	 * @param cp
	 *            primeExponentP
	 * @param cq
	 *            primeExponentQ
	 * @param crtc
	 *            crt계수
	 */
	public RSAPrivateKey(BigInteger mod, BigInteger pubexp, BigInteger privexp,
			BigInteger p, BigInteger q, BigInteger cp, BigInteger cq,
			BigInteger crtc) {
		BigInteger tm;

		modulus = mod;
		publicExponent = pubexp;
		privateExponent = privexp;
		primeP = p;
		primeQ = q;

		if (primeP.compareTo(primeQ) < 0) {
			tm = primeP;
			primeP = primeQ;
			primeQ = tm;
			primeExponentP = privateExponent.mod(primeP.subtract(ONE));
			primeExponentQ = privateExponent.mod(primeQ.subtract(ONE));
			crtCoefficient = primeQ.modInverse(primeP);
		} else {
			primeExponentP = cp;
			primeExponentQ = cq;
			crtCoefficient = crtc;
		}

		buildEncoding();
	}

	/**
	 * 부호화된 키 데이터로부터 RSA 비밀키를 생성합니다.
	 * 
	 * @param keyData
	 *            키가 저장되고 있는 데이터
	 * @throws CryptoException
	 *             키 추출에 실패한 경우 발생
	 */
	public RSAPrivateKey(byte[] keyData) throws CryptoException {
		super(keyData);
	}

	/**
	 * ASN1 객체를 생성합니다. 아래와 같은 구조(structure)를 만듭니다:
	 * 
	 * <pre>
	 * SEQUENCE {
	 *     INTEGER:           version
	 *     INTEGER:           modulus
	 *     INTEGER:           publicExponent
	 *     INTEGER:           privateExponent
	 *     INTEGER:           primeP
	 *     INTEGER:           primeQ
	 *     INTEGER:           primeExponentP
	 *     INTEGER:           primeExponentQ
	 *     INTEGER:           crtCoeffcient
	 * }
	 * </pre>
	 */
	private void buildEncoding() {
		try {
			Constructed seq = new SEQUENCE();

			seq.addComponent(new INTEGER(version));
			seq.addComponent(new INTEGER(modulus));
			seq.addComponent(new INTEGER(publicExponent));
			seq.addComponent(new INTEGER(privateExponent));
			seq.addComponent(new INTEGER(primeP));
			seq.addComponent(new INTEGER(primeQ));
			seq.addComponent(new INTEGER(primeExponentP));
			seq.addComponent(new INTEGER(primeExponentQ));
			seq.addComponent(new INTEGER(crtCoefficient));

			asn1Info = new ASN1Info(seq);
			algorithmId = (AlgorithmID) AlgorithmID.rsaEncryption.clone();
		} catch (ASN1Exception ae) {
			throw new RuntimeException(ae.toString());
		}

		encode();
	}

	/**
	 * 이 연산에 대한 상세 내용은 {@link #decode(byte[])}을 참고합니다.
	 */
	public static RSAPrivateKey parse(byte[] bs) throws CryptoException {
		RSAPrivateKey t;

		t = new RSAPrivateKey();
		t.decode(bs);
		t.buildEncoding();

		return t;
	}

	/**
	 * 부호화된 데이터를 복호, 추출합니다. 데이터가 올바르지 않으면 예외를 발생시킵니다.
	 * 
	 * @param data
	 *            부호화된 키 데이터
	 */
	@Override
	protected void decode(byte[] data) throws CryptoException {
		BigInteger tm;

		try {
			asn1Info = new ASN1Info(data);
			version = ((BigInteger) asn1Info.getComponentAt(0).getValue())
					.intValue();
			modulus = (BigInteger) asn1Info.getComponentAt(1).getValue();
			publicExponent = (BigInteger) asn1Info.getComponentAt(2).getValue();
			privateExponent = (BigInteger) asn1Info.getComponentAt(3)
					.getValue();
			primeP = (BigInteger) asn1Info.getComponentAt(4).getValue();
			primeQ = (BigInteger) asn1Info.getComponentAt(5).getValue();
			primeExponentP = (BigInteger) asn1Info.getComponentAt(6).getValue();
			primeExponentQ = (BigInteger) asn1Info.getComponentAt(7).getValue();
			crtCoefficient = (BigInteger) asn1Info.getComponentAt(8).getValue();

			// primeP가 primeQ보다 작으면 서로 바꾸고 관련 값을 다시 계산
			if (primeP.compareTo(primeQ) < 0) {
				tm = primeP;
				primeP = primeQ;
				primeQ = tm;
				primeExponentP = privateExponent.mod(primeP.subtract(ONE));
				primeExponentQ = privateExponent.mod(primeQ.subtract(ONE));
				crtCoefficient = primeQ.modInverse(primeP);
			}
		} catch (Exception e) {
			throw new CryptoException("RSA \ube44\ubc00\ud0a4\uac00 \uc544\ub2d9\ub2c8\ub2e4: " + e.toString());
		}
	}

	/**
	 * 키의 부호화된 데이터를 바이트 배열로 제공합니다. 이 연산에 대한 상세 내용은 {@link #decode(byte[])}을
	 * 참고합니다.
	 */
	@Override
	protected byte[] getEncoded() {
		return asn1Info.toByteArray();
	}

	/**
	 * RSA 기본 연산을 수행합니다. 만일 CRT(중국인의 나머지 정리)를 위한 소수가 없으면, 단순히 모듈러
	 * 지수연산을 수행합니다.
	 * 
	 * @param block
	 *            RSA 연산 데이터
	 * @return 연산 결과
	 */
	public BigInteger crypt(BigInteger block) {
		BigInteger a, b;

		if (primeP.bitCount() == 0) {
			return block.modPow(privateExponent, modulus);
		}

		a = block.mod(primeP).modPow(primeExponentP, primeP);
		b = block.mod(primeQ).modPow(primeExponentQ, primeQ);
		a = a.subtract(b);

		if (a.signum() < 0) {
			a = a.add(primeP);
		}

		return a.multiply(crtCoefficient).mod(primeP).multiply(primeQ)
				.add(b);
	}

	/**
	 * 키 알고리즘을 나타내는 문자열을 반환합니다.
	 */
	@Override
	public String getAlgorithm() {
		return "RSA";
	}

	/**
	 * 이 개인키가 describe하는 CRT 계수를 반환합니다. This is
	 * <code>inverse q mod p</code>
	 */
	public BigInteger getCrtCoefficient() {
		return (crtCoefficient);
	}

	/**
	 * 이 개인키의 모듈러(RSA 모듈러)를 반환합니다.
	 */
	public BigInteger getModulus() {
		return (modulus);
	}

	/**
	 * 이 개인키가 describe하는 첫번째 primExponentP를 반환합니다. This is
	 * <code>d mod (p - 1)</code>
	 */
	public BigInteger getPrimeExponentP() {
		return (primeExponentP);
	}

	/**
	 * 이 개인키가 describe하는 두번째 primeExponentQ를 반환합니다. This is
	 * <code>d mod (q - 1)</code>
	 */
	public BigInteger getPrimeExponentQ() {
		return (primeExponentQ);
	}

	/**
	 * 이 개인키가 describe하는 첫번째 소수 도메인 성분 P를 반환합니다.
	 */
	public BigInteger getPrimeP() {
		return (primeP);
	}

	/**
	 * 이 개인키가 describe하는 두번째 소수 도메인 성분 Q를 반환합니다.
	 */
	public BigInteger getPrimeQ() {
		return (primeQ);
	}

	/**
	 * 이 개인키의 비밀 지수(지수승 연산에 사용되는 바로 그 비밀 지수)를 반환합니다.
	 */
	public BigInteger getPrivateExponent() {
		return (privateExponent);
	}

	/**
	 * 이 개인키의 공개 지수를 반환합니다.
	 */
	public BigInteger getPublicExponent() {
		return (publicExponent);
	}

	/**
	 * 이 개인키의 공개키 객체인 RSAPublicKey를 제공합니다.
	 */
	public RSAPublicKey getPublicKey() {
		return new RSAPublicKey(modulus, publicExponent);
	}

	/**
	 * 이 개인키의 해쉬 코드값을 제공합니다.
	 */
	@Override
	public int hashCode() {
		return (modulus.hashCode() ^ publicExponent.hashCode()
				^ privateExponent.hashCode() ^ primeP.hashCode()
				^ primeQ.hashCode() ^ primeExponentP.hashCode()
				^ primeExponentP.hashCode() ^ crtCoefficient.hashCode());
	}

	/**
	 * 키를 사람이 읽을 수 있는 형식으로 반환합니다.
	 */
	@Override
	public String toString() {
		StringBuffer s;

		s = new StringBuffer();
		s.append("\ubaa8\ub4c8\ub7ec\uc2a4(modulus) [N]: " + modulus.toString(16) + "\n");
		s.append("\uacf5\uac1c \uc9c0\uc218(public exponent) [E]: " + publicExponent.toString(16)
				+ "\n");
		s.append("\ube44\ubc00 \uc9c0\uc218(private exponent) [D]: " + privateExponent.toString(16)
				+ "\n");
		s.append("1\ucc28 \uc18c\uc218(primeP) [P]: " + primeP.toString(16) + "\n");
		s.append("2\ucc28 \uc18c\uc218(primeQ) [Q]: " + primeQ.toString(16) + "\n");
		s.append("1\ucc28 \uc18c\uc218 \uc9c0\uc218(primeExponentP) [EP]: " + primeExponentP.toString(16)
				+ "\n");
		s.append("2\ucc28 \uc18c\uc218 \uc9c0\uc218(primeExponentQ) [EQ]: " + primeExponentQ.toString(16)
				+ "\n");
		s.append("CRT \uacc4\uc218(crt coefficient) [U]: " + crtCoefficient.toString(16)
				+ "\n");

		if (getAttributes() != null) {
			s.append("Attributes ===>\n");

			Attribute[] attrs = getAttributes();

			for (int i = 0; i < attrs.length; i++) {
				s.append("\t" + attrs[i] + "\n");
			}
		}

		return s.toString();
	}
}
