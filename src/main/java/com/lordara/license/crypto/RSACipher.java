package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1Util;

import java.math.BigInteger;

/**
 * RSA 암호화와 복호화를 수행하는 클래스입니다. 블럭 타입(block type)은 0, 1, 2 중 하나가 되어야
 * 합니다. <br>
 * {@link #engineSetMode(String)} 메소드에서 firstMode파라미터가 블럭 타입을 지정합니다.
 */
public class RSACipher {
	/**
	 * 암호화 모드(encryption mode)임을 나타내는 상수
	 */
	public final static int ENCRYPT_MODE = 1;
	/**
	 * 복호화 모드(decryption mode)임을 나타내는 상수
	 */
	public final static int DECRYPT_MODE = 2;

	/**
	 * 패딩 종류 (1: PKCS1Padding, 2: NoPadding)
	 */
	private int padding = 1;
	/**
	 * 현재 동작 모드
	 */
	private int opMode;
	/**
	 * RSA 공개키
	 */
	private RSAPublicKey pub;
	/**
	 * RSA 개인키
	 */
	private RSAPrivateKey priv;
	/**
	 * 난수 생성기
	 */
	private SecureRandom random;
	/**
	 * 블럭 타입 값 (-1이면 미지정)
	 */
	private int blockType = -1;

	/**
	 * RSA 모듈러스 크기를 바이트 단위로 제공합니다.
	 */
	private int getModulusSize() {
		BigInteger n = BigInteger.ZERO;

		if (pub != null) {
			n = pub.getModulus();
		} else if (priv != null) {
			n = priv.getModulus();
		}

		return (n.bitLength() + 7) / 8;
	}

	/**
	 * RSA 암호화 또는 복호화를 수행합니다.
	 */
	private byte[] rawCrypt(byte[] m) {
		byte[] c = null;
		BigInteger t;

		t = new BigInteger(1, m);

		if (pub != null) {
			t = pub.crypt(t);
			c = t.toByteArray();
		} else if (priv != null) {
			t = priv.crypt(t);
			c = t.toByteArray();
		}

		// 결과가 0으로 시작하면 이 바이트는 잘라내야 함
		if (c != null && c[0] == 0) {
			byte[] tmp = new byte[c.length - 1];
			System.arraycopy(c, 1, tmp, 0, c.length - 1);
			c = tmp;
		}

		return c;
	}

	/**
	 * 입력 바이트 배열을 암호화 또는 복호화하고, 결과를 출력 바이트열의 outOff 위치에 복사합니다.
	 * 
	 * @param input
	 *            암호화(또는, 복호화)할 대상 바이트열
	 * @param inOff
	 *            대상 바이트열의 offset
	 * @param inLen
	 *            대상 바이트열의 길이
	 * @param output
	 *            결과를 저장할 출력 바이트열
	 * @param outOff
	 *            출력 바이트열의 offset
	 * @return 결과의 길이
	 */
	public int engineDoFinal(byte[] input, int inOff, int inLen, byte[] output,
			int outOff) throws CryptoException {
		byte[] r;

		r = engineDoFinal(input, inOff, inLen);

		if (r == null) {
			throw new CryptoException("\ubaa8\ub4c8\ub7ec \uc9c0\uc218\uc2b9 \uc2e4\ud328");
		}

		try {
			System.arraycopy(r, 0, output, outOff, r.length);
		} catch (Exception e) {
			throw new CryptoException("\uacb0\uacfc\ub97c \uac16\uae30\uc5d0 \ubc84\ud37c\uac00 \ub108\ubb34 \uc791\uc2b5\ub2c8\ub2e4.");
		}

		return r.length;
	}

	/**
	 * 입력 바이트 배열을 암호화 또는 복호화하여 반환합니다. 암호화는 RSA 규격에 따라 패딩 과정이 추가되며, 복호화는 패딩
	 * 과정이 제거됩니다.
	 */
	public byte[] engineDoFinal(byte[] input, int inOff, int inLen)
			throws CryptoException {
		int i;
		byte[] m = new byte[inLen];
		System.arraycopy(input, inOff, m, 0, inLen);

		if (padding == 2) {
			// NoPadding 모드
			return rawCrypt(m);
		} else if (opMode == ENCRYPT_MODE) {
			// 암호화 모드
			int chunk;

			chunk = m.length;

			// 모듈러스 크기 계산
			int modulusSize;

			modulusSize = getModulusSize();

			if (modulusSize < 41) {
				throw new CryptoException(
						"\ubaa8\ub4c8\ub7ec\uc2a4(modulus)\ub294 \uc801\uc5b4\ub3c4 328 \ube44\ud2b8 \uc774\uc0c1\uc774\uc5b4\uc57c \ud569\ub2c8\ub2e4.");
			}

			int nblocks;
			int psLength;
			int bz;

			bz = modulusSize - 11;

			// 메시지를 여러 블럭으로 나누고, 그것을 각각 암호화
			nblocks = (bz - 1 + chunk) / bz;

			byte[] c;

			c = new byte[modulusSize * nblocks];

			// 만일 블럭 타입이 설정되지 않았으면 키 종류에 따라 정함
			int realBlockType;

			realBlockType = blockType;

			if (blockType == -1) {
				if (pub != null) {
					realBlockType = 2; // 공개키를 사용하여 암호화
				} else {
					realBlockType = 1; // 개인키를 사용하여 암호화
				}
			}

			if (realBlockType == 2 && random == null) {
				random = SecureRandomFactory.ensureDelegate();
			}

			byte[] mblock;

			for (int j = 0; j < nblocks;) {
				int k;

				if ((j + 1) == nblocks) {
					// 마지막 메시지 블럭
					mblock = new byte[k = (chunk - (bz * j))];
					System.arraycopy(m, chunk - k, mblock, 0, mblock.length);
				} else {
					// 일반 메시지 블럭
					mblock = new byte[k = bz];
					System.arraycopy(m, bz * j, mblock, 0, mblock.length);
				}

				// 메시지 블럭 길이를 계산
				int mz = mblock.length;

				//
				// 여기에서 패딩("00||BT||PS||00||D")을 준비함
				// 길이 = (1 + 1 + (길이(PS)) + 1 + 길이(D)) = 모듈러스 길이
				//
				byte eb[];

				psLength = modulusSize - 1 /* "00" */- 1 /* BT */- 1 /* "00" */- mz;
				eb = new byte[modulusSize];

				// "00||BT"가 앞에 붙음
				eb[0] = 0x00;
				eb[1] = (byte) realBlockType;

				// PS 생성
				switch (realBlockType) {
				case 2:
					// 블럭 타입이 2이면, PS는 0이 아닌 난수
					int t;

					for (i = 0; i < psLength; i++) {
						do {
							t = random.nextInt();
							t = (byte) t;
						} while (t == 0);

						eb[2 + i] = (byte) t;
					}

					break;

				case 0:
					// 블럭 타입이 0이면, 데이터는 0이 아닌 값으로 시작해야 함
					if (m[0] == (byte) 0) {
						throw new CryptoException(
								"\ube14\ub7ed \ud0c0\uc785\uc774 0\uc774\uba74 \ub370\uc774\ud130\ub294 0\uc774 \uc544\ub2cc \uac12\uc73c\ub85c \uc2dc\uc791\ub418\uc5b4\uc57c \ud569\ub2c8\ub2e4.");
					}

					for (i = 0; i < psLength; i++) {
						eb[2 + i] = (byte) 0;
					}

					break;

				case 1:
					// 블럭 타입이 1이면, PS는 전부 0xff
				default:
					// 블럭 타입이 지정되지 않은 경우에도 PS는 전부 0xff
					for (i = 0; i < psLength; i++) {
						eb[2 + i] = (byte) (0xff);
					}

					break;
				}

				// 'D'를 버퍼에 복사하기 전에 '00'을 넣음
				eb[2 + psLength] = (byte) 0;
				System.arraycopy(mblock, 0, eb, (2 + psLength + 1), mblock.length);

				byte[] tp;

				tp = rawCrypt(eb);

				if (tp == null) {
					throw new CryptoException("encrypted data is null");
				}

				if (tp.length < modulusSize) {
					// 결과가 모듈러스 길이보다 짧으면 앞을 0으로 채움
					byte t[];
					t = new byte[modulusSize];
					System.arraycopy(tp, 0, t, modulusSize - tp.length,
							tp.length);
					System.arraycopy(t, 0, c, (j * modulusSize), modulusSize);
				} else {
					System.arraycopy(tp, 0, c, (j * modulusSize), modulusSize);
				}

				j = j + 1;
			}

			return c;
		} else {
			//
			// PKCS#1 Padding을 제거하면서 복호화
			//
			int chunk;
			int modulusSize;
			int bt;
			byte[] mblock;

			chunk = m.length;
			modulusSize = getModulusSize();

			if ((chunk % modulusSize) != 0) {
				throw new CryptoException("\uc554\ud638\ud654\ub41c \uba54\uc2dc\uc9c0\uac00 \uc801\uc808\ud55c \uae38\uc774\uc758 \uc625\ud14c\ud2b8\ub97c \uac16\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
			}

			int nblocks;

			nblocks = (int) (chunk / modulusSize);

			byte r[] = null;

			for (int j = 0; j < nblocks; j++) {
				byte tmp[];

				tmp = new byte[modulusSize];
				System.arraycopy(m, (int) (j * modulusSize), tmp, 0,
						tmp.length);

				byte eb[];

				eb = rawCrypt(tmp);

				if (eb == null) {
					throw new CryptoException("eb is null");
				}

				//
				// 선두의 "00"은 잘려 나가므로 eb는 모듈러스보다 짧아야 함
				//
				if (eb.length >= modulusSize) {
					throw new CryptoException(
							"\ubd80\uc801\ub2f9\ud55c PKCS #1 \ud328\ub529: \uc120\ub450 0\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.");
				}

				if (eb.length >= (modulusSize - 1)) {
					//
					// "BT||PS||00||D" 형식: 첫 바이트가 블럭 타입
					//
					bt = eb[0];

					if (bt == 1) {
						if (priv != null) {
							throw new CryptoException(
									"PKCS #1 \ube14\ub7ed \ud0c0\uc785 1\uc740 \ube44\ubc00\ud0a4 \ubcf5\ud638\ud654\uc5d0 \ubd80\uc801\ub2f9\ud569\ub2c8\ub2e4.");
						}
					} else {
						if (bt != 2) {
							throw new CryptoException("\ube14\ub7ed \ud0c0\uc785 " + bt
									+ "\ub294 PKCS #1 \ube14\ub7ed \ud0c0\uc785\uc73c\ub85c \ubd80\uc801\ub2f9\ud569\ub2c8\ub2e4.");
						}

						if (pub != null) {
							throw new CryptoException(
									"PKCS #1 \ube14\ub7ed \ud0c0\uc785 2\ub294 \uacf5\uac1c\ud0a4 \ubcf5\ud638\ud654\uc5d0 \ubd80\uc801\ub2f9\ud569\ub2c8\ub2e4.");
						}
					}

					//
					// 클라이언트의 blockType과 패딩 블럭의 blockType을 비교
					//
					if ((blockType != -1) && (bt != blockType)) {
						throw new CryptoException(
								"PKCS #1 \ud328\ub529 \ud0c0\uc785\uc774 \uba85\uc2dc\ub41c \ud0c0\uc785\uacfc \uc77c\uce58\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
					}

					int pl;

					//
					// PS 필드를 읽어냄
					//
					pl = 0;

					while (true) {
						pl = (int) pl + 1;

						if (pl >= eb.length) {
							throw new CryptoException(
									"\uc554\ud638\ud654 \ube14\ub7ed\uc740 \ubd80\uc801\ub2f9\ud55c \ud3ec\ub9f7\uc744 \uac16\uace0 \uc788\uc2b5\ub2c8\ub2e4.");
						}

						i = 0xff & (int) eb[pl];

						if (i == 0) {
							break;
						}

						if ((bt == 1) && (i != 0xff)) {
							throw new CryptoException("\ud328\ub529 \ubc14\uc774\ud2b8 " + i
									+ "\ub294 \ube14\ub7ed \ud0c0\uc785 1\uc5d0 \ubd80\uc801\ub2f9\ud569\ub2c8\ub2e4.");
						}
					}

					if ((pl - 1) < 8) {
						throw new CryptoException(
								"\ud328\ub529 \ubb38\uc790\uc5f4\uc740 \uc801\uc5b4\ub3c4 8 \uc625\ud14c\ud2b8 \uae38\uc774\uac00 \ub418\uc5b4\uc57c \ud569\ub2c8\ub2e4.");
					}

					// 패딩을 제거하여 real message 'D'를 생성
					mblock = new byte[eb.length - pl - 1];
					pl = (int) pl + 1;
					System.arraycopy(eb, pl, mblock, 0, mblock.length);

					if (r != null) {
						// 데이터 길이를 조정(확장)
						r = ASN1Util.resizeArray(r, (int) (r.length
								+ mblock.length));
						System.arraycopy(mblock, 0, r,
								(int) (r.length - mblock.length), mblock.length);
					} else {
						// 첫 블럭
						r = new byte[mblock.length];
						System.arraycopy(mblock, 0, r, 0, mblock.length);
					}
				} else {
					//
					// 블럭 타입 0: 앞의 0 바이트들이 잘려 나가고 데이터만 남음
					//
					if (priv != null) {
						throw new CryptoException(
								"PKCS #1 \ube14\ub7ed \ud0c0\uc785 0\uc740 \ube44\ubc00\ud0a4 \ubcf5\ud638\ud654\uc5d0 \ubd80\uc801\ub2f9\ud569\ub2c8\ub2e4.");
					}

					if ((blockType != -1) && (blockType != 0)) {
						throw new CryptoException(
								"PKCS #1 \ud328\ub529 \ud0c0\uc785\uc774 \uba85\uc2dc\ub41c \ud0c0\uc785\uacfc \uc77c\uce58\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
					}

					if (r != null) {
						// 데이터 길이를 조정(확장)
						r = ASN1Util.resizeArray(r, (int) (r.length
								+ eb.length));
						System.arraycopy(eb, 0, r,
								(int) (r.length - eb.length), eb.length);
					} else {
						// 첫 블럭
						r = new byte[eb.length];
						System.arraycopy(eb, 0, r, 0, eb.length);
					}
				}
			}

			return r;
		}
	}

	/**
	 * 지원되지 않는 메소드입니다.
	 * <p>
	 * (RSA 암호시스템은 블럭암호와 같은 의미로서의 블럭사이즈(block size)가 없습니다.)
	 * </p>
	 */
	public int engineGetBlockSize() {
		throw new RuntimeException("\uc9c0\uc6d0\ub418\uc9c0 \uc54a\ub294 \uba54\uc18c\ub4dc\uc785\ub2c8\ub2e4.");
	}

	/**
	 * 지원되지 않는 메소드입니다.
	 * <p>
	 * (RSA 암호시스템은 블록암호와 같은 의미로서의 초기화벡터(initialization vector)가
	 * 없습니다.)
	 * </p>
	 */
	public byte[] engineGetIV() {
		throw new RuntimeException("\uc9c0\uc6d0\ub418\uc9c0 \uc54a\ub294 \uba54\uc18c\ub4dc\uc785\ub2c8\ub2e4.");
	}

	/**
	 * 암호화 결과가 차지하게 될 길이를 제공합니다. 항상 0을 반환합니다.
	 * 
	 * @param inputLen
	 *            입력 바이트열의 길이
	 * @return 0
	 */
	public int engineGetOutputSize(int inputLen) {
		return 0;
	}

	/**
	 * Cipher 객체의 현재 상태를 반환합니다. 상태는 ENCRYPT_MODE 또는 DECRYPT_MODE일 수 있습니다.
	 */
	public int engineGetState() {
		return opMode;
	}

	/**
	 * RSA 객체를 초기화합니다. 키가 RSA 키가 아니거나, 지정된 블럭 타입과 키 종류가 맞지 않으면 예외를 발생합니다.
	 * 
	 * @param opmode
	 *            ENCRYPT_MODE 또는 DECRYPT_MODE 모드
	 * @param key
	 *            공개키 또는 개인키
	 * @param random
	 *            난수 생성기
	 */
	public void engineInit(int opmode, Key key, SecureRandom random) {
		try {
			opMode = opmode;
			this.random = random;
			pub = null;
			priv = null;

			try {
				if (key instanceof RSAPublicKey) {
					pub = (RSAPublicKey) key;
				} else if (key instanceof RSAPrivateKey) {
					priv = (RSAPrivateKey) key;
				} else {
					throw new CryptoException("RSA \ud0a4\uac00 \uc544\ub2d9\ub2c8\ub2e4.");
				}
			} catch (CryptoException e) {
				throw e;
			} catch (Exception e) {
				throw new CryptoException("RSA \ud0a4\ub97c \ucd08\uae30\ud654\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4: " + e.toString());
			}

			//
			// 만일 PKCS #1 패딩이라면?
			//
			if (padding == 1) {
				//
				// 블럭 타입이 지정된 경우에만 검사
				//
				if (blockType != -1) {
					if (opmode == ENCRYPT_MODE) {
						//
						// 블럭 타입이 2인 경우, 암호화는 공개키로 수행
						//
						if (blockType == 2) {
							if (priv != null) {
								throw new CryptoException(
										"\ube14\ub7ed \ud0c0\uc785 2\uc758 \uc554\ud638\ud654\ub294 \uacf5\uac1c\ud0a4\ub97c \uc0ac\uc6a9\ud574\uc57c \ud569\ub2c8\ub2e4.");
							}
						}
						//
						// 블럭 타입이 0 또는 1인 경우, 암호화는 비밀키로 수행
						//
						else {
							if (pub != null) {
								throw new CryptoException(
										"\ube14\ub7ed \ud0c0\uc785 0 \ub610\ub294 1\uc758 \uc554\ud638\ud654\ub294 \ube44\ubc00\ud0a4\ub97c \uc0ac\uc6a9\ud574\uc57c \ud569\ub2c8\ub2e4.");
							}
						}
					} else {
						//
						// 블럭 타입이 2인 경우, 복호화는 비밀키로 수행
						//
						if (blockType == 2) {
							if (pub != null) {
								throw new CryptoException(
										"\ube14\ub7ed \ud0c0\uc785 2\uc758 \ubcf5\ud638\ud654\ub294 \ube44\ubc00\ud0a4\ub97c \uc0ac\uc6a9\ud574\uc57c \ud569\ub2c8\ub2e4.");
							}
						}
						//
						// 블럭 타입이 0 또는 1인 경우, 복호화는 공개키로 수행
						//
						else {
							if (priv != null) {
								throw new CryptoException(
										"\ube14\ub7ed \ud0c0\uc785 0 \ub610\ub294 1\uc758 \uc554\ud638\ud654\ub294 \uacf5\uac1c\ud0a4\ub97c \uc0ac\uc6a9\ud574\uc57c \ud569\ub2c8\ub2e4.");
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * PKCS #1 블럭 타입을 설정합니다. firstMode파라미터는 "ECB"(미지정) 또는 0, 1, 2 중의 한가지 값이어야
	 * 합니다.
	 */
	public void engineSetMode(String firstMode) throws CryptoException {
		if (firstMode.equals("ECB")) {
			blockType = -1;
		} else {
			int bt;

			try {
				bt = Integer.parseInt(firstMode);
			} catch (NumberFormatException e) {
				throw new CryptoException("PKCS1Padding\uc5d0 \ub9de\uc9c0 \uc54a\ub294 \ube14\ub7ed \ud0c0\uc785\uc785\ub2c8\ub2e4.");
			}

			if (bt == 0 || bt == 1 || bt == 2) {
				blockType = bt;
			} else {
				throw new CryptoException("\ube14\ub7ed \ud0c0\uc785\uc740 0, 1, 2 \uc911 \ud558\ub098\uac00 \ub418\uc5b4\uc57c \ud569\ub2c8\ub2e4.");
			}
		}
	}

	/**
	 * 패딩을 설정합니다. 현재는 NoPadding과 PKCS1Padding만 지원됩니다.
	 * 
	 * @param padding
	 *            설정할 패딩
	 */
	public void engineSetPadding(String padding) throws CryptoException {
		int p = 0;

		if (padding.equalsIgnoreCase("PKCS1Padding")) {
			p = 1;
		} else if (padding.equalsIgnoreCase("NoPadding")) {
			p = 2;
		} else {
			throw new CryptoException("\uc54c \uc218 \uc5c6\ub294 \ud328\ub529: " + padding);
		}

		this.padding = p;
	}

	/**
	 * 검사 예외(checked exception)를 선언 없이 그대로 던집니다.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
