package com.selvetra.ks;

/** 개인키 정보를 관리하기 위한 클래스
 * <p>
 * PKCS#8 형식의 개인키 정보와, 키 정보 끝에 저장된 20바이트 랜덤값을 하나의 객체로 관리한다.
 * </p>
 * <pre>
 *     P8 ::= SEQUENCE {
 *     version               Version,
 * 	   privateKeyAlgorithm   PrivateKeyAlgorithmIdentifier, <span style="color:blue;">//알고리즘을 식별하기 위한 OID</span>
 *     privateKey            PrivateKey, <span style="color:blue;">//OCTET STRING의 형태로 구성</span>
 * 	   attributes            [0] IMPLICIT Attributes OPTIONAL <span style="color:blue;">//vidAttribute와 랜덤값</span>
 *     }<br>
 * </pre>
 *
 */
public class KSPrivateKeyInfo {
    /** 개인키 */
    private byte[] privateKey; // 개인키
    /** 랜덤값 */
    private byte[]  random;
    /** 인코딩된 키 정보의 앞부분 */
    @SuppressWarnings("unused")
    private byte[] encodedKeyInfo = null;
    
    
    /**
     * Fields stay null until parse runs, so getPrivateKey and getRandom return null.
     */
    public KSPrivateKeyInfo() {
        
    }

    /**
     * BER 바이트열을 파라미터로 전달받아서 내용을 파싱하고 각 요소별 정보를 저장
     * @param content KS PKCS#8 BER 인코드 바이트열
     * @throws KSException 파싱에 실패한 경우
     */
    public KSPrivateKeyInfo(byte[] content) throws KSException {
        parse(content);
    }
    
    /**
     * 전달받은 바이트열을 파싱하고 각 요소별 정보를 저장
     * 
     * KS PKCS#8 BER 인코드 바이트열을 파싱하고, 각각의 정보를 멤버변수에 저장.
     *
     * @param content
     *            KS PKCS#8 BER 인코드 바이트열
     * @throws KSException
     */
    public void parse(byte[] content) throws KSException {

        // SEQ
        KSAsn1Element el = KSAsn1Codec.decodeSequence(content, 0);
        // Only the SEQUENCE header length is added here, so idx moves inside the SEQUENCE onto its
        // first element.
        int idx = el.length;

        // Version
        el = KSAsn1Codec.decodeInteger(content, idx);
        idx += el.length;

        // AlgorithmIdentifier
        el = KSAsn1Codec.decodeSequence(content, idx);
        // len covers the AlgorithmIdentifier's header plus its contents. Adding it to idx moves
        // idx onto the PrivateKey OCTET STRING.
        int len = el.length + el.valueLength;

        // 바이트열 선두에서 len 바이트를 저장
        encodedKeyInfo = new byte[len];
        System.arraycopy(content, 0, encodedKeyInfo, 0, len);
        
        idx += len;

        // PrivateKey
        el = KSAsn1Codec.decodeOctetString(content, idx);

        // encrypted content
        privateKey = el.value;

        // 마지막 20바이트는 랜덤값
        this.random = new byte[20];
        // The random is always the last 20 bytes of content, whatever the ASN.1 structure says.
        // Content shorter than 20 bytes makes arraycopy throw.
        System.arraycopy(content, content.length-20 , this.random, 0, random.length);
        
    }

    /**
     * 개인키 정보를 가져온다.
     *
     * @return 개인키 정보
     */
    public byte[] getPrivateKey() {
        return privateKey;
    }
    
    /**
     * p8의 inner체로 encode한다.
     * 재정의한 p8 ASN.1에 맞게 인코딩을 처리한다.
     *
     * @param keys          개인키(decode된)
     * @param encryptedKey  vidAttribute 뒤에 붙일 값 (없으면 null)
     * @return 인코딩된 값
     */
    public byte[] encodeKeyInfo(byte[] keys, byte[] encryptedKey) {
        byte[] version = KSAsn1Codec.encodeInteger(0);
        byte[] oid = KSOid.RSAEncryption;
        byte[] prkey = KSAsn1Codec.encodeOctetString(keys);
        byte[] attr = null;

        int size = version.length + oid.length + prkey.length;
        // With a null encryptedKey no attribute part is written. Otherwise the vidAttribute bytes
        // are followed directly by encryptedKey, with no header of their own.
        if (encryptedKey != null) {
            int aid_len = KSOid.vidAttribute.length + encryptedKey.length;
            size += aid_len;

            attr = new byte[aid_len];
            System.arraycopy(KSOid.vidAttribute, 0, attr, 0, KSOid.vidAttribute.length);
            System.arraycopy(encryptedKey, 0, attr, KSOid.vidAttribute.length, encryptedKey.length);

        }

        byte merge[] = new byte[size];
        int pos = 0;
        System.arraycopy(version, 0, merge, pos, version.length);
        pos += version.length;
        System.arraycopy(oid, 0, merge, pos, oid.length);
        pos += oid.length;
        System.arraycopy(prkey, 0, merge, pos, prkey.length);
        pos += prkey.length;

        if (attr != null)
            System.arraycopy(attr, 0, merge, pos, attr.length);

        // Only the outer SEQUENCE header is added here. Its length covers version, OID, key and
        // the optional attribute bytes.
        byte[] res = KSAsn1Codec.encodeSequence(merge);

        return res;
    }

    /**
     * 사용자 암호화용으로 만든 랜덤값 (20bytes) 을 가져온다.
     *
     */
    public byte[] getRandom() {
        return random;
    }
    
}
