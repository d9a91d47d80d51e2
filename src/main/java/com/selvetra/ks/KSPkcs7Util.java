package com.selvetra.ks;

/**
 * vid용 pkcs7형식의 파일인 signRandom 을 생성하기 위한 파일.
 *
 * <p>
 * 이 객체는 서버의 vid용 인증서, idn, random을 인자로 받아 signRandom 을 생성하여 바이너리형태로 리턴한다.
 * </p>
 *
 * <p>
 * 서버인증서,idn 및 랜덤값으로부터 signRandom을 생성하여 바이너리형태로 반환.
 * </p>
 *
 *
 */
public class KSPkcs7Util extends KSPkcs7 {

    /**
     * 암호화할 내용 생성
     * 
     * 매개변수로부터 signRandom을 alignment처리하고 암호화 한다.
     * @param ber encode된 bytes
     * @param controlKey CBC 초기 벡터
     * @param seedKey   SEED 암호화 키
     * @return encryped된 바이트 길이는 block 16바이트의 배수이다.
     */
    public byte[] encodeEncryptedContent(byte[] ber, byte[] controlKey, byte[] seedKey) {
        int block = 16;

        // align is always 1 to 16, never 0, so a full 16-byte block is added when ber.length is
        // already a multiple of 16. Example: 37 bytes gives align 11 and 48 bytes in total, and 32
        // bytes gives 16 pad bytes of value 16.
        int align = block - ber.length % block;  // block - (data % block)  이 값이 0이되면 다음 block길이의 배수까지 padding한다.
        byte[] encAlignment = new byte[ber.length + align];

        System.arraycopy(ber, 0, encAlignment, 0, ber.length);
        for (int i = ber.length; i < encAlignment.length; i++) {
            // Every pad byte holds the pad count, so the receiver can read the last byte and strip
            // that many bytes.
            encAlignment[i] = (byte) (align & 0xff);
        }

        KSSeed seed = new KSSeed();
        byte[] encryptedContent = seed.CBCEncrypt(encAlignment, controlKey, seedKey);
        return encryptedContent;
    }

    /**
     * idn과 random을 인코드 처리
     * 
     * @param idn             encode할 idn
     * @param random    encode할 random
     * @return 인코드된 값(SignRandom)
     */
    public byte[] encodeHashContent(byte[] idn, byte[] random) {
        // idn(PrintableString)과 random(BIT STRING)을 SEQUENCE로 묶는다.
        int size = 2 + idn.length + 3 + random.length;
        byte[] ber = new byte[2 + size]; // SEQUENCE

        // SEQUENCE
        ber[0] = (byte) (0x30 & 0xff);
        // The length goes in one short-form byte, so this layout holds while size is at most 127.
        // Example: a 13-byte idn and a 20-byte random give size 38 and a 40-byte array.
        ber[1] = (byte) (size & 0xff);

        // VID
        ber[2] = (byte) (0x13 & 0xff);
        ber[3] = (byte) (idn.length & 0xff);
        System.arraycopy(idn, 0, ber, 4, idn.length);

        // Random
        int pos = 4 + idn.length;
        ber[pos++] = (byte) (0x03 & 0xff);
        // The BIT STRING length is one more than random because of the leading unused-bits byte
        // written next, which is 0.
        ber[pos++] = (byte) ((random.length + 1) & 0xff);
        ber[pos++] = (byte) (0x00 & 0xff);
        System.arraycopy(random, 0, ber, pos, random.length);

        return ber;
    }

    /**
     *  서버 X509 인증서, idn, Random 으로부터 signRandom 생성
     *  
     * @param userIdn         사용자 식별번호.
     * @param random          서버 랜덤
     * @param x509server      서버 X509인증서.
     * @return signRandom.
     */
    public byte[] envlopeIdAndRandom(String userIdn, byte[] random, byte[] x509server) throws KSException {

        if (userIdn == null) {
            throw new KSException("idn is null");
        }
        if (random == null) {
            throw new KSException("random is null");
        }
        if (x509server == null) {
            throw new KSException("serverCert is null");
        }

        // 01. [idn+random]의 인코딩 생성.
        byte[] signRandomBer = encodeHashContent(userIdn.getBytes(), random);

        // 02. 16바이트 랜덤 키를 생성한다.
        KSRandomBytes rb = new KSRandomBytes();
        // A fresh 16-byte key is drawn on every call, so two results for the same idn and random
        // differ.
        byte[] encKey = rb.generate(16);

        // 03. encryptedData생성
        byte[] iv = new byte[16];
        byte[] encryptedContent = encodeEncryptedContent(signRandomBer, iv, encKey);

        // 04. 서버 공개키로 암호화 키를 암호화한다.
        KSX509Util x509 = new KSX509Util(x509server);
        KSPkcs1PublicKey pub = x509.getPublicKey();
        KSPkcs1 sign = new KSPkcs1();
        // The RSA PKCS#1 v1.5 output is as long as the server key's modulus, for example 256 bytes
        // for a 2048-bit key.
        byte[] encAesKeyContent = sign.RsaesPkcs1V15Encrypt(pub, encKey);

        // Layout: the RSA-encrypted key first, then the SEED ciphertext. A reader splits the two
        // at the modulus length.
        byte[] signRandomNew = new byte[encAesKeyContent.length + encryptedContent.length];

        // 05. 암호화된 키 뒤에 암호화된 내용을 붙인다.
        int pos = 0;
        System.arraycopy(encAesKeyContent, 0, signRandomNew, pos, encAesKeyContent.length);
        pos += encAesKeyContent.length;

        System.arraycopy(encryptedContent, 0, signRandomNew, pos, encryptedContent.length);
        return signRandomNew;
    }

    /**
     * 서버 X509 인증서, idn, 사용자 개인키 정보로 부터 signRandom 생성.
     *
     * 매개변수의 정보로부터 signRandom 생성한다.
     *
     * @param userIdn           idn.
     * @param x509server        서버 X509인증서.
     * @param userKeyInfo 사용자의 암호화된 개인키(vid용)
     * @param password          개인키 암호
     * @return signRandom.
     */
    public byte[] envlopeIdAndRandom(String userIdn, byte[] x509server, byte[] userKeyInfo, String password) throws KSException {
        // If the password does not decrypt the key, getRandomFromKey returns null, and the other
        // overload rejects it with "random is null".
        return envlopeIdAndRandom(userIdn, new KSPkcs8Util().getRandomFromKey(userKeyInfo, password), x509server);
    }
}
