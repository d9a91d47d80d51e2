package com.lordara.inisafesign;

import android.util.Log;

import com.lordara.asn1.BERDecoder;
import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.INICipher;
import com.lordara.core.crypto.INIHandlerKeyPair;
import com.lordara.core.crypto.INISignature;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.FileHandler;
import com.lordara.core.util.LogUtil;
import com.lordara.core.util.StringUtil;
import com.lordara.core.util.URLDecoder;
import com.lordara.cpv.CertPathValidateResult;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.inibase.logger.Logger;
import com.lordara.inisafesign.exception.ClientSignException;
import com.lordara.inisafesign.exception.INISAFESignException;
import com.lordara.inisafesign.exception.SignPKCS7Exception;
import com.lordara.inisafesign.util.Encrypt_pw;
import com.lordara.inisafesign.util.PropertyConfigurator;
import com.lordara.inisafesign.util.SignUtil;
import com.lordara.license.LicenseException;
import com.lordara.license.LicenseManager;
import com.lordara.pkcs.pkcs7.ContentInfo;
import com.lordara.pkcs.pkcs7.PKCS7SignAdapter;
import com.lordara.pkcs.pkcs7.SignedData;
import com.lordara.pki.util.Base64Util;
import com.lordara.pki.util.Hex;
import com.lordara.provider.crypto.spec.PKCS1EncodedPrivateKeySpec;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.crypto.SecretKey;

import lombok.SneakyThrows;

/*******************************************************************
 * INISAFESign 전자서명 생성/검증, EnvelopedData 암복호화 래퍼 클래스.
 *******************************************************************/

public class INISAFESign {

    // ============================================================
    // Product Info
    //
    public static final String PRODUCT_NAME = "ACMESEC INISAFESign Standard SERVER-SDK";
    public static final String PRODUCT_NAME_SHORT = "INISAFESign";
    public static final String LORDARA_INFO = "Copyright(c) 1997-2014 by ACMESEC";

    public static String PRODUCT_VERSION = "4.2.36";
    public static String PRODUCT_UPDATE_DATE = "2018.01.22";

    // 전자서명 검증에 필요한 컨텐츠 종류
    public static final int CERTIFICATE_IDX = 0;
    public static final int PLANTEXT_IDX = 1;
    public static final int SIGNATURE_IDX = 2;
    public static final int ALGORISM_IDX = 3;

    private static String seedTransformation = "SEED/CBC/PKCS5Padding";    // 대칭키 알고리즘 SEED
    private static String seedAlgorithm = "SEED";

    // 로그를 찍기위한 로거
    private static Logger logger = Logger.getLogger(INISAFESign.class);
    private static HashMap propertiesCache = new HashMap();		// 설정파일 캐시
    // ============================================================
    // Android Variable
    //
    public static boolean isAndroid = false;
    public static boolean isAndroidLog = false;

    // ============================================================

    private static ResourceBundle messageBundle = null;

    public static String LogMsgLanguageEncoding = null;

    private static String startupTime;

    // ============================================================
    // INISAFESign Instance member Variable Info
    //
    private INICipher cipher = null;
    public PKCS7Manager pkcs7Manager = null;
    public CertManager certManager = null;

    private byte[] signedData = null;
    private int signdataVersion = 1;

    private Properties properties = null; // INISAFESign Property Info

    // 설정파일 캐시 항목 (수정시간, 파일, Properties, 경로)
    private ArrayList configCacheEntry = null;
    private String configFileName = null;

    private String signatureHashAlg = "SHA-256";
    private String signatureAlg = "RSA15";

    private String sessionKeyPadding = "/ECB/PKCS1Padding";
    private String coreLogKey = "isCoreLog";
    public String LogMsgLang = null;
    public String LogMSG = null;// LOG 용
    private FileHandler fileHandler = new FileHandler();

    public String useHSM = "0";

    private String timeDifference = null;
    private String replayAttackCheck = null;

    // HashMap을 이용하여 Device Info 를 저장한다.
    private HashMap deviceInfoMap = new HashMap();
    // HashMap을 이용하여 Unauth Attribute 를 저장한다.
    private HashMap unauthAttributeMap = new HashMap();

    // 의존 모듈 버전을 확인하고 제품 정보를 출력한다.
    static {
        try {
            float cryptoVersion = Float.parseFloat(INISAFECore.getCryptoVersion().substring(0, 3));
            float pkiVersion = Float.parseFloat(INISAFECore.getPKIVersion().substring(0, 3));
            float coreVersion = Float.parseFloat(INISAFECore.getVersion().substring(0, 3));
            if (cryptoVersion < 4.0F || pkiVersion < 1.1F || coreVersion < 2.1F) {
                System.out.println("");
                System.out.println("[Checklist]");
                System.out.println("Must apply over version 4.0.4 of INISAFE Crypto.");
                System.out.println("Must apply over version 1.1.4 of INISAFE PKI.");
                System.out.println("Must apply over version 2.1.3 of INISAFE Core.");
                System.out.println("Must use over version 1.4 of JDK/JRE.");
                System.out.println("Current Version of INISAFE Crypto: " + cryptoVersion);
                System.out.println("Current Version of INISAFE PKI: " + pkiVersion);
                System.out.println("Current Version of INISAFE Core: " + coreVersion);
                System.out.println("");
            }
        } catch (Exception e) {
            System.out.println("[Checklist]");
            System.out.println("Check whether INISAFE Crypto, INISAFE PKI, INISAFE Core modules are installed.");
        }
        startupTime = new SimpleDateFormat("yyyy/MM/dd HH:mm ss").format(new Date());
        printProductInfo();
    }

    /**
     * 기본 생성자
     */
    public INISAFESign() {
        cipher = new INICipher();
    }

    /**
     * 라이센스 파일을 검증하는 생성자.
     *
     * @param in 라이센스 파일의 InputStream
     * @throws INISAFESignException
     */
    public INISAFESign(InputStream in) throws INISAFESignException {
        this(in, true);
    }

    /**
     * 라이센스 파일을 검증하는 생성자.
     *
     * @param in        라이센스 파일의 InputStream
     * @param isAndroid 안드로이드 사용유무
     * @throws INISAFESignException
     */
    public INISAFESign(InputStream in, boolean isAndroid) throws INISAFESignException {
        this.isAndroid = isAndroid;
        ByteArrayInputStream bais = null;
        byte[] licenseByte = null;
        try {
            licenseByte = new byte[in.available()];
            in.read(licenseByte);
            bais = new ByteArrayInputStream(licenseByte);
            bais.mark(in.available());
        } catch (Exception e) {
            LogUtil.writeStackTrace(logger, e);
        }
        try {
            LicenseManager.getVerifier(bais, "INISAFESign(J)").doVerify();
            log("d", "라이센스 파일 검증에 성공해습니다.");
        } catch (LicenseException e) {
            LogUtil.writeStackTrace(logger, e);
            log("e", "라이센스 파일 검증에 실패했습니다.", e);
            throw new INISAFESignException("라이센스 파일 검증에 실패했습니다.");
        }
        cipher = new INICipher();
    }

    /**
     * 설정파일을 읽어 초기화하는 생성자.
     *
     * @param path INISAFESign.properties 파일경로.
     */
    public INISAFESign(String path) {
        initialize(path);
    }

    /**
     * Base64 인코딩된 전자서명 데이터로 생성한다.
     *
     * @param sign 전자서명데이터 (Base64)
     * @param path INISAFESign.properties 파일경로.
     */
    public INISAFESign(String sign, String path) {
        this(validateSignDataString(sign), path, true);
    }

    /**
     * 전자서명 데이터로 생성한다.
     *
     * @param sign      전자서명데이터
     * @param path      INISAFESign.properties 파일경로.
     * @param isAndroid true 이면 전자서명데이터를 Base64 디코딩한다.
     */
    public INISAFESign(String sign, String path, boolean isAndroid) {
        this(validateSignDataString(sign).getBytes(), path, isAndroid);
    }

    /**
     * 라이센스 파일을 검증하는 생성자.
     *
     * @param path       라이센스 파일의 경로
     * @param changeMode Crypto 변조 검증 모드
     * @throws INISAFESignException
     */
    public INISAFESign(String path, boolean changeMode) throws INISAFESignException {
        setChangeCryptoMode(changeMode);
        try {
            LicenseManager.getVerifier(path, "INISAFESign(J)").doVerify();
            log("d", "라이센스 파일 검증에 성공해습니다.");
        } catch (LicenseException e) {
            LogUtil.writeStackTrace(logger, e);
            log("e", "라이센스 파일 검증에 실패했습니다.", e);
            throw new INISAFESignException("라이센스 파일 검증에 실패했습니다.");
        }
        cipher = new INICipher();
    }


    /**
     * Base64 인코딩된 전자서명 데이터로 생성한다.
     *
     * @param sign 전자서명데이터
     * @param path INISAFESign.properties 파일의 경로
     */
    public INISAFESign(byte[] sign, String path) {
        this(validateSignData(sign), path, true);
    }

    /**
     * 전자서명 데이터로 생성한다.
     *
     * @param sign      전자서명데이터
     * @param path      INISAFESign.properties 파일의 경로
     * @param isAndroid true 이면 전자서명데이터를 Base64 디코딩한다.
     */
    @SneakyThrows
    public INISAFESign(byte[] sign, String path, boolean isAndroid) {
        initialize(path);
        sign = validateSignData(sign);
        if (isAndroid) {
            this.setSignedData(Base64Util.decode(sign));
        } else {
            this.setSignedData(sign);
        }
    }


    /**
     * Principal 과 주체 DN 이 일치하는 인증서의 공개키를 구해온다.
     *
     * @param cert 인증서 배열
     * @param prin 기관/사용자 이름
     * @return 공개키객체, 없으면 null
     */
    private PublicKey findPublicKeyByPrincipal(X509Certificate[] cert, Principal prin) {
        if ((cert == null) || (prin == null)) {
            return null;
        }

        try {
            String pstr = prin.toString();
            // Principal 문자열을 ',' 단위로 분리한다.
            Vector priVec = new Vector();
            String s = null;
            String pa[] = null;

            if ((pstr == null) || (pstr.equals(""))) {
                pa = null;
            } else {
                int stratIDX = 0;
                int countIDX = 0;
                char[] temp = pstr.toCharArray();
                for (int i = 0; i < temp.length; i++) {
                    countIDX++;
                    if (temp[i] == ',') {
                        priVec.addElement(new String(temp, stratIDX, (--countIDX)));
                        stratIDX = i + 1;
                        countIDX = 0;
                    }
                }

                if (stratIDX < temp.length) {
                    priVec.addElement(pstr.substring(stratIDX));
                }

                pa = new String[priVec.size()];
                for (int i = 0; i < pa.length; i++) {
                    String st = ((String) priVec.elementAt(i));
                    pa[i] = st;
                }
            }
            // 모든 구성요소를 주체 DN 에 포함하는 인증서를 찾는다.
            for (int i = 0; i < cert.length; i++) {
                s = cert[i].getSubjectDN().toString();
                int j;
                for (j = 0; j < pa.length; j++) {
                    int k = s.indexOf(pa[j]);
                    if (k >= 0) {
                        continue;
                    }
                    break;
                }

                if (j == pa.length) {
                    return cert[i].getPublicKey();
                }
            }

            return null;
        } catch (Exception ex) {
            LogUtil.writeStackTrace(logger, ex);
            log("e", ex.toString(), ex);
            return null;
        }
    }

    /**
     * INISAFESign 제품 정보를 출력한다.
     */

    protected static void printProductInfo() {
        StringBuffer block = new StringBuffer();
        block.append("\n").append("\n#################################################").append("\n#######      ACMESEC Product Info     #######").append("\n");
        block.append("\n    Package Name : " + PRODUCT_NAME).append("\n    Version Info : " + PRODUCT_VERSION + " release").append("\n    Update Date  : " + PRODUCT_UPDATE_DATE).append("\n    Current Time : " + startupTime).append("\n");
        block.append("\n####### " + LORDARA_INFO + " #######").append("\n##################################################").append("\n\n");
        System.out.println(block.toString());
    }

    /**
     * 전자서명 데이터가 비어 있는지 검사한다.
     *
     * @param sign 전자서명데이터.
     * @return 입력된 전자서명데이터.
     */
    @SneakyThrows
    protected static byte[] validateSignData(byte[] sign) {
        if (sign == null || sign.length <= 0) {
            String msg = (messageBundle == null) ? "[Sign_5006] 전자서명 데이터값이 존재하지 않습니다." : getBundleString("Sign_5006");
            log("e", msg + " PKCS7SignedData : [ " + sign + " ]");
            ClientSignException sex = new ClientSignException();
            sex.setErrorCode("SE_1601");
            throw (sex);
        } else {
            return sign;
        }
    }

    /**
     * 전자서명 데이터 문자열이 비어 있는지 검사한다.
     *
     * @param sign 전자서명데이터.
     * @return 입력된 전자서명데이터.
     */
    @SneakyThrows
    private static String validateSignDataString(String sign) {
        if (sign == null || sign.length() <= 0) {
            String msg = (messageBundle == null) ? "[Sign_5006] 전자서명 데이터값이 존재하지 않습니다." : getBundleString("Sign_5006");
            log("e", msg + " PKCS7SignedData : [ " + sign + " ]");
            ClientSignException sex = new ClientSignException();
            sex.setErrorCode("SE_1601");
            throw (sex);
        } else {
            return sign;
        }
    }

    /**
     * 설정파일을 다시 읽어야 하는지 확인한다.
     * 캐시에 있고 변경되지 않았다면 캐시된 Properties 를 사용한다.
     *
     * @param path .properties파일의 경로
     * @return 설정파일을 새로 읽어야 하는지 여부
     */
    private boolean needsPropertiesReload(String path) {
        try {
            String key = new File(path).getAbsolutePath();
            synchronized (propertiesCache) {
            if (propertiesCache.containsKey(key)) {
                configFileName = key;
                List list = (List) propertiesCache.get(configFileName);

                if (((File) list.get(1)).lastModified() > ((Long) list.get(0)).longValue()) {
                    System.out.println("설정파일 변경 .properties파일을 다시 로드합니다.");
                    return true;
                } else {
                    properties = (Properties) list.get(2);
                    return false;
                }
            } else {
                return true;
            }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 설정파일을 읽어 캐시에 저장한다. 캐시가 최신이면 캐시된 Properties 를 사용한다.
     *
     * @param path .properties파일의 경로
     * @return 캐시 키(파일 경로)
     */
    private String loadPropertiesFile(String path) throws INISAFESignException {
        FileInputStream fis = null;

        try {
            File file = new File(path);
            if (!file.exists()) {
                LogMSG = (messageBundle == null) ? "[Sign_5002] 파일이 존재하지 않습니다." : getBundleString("Sign_5002");
                log("e", LogMSG + " File=[" + path + "]");
                throw new FileNotFoundException(LogMSG + " File=[" + path + "]");
            } else if (!file.canRead()) {
                LogMSG = (messageBundle == null) ? "[Sign_5003] 파일을 읽을 수 없습니다." : getBundleString("Sign_5003");
                log("e", LogMSG + " File=[" + path + "]");
                throw new FileNotFoundException(LogMSG + " File=[" + path + "]");
            } else {

                properties = new Properties();
                long nowModifiedTime = file.lastModified();
                String key = file.getAbsolutePath();
                synchronized (propertiesCache) {
                List list = (List) propertiesCache.get(key);
                log("d", "config loading config key name : [" + key + "]");
                if (list == null || ((Long) list.get(0)).longValue() < nowModifiedTime) {
                    log("d", "config loading nowModifiedTime : [" + nowModifiedTime + "]");

                    if (list != null) {
                        log("d", "config loading static time : [" + ((Long) list.get(0)).longValue() + "]");
                    }
                    log("d", key + " file create or reloading");
                    fis = new FileInputStream(file);
                    properties.load(fis);

                    // update cache
                    configCacheEntry = new ArrayList();
                    configCacheEntry.add(0, new Long(nowModifiedTime));
                    configCacheEntry.add(1, new File(path));
                    configCacheEntry.add(2, properties.clone());
                    configCacheEntry.add(3, path);
                    propertiesCache.put(key, configCacheEntry);

                } else {
                    log("d", "config loading nowModifiedTime : [" + nowModifiedTime + "]");

                    log("d", "config loading static time : [" + ((Long) list.get(0)).longValue() + "]");
                    log("i", key + " static loading");
                    properties = (Properties) list.get(2);
                }
                }
                return key;
            }
        } catch (FileNotFoundException fnfe) {
            LogUtil.writeStackTrace(logger, fnfe);
            LogMSG = (messageBundle == null) ? "[Sign_5004] 설정파일이 존재하지 않습니다." : getBundleString("Sign_5004");
            log("e", LogMSG + " INISAFESign.properties Path=[" + path + "]", fnfe);
            INISAFESignException lordaraException = new INISAFESignException(fnfe);
            lordaraException.setErrorCode("SE_1101");
            throw (lordaraException);
        } catch (IOException ex) {
            LogUtil.writeStackTrace(logger, ex);
            LogMSG = (messageBundle == null) ? "[Sign_5005] 설정파일을 읽는 중 문제가 발생했습니다.파일을 확인해주세요." : getBundleString("Sign_5005");
            log("e", LogMSG + " INISAFESign.properties Path=[" + path + "]", ex);
            INISAFESignException lordaraException = new INISAFESignException(ex);
            lordaraException.setErrorCode("SE_1113");
            throw (lordaraException);
        } catch (Exception e) {
            LogUtil.writeStackTrace(logger, e);
            LogMSG = (messageBundle == null) ? "[Sign_5005] 설정파일을 읽는 중 문제가 발생했습니다.파일을 확인해주세요." : getBundleString("Sign_5005");
            log("e", LogMSG + " INISAFESign.properties Path=[" + path + "]", e);
            INISAFESignException lordaraException = new INISAFESignException(e);
            lordaraException.setErrorCode("SE_1114");
            throw (lordaraException);
        } finally {
            try {
                if (null != fis) fis.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 메시지 번들에서 key 에 해당하는 로그 메시지를 설정된 인코딩으로 반환한다.
     *
     * @param key 로그 메시지 키.
     * @return 변환된 로그메시지, 인코딩을 지원하지 않으면 null.
     */
    public static String getBundleString(String key) {
        try {
            return new String(messageBundle.getString(key).getBytes("8859_1"), LogMsgLanguageEncoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 로컬에 저장된 개인키 파일을 읽어들여 개인키 객체를 생성해주는 기능.
     *
     * @param path 개인키 파일의 경로
     * @param pwd  개인키 파일의 암호값
     * @return 개인키 객체값, 실패시 null
     */
    public static PrivateKey loadUserPrivateKey(String path, String pwd) {
        FileInputStream fis = null;
        String msg = null;
        try {
            fis = new FileInputStream(path);
            byte[] data = new byte[fis.available()];
            fis.read(data);
            return INIHandlerKeyPair.loadUserPrivateKey(data, pwd);
        } catch (IOException ex) {
            if (messageBundle == null)
                msg = "[Sign_5016] 개인키 읽는 중에 오류가 발생했습니다.";
            else
                msg = getBundleString("Sign_5016");
            LogUtil.writeStackTrace(logger, ex);
            log("e", msg + " PrivateKeyPath=[" + path + "]", ex);
        } catch (Exception e) {
            if (messageBundle == null)
                msg = "[Sign_5016] 개인키 읽는 중에 오류가 발생했습니다.";
            else
                msg = getBundleString("Sign_5016");
            LogUtil.writeStackTrace(logger, e);
            log("e", msg + " PrivateKeyPath=[" + path + "]", e);
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
            }
        }
        return null;
    }

    /**
     * 인증서 파일을 읽어 인증서 객체로 변환한다.
     *
     * @param path 인증서가 저장된 경로.
     * @return 인증서객체, 실패시 null
     */
    public static X509Certificate loadX509(String path) {
        X509Certificate cert = null;
        FileInputStream fis = null;
        DataInputStream dis = null;
        ByteArrayInputStream is = null;
        try {
            fis = new FileInputStream(new File(path));
            dis = new DataInputStream(fis);
            byte[] data = new byte[dis.available()];
            dis.readFully(data);
            is = new ByteArrayInputStream(data);
            cert = x509CertificateInfo.loadCertificate(is);
        } catch (IOException ex) {
            String msg = (messageBundle == null) ? "[Sign_5030] 인증서 읽는 중 오류가 발생했습니다." : getBundleString("Sign_5030");
            LogUtil.writeStackTrace(logger, ex);
            log("e", msg + " CertPath=[" + path + "]", ex);
        } catch (Exception e) {
            LogUtil.writeStackTrace(logger, e);
            log("e", (String) null + " CertPath=[" + path + "]", e);
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
            try {
                dis.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return cert;
    }

    /**
     * INISAFESign 로거(또는 안드로이드 Log)에 메시지를 기록한다.
     *
     * @param level 로그 레벨 ("d", "i", "e", "v", "w")
     * @param msg   로그 메시지.
     */
    public static void log(String level, String msg) {
        if (isAndroidLog) {
            if (level.equals("d")) {
                Log.d("INISAFESign", msg);
            } else if (level.equals("i")) {
                Log.i("INISAFESign", msg);
            } else if (level.equals("e")) {
                Log.e("INISAFESign", msg);
            } else if (level.equals("v")) {
                Log.v("INISAFESign", msg);
            } else if (level.equals("w")) {
                Log.w("INISAFESign", msg);
            }
        } else {
            if (level.equals("d")) {
                logger.debug(msg);
            } else if (level.equals("i")) {
                logger.info(msg);
            } else if (level.equals("e")) {
                logger.error(msg);
            } else if (level.equals("v")) {
                logger.notice(msg);
            } else if (level.equals("w")) {
                logger.warn(msg);
            }
        }
    }

    /**
     * INISAFESign 로거(또는 안드로이드 Log)에 메시지와 예외를 기록한다.
     *
     * @param level 로그 레벨 ("d", "i", "e", "v", "w")
     * @param msg   로그 메시지.
     * @param t     기록할 Throwable
     */
    public static void log(String level, String msg, Throwable t) {
        if (isAndroidLog) {
            if (level.equals("d")) {
                Log.d("INISAFESign", msg, t);
            } else if (level.equals("i")) {
                Log.i("INISAFESign", msg, t);
            } else if (level.equals("e")) {
                Log.e("INISAFESign", msg, t);
            } else if (level.equals("v")) {
                Log.v("INISAFESign", msg, t);
            } else if (level.equals("w")) {
                Log.w("INISAFESign", msg, t);
            }
        } else {
            if (level.equals("d")) {
                logger.debug(msg, t);
            } else if (level.equals("i")) {
                logger.info(msg, t);
            } else if (level.equals("e")) {
                logger.error(msg, t);
            } else if (level.equals("v")) {
                logger.notice(msg, t);
            } else if (level.equals("w")) {
                logger.warn(msg, t);
            }
        }
    }

    /**
     * 인증서의 VID 를 검증한다.
     *
     * @param cert             인증서.
     * @param vid              vid
     * @param additionInfoPath 검증에 사용할 추가 데이터
     * @return 검증 성공 = true, 검증 실패 또는 오류 = false
     */
    public boolean CheckVID(X509Certificate cert, String vid, byte[] additionInfoPath) {
        x509CertificateInfo x509CertificateInfo = new x509CertificateInfo();
        try {
            return x509CertificateInfo.checkVID(cert, vid, additionInfoPath);
        } catch (INICoreException e) {
            log("e", e.toString(), e);
            return false;
        } catch (Exception e) {
            log("e", e.toString(), e);
            return false;
        }
    }

    /**
     * 설정파일 로딩, 라이센스 파일 검증, 전자서명 알고리즘 및 padding 설정, 코어 로거 설정.
     *
     * @param path property file path
     */
    @SneakyThrows
    protected void initialize(String path) {

        if (this.needsPropertiesReload(path)) {
            PropertyConfigurator.configure(path);
            this.configFileName = loadPropertiesFile(path);
            com.lordara.inibase.logger.PropertyConfigurator.configure(path);
        }

        LogMsgLang = properties.getProperty("LogMsgLanguage", "KO").trim();
        LogMsgLanguageEncoding = properties.getProperty("LogMsgLanguageEncoding", "euc-kr").trim();

        messageBundle = ResourceBundle.getBundle("com.lordara.inisafesign.Message_" + LogMsgLang, Locale.getDefault());
        if (messageBundle == null) { // Fail To Read ProductManual Referencing Message
            logger.notice("Fail to read Log Message via ResourceBundle.");
            logger.notice("ProductManual is Referenced for detailed Log Msg. Default Log Message is Korean.");
        }

        String licenseFilePath = (String) properties.get("LicenseKeyPath");

        if ((licenseFilePath == null) || licenseFilePath.equals("")) {
            LogMSG = (messageBundle == null) ? "[Sign_5000] 라이센스 파일이 존재하지 않습니다. 해당 경로의 파일 존재 여부를 확인해주세요." : getBundleString("Sign_5000");
            log("e", LogMSG + " LicenseKeyPath=" + licenseFilePath);
            throw new INISAFESignException(LogMSG + " LicenseKeyPath=" + licenseFilePath);
        }
        try {
            LicenseManager.getVerifier(licenseFilePath, "INISAFESign(J)").doVerify();
            LogMSG = (messageBundle == null) ? "라이센스 파일 검증에 성공해습니다." : getBundleString("Sign_1002");
            log("d", LogMSG);
        } catch (LicenseException e) {
            LogMSG = (messageBundle == null) ? "[Sign_5001] 라이센스 파일 검증에 실패했습니다." : getBundleString("Sign_5001");
            log("e", LogMSG, e);
            LogUtil.writeStackTrace(logger, e);
            throw new INISAFESignException(LogMSG);
        }
        // java crypto 변조여부 체크
        String changeMode = properties.getProperty("CryptoChangeMode", "true");
        LogMSG = (messageBundle == null) ? "Crypto 암호검증 사용 여부 옵션(false: 검증모드, true: 비검증모드)" : getBundleString("Sign_1000");
        log("d", LogMSG + " : CryptoChangeMode [ " + changeMode + " ]");
        INISAFECore.setChangeMode((changeMode.equalsIgnoreCase("true") ? true : false));

        String isCoreLog = properties.getProperty(coreLogKey, "false");
        if (isCoreLog.equalsIgnoreCase("true")) {
            LogMSG = (messageBundle == null) ? "세부 로그를 남기기 위해 INISAFECore모듈 내의 로그[CoreLog]를 추가합니다." : getBundleString("Sign_1001");
            log("d", LogMSG);
            INISAFECore.setCoreLogger(logger);
        }
        signatureHashAlg = properties.getProperty("inisafesign.signatureHashAlg", "SHA1");
        log("d", "Signature Hash Algorithm : " + signatureHashAlg);

        signatureAlg = properties.getProperty("inisafesign.signatureAlg", "RSA15");
        log("d", "Signature Algorithm : " + signatureAlg);

        signdataVersion = Integer.parseInt(properties.getProperty("inisafesign.signdataVersion", "1"));
        setVersion(signdataVersion);
        log("d", "PKCS7 SignedData Version  : " + signdataVersion);

        sessionKeyPadding = properties.getProperty("inisafesign.sessionKeyEncryptPadding", "/ECB/PKCS1Padding");
        log("d", "SessionKey encryption algorithm padding : " + sessionKeyPadding);

        useHSM = properties.getProperty("useHSM", "0");
        log("d", "useHSM : " + useHSM);

        if (!useHSM.equals("0")) {

            // HSM Backup flag
            String backupmod = properties.getProperty("HSMBackupMode", "0");

        }

        replayAttackCheck = properties.getProperty("ReplayAttackCheck", "0");
        log("d", "ReplayAttackCheck : " + replayAttackCheck);

        timeDifference = properties.getProperty("TimeDifference", "60000");
        log("d", "TimeDifference : " + timeDifference);
        cipher = new INICipher();
    }

    /**
     * Base64 인코딩된 PKCS7 데이터에 ContentType 을 추가하여 Base64 로 반환한다.
     *
     * @param data Base64 인코딩된 PKCS7 데이터
     * @return ContentType 이 추가된 Base64 문자열
     */
    @SneakyThrows
    public String addContentType(String data) {
        byte[] result = addContentType(Base64Util.decode(data.getBytes()));
        byte[] sign = Base64Util.encode(result);
        return new String(sign);
    }

    /**
     * 금결원 타입의 PKCS7SignedData 에 ContentType 을 추가한다.
     *
     * @param data PKCS7 데이터
     * @return ContentType 이 추가된 데이터
     */
    public byte[] addContentType(byte[] data) {
        try {
            return getPKCS7Manager().addContentType(data);
        } catch (Exception ie) {
            LogMSG = (messageBundle == null) ? "[Sign_5014] 금결원 타입의 PKCS7SignedData에  ContentType를 추가하는 중 오류가 발생했습니다." : getBundleString("Sign_5014");
            log("e", "금결원 타입의 PKCS7SignedData에  ContentType를 추가하는 중 오류가 발생했습니다.", ie);
            LogUtil.writeStackTrace(logger, ie);
            throw new IllegalArgumentException(LogMSG);
        }
    }

    /**
     * 인증서 파일, 개인키 파일, 개인키 암호로 서명을 추가한다.
     *
     * @param certPath   인증서 파일 경로
     * @param priKeyPath 개인키 파일 경로
     * @param password   개인키 암호
     * @param plainText  전자서명원문정보
     * @return 서명이 추가된 전자서명 데이터
     */
    public byte[] addSign(String certPath, String priKeyPath, String password, String plainText) {
        return getPKCS7Manager().addSign(certPath, priKeyPath, password, plainText);
    }

    /**
     * 인증서 파일, 개인키 파일, 개인키 암호로 서명을 추가한다.
     *
     * @param certPath   인증서 파일 경로
     * @param priKeyPath 개인키 파일 경로
     * @param password   개인키 암호
     * @param plainText  전자서명원문정보
     * @return 서명이 추가된 전자서명 데이터
     */
    public byte[] addSign(String certPath, String priKeyPath, String password, byte[] plainText) {
        return getPKCS7Manager().addSign(certPath, priKeyPath, password, plainText);
    }

    /**
     * 인증서 객체, 개인키 파일, 개인키 암호로 서명을 추가한다.
     *
     * @param inputCert  실제 서명에 사용할 인증서
     * @param priKeyPath 실제 서명에 사용할 개인키
     * @param password   개인키 암호
     * @param plainText  서명대상 컨텐츠 원문정보
     * @return 서명이 추가된 전자서명 데이터
     */
    public byte[] addSign(X509Certificate inputCert, String priKeyPath, String password, String plainText) {
        return getPKCS7Manager().addSign(inputCert, priKeyPath, password, plainText.getBytes());
    }

    /**
     * 인증서 객체, 개인키 파일, 개인키 암호로 서명을 추가한다.
     *
     * @param inputCert  실제 서명에 사용할 인증서
     * @param priKeyPath 실제 서명에 사용할 개인키
     * @param password   개인키 암호
     * @param plainText  서명대상 컨텐츠 원문정보
     * @return 서명이 추가된 전자서명 데이터
     */
    public byte[] addSign(X509Certificate inputCert, String priKeyPath, String password, byte[] plainText) {
        return getPKCS7Manager().addSign(inputCert, priKeyPath, password, plainText);
    }

    /**
     * 기존 전자서명 데이터에 서명을 추가한다.
     *
     * @param data     기존 PKCS7객체 데이터
     * @param cert     전자서명에 사용될 인증서 객체.
     * @param priKey   전자서명시 사용될 개인키.
     * @param pin      개인키 암호.
     * @param pla      추가 문자열 정보
     * @param isToBase Base64 Encoding 여부
     * @return 서명이 추가된 전자서명 데이터
     */
    @SneakyThrows
    public byte[] addSign(byte[] data, X509Certificate cert, byte[] priKey, char[] pin, String pla, boolean isToBase) {
        byte[] result = getPKCS7Manager().addSign(data, cert, priKey, pin, signatureHashAlg, signatureAlg, pla);
        if (isToBase) {
            return Base64Util.encode(result);
        }
        return result;
    }

    /**
     * 인증서와 개인키 데이터로 서명을 추가한다.
     *
     * @param data   인증서 데이터
     * @param cert   개인키 데이터
     * @param priKey 개인키 암호
     * @param pin    전자서명 원문
     * @return 서명이 추가된 전자서명 데이터
     */
    public byte[] addSign(byte[] data, byte[] cert, String priKey, String pin) {
		return getPKCS7Manager().addSign(data, cert, priKey, pin.getBytes());
	}

    /**
     * 인증서와 개인키 데이터로 서명을 추가한다.
     *
     * @param data   인증서 데이터
     * @param cert   개인키 데이터
     * @param priKey 개인키 암호
     * @param pin    전자서명 원문
     * @return 서명이 추가된 전자서명 데이터
     */
    public byte[] addSign(byte[] data,byte[] cert, String priKey, byte[] pin) {
		return getPKCS7Manager().addSign(data, cert, priKey, pin);
	}
    
    /**
     * 서명을 추가하고 서명원문을 제거한다.
     *
     * @param data       기존 PKCS7객체 데이터
     * @param cert       인증서 객체
     * @param priKey     개인키
     * @param pin        개인키 암호
     * @param plainText  추가 문자열 정보
     * @param isToBase64 Base64 Encoding 여부
     * @param removeAttr 속성 제거 여부
     * @return 전자서명 데이터
     */
    @SneakyThrows
    public byte[] addSignAndRemovePlainData(byte[] data, X509Certificate cert, byte[] priKey, char[] pin, String plainText, boolean isToBase64, boolean removeAttr) {
        byte[] result = getPKCS7Manager().addSignAndRemovePlainData(data, cert, priKey, pin, signatureHashAlg, signatureAlg, plainText, removeAttr);
        if (isToBase64) {
            return Base64Util.encode(result);
        }
        return result;
    }

    /**
     * 파일에 서명을 추가하여 PEM 형식으로 저장한다.
     *
     * @param certPath   인증서 파일의 경로명
     * @param priKeyPath 개인키 파일의 경로명
     * @param password   개인키파일의 비밀번호
     * @param inputPath  서명할 파일의 경로명
     * @param outputPath 서명 데이터를 저장할 파일의 경로명
     * @return 성공 : true
     */
    @SneakyThrows
    public boolean addSignFile(String certPath, String priKeyPath, String password, String inputPath, String outputPath) {
        FileOutputStream fos = null;

        /* 원본 파일 읽기 */
        try {
            byte[] p7Seig = addSign(certPath, priKeyPath, password, SignUtil.getBytesFromFile(inputPath));

            fos = new FileOutputStream(new File(outputPath));
            fos.write(SignUtil.covertP7SignedDataToPem(p7Seig).getBytes());

        } catch (IOException ie) {
            LogMSG = (messageBundle == null) ? "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다." : getBundleString("Sign_5022");
            LogUtil.writeStackTrace(logger, ie);
            log("e", LogMSG + " file : [" + inputPath + "], certPath=[" + certPath + "],privPath=[" + priKeyPath + "]", ie);

            INICoreException init = new SignPKCS7Exception(ie);
            init.setErrorCode("SE_1113");
            throw (init);
        } finally {
            try {
                fos.close();
            } catch (Exception ignore) {
            } // end try
        }
        return true;
    }

    /**
     * 파일에 서명을 추가하여 PEM 형식으로 저장한다.
     *
     * @param inputCert  실제 서명에 사용할 인증서
     * @param priKeyPath 실제 서명에 사용할 개인키
     * @param password   개인키 암호
     * @param inputPath  서명대상 파일 경로
     * @param outputPath 서명 데이터를 저장할 파일 경로
     * @return 성공 : true
     */
    @SneakyThrows
    public boolean addSignFile(X509Certificate inputCert, String priKeyPath, String password, String inputPath, String outputPath) {
        FileOutputStream fos = null;

        log("i", " file : [" + inputPath + "], userCert=[" + inputCert.getSubjectDN().toString() + "],privPath=[" + priKeyPath + "],pasawd=[****]");

        /* 원본 파일 읽기 */
        try {

            byte[] p7Seig = addSign(inputCert, priKeyPath, password, SignUtil.getBytesFromFile(inputPath));
            fos = new FileOutputStream(new File(outputPath));
            fos.write(SignUtil.covertP7SignedDataToPem(p7Seig).getBytes());

        } catch (IOException ie) {
            LogMSG = (messageBundle == null) ? "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다." : getBundleString("Sign_5022");
            LogUtil.writeStackTrace(logger, ie);
            log("e", LogMSG, ie);

            INICoreException init = new SignPKCS7Exception(ie);
            init.setErrorCode("SE_1113");
            throw (init);
        } finally {
            try {
                fos.close();
            } catch (Exception ignore) {
            } // end try
        }
        return true;

    }

    /**
     * 파일에 서명을 추가하여 PEM 형식과 원본 서명 데이터를 저장한다.
     *
     * @param inputCert  인증서 데이터
     * @param priKey     개인키 데이터
     * @param pass       개인키 암호
     * @param inputPath  서명대상 파일 경로
     * @param outputPath 서명 데이터를 저장할 파일 경로
     * @return 성공 : true
     */
    @SneakyThrows
    public boolean addSignFile(byte[] inputCert, byte[] priKey, String pass, String inputPath, String outputPath) {
        FileOutputStream fos = null;

        /* 원본 파일 읽기 */
        try {

            byte[] p7Seig = addSign(inputCert, priKey, pass, SignUtil.getBytesFromFile(inputPath));
            File outFile = new File(outputPath);
            fos = new FileOutputStream(outFile);
            fos.write(SignUtil.covertP7SignedDataToPem(p7Seig).getBytes());
            fos.write(p7Seig);

        } catch (IOException ie) {
            LogMSG = (messageBundle == null) ? "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다." : getBundleString("Sign_5022");
            LogUtil.writeStackTrace(logger, ie);
            log("e", LogMSG + " file : [" + inputPath + "], certDer length=[" + inputCert.length + "],privDer length=[" + priKey.length + "]", ie);

            INICoreException init = new SignPKCS7Exception(ie);
            init.setErrorCode("SE_1113");
            throw (init);
        } finally {
            try {
                fos.close();
            } catch (Exception ignore) {
            } // end try
        }
        return true;

    }

    /**
     * 파일 내용에 서명을 추가한다.
     *
     * @param certPath   인증서 파일 경로
     * @param priKeyPath 개인키 파일 경로
     * @param password   개인키 암호
     * @param inputPath  서명대상 파일 경로
     * @return 서명이 추가된 전자서명 데이터
     */
    @SneakyThrows
    public byte[] addSignFile(String certPath, String priKeyPath, String password, String inputPath) {
        try {
            byte[] bytesFromFile = SignUtil.getBytesFromFile(inputPath);
            return getPKCS7Manager().addSign(certPath, priKeyPath, password, bytesFromFile);
        } catch (IOException ie) {
            LogMSG = (messageBundle == null) ? "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다." : getBundleString("Sign_5022");
            LogUtil.writeStackTrace(logger, ie);
            log("e", LogMSG + " file : [" + inputPath + "], certPath=[" + certPath + "],privPath=[" + priKeyPath + "]", ie);

            INICoreException init = new SignPKCS7Exception(ie);
            init.setErrorCode("SE_1113");
            throw (init);
        }
    }

    /**
     * 파일 내용에 서명을 추가한다.
     *
     * @param inputCert  인증서 객체
     * @param priKeyPath 개인키 파일 경로
     * @param password   개인키 암호
     * @param inputPath  서명대상 파일 경로
     * @return 서명이 추가된 전자서명 데이터
     */
    @SneakyThrows
    public byte[] addSignFile(X509Certificate inputCert, String priKeyPath, String password, String inputPath) {
        log("i", " file : [" + inputPath + "], userCert=[" + inputCert.getSubjectDN().toString() + "],privPath=[" + priKeyPath + "],pasawd=[****]");
        try {
            byte[] bytesFromFile = SignUtil.getBytesFromFile(inputPath);
            return getPKCS7Manager().addSign(inputCert, priKeyPath, password, bytesFromFile);
        } catch (IOException ie) {
            LogMSG = (messageBundle == null) ? "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다." : getBundleString("Sign_5022");
            LogUtil.writeStackTrace(logger, ie);
            log("e", LogMSG, ie);

            INICoreException init = new SignPKCS7Exception(ie);
            init.setErrorCode("SE_1113");
            throw (init);
        }
    }

    /**
     * 파일 내용에 서명을 추가한다.
     *
     * @param inputCert 인증서 데이터
     * @param priKey    개인키 데이터
     * @param pass      개인키 암호
     * @param inputPath 서명대상 파일 경로
     * @return 서명이 추가된 전자서명 데이터
     */
    @SneakyThrows
    public byte[] addSignFile(byte[] inputCert, byte[] priKey, String pass, String inputPath) {
        try {
            byte[] bytesFromFile = SignUtil.getBytesFromFile(inputPath);
            return getPKCS7Manager().addSign(inputCert, priKey, pass, bytesFromFile);
        } catch (IOException ie) {
            LogMSG = (messageBundle == null) ? "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다." : getBundleString("Sign_5022");
            LogUtil.writeStackTrace(logger, ie);
            log("e", LogMSG + " file : [" + inputPath + "], certDer length=[" + inputCert.length + "],privDer length=[" + priKey.length + "]", ie);

            INICoreException init = new SignPKCS7Exception(ie);
            init.setErrorCode("SE_1113");
            throw (init);
        }
    }

    /**
     * 인증서 파일과 개인키 파일로 인증용 전자서명을 생성한다.
     *
     * @param certPath   인증서 파일 경로
     * @param priKeyPath 개인키 파일 경로
     * @param password   개인키 암호
     * @param plainText  서명대상 원문
     * @return 전자서명 데이터
     */
    public byte[] authSign(String certPath, String priKeyPath, String password, byte[] plainText) {
        return getPKCS7Manager().authSign(certPath, priKeyPath, password, plainText, signatureHashAlg, signatureAlg);
    }

    public byte[] authSign(String certPath, String priKeyPath, String password, byte[] plainText, String authAttrStringValue) {
        return getPKCS7Manager().authSign(certPath, priKeyPath, password, plainText, signatureHashAlg, signatureAlg, authAttrStringValue);
    }

    public byte[] authSign(String certPath, String priKeyPath, String password, byte[] plainText, String hashAlg, String signAlg) {
        return getPKCS7Manager().authSign(certPath, priKeyPath, password, plainText, hashAlg, signAlg);
    }

    public byte[] authSign(String certPath, String priKeyPath, String password, byte[] plainText, String hashAlg, String signAlg, String authAttrStringValue) {
        return getPKCS7Manager().authSign(certPath, priKeyPath, password, plainText, hashAlg, signAlg, authAttrStringValue);
    }

    @SneakyThrows
    public byte[] authSign(String certPath, String priKeyPath, String password, byte[] plainText, String hashAlg, String signAlg, String authAttrStringValue, boolean isToBase64) {
        byte[] result = authSign(certPath, priKeyPath, password, plainText, hashAlg, signAlg, authAttrStringValue);
        return isToBase64 ? Base64Util.encode(result) : result;
    }

    @SneakyThrows
    public byte[] authSign(String certPath, String priKeyPath, String password, byte[] plainText, String hashAlg, String signAlg, boolean isToBase64) {
        byte[] result = authSign(certPath, priKeyPath, password, plainText, hashAlg, signAlg);
        return isToBase64 ? Base64Util.encode(result) : result;
    }

    @SneakyThrows
    public byte[] authSign(String certPath, String priKeyPath, String password, byte[] plainText, String authAttrStringValue, boolean isToBase64) {
        byte[] result = authSign(certPath, priKeyPath, password, plainText, authAttrStringValue);
        return isToBase64 ? Base64Util.encode(result) : result;
    }

    @SneakyThrows
    public byte[] authSign(String certPath, String priKeyPath, String password, byte[] plainText, boolean isToBase64) {
        byte[] result = authSign(certPath, priKeyPath, password, plainText);
        return isToBase64 ? Base64Util.encode(result) : result;
    }

    /**
     * 인증서 파일과 개인키 파일을 읽어 인증용 전자서명을 생성한다.
     */
    public byte[] authSign(String certPath, String priKeyPath, char[] pin, byte[] plainText, String hashAlg, String signAlg, String authAttrStringValue, boolean isToBase64)
            throws FileNotFoundException, CertificateEncodingException {
        return authSign(loadX509(certPath).getEncoded(), readFile(priKeyPath), pin, plainText, hashAlg, signAlg, authAttrStringValue, isToBase64);
    }

    /**
     * 인증서 객체와 서명 어댑터로 인증용 전자서명을 생성한다.
     *
     * @param certificate         전자서명에 사용할 인증서
     * @param plainText           서명대상 원문
     * @param authAttrStringValue 추가 문자열 정보
     * @param isToBase            Base64 인코딩 수행여부
     * @param pkcs7SignAdapter    서명 어댑터
     * @return 전자서명 데이터
     */
    @SneakyThrows
    public byte[] authSign(X509Certificate certificate, byte[] plainText, String authAttrStringValue, boolean isToBase, PKCS7SignAdapter pkcs7SignAdapter) {
        byte[] result = getPKCS7Manager().authSign(certificate, plainText, signatureHashAlg, signatureAlg, authAttrStringValue, pkcs7SignAdapter);
        if (isToBase) {
            return Base64Util.encode(result);
        }
        return result;
    }


    /**
     * 인증서와 개인키 데이터로 인증용 전자서명을 생성한다.
     *
     * @param data      인증서 데이터
     * @param cert      개인키 데이터
     * @param priKey    개인키 암호
     * @param rantext   서명대상 원문
     * @param plaintext 추가 문자열 정보
     * @param isToBase  BASE64 Encoding 수행여부
     * @return 전자서명 데이터
     */
    @SneakyThrows
    public byte[] authSign(byte[] data, byte[] cert, String priKey, byte[] rantext, String plaintext, boolean isToBase) {
		byte[] result = getPKCS7Manager().authSign(data, cert, priKey, rantext,
				signatureHashAlg, signatureAlg, plaintext);
		if (isToBase) {
			return Base64Util.encode(result);
		}
		return result;
	}

    @SneakyThrows
    public byte[] authSign(byte[] certDer, byte[] priKeyDer, char[] pin, byte[] plainText, String hashAlg, String signAlg, String authAttrStringValue, boolean isToBase64) {
        byte[] result = getPKCS7Manager().authSign(certDer, priKeyDer, pin, plainText, hashAlg, signAlg, authAttrStringValue);
        return isToBase64 ? Base64Util.encode(result) : result;
    }

    public byte[] authSign(byte[] certDer, byte[] priKeyDer, char[] pin, byte[] plainText, String authAttrStringValue, boolean isToBase64) {
        return authSign(certDer, priKeyDer, pin, plainText, signatureHashAlg, signatureAlg, authAttrStringValue, isToBase64);
    }

    /**
     * Raw DATA에 대한 복호화를 수행한다. 기본 Transformation은 "SEED/CBC/PKCS5Padding"을 사용한다.
     *
     * @param Secretkey 대칭키
     * @param IV        IV
     * @param msg       암호문
     * @return 복호화한 값, 실패시 null
     */
    public byte[] decrypt(SecretKey Secretkey, byte[] IV, byte[] msg) {
        try {
            return decrypt(Secretkey, IV, msg, seedTransformation);
        } catch (Exception e) {
            LogMSG = (messageBundle == null) ? "[Sign_5032] 복호화 수행 중 오류가 발생했습니다." : getBundleString("Sign_5032");
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG + " Secretkey=[****], iv=[" + Hex.dumpHex(IV) + "], msg=[" + Hex.dumpHex(msg) + "]", e);
        }
        return null;
    }

    /**
     * Raw DATA에 대한 복호화를 수행한다.
     *
     * @param secretkey 대칭키
     * @param iv        IV
     * @param msg       암호문
     * @param alg       대칭키 알고리즘 및 패딩
     * @return 복호화한 값, 실패시 null
     */
    public byte[] decrypt(SecretKey secretkey, byte[] iv, byte[] msg, String alg) {
        try {
            return cipher.Symmetric_decrypt(secretkey, iv, alg, msg);
        } catch (Exception e) {
            LogMSG = (messageBundle == null) ? "[Sign_5032] 복호화 수행 중 오류가 발생했습니다." : getBundleString("Sign_5032");
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG + " Secretkey=[****], iv=[" + Hex.dumpHex(iv) + "],alg=[" + alg + "] msg=[" + Hex.dumpHex(msg) + "]", e);
        }
        return null;
    }

    /**
     * Raw DATA에 대한 SEED 복호화를 수행한다.
     *
     * @param key 대칭키
     * @param IV  IV
     * @param msg 암호문
     * @return 복호화한 값, 실패시 null
     */
    public byte[] decrypt(byte[] key, byte[] IV, byte[] msg) {
        try {
            return decrypt(key, IV, msg, seedAlgorithm);
        } catch (Exception e) {
            LogMSG = (messageBundle == null) ? "[Sign_5032] 복호화 수행 중 오류가 발생했습니다." : getBundleString("Sign_5032");
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG + " key=[****], iv=[" + Hex.dumpHex(IV) + "], msg=[" + Hex.dumpHex(msg) + "]", e);
        }
        return null;
    }

    public byte[] decrypt(byte[] key, byte[] iv, byte[] msg, String alg) {
        try {
            return cipher.Symmetric_decrypt(key, iv, alg, msg);
        } catch (Exception e) {
            LogMSG = (messageBundle == null) ? "[Sign_5032] 복호화 수행 중 오류가 발생했습니다." : getBundleString("Sign_5032");
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG + " key=[****], iv=[" + Hex.dumpHex(iv) + "],alg=[" + alg + "] msg=[" + Hex.dumpHex(msg) + "]", e);
        }
        return null;
    }

    /**
     * 인증서 파일과 개인키 파일로 금결원 타입의 전자서명을 생성한다.
     *
     * @param cert    인증서 파일 경로
     * @param priKey  개인키 파일 경로
     * @param pwd     개인키 암호
     * @param rantext 서명대상 원문
     * @return 전자서명 데이터, 실패시 null
     */
    public byte[] eb_sign(String cert, String priKey, String pwd, String rantext) {
        log("i", " Cert=[" + cert + "],key=[" + priKey + "],pwd=[****],plain=[" + rantext + "]");
        try {
            return sign(x509CertificateInfo.loadCertificateFromFile(cert), readFile(priKey), pwd, rantext.getBytes());
        } catch (IOException ie) {
            LogMSG = (messageBundle == null) ? "[Sign_5016] 개인키 읽는 중 오류가 발생했습니다." : getBundleString("Sign_5016");
            LogUtil.writeStackTrace(logger, ie);
            log("e", LogMSG + " Key Path=[" + priKey + "]", ie);
        } catch (Exception e) {
            LogUtil.writeStackTrace(logger, e);
            LogMSG = (messageBundle == null) ? "[Sign_5017] 금결원 타입의 PKCS7SignedData 생성 중 오류가 발생했습니다. " : getBundleString("Sign_5017");
            log("e", LogMSG, e);
        }
        return null;
    }

    /**
     * 전자서명 데이터에 대한 검증을 수행한다.
     *
     * @param pkcs7SignedData 전자서명 데이터
     * @return 성공 : true  실패 : false
     */
    public boolean eb_verify(byte[] pkcs7SignedData) {
        try {
            return getPKCS7Manager().verify(pkcs7SignedData);
        } catch (INICoreException e) {
            LogMSG = (messageBundle == null) ? "[Sign_5020] 서명 데이터 검증 중 오류가 발생했습니다." : getBundleString("Sign_5020");
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG, e);
            return false;
        }
    }

    /**
     * 설정파일의 서버 인증서와 개인키로 원문 데이터에 대한 전자서명을 수행한다.
     *
     * @param rantext 원문데이터
     * @return 전자서명 데이터
     */
    public byte[] encodePKCS7(byte[] rantext) {
        return sign(rantext);
    }

    /**
     * Raw DATA에 대한 암호화를 수행한다.
     * 기본 Transformation은 "SEED/CBC/PKCS5Padding"을 사용한다.
     *
     * @param Secretkey 대칭키
     * @param IV        IV
     * @param msg       평문
     * @return 암호화한 값, 실패시 null
     */
    public byte[] encrypt(SecretKey Secretkey, byte[] IV, byte[] msg) {
        log("i", " Secretkey=[****], iv=[" + Hex.dumpHex(IV) + "]");

        try {
            return encrypt(Secretkey, IV, msg, seedTransformation);
        } catch (Exception e) {
            LogMSG = (messageBundle == null) ? "[Sign_5031] 암호화 수행 중 오류가 발생했습니다." : getBundleString("Sign_5031");
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG + " Secretkey=[****], iv=[" + Hex.dumpHex(IV) + "]", e);
        }
        return null;
    }

    /**
     * @param secretkey SecretKey 객체(대칭키 객체)
     * @param iv        IV 정보 값
     * @param msg       암호화할 메시지
     * @param alg       대칭키 알고리즘 및 패딩
     * @return 암호화한 값, 실패시 null
     */
    public byte[] encrypt(SecretKey secretkey, byte[] iv, byte[] msg, String alg) {
        log("i", " Secretkey=[****], iv=[" + Hex.dumpHex(iv) + "],alg=[" + alg + "]");

        try {
            return cipher.Symmetric_encrypt(secretkey, iv, alg, msg);
        } catch (Exception e) {
            LogMSG = (messageBundle == null) ? "[Sign_5031] 암호화 수행 중 오류가 발생했습니다." : getBundleString("Sign_5031");
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG + " Secretkey=[****], iv=[" + Hex.dumpHex(iv) + "],alg=[" + alg + "]", e);
        }
        return null;
    }

    /**
     * Raw DATA에 대한 SEED 암호화를 수행한다.
     *
     * @param key 대칭키
     * @param IV  IV
     * @param msg 평문
     * @return 암호화한 값, 실패시 null
     */
    public byte[] encrypt(byte[] key, byte[] IV, byte[] msg) {
        log("i", " key=[****], iv=[" + Hex.dumpHex(IV) + "]");

        try {
            return encrypt(key, IV, msg, seedAlgorithm);
        } catch (Exception e) {
            LogMSG = (messageBundle == null) ? "[Sign_5031] 암호화 수행 중 오류가 발생했습니다." : getBundleString("Sign_5031");
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG + " key=[****], iv=[" + Hex.dumpHex(IV) + "]", e);
        }
        return null;
    }


    /**
     * @param key 대칭키
     * @param iv  IV 정보 값
     * @param msg 암호화할 메시지
     * @param alg 대칭키 알고리즘 및 패딩
     * @return 암호화한 값, 실패시 null
     */
    public byte[] encrypt(byte[] key, byte[] iv, byte[] msg, String alg) {
        log("i", " key=[****], iv=[" + Hex.dumpHex(iv) + "],alg=[" + alg + "]");

        try {
            return cipher.Symmetric_encrypt(key, iv, alg, seedAlgorithm, msg);
        } catch (Exception e) {
            LogMSG = (messageBundle == null) ? "[Sign_5031] 암호화 수행 중 오류가 발생했습니다." : getBundleString("Sign_5031");
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG + " key=[****], iv=[" + Hex.dumpHex(iv) + "],alg=[" + alg + "]", e);
        }
        return null;
    }


    /**
     * EnvelopedData 에 ContentType 을 추가한다.
     *
     * @param data EnvelopedData
     * @return EnvelopedData에 ContentType를 추가한 byte[] Data.
     * @throws IOException
     */
    public byte[] envelop_addContentType(byte[] data) throws IOException {
        return getPKCS7Manager().envelop_addContentType(data);
    }

    /**
     * 인증서 파일과 개인키 파일로 EnvelopedData 를 복호화한다.
     *
     * @param certPath      인증서 파일 경로
     * @param prikeyPath    개인키 파일 경로
     * @param prikeyPin     개인키 암호
     * @param encdata       EnvelopedData
     * @param isContentType ContentType의 포함여부 (true : 포함, false : 미포함)
     * @return 복호한 결과값, 실패시 입력 데이터
     */
    public byte[] envelop_decrypt(String certPath, String prikeyPath, String prikeyPin, byte[] encdata, boolean isContentType) {
        byte[] result;
        try{
	        if (!isContentType) {
	        	encdata = this.envelop_addContentType(encdata);
	        }
	        result = getPKCS7Manager().envelop_decrypt(encdata, certPath, prikeyPath, prikeyPin, signatureHashAlg);
        }catch(Exception ex){
        	LogMSG = (messageBundle == null) ? "[Sign_5028] enveloped Decrypt 수행 중에 오류가 발생했습니다." : getBundleString("Sign_5028");
            LogUtil.writeStackTrace(logger, ex);
            log("e", LogMSG + " encdata length=[" + encdata.length + "], certificatePath=[" + certPath + "], privateKeyPath=[" + prikeyPath + "], privateKeyPwd=[****]", ex);
            result = encdata;
        }
        log("d","Envelop decypt result : " + Hex.dumpHex(result));
        return result;
    }

    /**
     * 설정파일의 서버 인증서와 개인키로 EnvelopedData 를 복호화한다.
     *
     * @param encdata EnvelopedData의 byte[] 데이터
     * @return 복호화한 결과값, 실패시 입력 데이터
     */
    public byte[] envelop_decrypt(byte[] encdata) {

        try {
            String certpath = properties.getProperty("inisafesign.pkcs7.serverCert");
            String prikeypath = null;
            String prikeypwd = null;

            if ((certpath == null) || certpath.equals("")) {
                LogMSG = (messageBundle == null) ? "[Sign_5024] INISAFESign.properites 에서 'inisafesign.pkcs7.serverCert' 값이 정의 되어 있지 않습니다." : getBundleString("Sign_5024");
                log("e", LogMSG);
                throw new INISAFESignException(LogMSG);
            }

            prikeypath = properties.getProperty("inisafesign.pkcs7.serverPrivateKey");
            if ((prikeypath == null) || prikeypath.equals("")) {
                LogMSG = (messageBundle == null) ? "[Sign_5025] INISAFESign.properites 에서 'inisafesign.pkcs7.serverPrivateKey' 값이 정의 되어 있지 않습니다." : getBundleString("Sign_5025");
                log("e", LogMSG);
                throw new INISAFESignException(LogMSG);
            }

            prikeypwd = properties.getProperty("inisafesign.pkcs7.serverPrivateKeyPassword");
            if ((prikeypwd == null) || prikeypwd.equals("")) {
                LogMSG = (messageBundle == null) ? "[Sign_5026] INISAFESign.properites 에서 'inisafesign.pkcs7.serverPrivateKeyPassword' 값이 정의 되어 있지 않습니다." : getBundleString("Sign_5026");
                log("e", LogMSG);
                throw new INISAFESignException(LogMSG);
            }

            String isEnc = properties.getProperty("inisafesign.pkcs7.serverPrivateKeyPasswordEnc", "false");
            if (isEnc.equalsIgnoreCase("true")) {
                Encrypt_pw ep = new Encrypt_pw();
                byte[] decorder = ep.decrypt(prikeypwd.getBytes());
                prikeypwd = new String(decorder);
            }
            return getPKCS7Manager().envelop_decrypt(encdata, certpath, prikeypath, prikeypwd, signatureHashAlg);
        } catch (Exception e) {
            LogMSG = (messageBundle == null) ? "[Sign_5028] enveloped Decrypt 수행 중에 오류가 발생했습니다." : getBundleString("Sign_5028");
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG, e);
		}
		return encdata;
	}

	/**
	 * 인증서 파일과 개인키 파일로 EnvelopedData 를 복호화한다.
	 *
	 * @param encdata    암호화된 EnvelopedData
	 * @param certpath   인증서 파일 경로
	 * @param prikeypath 개인키 파일 경로
	 * @param prikeypwd  개인키의 비밀번호.
	 * @return 복호한 결과값, 실패시 입력 데이터
	 */
	public byte[] envelop_decrypt(byte[] encdata,String certpath, String prikeypath, String prikeypwd) {
		try {
			encdata = getPKCS7Manager().envelop_decrypt(encdata, certpath, prikeypath, prikeypwd, signatureHashAlg);
		} catch (Exception e) {
			LogMSG = (messageBundle == null) ? "[Sign_5028] enveloped Decrypt 수행 중에 오류가 발생했습니다." : getBundleString("Sign_5028");
			LogUtil.writeStackTrace(logger, e);
			log("e", LogMSG + " encdata length=[" + encdata.length + "], certificatePath=[" + certpath + "], privateKeyPath=[" + prikeypath +"]", e);
		}
		log("d","Envelop decypt result : " + Hex.dumpHex(encdata));
		return encdata;
	}

	/**
	 * 인증서 파일과 개인키 파일로 EnvelopedData 를 복호화한다.
	 *
	 * @param encdata    암호화된 EnvelopedData
	 * @param certpath   인증서 파일 경로
	 * @param prikeypath 개인키 파일 경로
	 * @param prikeypwd  개인키의 비밀번호.
	 * @param isPem      true 이면 INIHandlerKeyPair.loadPrivateKey 로, 아니면 loadUserPrivateKey 로 개인키를 읽는다.
	 * @return 복호한 결과값, 실패시 입력 데이터
	 */
	public byte[] envelop_decrypt(byte[] encdata,String certpath, String prikeypath, String prikeypwd, boolean isPem) {
		try {
			FileInputStream fis = new FileInputStream(prikeypath);
			byte[] pk;
			try {
				pk = new byte[fis.available()];
				fis.read(pk);
			} finally {
				fis.close();
			}
			PrivateKey key = null;
			if (isPem) {
				key = INIHandlerKeyPair.loadPrivateKey(pk, prikeypwd);
			} else {
				key = INISAFESign.loadUserPrivateKey(prikeypath, prikeypwd);
			}
			X509Certificate cert = x509CertificateInfo.loadCertificateFromFile(certpath);
			encdata = getPKCS7Manager().envelop_decrypt(encdata, cert, key, signatureHashAlg);
		} catch (Exception e) {
			LogMSG = (messageBundle == null) ? "[Sign_5028] enveloped Decrypt 수행 중에 오류가 발생했습니다." : getBundleString("Sign_5028");
			LogUtil.writeStackTrace(logger, e);
			log("e", LogMSG + " encdata length=[" + encdata.length + "], certificatePath=[" + certpath + "], privateKeyPath=[" + prikeypath +"]", e);
		}
		log("d","Envelop decypt result : " + Hex.dumpHex(encdata));
		return encdata;
	}

	/**
	 * 인증서 데이터와 PKCS#1 개인키 데이터로 EnvelopedData 를 복호화한다.
	 *
	 * @param encdata    암호화된 EnvelopedData
	 * @param certpath   인증서 데이터
	 * @param prikeypath PKCS#1 개인키 데이터
	 * @return 복호한 결과값, 실패시 입력 데이터
	 */
	public byte[] envelop_decrypt(byte[] encdata,byte[] certpath, byte[] prikeypath) {
		try {
			X509Certificate cert = x509CertificateInfo.loadCertificate(certpath);
			KeyFactory keyfactory = KeyFactory.getInstance("RSA", "Lordara");
			PrivateKey key = keyfactory.generatePrivate(new PKCS1EncodedPrivateKeySpec(prikeypath));
			encdata = getPKCS7Manager().envelop_decrypt(encdata, cert, key, signatureHashAlg);
		} catch (Exception e) {
			LogMSG = (messageBundle == null) ? "[Sign_5028] enveloped Decrypt 수행 중에 오류가 발생했습니다." : getBundleString("Sign_5028");
			LogUtil.writeStackTrace(logger, e);
			log("e", LogMSG + " encdata length=[" + encdata.length +"]", e);
		}
		log("d","Envelop decypt result : " + Hex.dumpHex(encdata));
		return encdata;
	}

	/**
	 * 인증서 데이터와 PKCS#1 개인키 데이터로 EnvelopedData 를 복호화한다.
	 *
	 * @param certpath      인증서 데이터
	 * @param prikeypath    PKCS#1 개인키 데이터
	 * @param encdata       암호화된 EnvelopedData
	 * @param isContentType ContentType의 포함여부 (true : 포함, false : 미포함)
	 * @return 복호한 결과값, 실패시 입력 데이터
	 */
	public byte[] envelop_decrypt(byte[] certpath, byte[] prikeypath, byte[] encdata, boolean isContentType) {
		byte[] result;
		try {
			if (!isContentType) {
				encdata = this.envelop_addContentType(encdata);
			}
			X509Certificate cert = x509CertificateInfo.loadCertificate(certpath);
			KeyFactory keyfactory = KeyFactory.getInstance("RSA", "Lordara");
			PrivateKey key = keyfactory.generatePrivate(new PKCS1EncodedPrivateKeySpec(prikeypath));
			result = getPKCS7Manager().envelop_decrypt(encdata, cert, key, signatureHashAlg);
		} catch (Exception e) {
			LogMSG = (messageBundle == null) ? "[Sign_5028] enveloped Decrypt 수행 중에 오류가 발생했습니다." : getBundleString("Sign_5028");
			LogUtil.writeStackTrace(logger, e);
			log("e", LogMSG + " encdata length=["+ encdata.length +"]", e);
			result = encdata;
		}
		log("d","Envelop decypt result : " + Hex.dumpHex(result));
		return result;
	}

    /**
     * 파일을 읽어 설정파일의 서버 인증서로 EnvelopedData 를 생성한다.
     *
     * @param filepath 암호화할 파일의 경로
     * @return EnvelopedData, 실패시 null
     */
    public byte[] envelop_encrypt(String filepath) {
        byte[] byteData = null;
        byte[] returnData;

        try {
            byteData = FileHandler.readFile(filepath);
        } catch (INICoreException e1) {
            LogMSG = (messageBundle == null) ? "[Sign_5029] enveloped Encrypt 수행위해 파일을 읽는 중 오류가 발생했습니다." : getBundleString("Sign_5029");
            LogUtil.writeStackTrace(logger, e1);
            log("e", LogMSG + " filepath =[" + filepath + "]", e1);
            return null;
        }

        returnData = envelop_encrypt(byteData);

        return returnData;
    }

    /**
     * 파일을 읽어 인증서 파일의 인증서로 EnvelopedData 를 생성한다.
     *
     * @param filepath 암호화할 파일의 경로
     * @param certPath 인증서 파일 경로
     * @return EnvelopedData, 실패시 null
     */
    public byte[] envelop_encrypt(String filepath, String certPath) {
        byte[] byteData = null;

        try {
            byteData = FileHandler.readFile(filepath);
        } catch (INICoreException e) {
            LogMSG = (messageBundle == null) ? "[Sign_5029] enveloped Encrypt 수행위해 파일을 읽는 중에 오류가 발생했습니다." : getBundleString("Sign_5029");
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG + " filepath=[" + filepath + "]", e);
            return null;
        }

        return envelop_encrypt(byteData, certPath);
    }

    /**
     * 파일을 읽어 인증서 데이터로 EnvelopedData 를 생성한다.
     *
     * @param filepath 암호화할 파일의 경로
     * @param certPath 인증서 데이터
     * @return EnvelopedData, 실패시 null
     */
    public byte[] envelop_encrypt(String filepath, byte[] certPath) {
        byte[] byteData = null;

        try {
            byteData = FileHandler.readFile(filepath);
        } catch (INICoreException e) {
            LogMSG = (messageBundle == null) ? "[Sign_5029] enveloped Encrypt 수행위해 파일을 읽는 중에 오류가 발생했습니다." : getBundleString("Sign_5029");
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG + " filepath=[" + filepath + "]", e);
            return null;
        }

        return envelop_encrypt(byteData, certPath);
    }

    /**
     * 인증서 파일의 인증서로 EnvelopedData 를 생성한다.
     *
     * @param filepath      인증서 파일 경로
     * @param certPath      암호화할 데이터
     * @param isContentType ContentType의 포함여부 (true : 포함, false : 미포함)
     * @return EnvelopedData, 실패시 null
     */
    public byte[] envelop_encrypt(String filepath, byte[] certPath, boolean isContentType) {
        try {
            byte[] returnResult = envelop_encrypt(certPath, filepath);
            if (!isContentType) {
            	log("d","ContentType이 없는 EnvelopedData를 생성합니다.  ");
            	returnResult = this.envelop_removeContentType(returnResult);
            }
            return returnResult;
        } catch (Exception ie) {
            LogMSG = (messageBundle == null) ? "[Sign_5027] enveloped Encrypt 수행 중에 오류가 발생했습니다." : getBundleString("Sign_5027");
            LogUtil.writeStackTrace(logger, ie);
            log("e", LogMSG +" data length=[" + certPath.length +"],certpath=["+filepath+"]", ie);
        }

        return null;
    }

    /**
     * 설정파일의 서버 인증서로 EnvelopedData 를 생성한다.
     *
     * @param cert 암호화할 데이터
     * @return EnvelopedData, 실패시 null
     */
    public byte[] envelop_encrypt(byte[] cert) {
        byte[] result;

        try {
            String certpath = properties.getProperty("inisafesign.pkcs7.serverCert");

            if ((certpath == null) || certpath.equals("")) {
                LogMSG = (messageBundle == null) ? "[Sign_5024] INISAFESign.properites 에서 'inisafesign.pkcs7.serverCert' 값이 정의 되어 있지 않습니다." : getBundleString("Sign_5024");
                log("e", LogMSG);
                throw new INISAFESignException(LogMSG);
            }

            X509Certificate cert_server = x509CertificateInfo.loadCertificateFromFile(certpath);
            log("i", " cert info : " + cert_server.getIssuerDN().toString());
            result = getPKCS7Manager().envelop_encrypt(cert, cert_server, signatureHashAlg, sessionKeyPadding);

        } catch (Exception e) {
            LogMSG = (messageBundle == null) ? "[Sign_5027] enveloped Encrypt 수행 중에 오류가 발생했습니다." : getBundleString("Sign_5027");
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG + " target length=[" + cert.length +"]", e);
            result = null;
        }
        return result;
    }

    /**
     * 인증서 파일의 인증서로 EnvelopedData 를 생성한다.
     *
     * @param cert     암호화할 데이터
     * @param filepath 인증서 파일 경로
     * @return EnvelopedData, 실패시 null
     */
    public byte[] envelop_encrypt(byte[] cert, String filepath) {
        try {
            X509Certificate tgt_target = x509CertificateInfo.loadCertificate(FileHandler.readFile(filepath));
            log("i", " cert info : " + tgt_target.getSubjectDN().toString());
            byte[] envdata = getPKCS7Manager().envelop_encrypt(cert, tgt_target, signatureHashAlg, sessionKeyPadding);
            return envdata;
        } catch (Exception ie) {
            LogMSG = (messageBundle == null) ? "[Sign_5027] enveloped Encrypt 수행 중에 오류가 발생했습니다." : getBundleString("Sign_5027");
            LogUtil.writeStackTrace(logger, ie);
            log("e", LogMSG + " data length=[" + cert.length +"]", ie);
        }

        return null;
    }

    /**
     * 지정한 IV 와 대칭키로 EnvelopedData 를 생성한다.
     *
     * @param data     암호화할 데이터
     * @param cert     인증서 객체
     * @param cbc_iv   IV
     * @param cbc_skey 대칭키
     * @return EnvelopedData, 실패시 null
     */
    public byte[] envelop_encrypt(byte[] data, X509Certificate cert, byte[] cbc_iv, byte[] cbc_skey) {
        try {
            return getPKCS7Manager().envelop_encrypt(data, cert, cbc_iv, cbc_skey, signatureHashAlg, sessionKeyPadding);
        } catch (Exception e) {
            LogMSG = (messageBundle == null) ? "[Sign_5027] enveloped Encrypt 수행 중에 오류가 발생했습니다." : getBundleString("Sign_5027");
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG + " data length=[" + data.length +"],cert=["+cert+"], iv=["+Hex.dumpHex(cbc_iv)+"], key=[****]", e);
        }

        return null;
    }

    /**
     * 인증서 데이터로 EnvelopedData 를 생성한다.
     *
     * @param cert 암호화할 데이터
     * @param data 인증서 데이터
     * @return EnvelopedData, 실패시 null
     */
    public byte[] envelop_encrypt(byte[] cert, byte[] data) {
        try {
            X509Certificate tgt_target = x509CertificateInfo.loadCertificate(data);
            byte[] envdata = getPKCS7Manager().envelop_encrypt(cert, tgt_target, signatureHashAlg, sessionKeyPadding);

            return envdata;
        } catch (Exception e) {
            LogMSG = (messageBundle == null) ? "[Sign_5027] enveloped Encrypt 수행 중에 오류가 발생했습니다." : getBundleString("Sign_5027");
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG +" data length=[" + cert.length+"]", e);
        }

        return null;
    }

    /**
     * 인증서 데이터로 EnvelopedData 를 생성한다.
     *
     * @param cert          인증서 데이터
     * @param data          암호화할 데이터
     * @param isContentType ContentType의 포함여부 (true : 포함, false : 미포함)
     * @return EnvelopedData, 실패시 null
     */
    public byte[] envelop_encrypt(byte[] cert, byte[] data, boolean isContentType) {
        try {
            byte[] returnResult = envelop_encrypt(data, cert);
            if (!isContentType) {
            	log("d","ContentType이 없는 EnvelopedData를 생성합니다.  ");
            	returnResult = this.envelop_removeContentType(returnResult);
            }
            return returnResult;
        } catch (Exception ie) {
            LogMSG = (messageBundle == null) ? "[Sign_5027] enveloped Encrypt 수행 중에 오류가 발생했습니다." : getBundleString("Sign_5027");
            LogUtil.writeStackTrace(logger, ie);
            log("e", LogMSG +" data length=[" + data.length+"],certpath=["+cert+"]", ie);
        }

        return null;
    }

    /**
     * 인증서 데이터와 지정한 대칭키, IV 로 EnvelopedData 를 생성한다.
     *
     * @param data     암호화할 데이터
     * @param cert     인증서 데이터
     * @param cbc_skey 대칭키
     * @param cbc_iv   IV
     * @return EnvelopedData, 실패시 null
     */
    public byte[] envelop_encrypt(byte[] data, byte[] cert, byte[] cbc_skey, byte[] cbc_iv) {
        try {
            return envelop_encrypt(data, x509CertificateInfo.loadCertificate(cert), cbc_iv, cbc_skey);
        } catch (Exception ie) {
            LogMSG = (messageBundle == null) ? "[Sign_5027] enveloped Encrypt 수행 중에 오류가 발생했습니다." : getBundleString("Sign_5027");
            LogUtil.writeStackTrace(logger, ie);
            log("e", LogMSG+" data length=[" + data.length+"], iv=["+Hex.dumpHex(cbc_iv)+"], key=[****]", ie);
        }
        return null;
    }

    /**
     * EnvelopedData 에서 ContentType 을 제거한다.
     *
     * @param data ContentType 을 포함한 EnvelopedData
     * @return ContentType 이 제거된 데이터
     */
    public byte[] envelop_removeContentType(byte[] data) {
        return getPKCS7Manager().envelop_removeContentType(data);
    }

    /**
     * CertManager 를 반환한다. 없으면 생성한다.
     *
     * @return CertManager
     */
    public CertManager getCertManager() {
        if (certManager == null) {
            SignFactory factory = new SignFactory(this);
            certManager = factory.getCertManager();
        }
        return certManager;
    }

    /**
     * 서명 데이터에 포함된 인증서를 반환한다.
     *
     * @return 인증서
     */
    public X509Certificate getCertificate() {
        return getCertManager().getCertificate();
    }

    /***
     * 서명 데이터에 포함된 인증서 목록을 반환한다.
     *
     * @return 인증서 목록
     */
    public List getCertificatesAsList() {
        return getCertManager().getCertificates();
    }

    /**
     * 암호화된 Attribute 정보를 추출한다.
     */
    public byte[] getCipherAttribute(byte[] orgSignedData, Date date, int subStr) {
        return getPKCS7Manager().doCipherAttribute(orgSignedData, date, subStr);
    }

    /**
     * 암호화된 Attribute 정보를 추출한다.
     */
    public byte[] getCipherAttribute(byte[] orgSignedData, String cert, int subStr) {
        return getPKCS7Manager().doCipherAttribute(orgSignedData, cert, subStr);
    }

    /**
     * 항상 null 을 반환한다.
     *
     * @return null
     */
    public CertPathValidateResult getClientCertValidateResult() {
        CertPathValidateResult result = null;

        return result;
    }

    /**
     * 서명 데이터의 원문을 반환한다.
     *
     * @return 원문 데이터
     */
    public String getData() {
        return getPKCS7Manager().getData();
    }

    /**
     * PKCS7SignedData 객체내의 UnauthenticateAttribute 값에서 DEVICE_INFO 값을 가져온다.
     *
     * @return DeviceInfo 정보
     */
    public String getDeviceInfo() {
        String deviceInfo = (String) getUnauthAttributeValue("DEVICE_INFO");

        if (deviceInfo != null) {
            try {
                return URLDecoder.decode(deviceInfo);
            } catch (Exception e) {
                LogUtil.writeStackTrace(logger, e);
            }
        } else {
            log("w", "'DEVICE_INFO'에 해당하는 값이 존재하지 않습니다.");
        }
        return null;
    }

    /**
     * DeviceInfo 값에서 key 에 해당하는 값을 반환한다.
     * 최초 호출시 파싱한 값을 저장해 두고 이후에는 저장된 값을 사용한다.
     *
     * @param key Key 명
     * @return key에 해당하는 값.
     */
    public String getDeviceInfo(String key) {
        String allDeviceInfo = getDeviceInfo();
        try {
            if (deviceInfoMap.size() <= 0) {
                log("d", "Client deviceInfo : " + allDeviceInfo);
                if (allDeviceInfo != null) {
                    String[] unauthAttrPair = StringUtil.split(new String(allDeviceInfo), '&');

                    for (int i = 0; i < unauthAttrPair.length; i++) {
                        String[] unauthAttr = StringUtil.split(unauthAttrPair[i], '=');
                        deviceInfoMap.put(URLDecoder.decode(unauthAttr[0]), URLDecoder.decode(unauthAttr[1]));
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.writeStackTrace(logger, e);
        }
        return (String) deviceInfoMap.get(key);
    }

    /**
     * EnvelopedData 의 IV 값을 반환한다.
     *
     * @return IV
     */
    public byte[] getIVdata() {
        return pkcs7Manager.get_envelopedDataIVdata();
    }

    /**
     * 추가 정보 OID 를 반환한다.
     *
     * @return OID
     */
    public String getLordaraAdditionalInfoOID() {
        return "1.3.6.1.4.1.7150.3.2";
    }

    /**
     * Random 값 OID 를 반환한다.
     *
     * @return OID
     */
    public String getLordaraRandomOID() {
        return "1.3.6.1.4.1.7150.3.1";
    }

    /**
     * 서명 데이터의 원문을 반환한다.
     *
     * @return 원문 데이터
     */
    public String getPKCS7Data() {
        return getPKCS7Manager().getData();
    }

    /**
     * PKCS7Manager 를 반환한다. 없으면 생성한다.
     *
     * @return PKCS7Manager
     */
    public PKCS7Manager getPKCS7Manager() {
        if (pkcs7Manager == null) {
            pkcs7Manager = new PKCS7Manager();
        }
        return pkcs7Manager;
    }

    /**
     * PKCS7Manager 가 없으면 생성한다.
     *
     */
    public void getPKCS7Managers() {
        if (pkcs7Manager == null) {
            pkcs7Manager = new PKCS7Manager();
        }
    }

    /**
     * PKCS7SignedData 값을 반환한다.
     *
     * @return PKCS7SignedData
     */
    public byte[] getPKCS7SignedData() {
        return getPKCS7Manager().getPKCS7SignedData();
    }

    /**
     * 서명 데이터의 SigningTime 값을 반환한다.
     *
     * @return SigningTime
     */
    public String getPKCS7SigningTime() {
        return getPKCS7Manager().getSigningTime();
    }

    /**
     * 개인키 Random 값을 반환한다.
     *
     * @return Random 값
     */
    public byte[] getPrivatekeyRandom() {
        return getPKCS7Manager().getPrivatekeyR();
    }

    /**
     * 설정 Properties 를 반환한다. 설정파일이 변경되었으면 다시 읽는다.
     *
     * @return Properties
     */
    public Properties getProperties() {
        if (isAndroid) {
            if (properties == null) {
                return new Properties();
            } else {
                return properties;
            }
        } else {
            try {
                List list;
                synchronized (propertiesCache) {
                    list = (List) propertiesCache.get(configFileName);
                }
                if (((File) list.get(1)).lastModified() > ((Long) list.get(0)).longValue()) {
                    loadPropertiesFile(((File) list.get(1)).getAbsolutePath());
                }
            } catch (INISAFESignException e) {
                log("e", "Properties loading error.", e);
                LogUtil.writeStackTrace(logger, e);
            }
            return properties;
        }
    }

    /**
     * EnvelopedData 의 SecretKey 를 반환한다.
     *
     * @return SecretKey
     */
    public SecretKey getSKdata() {
        return pkcs7Manager.get_envelopedDataSKdata();
    }

    /***
     * 서명 원문에서 파싱한 property 중 key 에 해당하는 값을 반환한다.
     *
     * @return key 에 해당하는 값
     */
    public String getSignParameter(String key) {
        return getPKCS7Manager().getDataProperties().getProperty(key);
    }

    /**
     * 서명 객체 목록을 반환한다.
     *
     * @return 서명 객체 목록
     */
    public ArrayList getSignatureObject() {
        return getPKCS7Manager().getSignatureObject();
    }

    /**
     * 전자서명 데이터를 반환한다.
     *
     * @return 전자서명 데이터
     */
    public byte[] getSignedData() {
    	return getPKCS7Manager().getSignedData();
    }

    /**
     * 서명 데이터의 SigningTime 값을 반환한다.
     *
     * @return SigningTime
     */
    public String getSigningTime() {
        return getPKCS7Manager().getSigningTime();
    }

    /**
     * 서명 데이터의 SigningTime 목록을 반환한다.
     *
     * @return SigningTime 목록
     */
    public List getSigningTimes() {
        return getPKCS7Manager().getSigningTimes();
    }

    /**
     * 인증서의 간단한 공개키 정보를 Base64 로 반환한다.
     *
     * @return Base64 공개키 정보, 실패시 null
     */
    public String getSimplePublicKeyInfo(X509Certificate cert) {
        String publicKeyInfo = null;
        try {
            byte[] simplepublicKeyInfo = x509CertificateInfo.getSimplePublicKeyInfo(cert);
            publicKeyInfo = new String(Base64Util.encode(simplepublicKeyInfo));
        } catch (IOException e) {
            LogUtil.writeStackTrace(logger, e);
            log("e", e.toString(), e);
        }
        return publicKeyInfo;
    }

    /**
     * 간단한 서명 데이터를 Base64 로 반환한다.
     *
     * @return Base64 서명 데이터, 실패시 null
     */
    public String getSimpleSignatureData() {
        String signatureData = null;
        try {
            byte[] simplesignatureData = pkcs7Manager.getSimpleSignatureData();
            signatureData = new String(Base64Util.encode(simplesignatureData));
        } catch (IOException e) {
            LogUtil.writeStackTrace(logger, e);
            log("e", e.toString(), e);
        }
        return signatureData;
    }

    /**
     * UnauthenticateAttribute 값 중 key 에 해당하는 값을 반환한다.
     *
     * @return 값, 없으면 null
     */
    public Object getUnauthAttributeValue(String key) {
        HashMap unauthAttri = getPKCS7Manager().getUnauthenticateAttributeValue();
        String errMsg = null;

        if (unauthAttri != null) {
            Object value = unauthAttri.get(key);
            if (value != null) {
                return value;
            } else {
                errMsg = "UnauthenticateAttribute값 중 " + key + " 에 해당하는 값이 존재하지 않습니다. UnauthAttri=[ " + unauthAttri.toString() + " ]";
            }
        } else {
            errMsg = "PKCS7SignedData내의 UnauthenticateAttribute값을 담은 Map 이 null입니다. ";
        }
        log("w", errMsg);
        return null;
    }

    /**
     * UnauthenticateAttribute 데이터를 반환한다.
     *
     * @return UnauthenticateAttribute
     */
    public byte[] getUnauthenticateAttribute() {
        return getPKCS7Manager().getUnauthenticateAttributes();
    }

    /**
     * UnauthenticateAttribute 값에서 Key값에 해당하는 값을 URL 디코딩하여 리턴한다.
     *
     * @param key Key 명
     * @return key에 해당하는  Unauthenticate Attribute 값.
     */
    public String getUnauthenticateAttributeInfo(String key) {
        String unauthAttri = (String) getUnauthAttributeValue(key);

        if (unauthAttri != null) {
            try {
                return URLDecoder.decode(unauthAttri);
            } catch (Exception e) {
                LogUtil.writeStackTrace(logger, e);
            }
        } else {
            log("w", key + " 해당하는 값이 존재하지 않습니다.");
        }
        return null;
    }

    /**
     * Unauth Attribute 정보중 해당 key 구분자에 해당하는 Value 추출.
     *
     * @param key   Key 명
     * @param attri 추출할 항목 이름
     * @return 해당하는  Unauthenticate Attribute 추가정보.
     */
    public String getUnauthenticateAttributeInfo(String key, String attri) {
        String allUnauthAttri = getUnauthenticateAttributeInfo(key);
        unauthAttributeMap.clear();
        try {
            log("d", "UnauthenticateAttributeInfo : " + allUnauthAttri);
            if (allUnauthAttri != null) {
                String[] unauthAttrPair = StringUtil.split(new String(allUnauthAttri), '&');

                for (int i = 0; i < unauthAttrPair.length; i++) {
                    String[] unauthAttr = StringUtil.split(unauthAttrPair[i], '=');
                    unauthAttributeMap.put(URLDecoder.decode(unauthAttr[0]), URLDecoder.decode(unauthAttr[1]));
                }
            }
        } catch (Exception e) {
            LogUtil.writeStackTrace(logger, e);
        }
        return (String) unauthAttributeMap.get(attri);
    }

    /**
     * 서명 데이터의 원문을 byte[] 로 반환한다.
     *
     * @return 원문 데이터
     */
    public byte[] getbyteData() {
        return getPKCS7Manager().getbyteData();
    }

    /**
     * Certificate PathValidate 여부를 검사한다.
     *
     * @return 사용 여부
     */
    public boolean isCertPathVerify() {
        String isValidate = this.getProperties().getProperty("inisafesign.certificate.rfc3280Mode");
        if ((isValidate != null) && isValidate.trim().toLowerCase().equals("true")) {
            return true;
        }
        return false;
    }

    /**
     * Class 존재 여부 체크 부분
     *
     * @param className
     * @return boolean :클래스파일 존재여부
     */
    public boolean isClassInstalled(String className) {
        return (INISAFESign.class.getResource("/" + className.replace('.', '/') + ".class") != null);
    }

    /**
     * 전자서명 데이터에 포함되어 있는 인증서 목록을 반환한다.
     *
     * @return 인증서 목록
     * @throws IOException
     */
    public List parseCertificates() throws IOException {
        byte[] signedBytes = this.signedData;
        ByteArrayInputStream bais = new ByteArrayInputStream(signedBytes);
        BERDecoder decoder = null;
        decoder = new BERDecoder(bais);
        ContentInfo contentInfo = new ContentInfo();
        contentInfo.decode(decoder);
        SignedData signedData = (SignedData) contentInfo.getContent();
        Vector certs = signedData.getCertificatesAsVector();
        return new ArrayList(certs);
    }

    /**
     * 파일을 byte[] 로 읽는다.
     *
     * @return 파일 내용
     * @throws FileNotFoundException
     */
    public byte[] readFile(String file) throws FileNotFoundException {
        return fileHandler.readAll(file);
    }

    /**
     * Base64 인코딩된 PKCS7 데이터에서 ContentInfo 를 제거하여 Base64 로 반환한다.
     *
     * @param data Base64 인코딩된 PKCS7 데이터
     * @return ContentInfo 가 제거된 Base64 문자열
     */
    @SneakyThrows
    public String removeContentType(String data) {
        byte[] result = removeContentType(Base64Util.decode(data.getBytes()));
        byte[] sign = Base64Util.encode(result);
        return new String(sign);
    }

    /**
     * PKCS7SignedData 에서 ContentInfo 를 제거한다.
     *
     * @param data PKCS7 데이터
     * @return ContentInfo 가 제거된 데이터
     */
    public byte[] removeContentType(byte[] data) {
        try {
            return getPKCS7Manager().removeContentType(data);
        } catch (Exception e) {
            LogMSG = (messageBundle == null) ? "[Sign_5015] PKCS7SignedData에서 ContentInfo를 제거 하는 중 오류가 발생했습니다." : getBundleString("Sign_5015");
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG, e);
            throw e;
        }
    }

    public void setAndroid(boolean v) {
        isAndroid = v;
    }

    public void setAndroidLog(boolean v) {
        isAndroidLog = v;
    }

    /**
     * Crypto 변조 검증 모드 설정
     *
     * @param bl
     */
    public void setChangeCryptoMode(boolean bl) {
        INISAFECore.setChangeMode(bl);
    }

    public void setLogMsgLanguage(String lang) {
        LogMsgLang = lang;
    }

    public void setLogMsgLanguageEncoding(String langEnc) {
        LogMsgLanguageEncoding = langEnc;
    }

    /**
     * 세션키 암호화 패딩 설정
     *
     * @param mod padding mode
     */
    public void setPaddingMod(String mod) {
        sessionKeyPadding = mod;
    }

    /**
     * PKCS7Manager 에 property 를 설정한다.
     *
     * @param key
     * @param value
     */
    public void setProperty(String key, String value) {
        getPKCS7Manager().setProperty(key, value);
    }

    /**
     * 전자서명 시 사용될 서명 알고리즘 설정.
     *
     * @param algorithm
     */
    public void setSignatureAlg(String algorithm) {
        this.signatureAlg = algorithm;
    }

    /**
     * 전자서명 시 사용될 Hash 알고리즘 설정.
     *
     * @param algorithm
     */
    public void setSignatureHashAlg(String algorithm) {
        this.signatureHashAlg = algorithm;
    }


    /**
     * pkcs7 전자서명 데이터를 byte[] 형태로 설정.
     *
     * @param signedData
     */
    public void setSignedData(byte[] signedData) {
        this.signedData = signedData;
        getPKCS7Manager().setSignedData(signedData);
    }

    /**
     * 전자서명 데이터 버전 설정.
     *
     * @param version
     */
    public void setVersion(int version) {
        signdataVersion = version;
        getPKCS7Manager().setVersion(version);
    }

    /**
     * 설정파일의 서버 인증서와 개인키로 문자열 원문에 대한 전자서명을 수행한다.
     *
     * @param plaintext 원문
     * @return 전자서명 데이터
     */
    public byte[] sign(String plaintext) {
        return sign(plaintext.getBytes());
    }

    /***
     * 인증서 파일과 개인키 파일로 전자서명 데이터를 생성한다.
     *
     * @param certPath  인증서 경로
     * @param privPath  개인키 경로
     * @param pwd       개인키 비밀번호
     * @param plaintext 전자서명 원문
     * @return 전자서명 데이터
     */
    public byte[] sign(String certPath, String privPath, String pwd, String plaintext) {
        return getPKCS7Manager().sign(certPath, privPath, pwd, plaintext.getBytes(), signatureHashAlg, signatureAlg, "");
    }

    /**
     * 인증서 파일과 개인키 파일로 금결원 타입의 전자서명 데이터를 생성한다.
     *
     * @param certPath  인증서 경로
     * @param privPath  개인키 경로
     * @param pwd       개인키 비밀번호
     * @param plaintext 전자서명 원문
     * @param algorithm 로그에만 기록된다.
     * @return 전자서명 데이터, 실패시 null
     */
    public byte[] sign(String certPath, String privPath, String pwd, String plaintext, String algorithm) {

        log("i", " Cert=[" + certPath + "],key=[" + privPath + "],pwd=[****],plain=[" + plaintext + "]" + ", alg=[" + algorithm + "]");

        try {
            return sign(x509CertificateInfo.loadCertificateFromFile(certPath), readFile(privPath), pwd, plaintext.getBytes());
        } catch (IOException ie) {
            LogUtil.writeStackTrace(logger, ie);
            LogMSG = (messageBundle == null) ? "[Sign_5016] 개인키 읽는 중 오류가 발생했습니다." : getBundleString("Sign_5016");
            log("e", LogMSG + " Key Path=[" + privPath + "]", ie);
        } catch (Exception e) {
            LogMSG = (messageBundle == null) ? "[Sign_5017] 금결원 타입의 PKCS7SignedData 생성 중 오류가 발생했습니다." : getBundleString("Sign_5017");
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG, e);
        }
        return null;
    }

    /**
     * 인증서 파일과 개인키 파일로 전자서명 데이터를 생성한다.
     *
     * @param certPath  전자서명에 사용할 인증서 파일의 경로명
     * @param privPath  전자서명에 사용할 개인키 파일의 경로명
     * @param pwd       개인키 파일의 비밀번호
     * @param plaintext 전자서명 원문
     * @return 전자서명 데이터
     */
    public byte[] sign(String certPath, String privPath, String pwd, byte[] plaintext) {
        return getPKCS7Manager().sign(certPath, privPath, pwd, plaintext, signatureHashAlg, signatureAlg, "");
    }

    /**
     * 인증서 파일과 개인키 파일로 전자서명 데이터를 생성한다.
     *
     * @param certPath            인증서 파일의 경로명
     * @param privPath            개인키 파일의 경로명
     * @param pwd                 개인키 파일의 비밀번호
     * @param plaintext           전자서명 원문
     * @param authAttrStringValue 추가 문자열 정보
     * @param isToBase64          Base64 인코딩 수행여부
     * @return 전자서명 데이터
     */
    @SneakyThrows
    public byte[] sign(String certPath, String privPath, String pwd, byte[] plaintext, String authAttrStringValue, boolean isToBase64) {
        byte[] result = getPKCS7Manager().sign(certPath, privPath, pwd, plaintext, signatureHashAlg, signatureAlg, authAttrStringValue);
        if (isToBase64) {
            return Base64Util.encode(result);
        }
        return result;
    }

    /**
     * 인증서 파일과 개인키 파일로 전자서명 데이터를 생성한다.
     *
     * @param certPath   전자서명에 사용할 인증서 파일의 경로명
     * @param privPath   전자서명에 사용할 개인키 파일의 경로명
     * @param pwd        개인키 파일의 비밀번호
     * @param plaintext  전자서명 원문
     * @param isToBase64 Base64 인코딩 수행여부
     * @return 전자서명 데이터
     */
    @SneakyThrows
    public byte[] sign(String certPath, String privPath, String pwd, byte[] plaintext, boolean isToBase64) {
        byte[] result = getPKCS7Manager().sign(certPath, privPath, pwd, plaintext, signatureHashAlg, signatureAlg, "");
        if (isToBase64) {
            return Base64Util.encode(result);
        }
        return result;
    }

    /**
     * 인증서 객체와 개인키 파일로 전자서명 데이터를 생성한다.
     *
     * @param inputCert  실제 서명에 사용할 인증서
     * @param priKeyPath 실제 서명에 사용할 개인키
     * @param password   개인키 암호
     * @param plainText  서명대상 컨텐츠 원문정보
     * @return 전자서명 데이터
     */
    public byte[] sign(X509Certificate inputCert, String priKeyPath, String password, byte[] plainText) {
        return getPKCS7Manager().sign(inputCert, priKeyPath, password, plainText, signatureHashAlg, signatureAlg);
    }

    /**
     * 서명 어댑터를 사용하여 전자서명 데이터를 생성한다.
     *
     * @param inputCert        실제 서명에 사용할 인증서
     * @param priKey           서명대상 원문
     * @param authAttributes   추가 문자열 정보
     * @param isToBase64       Base64 인코딩 수행여부
     * @param pkcs7SignAdapter 서명 어댑터
     * @return 전자서명 데이터
     */
    @SneakyThrows
    public byte[] sign(X509Certificate inputCert, byte[] priKey, String authAttributes, boolean isToBase64, PKCS7SignAdapter pkcs7SignAdapter) {
        byte[] result = getPKCS7Manager().sign(inputCert, priKey, signatureHashAlg, signatureAlg, authAttributes, pkcs7SignAdapter);
        if (isToBase64) {
            return Base64Util.encode(result);
        }
        return result;
    }

    /**
     * 인증서 객체와 개인키 데이터로 금결원 타입의 전자서명 데이터를 생성한다.
     *
     * @param inputCert 인증서
     * @param priKey    개인키 데이터
     * @param pwd       개인키 암호
     * @param rantext   서명대상 원문
     * @return 전자서명 데이터, 실패시 null
     */
    public byte[] sign(X509Certificate inputCert, byte[] priKey, String pwd, byte[] rantext) {
        String defaultMsg = "[Sign_5017] 금결원 타입의 PKCS7SignedData 생성 중 오류가 발생했습니다.";
        log("i", " Cert=[" + inputCert.getIssuerDN().toString() + "],key=[****],pwd=[****],plain=[" + rantext + "]");
        try {
            return getPKCS7Manager().eb_sign(inputCert, priKey, pwd, rantext, signatureHashAlg, signatureAlg);
        } catch (INICoreException ie) {
            LogUtil.writeStackTrace(logger, ie);
            LogMSG = (messageBundle != null) ? getBundleString("Sign_5017") : defaultMsg;
            log("e", LogMSG, ie);
        } catch (Exception e) {
            LogMSG = (messageBundle != null) ? getBundleString("Sign_5017") : defaultMsg;
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG, e);
        }
        return null;
    }

    /**
     * 인증서 객체와 개인키 데이터로 전자서명 데이터를 생성한다.
     *
     * @param inputCert  실제 전자서명에 사용할 인증서
     * @param priKey     개인키 데이터
     * @param pin        개인키 비밀번호
     * @param rantext    서명대상이 되는 컨텐츠 원문.
     * @param plaintext  추가 문자열 정보
     * @param isToBase64 Base64 인코딩 수행여부
     * @return 전자서명 데이터
     */
    @SneakyThrows
    public byte[] sign(X509Certificate inputCert, byte[] priKey, char[] pin, byte[] rantext, String plaintext, boolean isToBase64) {

        byte[] result = getPKCS7Manager().sign(inputCert, priKey, pin, rantext, signatureHashAlg, signatureAlg, plaintext);
        if (isToBase64) {
            return Base64Util.encode(result);
        }
        return result;
    }

    /**
     * 설정파일의 서버 인증서와 개인키로 원문 데이터에 대한 전자서명을 수행한다.
     *
     * @param rantext 원문데이터
     * @return 전자서명 데이터
     */
    public byte[] sign(byte[] rantext) {
        return sign(rantext, "", false);
    }

    /**
     * 설정파일의 서버 인증서와 개인키로 원문 데이터에 대한 전자서명을 수행한다.
     *
     * @param rantext             원문데이터
     * @param authAttrStringValue 추가 문자열 정보
     * @param isToBase64          Base64 인코딩 수행여부
     * @return 전자서명 데이터, IOException 이외의 오류시 null
     */
    @SneakyThrows
    public byte[] sign(byte[] rantext, String authAttrStringValue, boolean isToBase64) {
        byte[] result = null;
        String privKeyPath = null;
        String certPath = null;
        try {
            Properties properties = this.properties;
            if (properties == null || this.properties.size() <= 0) {
                log("e", "Properties File Not Found! or Properties size is 0");
                INICoreException init = new SignPKCS7Exception("INISAFESignImpl Properties File Not Found!!");
                init.setErrorCode("SE_1101");
                throw (init);
            }
            certPath = this.properties.getProperty("inisafesign.pkcs7.serverCert");
            privKeyPath = this.properties.getProperty("inisafesign.pkcs7.serverPrivateKey");
            String password = this.properties.getProperty("inisafesign.pkcs7.serverPrivateKeyPassword");
            if (this.properties.getProperty("inisafesign.pkcs7.serverPrivateKeyPasswordEnc", "false").equalsIgnoreCase("true")) {
                byte[] decoded = new Encrypt_pw().decrypt(password.getBytes());
                password = new String(decoded);
            }
            File file = new File(certPath);
            FileInputStream fis = new FileInputStream(file);
            byte[] certBytes = new byte[fis.available()];
            fis.read(certBytes);
            fis.close();
            result = getPKCS7Manager().sign(certBytes, privKeyPath, password, rantext, signatureHashAlg, signatureAlg, authAttrStringValue);
            if (isToBase64) {
                result = Base64Util.encode(result);
            }
            return result;
        } catch (IOException ie) {
            LogUtil.writeStackTrace(logger, ie);
            LogMSG = (messageBundle == null) ? "[Sign_5021] 서버에서 전자서명 데이터 생성시 오류가 발생했습니다." : getBundleString("Sign_5021");
            log("e", LogMSG + " pubKeyPath=[" + certPath + "],privKeyPath=[" + privKeyPath + "],data length=[" + rantext.length
                    + "] signatureHashAlg=[" + signatureHashAlg + "]", ie);
            INICoreException init = new SignPKCS7Exception(ie);
            init.setErrorCode("SE_1113");
            throw (init);
        } catch (Exception e) {
            LogMSG = (messageBundle == null) ? "[Sign_5021] 서버에서 전자서명 데이터 생성시 오류가 발생했습니다." : getBundleString("Sign_5021");
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG + " pubKeyPath=[" + certPath + "],privKeyPath=[" + privKeyPath + "],data length=[" + rantext.length
                    + "] signatureHashAlg=[" + signatureHashAlg + "]", e);
            return result;
        }
    }

    /**
     * 인증서와 개인키 데이터로 전자서명 데이터를 생성한다.
     *
     * @param data       인증서 데이터
     * @param cert       개인키 데이터
     * @param priKeyPath 개인키 비밀번호
     * @param rantext    서명대상 원문
     * @return 전자서명 데이터
     */
    public byte[] sign(byte[] data, byte[] cert, String priKeyPath, byte[] rantext) {

        return getPKCS7Manager().sign(data, cert, priKeyPath, rantext, signatureHashAlg, signatureAlg, "");
    }

    /**
     * 인증서와 개인키 데이터로 전자서명 데이터를 생성한다.
     *
     * @param data                인증서 데이터
     * @param cert                개인키 데이터
     * @param priKeyPath          개인키 비밀번호
     * @param rantext             서명대상 원문
     * @param authAttrStringValue 추가 문자열 정보
     * @param isToBase64          BASE64 Encoding 수행여부
     * @return 전자서명 데이터
     */
    @SneakyThrows
    public byte[] sign(byte[] data, byte[] cert, String priKeyPath, byte[] rantext, String authAttrStringValue, boolean isToBase64) {
        byte[] result = getPKCS7Manager().sign(data, cert, priKeyPath, rantext, signatureHashAlg, signatureAlg, authAttrStringValue);
        if (isToBase64) {
            return Base64Util.encode(result);
        }
        return result;
    }

    /**
     * 인증서와 개인키 데이터로 전자서명 데이터를 생성한다.
     *
     * @param data       인증서 데이터
     * @param cert       개인키 데이터
     * @param priKeyPath 개인키 비밀번호
     * @param rantext    서명대상 원문
     * @param isToBase64 BASE64 Encoding 수행여부
     * @return 전자서명 데이터
     */
    @SneakyThrows
    public byte[] sign(byte[] data, byte[] cert, String priKeyPath, byte[] rantext, boolean isToBase64) {
        byte[] result = getPKCS7Manager().sign(data, cert, priKeyPath, rantext, signatureHashAlg, signatureAlg, "");
        if (isToBase64) {
            return Base64Util.encode(result);
        }
        return result;
    }

    /**
     * 전자서명을 생성하고 서명원문을 제거한다.
     */
    public byte[] signAndRemovePlainData(X509Certificate inputCert, byte[] cbc_skey, char[] cbc_pin, byte[] plaintext, String plainTextOID, boolean isToBase64) {
        return signAndRemovePlainData(inputCert, cbc_skey, cbc_pin, plaintext, plainTextOID, isToBase64, false);
    }

    /**
     * 전자서명을 생성하고 서명원문을 제거한다.
     *
     * @param inputCert    인증서 객체
     * @param cbc_skey     개인키 데이터
     * @param cbc_pin      개인키 암호
     * @param plaintext    서명대상 원문
     * @param plainTextOID 추가 문자열 정보
     * @param isToBase64   Base64 인코딩 수행여부
     * @param removePlain  원문 제거 관련 플래그
     * @return 전자서명 데이터
     */
    @SneakyThrows
    public byte[] signAndRemovePlainData(X509Certificate inputCert, byte[] cbc_skey, char[] cbc_pin, byte[] plaintext, String plainTextOID, boolean isToBase64, boolean removePlain) {
        byte[] result = getPKCS7Manager().signAndRemovePlainData(inputCert, cbc_skey, cbc_pin, plaintext, signatureHashAlg, signatureAlg, plainTextOID, removePlain);
        if (isToBase64) {
            return Base64Util.encode(result);
        }
        return result;
    }

    /**
     * 파일에 대한 전자서명을 생성하여 PEM 형식으로 저장한다.
     *
     * @param certPath   인증서의 경로명
     * @param privPath   개인키 파일의 경로명
     * @param pwd        개인키 파일의 비밀번호
     * @param inputPath  전자서명이 수행될 파일의 경로명.
     * @param outputPath 처리 결과값이 저장될 파일의 경로명.
     * @return 성공 : true
     */
    @SneakyThrows
    public boolean signFile(String certPath, String privPath, String pwd, String inputPath, String outputPath) {
        FileOutputStream fos = null;
        /* 원본 파일 읽기 */
        try {
            byte[] p7Seig = sign(certPath, privPath, pwd, SignUtil.getBytesFromFile(inputPath));
            File f = new File(outputPath);
            fos = new FileOutputStream(f);
            fos.write(SignUtil.covertP7SignedDataToPem(p7Seig).getBytes());
        } catch (IOException ie) {
            LogMSG = (messageBundle == null) ? "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다." : getBundleString("Sign_5022");
            LogUtil.writeStackTrace(logger, ie);
            log("e", LogMSG + " file : [" + inputPath + "],  certPath=[" + certPath + "],privPath=[" + privPath + "]", ie);

            INICoreException init = new SignPKCS7Exception(ie);
            init.setErrorCode("SE_1113");
            throw (init);
        } catch (Exception e) {
            LogMSG = (messageBundle == null) ? "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다." : getBundleString("Sign_5022");
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG + " file : [" + inputPath + "],  certPath=[" + certPath + "],privPath=[" + privPath + "]", e);

            INICoreException init = new SignPKCS7Exception(e);
            init.setErrorCode("SE_1113");
            throw (init);
        } finally {
            try {
                fos.close();
            } catch (Exception ignore) {
            } // end try
        }
        return true;
    }

    /**
     * 파일에 대한 전자서명을 생성하여 PEM 형식으로 저장한다.
     *
     * @param inputCert  인증서 객체
     * @param priKeyPath 개인키 파일의 경로명
     * @param pwd        개인키 파일의 비밀번호
     * @param inputPath  전자서명이 수행될 파일의 경로명.
     * @param outputPath 처리 결과값이 저장될 파일의 경로명.
     * @return 성공 : true
     */
    @SneakyThrows
    public boolean signFile(X509Certificate inputCert, String priKeyPath, String pwd, String inputPath, String outputPath) {
        FileOutputStream fos = null;
        log("i", " file : [" + inputPath + "], userCert=[" + inputCert.getSubjectDN().toString() + "],privPath=[" + priKeyPath + "],pasawd=[****]");
        /* 원본 파일 읽기 */
        try {
            byte[] p7Seig = sign(inputCert, priKeyPath, pwd, SignUtil.getBytesFromFile(inputPath));
            File f = new File(outputPath);
            fos = new FileOutputStream(f);
            fos.write(SignUtil.covertP7SignedDataToPem(p7Seig).getBytes());
        } catch (IOException ie) {
            LogMSG = (messageBundle == null) ? "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다." : getBundleString("Sign_5022");
            LogUtil.writeStackTrace(logger, ie);
            log("e", LogMSG, ie);

            INICoreException init = new SignPKCS7Exception(ie);
            init.setErrorCode("SE_1113");
            throw (init);
        } finally {
            try {
                fos.close();
            } catch (Exception ignore) {
            } // end try
        }
        return true;
    }

    /**
     * 파일에 대한 전자서명을 생성하여 PEM 형식과 원본 서명 데이터를 저장한다.
     * 출력 파일이 존재하고 읽을 수 있어야 한다.
     *
     * @param certBytes  인증서 데이터
     * @param priKey     개인키 데이터
     * @param pass       개인키 암호
     * @param inputPath  서명대상 파일 경로
     * @param outputPath 서명 데이터를 저장할 파일 경로
     * @return 성공 : true
     */
    @SneakyThrows
    public boolean signFile(byte[] certBytes, byte[] priKey, String pass, String inputPath, String outputPath) {
        FileOutputStream fos = null;
        /* 원본 파일 읽기 */
        try {
            byte[] p7Seig = sign(certBytes, priKey, pass, SignUtil.getBytesFromFile(inputPath));
            File f = new File(outputPath);
            if (!f.exists() || !f.canRead()) {
                log("e", "Can't File Open [" + outputPath + "]");
                throw new SignPKCS7Exception("Can't File Open [" + outputPath + "]");
            }
            fos = new FileOutputStream(f);
            fos.write(SignUtil.covertP7SignedDataToPem(p7Seig).getBytes());
            fos.write(p7Seig);
        } catch (IOException ie) {
            LogMSG = (messageBundle == null) ? "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다." : getBundleString("Sign_5022");
            LogUtil.writeStackTrace(logger, ie);
            log("e", LogMSG + " file : [" + inputPath + "], certDer=[" + certBytes.length + "],privDer=[" + priKey.length + "]", ie);

            INICoreException init = new SignPKCS7Exception(ie);
            init.setErrorCode("SE_1113");
            throw (init);
        } catch (Exception e) {
            LogMSG = (messageBundle == null) ? "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다." : getBundleString("Sign_5022");
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG + " file : [" + inputPath + "], certDer=[" + certBytes.length + "],privDer=[" + priKey.length + "]", e);

            INICoreException init = new SignPKCS7Exception(e);
            init.setErrorCode("SE_1113");
            throw (init);
        } finally {
            try {
                fos.close();
            } catch (Exception ignore) {
            } // end try
        }
        return true;
    }

    /**
     * 파일에 대한 전자서명 데이터를 생성한다.
     *
     * @param certPath  인증서의 경로명
     * @param privPath  개인키 파일의 경로명
     * @param pwd       개인키 파일의 비밀번호
     * @param inputPath 전자서명이 수행될 파일의 경로명.
     * @return 전자서명 데이터
     */
    @SneakyThrows
    public byte[] signFile(String certPath, String privPath, String pwd, String inputPath) {
        try {
            byte[] p7Seig = sign(certPath, privPath, pwd, SignUtil.getBytesFromFile(inputPath));
            return p7Seig;
        } catch (IOException ie) {
            LogUtil.writeStackTrace(logger, ie);
            log("e", "IOException from jPKCS7!! certPath=[" + certPath + "],privPath=[" + privPath + "]", ie);

            INICoreException init = new SignPKCS7Exception(ie);
            init.setErrorCode("SE_1113");
            throw (init);
        } catch (Exception e) {
            LogMSG = (messageBundle == null) ? "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다." : getBundleString("Sign_5022");
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG + " file : [" + inputPath + "]  certPath=[" + certPath + "],privPath=[" + privPath + "]", e);

            INICoreException init = new SignPKCS7Exception(e);
            init.setErrorCode("SE_1113");
            throw (init);
        }
    }

    /**
     * 파일에 대한 전자서명 데이터를 생성한다.
     *
     * @param inputCert  인증서 객체
     * @param priKeyPath 개인키 파일의 경로명
     * @param pwd        개인키 파일의 비밀번호
     * @param inputPath  전자서명이 수행될 파일의 경로명.
     * @return 전자서명 데이터
     */
    @SneakyThrows
    public byte[] signFile(X509Certificate inputCert, String priKeyPath, String pwd, String inputPath) {
        log("i", "userCert=[" + inputCert.getSubjectDN().toString() + "],privPath=[" + priKeyPath + "],pasawd=[****]");
        try {
            byte[] p7Seig = sign(inputCert, priKeyPath, pwd, SignUtil.getBytesFromFile(inputPath));
            return p7Seig;
        } catch (IOException ie) {
            LogUtil.writeStackTrace(logger, ie);
            log("e", "IOException from jPKCS7!! ", ie);

            INICoreException init = new SignPKCS7Exception(ie);
            init.setErrorCode("SE_1113");
            throw (init);
        }
    }

    /**
     * 파일에 대한 전자서명 데이터를 생성한다.
     *
     * @param certBytes 인증서 바이트
     * @param priKey    개인키 바이트
     * @param pwd       개인키 암호
     * @param inputPath 전자서명이 수행될 파일의 경로명.
     * @return 전자서명 데이터
     */
    @SneakyThrows
    public byte[] signFile(byte[] certBytes, byte[] priKey, String pwd, String inputPath) {
        try {
            byte[] p7Seig = sign(certBytes, priKey, pwd, SignUtil.getBytesFromFile(inputPath));
            return p7Seig;
        } catch (IOException ie) {
            LogMSG = (messageBundle == null) ? "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다." : getBundleString("Sign_5022");
            LogUtil.writeStackTrace(logger, ie);
            log("e", LogMSG + " file : [" + inputPath + "],  certDer length=[" + certBytes.length + "],privDer=[" + priKey.length + "]", ie);

            INICoreException init = new SignPKCS7Exception(ie);
            init.setErrorCode("SE_1113");
            throw (init);
        } catch (Exception e) {
            LogMSG = (messageBundle == null) ? "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다." : getBundleString("Sign_5022");
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG + " file : [" + inputPath + "], certDer length=[" + certBytes.length + "],privDer=[" + priKey.length + "]", e);

            INICoreException init = new SignPKCS7Exception(e);
            init.setErrorCode("SE_1113");
            throw (init);
        }
    }

    /**
     * PKCS#1 형식의 전자서명을 수행한다.
     *
     * @param algorithm 전자서명 hash 알고리즘
     * @param priKey    개인키 객체.
     * @param padding   패딩
     * @param rantext   원문정보.
     * @return 전자서명 결과값
     * @throws Exception
     */
    public byte[] sign_pk1(String algorithm, PrivateKey priKey, String padding, byte[] rantext) throws Exception {
        try {
            INISignature sig = new INISignature();
            return sig.doSign(priKey, algorithm, rantext, padding);
        } catch (Exception e) {
            throw e;
        }
    }

    /***
     * 전자서명 데이터를 검증하고, 설정된 경우 인증서 경로 검증을 수행한다.
     */
    @SneakyThrows
    public void verify() {
        if (!verifyPKCS7()) {
            LogMSG = (messageBundle == null) ? "[Sign_5007] PKCS #7 포맷에 문제가 있습니다. 서명 데이터를 확인해주세요." : getBundleString("Sign_5007");
            log("e", LogMSG);
            INICoreException init = new SignPKCS7Exception("Invalid PKCS#7 Format");
            init.setErrorCode("SE_1214");
            throw (init);
        }
        if (isCertPathVerify()) {
            log("d", "Certificate PathValidation running");
            if (!this.verifyCertificatePath()) {
                log("e", "Certificate PathValidation failed");
                INICoreException init = new SignPKCS7Exception("Certificate PathValidation failed");
                throw (init);
            }
        } else {
            LogMSG = (messageBundle == null) ? "Certificate PathValidation 기능을 사용하지 않습니다." : getBundleString("Sign_1003");
            log("i", LogMSG);
        }
    }

    /***
     * 전자서명 데이터를 검증하고, 설정된 경우 인증서 경로 검증을 수행한다.
     *
     * @param CheckExpiration (true = 서명시간 유효성 확인, false = 미확인).
     */
    @SneakyThrows
    public void verify(boolean CheckExpiration) {
        if (!verifyPKCS7(CheckExpiration)) {
            LogMSG = (messageBundle == null) ? "[Sign_5007] PKCS #7 포맷에 문제가 있습니다. 서명 데이터를 확인해주세요." : getBundleString("Sign_5007");
            log("e", LogMSG);
            INICoreException init = new SignPKCS7Exception("Invalid PKCS#7 Format");
            init.setErrorCode("SE_1214");
            throw (init);
        }
        if (this.isCertPathVerify()) {
            log("d", "Certificate PathValidation running");
            if (!this.verifyCertificatePath()) {
                log("e", "Certificate PathValidation failed");
                INICoreException init = new SignPKCS7Exception("Certificate PathValidation failed");
                throw (init);
            }
        } else {
            LogMSG = (messageBundle == null) ? "Certificate PathValidation 기능을 사용하지 않습니다." : getBundleString("Sign_1003");
            log("i", LogMSG);
        }
    }

    /**
     * 금결원 포맷의 서명데이터에 ContentType 을 추가한 후 검증한다.
     *
     * @param pkcs7SignedData 서명데이터
     * @return 검증 결과
     */
    public boolean verify(byte[] pkcs7SignedData) {
        byte[] data;
        try {
            data = addContentType(pkcs7SignedData);
        } catch (Exception e) {
            LogMSG = (messageBundle == null) ? "[Sign_5019] 금결원 포맷의 서명데이터 검증위해서 ContentType을 추가하는 중 오류가 발생했습니다." : getBundleString("Sign_5019");
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG, e);
            data = null;
        }
        return eb_verify(data);
    }

    /**
     * 서명 데이터에 포함된 인증서들의 경로 검증을 수행한다.
     * Palm(PDA) 서명 데이터(버전 255)는 검증을 건너뛴다.
     *
     * @return 모든 인증서의 검증 결과 (하나라도 실패하면 false)
     */
    public boolean verifyCertificatePath() {
        if (getPKCS7Manager().getSignedDataObjectVersion() == 255) {
            log("d", "Palm(PDA) CertificatePath Verify Skip!");
            return true;
        }
        List certificates = getCertManager().getCertificates();
        boolean result = false;
        for (int i = 0; i < certificates.size(); i++) {
            result = x509CertificateInfo.validate((X509Certificate) certificates.get(i),
                    properties.getProperty("inisafesign.certificate.certValidatorCategory"),
                    properties.getProperty("inisafesign.properties.certValidatorPropertiesPath"));
            log("d", "Certificate PathValidation result : " + result);
            if (!result) {
                break;
            }
        }
        return result;
    }

    /**
     * 전자서명 데이터를 검증한다. HSM 모드("1", "2")에서는 false 를 반환한다.
     *
     * @return 검증 결과
     */
    public boolean verifyPKCS7() {
        return !useHSM.equals("1") && !useHSM.equals("2") ? getPKCS7Manager().verify(getSignedData()) : false;
    }

    /**
     * 전자서명 데이터를 검증한다. 재전송 공격 확인이 설정된 경우 서명시간과 현재시간의 차이도 확인한다.
     *
     * @param checkExpiration 서명시간 유효성 확인 여부
     * @return 검증 결과
     */
    @SneakyThrows
    public boolean verifyPKCS7(boolean checkExpiration) {
        boolean result = !useHSM.equals("1") && !useHSM.equals("2") ? getPKCS7Manager().verify(getSignedData(), checkExpiration)
                : false;
        if (checkExpiration && replayAttackCheck.equals("1")) {
            String signingTime = getSigningTime();
            log("d", "서명 데이터 내의 서명 값 : " + signingTime);
            DateFormat format = new SimpleDateFormat("yyyy/MM/dd/HH:mm:ss");
            Date date = null;
            try {
                date = format.parse(signingTime);
            } catch (ParseException e) {
                LogUtil.writeStackTrace(logger, e);
            }
            long signedTime = date.getTime();
            Long timeDiff = new Long(timeDifference.trim());
            log("d", "서명된 시간 (long) : " + signedTime);
            log("d", "서버 설정 TimeDifference : " + timeDiff);
            long currentTimeMillis = System.currentTimeMillis();
            log("d", "현재 서버 시간 : " + currentTimeMillis);
            long elapsed = currentTimeMillis - signedTime;
            if (Math.abs(elapsed) > timeDiff) {
                log("e", "서명 데이터의 유효 시간이 만료되었습니다. ( signingTime timeout ) :"
                        + new SimpleDateFormat("mm:ss: SSS").format(new Date(elapsed)));
                throw new INICoreException("서명 데이터의 유효 시간이 만료되었습니다 ( signingTime timeout ) :"
                        + new SimpleDateFormat("mm:ss: SSS").format(new Date(elapsed)));
            }
        }
        return result;
    }

    /**
     * Palm(PDA) 인증서 목록의 각 인증서를 발급자 공개키로 검증한다.
     *
     * @param vector 인증서 목록
     * @return 검증 성공시 true
     */
    @SneakyThrows
    public boolean verifyPalmCert(Vector vector) {
        try {
            X509Certificate[] certificates = new X509Certificate[vector.size()];
            int i = 0;
            for (int j = 0; j < vector.size(); j++) {
                certificates[j] = (X509Certificate) vector.elementAt(j);
            }
            for (; i < certificates.length; i++) {
                PublicKey key = findPublicKeyByPrincipal(certificates, certificates[i].getIssuerDN());
                if (key != null) {
                    certificates[i].verify(key);
                }
            }
            return true;
        } catch (Exception e) {
            LogUtil.writeStackTrace(logger, e);
            LogMSG = (messageBundle == null) ? "[Sign_5013] Palm(PDA) 인증서 검증 중 오류가 발생했습니다." : getBundleString("Sign_5013");
            log("e", LogMSG, e);
            throw new Exception("INISAFESign.verifyPalmCert() : " + LogMSG + " : " + e.toString());
        }
    }

    /**
     * PKCS#1 형식의 전자서명을 검증한다.
     *
     * @param padding   패딩
     * @param pubKey    공개키 객체
     * @param algorithm 전자서명 hash 알고리즘
     * @param rantext   원문정보
     * @param signature 서명값
     * @return 검증 결과
     * @throws Exception
     */
    public boolean verify_pk1(String padding, PublicKey pubKey, String algorithm, byte[] rantext, byte[] signature) throws Exception {
        return new INISignature().doVerify(pubKey, algorithm, rantext, padding, signature);
    }

}
