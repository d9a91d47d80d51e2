package com.selvetra.ks;

import java.io.File;
import java.io.IOException;

/** PKCS8 형식의 개인키를 다루기 위한 클래스
 */

public class KSPkcs8Util extends KSPrivateKeyParser {
    /** 파일 분리 토큰 */
    public final static String fileSeparator = System.getProperty("file.separator");
    
    /** 복호화된 개인키 정보 저장*/
    public KSPrivateKeyInfo privateKeyInfo;


    /** 비밀번호 변경 처리
     * <p>
     * 암호화된 키 정보를 oldPassword 비밀번호로 decrypt한후 새 비밀번호로 encrypt 해서 리턴한다.
     * </p>
     * @param encKeyContent 사용자의 암호화된 PKCS#8형식의 개인키 정보
     * @param oldPasswordStr 기존의 비밀번호
     * @param newPasswordStr 새로운 비밀번호
     * @return 인코딩된 키 정보, 비밀번호가 맞지 않으면 null
     */
    private byte[] rewrapWithPassword(byte[] encKeyContent, String oldPasswordStr, String newPasswordStr) throws KSException {
        byte[] oldPassword = oldPasswordStr.getBytes();
        // 01. 기존의 PKCS#8의 개인키 정보를 기존의 비밀번호로 decrypt한다.
        KSPrivateKeyInfo info = decryptKeyInfo(encKeyContent, oldPassword);

        // A null result means the old password did not decrypt the key. The caller maps it to
        // -1001.
        if (info == null) 
            return null;
        
        byte[] newPassword = newPasswordStr.getBytes();

        // 02. Random정보를 가져와서 새로운 비밀번호로 encrypt한다.
        byte[] rewritedKey = encryptKeyInfo(info.getPrivateKey(), newPassword, info.getRandom());

        return rewritedKey;
    }

    /**
     * 비밀번호 변경 처리
     *
     * <p>
     * 암호화된 키 정보를 oldPassword 비밀번호로 decrypt한후 새 비밀번호로 encrypt 해서 리턴한다.
     * 비밀번호를 byte단위로 받는다.
     * </p>
     *
     * @param encKeyContent 사용자의 암호화된 PKCS#8형식의 개인키 정보.
     * @param oldPassword 기존의 비밀번호.
     * @param newPassword 새로운 비밀번호.
     * @return 인코딩된 키 정보, 비밀번호가 맞지 않으면 null.
     */
    private byte[] rewrapWithBytePassword(byte[] encKeyContent, byte[] oldPassword, byte[] newPassword) throws KSException {
        // 01. 기존의 PKSC#8의 개인키 정보를 기존의 비밀번호로 decrypt 한다.
        KSPrivateKeyInfo info = decryptKeyInfo(encKeyContent, oldPassword);

        if (info == null) 
            return null;
        
        // 02. Random정보를 가져와서 새로운 비밀번호로 encrypt 한다.
        byte[] rewritedKey = encryptKeyInfo(info.getPrivateKey(), newPassword, info.getRandom());

        return rewritedKey;
    }
    
    /**
     * 키 파일 비밀번호 변경
     * <p>
     * oldPassword에 대응하는 키 정보를 읽어서 newPassword로 변경해서 다시 저장한다.
     * <p>
     * @param keyFilePath  사용자의 키 파일 경로
     * @param oldPasswordStr   기존의 비밀번호
     * @param newPasswordStr   새로운 비밀번호
     * @return 성공 0, 비밀번호 불일치 -1001, 키 처리 오류 -3001, 파일 입출력 -3003
     */
    public int rewriteKeyFile(String keyFilePath, String oldPasswordStr, String newPasswordStr) {

        // 내부에 전달인자 검증은 하지 않는다.
        byte[] rewritedKey;
        byte[] keycontent;
        try {
            keycontent = KSUtil.readFile(keyFilePath);
            // Only KSException and IOException are mapped to codes here. Other runtime exceptions,
            // such as a null password, reach the caller.
            rewritedKey = rewrapWithPassword(keycontent, oldPasswordStr, newPasswordStr);
        } catch (KSException e) {
            // 키 처리 오류
            return -3001;
        } catch (IOException e) {
            // 파일 입출력
            return -3003;
        }

        // On a wrong password the key file is left untouched.
        if (rewritedKey == null) 
            return -1001; // 비밀번호 불일치

        try {
            // The old file is removed before the new one is written, and the result of delete is
            // not checked. If saving then fails, the old content is written back and -3003 is
            // returned.
            new File(keyFilePath).delete();
            KSUtil.saveFile(keyFilePath, rewritedKey);
        } catch (Exception e) {
            try {
                KSUtil.saveFile(keyFilePath, keycontent);
            } catch (Exception ignored) {
            }
            // 파일 입출력
            return -3003;
        }

        return 0;
    }

    /**
     * <pre>
     * 전달받은 vid요청서에 있는 공개인증서중의 vidAttribute값과 vid키의 randombyte값으로 만든 해쉬값이 일치하는지 검증하는 함수.
     * </pre>
     * @param vidCertPath       vid용 공개인증서가 불린 요청서 파일경로 (uvid1234567.req)
     * @param vidKeyPath    vid키 파일 경로(vid1234567.key)
     * @param idn           idn hash값
     * @param password      vid key 파일 pw
     * @return 일치하면 0, 불일치하면 -1004, 비밀번호 불일치 -1001, 그 밖의 오류 -3005
     */
    public int verifyVidWithPassword(String vidCertPath, String vidKeyPath, String idn, String password) {
        
        try {
            // 01. 공개인증서를를 가져온다.
            String sig_md = "sha256RSA";
            int max_len = 32; // sha256
            byte[] x509 = KSUtil.readFile(vidCertPath);

            KSX509Util x509util = new KSX509Util(x509);
            byte[] vidMerge = x509util.getVidMsg(); // H(H(hash값))
            sig_md = x509util.getSignatureAlgorithm();

            if(sig_md == "sha1RSA")
                max_len = 20; // sha1
            else if(sig_md == "sha256RSA")
                max_len = 32; // sha256
            else
                return -3005;
            
            // 02. PKCS#8를 가져온다. 
            byte[] pkcsArray = KSUtil.readFile(vidKeyPath);
            // This must run before privateKeyInfo is read below. On success it stores the decoded
            // key info in that field, and on failure it leaves the field as it was.
            byte[] privateKey = getDecryptedPrivateKey(pkcsArray, password);
            if (privateKey == null) {
                return -1001;
            }
            
            // 03. privateKey자리의 바이트(random)를 받아온다. 20바이트
            byte[] randomByte = privateKeyInfo.getRandom();


            // 04. idn과 random을 SEQUENCE로 인코딩한다.
            int pos = 0;

            // This encoding must stay byte-identical to encodeHashContent. Any difference changes
            // both digests, and the comparison with the certificate fails.
            byte[] user_idn = idn.getBytes();
            byte[] user_random = randomByte;

            int size = 2 + user_idn.length + 3 + user_random.length;
            byte[] ber = new byte[2 + size]; // SEQUENCE

            // SEQUENCE
            ber[pos++] = (byte) (0x30 & 0xff);
            // Single-byte length, for example a 13-byte idn and a 20-byte random give size 38.
            ber[pos++] = (byte) (size & 0xff);

            // VID
            ber[pos++] = (byte) (0x13 & 0xff);
            ber[pos++] = (byte) (user_idn.length & 0xff);
            System.arraycopy(user_idn, 0, ber, pos, user_idn.length);

            // Random
            pos += user_idn.length;
            ber[pos++] = (byte) (0x03 & 0xff);
            ber[pos++] = (byte) ((user_random.length + 1) & 0xff);
            ber[pos++] = (byte) (0x00 & 0xff);
            System.arraycopy(user_random, 0, ber, pos, user_random.length);
            
            // The buffers are sized to max_len. The SHA256 call fills them in place, while the
            // SHA-1 branch replaces them with the digest result.
            byte[] sha1 = new byte[max_len];
            byte[] sha2 = new byte[max_len];

            // 05. 내부에서 해쉬알고리즘 수행 (두 번 해쉬)
            if(sig_md == "sha1RSA"){
                KSSha1 sha = new KSSha1();
                sha1 = sha.digest(ber);
                sha2 = sha.digest(sha1);
            } else {
                // The names sha1 and sha2 mean first and second hash pass here, not the algorithm.
                // Both are 32-byte SHA-256 digests in this branch.
                KSNative.getInstance().SHA256(sha1, ber, ber.length);
                KSNative.getInstance().SHA256(sha2, sha1, sha1.length);
            }
            
            // 06. 이중 해쉬값과 공개인증서 확장영역의 값이 일치하는지 비교한다.
            for (int i = 0; i < max_len; i++) {
                if ((byte) vidMerge[i] != (byte) sha2[i]) {
                    return -1004;
                }
            }
            
        } catch (Exception e) {
            // Every failure lands here, including an unreadable file, a malformed certificate or
            // request, or a short vidMerge.
            return -3005;
        }
        return 0;
    }
    
    /**
     * <pre>
     * 전달받은 vid요청서에 있는 공개인증서중의 vidAttribute값과 vid키의 randombyte값으로 만든 해쉬값이 일치하는지 검증하는 함수.
     * verifyVidWithPassword 에 byte password방식 구현
     * </pre>
     * @param vidCertPath       vid용 공개인증서가 불린 요청서 파일경로 (uvid1234567.req)
     * @param vidKeyPath        vid키 파일 경로(vid1234567.key)
     * @param idn           idn hash값 (사용 후 지워진다)
     * @param password      vid key 파일 pw
     * @return 일치하면 0, 불일치하면 -3002, 비밀번호 불일치 -1001, 그 밖의 오류 -3005
     */
    public int verifyVidWithBytePassword(String vidCertPath, String vidKeyPath, byte[] idn, byte[] password) {

        try {
            // 01. 공개인증서를를 가져온다.
            String sig_md = "sha256RSA";
            int max_len = 32; // sha256
            byte[] x509 = KSUtil.readFile(vidCertPath);

            KSX509Util x509util = new KSX509Util(x509);
            byte[] vidMerge = x509util.getVidMsg(); // H(H(hash값))
            sig_md = x509util.getSignatureAlgorithm();

            if(sig_md == "sha1RSA")
                max_len = 20; // sha1
            else if(sig_md == "sha256RSA")
                max_len = 32; // sha256
            else
                return -3005;

            // 02. PKCS#8를 가져온다.
            byte[] pkcsArray = KSUtil.readFile(vidKeyPath);
            byte[] privateKey = getDecryptedPrivateKey(pkcsArray, password);
            if (privateKey == null) {
                return -1001;
            }

            // 03. privateKey자리의 바이트(random)를 받아온다. 20바이트
            byte[] randomByte = privateKeyInfo.getRandom();

            // 04. idn과 random을 SEQUENCE로 인코딩한다.
            int pos = 0;

            // The caller's array is used directly, not copied.
            byte[] user_idn = idn;
            byte[] user_random = randomByte;

            int size = 2 + user_idn.length + 3 + user_random.length;
            byte[] ber = new byte[2 + size]; // SEQUENCE

            // SEQUENCE
            ber[pos++] = (byte) (0x30 & 0xff);
            ber[pos++] = (byte) (size & 0xff);

            // VID
            ber[pos++] = (byte) (0x13 & 0xff);
            ber[pos++] = (byte) (user_idn.length & 0xff);
            System.arraycopy(user_idn, 0, ber, pos, user_idn.length);

            // Random
            pos += user_idn.length;
            ber[pos++] = (byte) (0x03 & 0xff);
            ber[pos++] = (byte) ((user_random.length + 1) & 0xff);
            ber[pos++] = (byte) (0x00 & 0xff);
            System.arraycopy(user_random, 0, ber, pos, user_random.length);
            // The caller's idn array goes to KSUtil.removeBytes once its bytes are in ber, so the
            // caller should not rely on its contents afterwards.
            KSUtil.removeBytes(user_idn);

            byte[] sha1 = new byte[max_len];
            byte[] sha2 = new byte[max_len];

            // 05. 내부에서 해쉬알고리즘 수행 (두 번 해쉬)
            if(sig_md == "sha1RSA"){
                KSSha1 sha = new KSSha1();
                sha2 = sha.digest(sha.digest(ber));
            } else {
                KSNative.getInstance().SHA256(sha1, ber, ber.length);
                KSNative.getInstance().SHA256(sha2, sha1, sha1.length);
            }

            // 06. 이중 해쉬값과 공개인증서 확장영역의 값이 일치하는지 비교한다.
            for (int i = 0; i < max_len; i++) {
                if ((byte) vidMerge[i] != (byte) sha2[i]) {
                    // This byte variant reports a mismatch as -3002, while the String variant uses
                    // -1004.
                    return -3002;
                }
            }

        } catch (Exception e) {
            return -3005;
        }
        return 0;
    }

    /**
     * 비밀번호 변경 처리
     * <p>
     * oldPassword에 대응하는 키 정보를 읽어서 newPassword로 변경해서 다시 저장한다. byte password방식.
     * <p>
     * @param keyFilePath  사용자의 키 파일 경로
     * @param oldPassword  기존의 비밀번호
     * @param newPassword  새로운 비밀번호
     * @return 성공 0, 비밀번호 불일치 -1001, 키 처리 오류 -3001, 파일 입출력 -3003
     */
    public int rewriteKeyFileBytes(String keyFilePath, byte[] oldPassword, byte[] newPassword) {

        // 01. 내부에 전달인자 검증은 하지 않는다.
        byte[] rewritedKey;
        byte[] keycontent;
        try {
            keycontent = KSUtil.readFile(keyFilePath);
            rewritedKey = rewrapWithBytePassword(keycontent, oldPassword, newPassword);
        } catch (KSException e) {
            // 키 처리 오류
            return -3001;
        } catch (IOException e) {
            // 파일 입출력
            return -3003;
        }

        if (rewritedKey == null) 
            return -1001; // 비밀번호 불일치

        // 02. 키 파일을 새로 저장한다.
        try {
            // As in rewriteKeyFile, the old file is removed before saving. A save failure after
            // that returns -3003.
            new File(keyFilePath).delete();
            KSUtil.saveFile(keyFilePath, rewritedKey);
        } catch (Exception e) {
            try {
                KSUtil.saveFile(keyFilePath, keycontent);
            } catch (Exception ignored) {
            }
            // 파일 입출력
            return -3003;
        }

        return 0;
    }
    
    
    /**
     * 개인키 정보를 가져온다.
     * @return 개인키 정보
     */
    public KSPrivateKeyInfo getPrivateKeyInfo() throws KSException {
        // This throws until a getDecryptedPrivateKey call on this instance has succeeded.
        if (privateKeyInfo != null) return privateKeyInfo;
        else {
            throw new KSException("KSPrivateKeyInfo is null");
        }
    }


    /** 비밀번호 검증
     * @param filePath 사용자 키 파일의 경로
     * @param passwordStr 사용자의 비밀번호
     * @return true 일치 false 불일치
     */
    public boolean checkFilePassword(String filePath, String passwordStr)
    {
        try {
            byte[] bContent = KSUtil.readFile(filePath);
            // Both a wrong password and a read or parse failure give false, so false does not tell
            // them apart.
            return checkPwd(bContent, passwordStr);
        } catch (KSException e) {
            // 키 처리 오류
            return false;
        }
        catch (IOException e) {
            // 파일 입출력
            return false;
        }
    }
    
    /** 비밀번호 검증 - byte password방식
     * @param filePath 사용자 키 파일의 경로
     * @param password 사용자의 비밀번호
     * @return true : 일치 false : 불일치
     */
    public boolean checkFileBytePassword(String filePath, byte[] password)
    {
        try {
            byte[] bContent = KSUtil.readFile(filePath);
            boolean i = checkBytePwd(bContent, password);
            return i;
        } catch (KSException e) {
            // 키 처리 오류
            return false;
        }
        catch (IOException e) {
            // 파일 입출력
            return false;
        }
    }

    /**
     * <pre>
     * 키 파일에 저장된 랜덤값을 가져와야 할 경우 사용한다. byte password방식.
     * </pre>
     * @param filePath 사용자 키 파일의 경로
     * @param password 사용자의 비밀번호
     * @return 랜덤값, 실패하면 null
     */
    public byte[] getRandomFromFile(String filePath, byte[] password)
    {
        // Returns null both on a wrong password and on any exception while reading or decrypting.
        byte[] ber = null;
        try {
            byte[] keycontent = KSUtil.readFile(filePath);
            KSPrivateKeyInfo info = decryptKeyInfo(keycontent, password);
            if(info == null)
                return null;
        
            ber = info.getRandom();
        } catch (Exception e) {
            return null;
        }
        
        return ber;
    }
    
    /**
     * <pre>
     * 암호화된 키 내용에 저장된 랜덤값을 가져와야 할 경우 사용한다.
     * </pre>
     * @param encKeyContent     암호화된 private key 내용
     * @param password          사용자의 비밀번호
     * @return 랜덤값, 실패하면 null
     */
    public byte[] getRandomFromKey(byte[] encKeyContent, String password) {
        byte[] ber = null;
        try {
            // A null password throws inside the try and so also yields null.
            KSPrivateKeyInfo info = decryptKeyInfo(encKeyContent, password.getBytes());
            if(info == null)
                return null;

            ber = info.getRandom();
        } catch (Exception e) {
            return null;
        }

        return ber;
    }

    /**
     * 비밀번호 검증
     *
     * <p>
     * 제공된 암호화된 키 정보가 지정한 비밀번호로 인코딩되어 있는지 여부 확인.
     * </p>
     *
     * @param encKeyContent  암호화된 개인키의
     * @param password       개인키 파일의 비밀번호
     * @return true 일치 false 불일치
     */
    public boolean checkPwd(byte[] encKeyContent, String password) throws KSException {

        // This uses the platform default charset. It matches checkBytePwd only when the caller's
        // bytes are encoded the same way.
        byte[] e = password.getBytes();
        KSPrivateKeyInfo info = decryptKeyInfo(encKeyContent, e);

        return info != null;
    }

    /**
     * 비밀번호 검증 - byte password방식
     *
     * <p>
     * 제공된 암호화된 키 정보가 지정한 비밀번호로 인코딩되어 있는지 여부 확인.
     * </p>
     *
     * @param encKeyContent  암호화된 개인키의
     * @param password       개인키 파일의 비밀번호
     * @return true : 일치 false : 불일치
     */
    public boolean checkBytePwd(byte[] encKeyContent, byte[] password) throws KSException {

        KSPrivateKeyInfo info = decryptKeyInfo(encKeyContent, password);
        return info != null;
    }

    /**
     * 개인키 추출
     * <p>
     * 암호화된 개인키를 복호화 하고, KSPrivateKeyInfo 객체에 개인키, 서브 개인키 속성 정보(Attribute)를 
     * 분리하여 저장한다. - privateKeyInfo에 저장된다.
     * </p> 
     *
     * @param encPrivateKeyContent 암호화된 개인키
     * @param password             개인키 파일의 비밀번호
     * @return 개인키 byte.
     */
    public byte[] getDecryptedPrivateKey(byte[] encPrivateKeyContent, String password) throws KSException {

        byte[] b = password.getBytes();
        return getDecryptedPrivateKey(encPrivateKeyContent, b);
    }

    /**
     * 개인키 추출 . byte password방식
     * <p>
     * 암호화된 개인키를 복호화 하고, KSPrivateKeyInfo 객체에 개인키, 서브 개인키 속성 정보(Attribute)를 
     * 분리하여 저장한다. - 성공하면 privateKeyInfo에 저장된다.
     * </p> 
     *
     * @param encPrivateKeyContent 암호화된 개인키
     * @param password             개인키 파일의 비밀번호
     * @return 개인키 byte, 비밀번호가 맞지 않으면 null.
     */
    public byte[] getDecryptedPrivateKey(byte[] encPrivateKeyContent, byte[] password) throws KSException {

        KSPrivateKeyInfo info = decryptKeyInfo(encPrivateKeyContent, password);

        if (info == null) 
            return null;
        
        // The field is updated only on success, and later calls such as getPrivateKeyInfo read it.
        privateKeyInfo = info;

        return info.getPrivateKey();
    }
    
    /**
     * <pre>
     * idn계산을 위해 필요한 하단 randomByte(사용자값)을 받아오는 함수.
     * </pre>
     * @param filePath  사용자 키 파일의 경로
     * @param password  사용자의 비밀번호
     * @return 암호화에 사용되는 랜덤값(randomByte)
     */
    public byte[] getRandom(String filePath, String password)
    {
        return getRandomFromFile(filePath, password.getBytes());
    }
}
