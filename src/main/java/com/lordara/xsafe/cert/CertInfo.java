package com.lordara.xsafe.cert;

import com.lordara.core.x509.x509CertificateInfo;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

/**
 * Certificate information class
 */
public class CertInfo {
	/** 외부 저장소 */
	public static final int EXTERNAL_STORAGE = 0;
	/** 내부 저장소 */
	public static final int INTERNAL_STORAGE = 1;
	
    /** 인증서 index */
    public int index = 0;
    /** 사용자 */
    public String user;
    /** 발급자 */
    public String issuer;
    /** 인증서 타입 */
    public String type;
    /** 만료 정보 */
    public String expire;
    /** 사용 가능일 */
    private String beforeDate = "";
    /** 인증서 만료일 */
    public String expireDate;
    /** 인증서 디렉토리 */
    public String path = "";
    /** 인증서 파일 */
    public String certPath = "";
    /** 인증서 개인키 */
    public String privKeyPath = "";
    /** 인증서 개인키(확장) */
    public String extPrivKeyPath = "";
    /** 시리얼 넘버 */
    private String serialNumber = "";
    /** 저장소 타입(내부 or 외부) */
    public int storageType = EXTERNAL_STORAGE;

    /**
     * Default contructor
     */
    public CertInfo() {
    }

    /**
     * Constructor with initial value and external storage.
     * 
     * @param index certificate index
     * @param user user name
     * @param issuer issuer dn
     * @param type certificate type
     * @param expire expire info
     * @param path container path
     * @param certPath certificate path
     * @param privKeyPath private key path
     */
    public CertInfo(int index, String user, String issuer, String type,
            String expire, String path, String certPath, String privKeyPath) {
        // Entries built this way are always marked as external storage.
        this(index, user, issuer, type, expire, path, certPath, privKeyPath, EXTERNAL_STORAGE);
    }
    
    /**
     * Constructor with initial value. 
     * 
     * @param index certificate index
     * @param user user name
     * @param issuer issuer dn
     * @param type certificate type
     * @param expire expire info
     * @param path container path
     * @param certPath certificate path
     * @param privKeyPath private key path
     * @param storageType storage type
     */
    public CertInfo(int index, String user, String issuer, String type,
            String expire, String path, String certPath, String privKeyPath, int storageType) {
        this.index = index;
        this.user = user;
        this.issuer = issuer;
        this.type = type;
        this.expire = expire;
        this.path = path;
        this.certPath = certPath;
        this.privKeyPath = privKeyPath;
        this.storageType = storageType;
        
        // Dates and serial come from the certificate file at certPath. If loading fails, the stack
        // trace is printed, expireDate stays null, and beforeDate and serialNumber stay empty.
        try {
			SimpleDateFormat sdtFormat = new SimpleDateFormat("yyyy-MM-dd");
			X509Certificate cert = x509CertificateInfo.loadCertificateFromFile(certPath);
			expireDate = sdtFormat.format(cert.getNotAfter());
			beforeDate = sdtFormat.format(cert.getNotBefore());
			// Decimal form of the serial, e.g. 255 gives "255", not "ff".
			serialNumber = cert.getSerialNumber().toString();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
    }

    public CertInfo(int index, String user, String issuer, String type, String expire, String path, String certPath, String privKeyPath,
    		String extPrivKeyPath ,int storageType) {
    	this(index, user, issuer, type, expire, path, certPath, privKeyPath, storageType);
        // Set after delegating because the delegated constructor leaves it as "".
        this.extPrivKeyPath = extPrivKeyPath;
    }

    /**
     * Returns the certificate informations as a query string.
     */
    @Override
    public String toString() {
    	// Pairs are joined with '&' in a fixed order. A null field is written as "null".
    	StringBuffer result = new StringBuffer();
    	result.append("index=");
    	result.append(index);
    	result.append("&");
    	result.append("user=");
    	result.append(user);
    	result.append("&");
    	result.append("issuer=");
    	result.append(issuer);
    	result.append("&");
    	result.append("type=");
    	result.append(type);
    	result.append("&");
    	result.append("expire=");
    	// "expire" carries the formatted notAfter date, while "expired" carries the expire string
    	// passed in.
    	result.append(expireDate);
    	result.append("&");
    	result.append("expired=");
    	result.append(expire);
    	// Only internal entries get this pair, written as "internal=1".
    	if(storageType==INTERNAL_STORAGE){
    		result.append("&");
    		result.append("internal=");
    		result.append(storageType);
    	}
    	result.append("&");
    	result.append("beforeDate=");
    	result.append(beforeDate);
    	result.append("&");
    	result.append("serialNumber=");
    	result.append(serialNumber);
    	
        return result.toString();
    }

}
