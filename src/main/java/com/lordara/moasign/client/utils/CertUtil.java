package com.lordara.moasign.client.utils;

import android.content.Context;
import android.os.Environment;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Name;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.cryptox.util.Hex;
import com.lordara.moasign.client.R;
import com.lordara.moasign.client.sdk.facade.CertItem;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.PolicyInfo;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;

/**
 * 인증서 검증 Util Class
 * 
 */
public class CertUtil {
    /**
     * Filled lazily by the first getKRPolicyString call and kept for the life of the class. The
     * language of that first call fixes which table every later call reads. A failed load still
     * leaves a non-null, empty table, which is not reloaded.
     */
    public static Properties oidProperties;    

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the test.
     * The separator is appended to the base so that a sibling sharing a prefix fails: with base
     * /a/b, /a/b/c passes and /a/bc throws IOException.
     */
    private static void checkWithinDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath)
                && !targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
            throw new IOException("Invalid certificate store path: " + target.getPath());
        }
    }

    /**
     * Keeps text through the last ')' and drops what follows, e.g. "abc(x)123" becomes "abc(x)".
     * Text without ')' is returned unchanged, and any exception (such as a null argument) returns
     * the argument as it came in.
     */
    private static String truncateAfterLastParen(String s) {
        try {
            int lastIndex = s.lastIndexOf(")");
            if (lastIndex != -1) {
                s = s.substring(0, lastIndex + 1);
            }
        } catch(Exception e) {}
        
        return s;
    }

    /**
     * 인증서멍을 이용하여 CN 값을 가져오는 메소드
     * 
     * @param certificate
     *            X509Certificate 객체
     * @return String - 가져온 CN값
     */
    public static String getCNfromSubjectDN(X509Certificate certificate) {

        // Looks for CN, cn, OU and ou in that order and returns the whole DN when none is found.
        // The value runs from just after the three-character key to the next comma, or to the
        // end of the DN when no comma follows.
        String dn = certificate.getSubjectDN().toString();
        
        IniSafeLog.debug("Full DN: " + dn);
        
        // "CN=" 대문자 검색
        int start = dn.indexOf("CN=");
        if (start == -1) {
            // "cn=" 소문자 검색
            start = dn.indexOf("cn=");
            if (start == -1) {
                // "OU=" 대문자 검색
                start = dn.indexOf("OU=");
                if (start == -1) {
                    // "ou=" 소문자 검색
                    start = dn.indexOf("ou=");
                    if (start == -1) {
                        return dn;
                    }
                }
            }
        }

        // Example: in "OU=dev, CN=foo, O=bar" CN= is found at index 8 and the next comma at 14, so
        // substring(11, 14) gives "foo".
        int end = dn.indexOf(",", start);
        if (end == -1) {
            end = dn.length();
        }
        dn = dn.substring(start + 3, end);
        return dn;
    }

    /**
     * 인증서멍을 이용하여 CN 값을 가져오는 메소드
     * 
     * @param dn
     *            String DN값
     * @return String - 가져온 CN값
     */
    public static String getSimpleSubjectCN(String dn) {
        String name = "";
        try {
            // Takes the text after the first "CN=" up to the next comma, then cuts after the last
            // ')'. Any exception is logged and the empty string is returned.
            String rest = dn.substring(dn.indexOf("CN=") + 3);
            int end = rest.indexOf(",");
            name = rest.substring(0, end == -1 ? rest.length() : end);
            name = truncateAfterLastParen(name);
        } catch (Exception e) {
            IniSafeLog.warn("CertUtil",e.getMessage());
        }
        return name;
    }

    /**
     * 인증서멍을 이용하여 CN 값을 가져오는 메소드
     * 
     * @param certificate
     *            X509Certificate 객체
     * @return String - 가져온 CN값
     */
    public static String getSimpleSubjectCN(X509Certificate certificate) {
        String name = "";
        String subjectDN = certificate.getSubjectDN().toString();
        try {
            // Casts the subject to the library's Name type and takes the first CN value. If the
            // provider returns another Principal type, or no CN exists, the exception is logged
            // and "" is returned.
            Object cn[] = ((Name) certificate.getSubjectDN()).get("CN");
            name = (String)cn[0];
            IniSafeLog.info("CertUtil","CN값 : "+name);
            name = truncateAfterLastParen(name);
        } catch (Exception e) {
            IniSafeLog.warn("CertUtil",e.getMessage());
            name = "";
        }
        return name;
    }

    /**
     * 인증서멍을 이용하여 Company 값을 가져오는 메소드
     * 
     * @param certificate
     *            X509Certificate 객체
     * @return String - 가져온 Company값
     */
    public static String getIssuerO(X509Certificate certificate) {
        String dn = certificate.getIssuerDN().toString();
        try {
            // Returns the first O value of the issuer. On any failure, such as no O attribute or a
            // different Principal type, it falls back to the full issuer DN text read before the
            // try.
            Object o[] = ((Name) certificate.getIssuerDN()).get("O");
            return (String) o[0];
        } catch (Exception e) {
        }
        return dn;
    }

    /**
     * Base folder used when saveLoc is "1": the app's private data directory.
     */
    public static String getLORDARAParentPath() {
        return "/data/data/com.lordara.moasign.client";
    }

    /**
     * Base folder used when saveLoc is "0": the root of external storage.
     */
    public static String getNPKIParentPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * DN 문자열에서 key 다음부터 ',' 전까지의 값을 대문자로 가져오는 메소드
     */
    public static String getOValue(String key, String dn) {
        // Example: key "O=" and dn "CN=a,O=bank,C=KR" give "BANK". The key must be followed by a
        // comma somewhere after it; with no comma end is -1 and substring throws.
        int start = dn.indexOf(key);
        int end = dn.indexOf(",", start);
        return dn.substring(start + key.length(), end).toUpperCase();
    }

    public static X509Certificate getX509Certificate(byte[] encoded) throws CertificateException {
        // Parses the bytes with the platform X.509 CertificateFactory; malformed input raises
        // CertificateException.
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(encoded));
    }

    public static boolean isPrivateCert(CertItem item) {
        // Accepts either the English or the Korean label for the item type; a null type yields
        // false.
        return "Private Certificate".equals(item.type) || "사설 인증서".equals(item.type);
    }

    @SuppressWarnings("unchecked")
    public static String getKRPolicyString(X509Certificate certificate,
            Context context,String language) {

        // The three branches differ only in the file chosen: Korean and any unmatched language
        // read OID.ini, while English reads OID_en.ini.
        try {
            if (oidProperties == null) {
            	oidProperties = new INIProperties();
            	if( language.equals(Locale.KOREAN.getLanguage()) ) {
            		InputStream fi = CertUtil.class.getResourceAsStream(
                                                        "/assets/OID.ini");
            		oidProperties.load(fi);
            		fi.close();
            	} else if( language.equals(Locale.ENGLISH.getLanguage()) ) {
            		InputStream fi = CertUtil.class.getResourceAsStream(
                                                        "/assets/OID_en.ini");
            		oidProperties.load(fi);
            		fi.close();
            	} else {
            		InputStream fi = CertUtil.class.getResourceAsStream(
                                                        "/assets/OID.ini");
            		oidProperties.load(fi);
            		fi.close();
            	}
            }
        } catch (Exception e) {
        	IniSafeLog.warn("CertUtil",e.getMessage());
        }
        
        String oid = null;

        // Certificate Policies 확장필드
        String policyString = null;
        CertificatePolicies certificatePolicy = null;
        
        // Get Object Identifier Values
        byte[] certificatePolicyValue = certificate.
                getExtensionValue("2.5.29.32");
        // Only the first policy entry is looked up, since the loop breaks after the first non-null
        // OID. A missing or unparsable extension is swallowed and leaves policyString null.
        try {
            certificatePolicy = new CertificatePolicies(certificatePolicyValue);
            Enumeration policyInfo = certificatePolicy.elements();
            while (policyInfo.hasMoreElements()) {
                oid = ((PolicyInfo)policyInfo.nextElement()).getPolicyID().
                                                            getName().trim();
                // 첫 번째 정책 OID로 OID.ini에서 정책 문자열을 조회
                if (oid != null) {
                    policyString = oidProperties.getProperty(oid);
                    break;
                }
            }
        } catch (Exception ex) {
        }

        // Falls back to the string resource str168 when the table had no entry for the OID.
        if (policyString == null) {
            policyString = context.getResources().getString(R.string.str168);
        }

        // policy String 에서 상호 부분을 제거
        int index = policyString.indexOf("]");
        // Drops everything through the first ']', so "[X]A B C" becomes "A B C". Text without ']'
        // is kept whole.
        if (index != -1) {
            policyString = policyString.substring(index + 1);
        }
        
        return policyString;
    }

    public static String[] getKRPolicyStringArray(X509Certificate certificate,
            Context context,String language) {
        String policyString = getKRPolicyString(certificate, context,language);
        
        // Equality with the fallback text signals that no policy matched. In that case the
        // issuer's first CN (or "" if it can't be read) is returned as the first of three
        // elements, with the fallback text last.
        if ( context.getResources().getString(R.string.str168).equals(policyString) ) {
            // Policy OID return null
            String issuerC = "";
            try {
                Object cn[] = ((Name) certificate.getIssuerDN()).get("CN");
                issuerC = (String)cn[0];
            } catch (Exception e) {
            }
            return new String[]{issuerC, "", context.getResources().getString(R.string.str168)};
        } else if (policyString == null) {
            return new String[]{"", "", ""};
        }

        // Otherwise the policy text is split on single spaces, so "A B C" gives three elements and
        // a double space yields an empty element.
        return policyString.split(" ");
    }

    public static String getSerialNumber(BigInteger serialNumber) {
        StringBuffer serial_dec = new StringBuffer();
        // Builds the decimal value, then a hex dump of the two's-complement bytes in parentheses.
        // For 255, toByteArray gives 00 FF, because a sign byte is added when the top bit is set.
        serial_dec.append(serialNumber.toString(10));
        serial_dec.append(" (0x").append(
                Hex.dumpHex(serialNumber.toByteArray(), ' ')).append(")");
        return serial_dec.toString();
    }

    public static String getCertVersion(int version) {
        StringBuffer sb = new StringBuffer();
        // Example: version 3 gives "V3 (0x02)". The zero-based value is appended in decimal after
        // the literal "0x0".
        sb.append("V").append(version).append(" (0x0").append((version - 1))
                .append(")");
        return sb.toString();
    }

    public static String getThumbPrintAlg() {
        return "SHA1";
    }

    public static String getCertSigAlg(X509Certificate certificate) {
        return certificate.getSigAlgName().toString();
    }

    public static boolean isKROID(X509Certificate certificate) {
        // 인증서 정책확장 필드의 OID 소스값이 있는지 판단

        boolean result = false;

        byte[] policyValue = certificate
                .getExtensionValue("2.5.29.32");

        String oid = null;
        CertificatePolicies policies = null;

        try {
            policies = new CertificatePolicies(policyValue);

            // Scans the policy OIDs in order until one starts with the prefix. A missing or
            // unparsable extension ends in the catch and returns false.
            for (Enumeration f = policies.elements(); f.hasMoreElements();) {
                oid = ((PolicyInfo) f.nextElement()).getPolicyID().getName()
                        .trim();

                if ((oid != null) && (oid.startsWith("1.2.410.2"))) {
                    // 대한민국 OID 셋을 가지고 있기에 1.2.410.2가 있는지 확인하면 됨
                    result = true;
                    break;
                }
            }
        } catch (Exception ex) {
        }

        return result;
    }

    public static String getSerialNumber(X509Certificate cert) {
        // Returns lowercase hex without prefix or leading zeros, e.g. 255 gives "ff", unlike the
        // decimal-plus-hex format of the BigInteger overload.
        return cert.getSerialNumber().toString(16);
    }

    public static String getConvertIssuerLanguageToKorean(String issuerName) {
        String changedCompany = issuerName;
        // Matching ignores case because the input is uppercased with a fixed locale. An unmatched
        // name is returned with its original casing, and null input throws NullPointerException.
        issuerName = issuerName.toUpperCase(Locale.ENGLISH);// 영문으로 변환해서 조건문을 따져  알파벳 대문자 사용
        if("YESSIGN".equals(issuerName)) {
            changedCompany = "금융결제원";
        } else if("SIGNGATE".equals(issuerName)) {
            changedCompany = "한국정보인증";
        } else if("SIGNKOREA".equals(issuerName)) {
            changedCompany = "코스콤";
        } else if("CROSSCERT".equals(issuerName)) {
            changedCompany = "한국전자인증";            
        } else if("TRADESIGN".equals(issuerName)) {
            changedCompany = "한국무역정보통신";                        
        } else if("NCA".equals(issuerName)) {
            changedCompany = "한국정보사회진흥원";
        } else if("GPKI".equals(issuerName)) {
            changedCompany = "행정전자서명";
        }
        return changedCompany;
    }

    public static int getGPKIClass(X509Certificate certificate) {
        String oid = null;
        CertificatePolicies policies = null;
        
        // Get Object Identifier Values
        byte[] policyValue = certificate.getExtensionValue(
                "2.5.29.32");

        try {
            policies = new CertificatePolicies(policyValue);

            // Policies are checked in order and the first OID with either prefix decides the
            // class, so a later matching policy is ignored. 0 means no prefix matched or the
            // extension could not be parsed.
            for (Enumeration f = policies.elements(); f.hasMoreElements();) {
                oid = ((PolicyInfo) f.nextElement()).getPolicyID().getName().trim();

                if (oid != null) {
                    if (oid.startsWith("1.2.410.100001.2.1.")) {
                        return 1;
                    } else if (oid.startsWith("1.2.410.100001.2.2.")) {
                        return 2;
                    }
                }
            }
        } catch (Exception ex) {
        }

        return 0;
    }

    public static boolean isMatchedFullCertByFilter(X509Certificate certificate, String filter) {
        IniSafeLog.debug("<-- [isMatchedFullCertByFilter method]");
        // A null or blank filter accepts every certificate.
        if(filter == null || "".equals(filter.trim())) {
            return true;
        }
        // The filter holds issuer DNs separated by '|', e.g. "CN=A,O=B|CN=C,O=D". The certificate
        // matches when its issuer equals any one of them compared as a Name, not as raw text.
        StringTokenizer st = new StringTokenizer(filter,"|");
        while(st.hasMoreTokens()) {
            if(new Name(certificate.getIssuerDN().toString()).equals(new Name(st.nextToken()))) {
                return true;
            }
        }
        IniSafeLog.debug("--> [isMatchedFullCertByFilter method]");
        return false;
    } 
    
    public static void storeX509EntrySet(X509Certificate Certificate,
            EncryptedPrivateKeyInfo eXCertificateey, String saveLoc)
            throws java.io.IOException,
            java.security.cert.CertificateEncodingException {

        String strGPKIClass = null;
        int iGPKIClass = CertUtil.getGPKIClass(Certificate);
        // set key store file prefix
        String strOrganization = null;
        String strUserType = null;
        String strAlias = null;

        boolean bKOREACERT = false;
        bKOREACERT = CertUtil.isKROID(Certificate);

        // saveLoc이 "0", "1"이 아니면 strOrganization은 null로 남음
        if (bKOREACERT) {
            Name issuerName = (Name) Certificate.getIssuerDN();
            // The issuer's first O names the NPKI subfolder.
            strAlias = issuerName.get("O")[0];
            if (saveLoc.equals("0")) {
                strOrganization = CertUtil.getNPKIParentPath();
            } else if (saveLoc.equals("1")) {
                strOrganization = CertUtil.getLORDARAParentPath();
            }
            strUserType = "/NPKI/";

        } else if (iGPKIClass != 0) {
            if (saveLoc.equals("0")) {
                strOrganization = CertUtil.getNPKIParentPath();
            } else if (saveLoc.equals("1")) {
                strOrganization = CertUtil.getLORDARAParentPath();
            }
            strGPKIClass = "/GPKI/certificate/class" + iGPKIClass;

        } else {
            Name issuerName = (Name) Certificate.getIssuerDN();
            // Private certificates use the issuer's first CN as the folder name instead.
            strAlias = issuerName.get("CN")[0];
            if (saveLoc.equals("0")) {
                strOrganization = CertUtil.getNPKIParentPath();
            } else if (saveLoc.equals("1")) {
                strOrganization = CertUtil.getLORDARAParentPath();
            }

            strUserType = "/PPKI/Lordara/";

        }

        String strPrefix = null;
        if (strOrganization != null) {
            if (bKOREACERT || iGPKIClass == 0) {
                // The NPKI path is base + "/NPKI/" + issuer O + "/USER/" + subject DN. The private
                // path uses the issuer CN under "/PPKI/Lordara/" instead. GPKI uses base +
                // "/GPKI/certificate/class" + n.
                strPrefix = strOrganization + strUserType + strAlias
                        + "/USER/" + Certificate.getSubjectDN().getName();
            } else {
                strPrefix = strOrganization + strGPKIClass;
            }
        }

        // check key usage
        CertKeyUsage certKeyUsage = new CertKeyUsage(Certificate);
        // An exact key-usage match selects the key-management file names; any other usage is
        // stored under the signing names.
        boolean isEncipherment = certKeyUsage.isExactMatch(4);

        File outputDirectory = new File(strPrefix);
        // The path is checked before mkdirs, so a subject DN that resolves outside the base (for
        // example through "..") stops the store before any folder or file is created.
        checkWithinDirectory(new File(strOrganization), outputDirectory);
        outputDirectory.mkdirs();
        // Only GPKI certificates (class 1 or 2) take the second branch; the other layouts use
        // fixed file names inside the prefix folder.
        if (iGPKIClass == 0) {
            FileOutputStream fos_cert = null;
            FileOutputStream fos_key = null;
            try {
                String certName = null;

                String keyName = null;

                // For example, a key-management certificate ends up as prefix/kmCert.der with its
                // key in prefix/kmPri.key. FileOutputStream truncates, so a later store of the
                // same kind replaces both files.
                if (isEncipherment == false) {
                    // 서명용 인증서
                    certName = "/signCert.der";

                    keyName = "/signPri.key";
                } else {
                    // 암호화용 인증서
                    certName = "/kmCert.der";

                    keyName = "/kmPri.key";
                }

                // print cert data to file
                fos_cert = new FileOutputStream(strPrefix + certName);
                fos_cert.write(Certificate.getEncoded());
                fos_cert.flush();
                // print prikey data to file
                fos_key = new FileOutputStream(strPrefix + keyName);
                fos_key.write(eXCertificateey.getEncoded());
                fos_key.flush();
            } finally {
                // Both streams are closed quietly in finally, so a close error cannot mask an
                // exception thrown by a write.
                IOUtils.closeQuietly(fos_cert);
                IOUtils.closeQuietly(fos_key);
            }
        } else {
            FileOutputStream fos_GPKIcert = null;
            FileOutputStream fos_GPKIkey = null;
            try {
                String certName = null;
                String keyName = null;

                if (isEncipherment == false) {
                    certName = "_sig.cer";
                    keyName = "_sig.key";
                } else {
                    // 암호화용 인증서
                    certName = "_env.cer";
                    keyName = "_env.key";
                }

                // GPKI file names embed the subject's first CN, e.g. CN "abc" gives abc_sig.cer
                // and abc_sig.key in the class folder. Both files are checked against that folder
                // because the CN could contain path separators.
                File gpkiCertFile = new File(strPrefix + "/"
                        + ((Name) Certificate.getSubjectDN()).get("CN")[0]
                        + certName);
                File gpkiKeyFile = new File(strPrefix + "/"
                        + ((Name) Certificate.getSubjectDN()).get("CN")[0]
                        + keyName);
                checkWithinDirectory(outputDirectory, gpkiCertFile);
                checkWithinDirectory(outputDirectory, gpkiKeyFile);

                // print cert data to file
                fos_GPKIcert = new FileOutputStream(gpkiCertFile);
                fos_GPKIcert.write(Certificate.getEncoded());
                fos_GPKIcert.flush();
                // print prikey data to file
                fos_GPKIkey = new FileOutputStream(gpkiKeyFile);
                fos_GPKIkey.write(eXCertificateey.getEncoded());
                fos_GPKIkey.flush();
            } finally {
                IOUtils.closeQuietly(fos_GPKIcert);
                IOUtils.closeQuietly(fos_GPKIkey);
            }
        }
    }

    /**
     * 비밀번호로 개인키를 암호화하여 인증서와 함께 저장
     * @param certificate
     * @param privateKey
     * @param password
     * @param saveLoc
     * @throws IOException
     * @throws CloneNotSupportedException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws CertificateEncodingException
     * @throws InvalidKeySpecException
     * @throws InvalidParameterSpecException
     * @throws BadPaddingException
     */
    public static void storeX509EntrySet(X509Certificate certificate,
                                         PrivateKey privateKey,
                                         char[] password,
                                         String saveLoc)
                                         throws IOException, 
                                                CloneNotSupportedException,
                                                NoSuchAlgorithmException, 
                                                NoSuchProviderException, 
                                                CertificateEncodingException, 
                                                InvalidKeySpecException, 
                                                InvalidParameterSpecException, 
                                                BadPaddingException{
        // Wraps the key as PKCS#8 PrivateKeyInfo, then encrypts it with a password-based scheme.
        // Its parameters (an 8-byte random salt and 2048 iterations) are encoded into the
        // algorithm identifier, so they travel with the encrypted key.
        PrivateKeyInfo pInfo = new PrivateKeyInfo(privateKey);
        PBEKeySpec pbeSpec = new PBEKeySpec(password);
        AlgorithmID pbeAlgID = new AlgorithmID("1.2.410.200004.1.15");
        AlgorithmParameters pParams = AlgorithmParameters.getInstance("PBE");
        // The salt comes from the FIPS186-2Appendix3 generator of the named provider; a missing
        // provider or algorithm surfaces as the declared exceptions.
        SecureRandom random = SecureRandom.getInstance("FIPS186-2Appendix3", "Lordara");
        byte[] salt = new byte[8];        
        random.nextBytes(salt);
        pParams.init(new PBEParameterSpec(salt, 2048));
        pbeAlgID.setParameter(pParams.getEncoded());
        EncryptedPrivateKeyInfo eXCertificateey = new EncryptedPrivateKeyInfo(pInfo, pbeSpec, pbeAlgID);
        // Delegates the folder choice and the file writes to the other overload.
        storeX509EntrySet(certificate, eXCertificateey, saveLoc);        
    }
}
