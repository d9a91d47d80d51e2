/*
 * Manages certificates in the local store and describes them for display. Password change, VID
 * check and deletion each create a CertificateManager and address the certificate by
 * CertInfo.index; listing wraps the library's list in CertItem objects. getCertDetailInfo builds a
 * map of certificate fields keyed by the string constants, adding a SHA1 thumbprint and the
 * certificate policy. makeManageReturnValue turns the inherited returnValues map into a string the
 * same way CertSync does.
 */
package com.lordara.moasign.client.sdk.facade;

import android.content.Context;

import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.moasign.client.sdk.biz.CryptoUtil;
import com.lordara.moasign.client.sdk.biz.MoaSignURLEncoder;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.pki.util.Hex;
import com.lordara.xsafe.cert.CertInfo;
import com.lordara.xsafe.cert.CertificateManager;
import com.lordara.xsafe.cert.INIXSAFEException;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Manage extends MoaSignCommon {
    
    /**
     * Digest name handed to CryptoUtil for the thumbprint and also reported under thumbPrintAlg.
     */
    public static final String HASH_ALGORITHM  = "SHA1"; 
    /**
     * Keys of the map returned by getCertDetailInfo; certPath is filled only by the CertInfo
     * overload.
     */
    public static final String VERSION         = "version";
    public static final String SERIAL          = "serial";
    public static final String SIGN_ALGORITHM  = "sigAlg";
    public static final String SUBJECT_DN      = "subjectDN";
    public static final String ISSUER_DN       = "issuerDN";
    public static final String GUBUN           = "gubun";
    public static final String NOTAFTER        = "notAfter";
    public static final String THUMBPRINT_ALGORITHM    
                                                = "thumbPrintAlg";
    public static final String THUMBPRINT      = "thumbPrint";
    public static final String POLICY          = "policy";
    public static final String CERT_PATH       = "certPath";

    /**
     * Supplies no context or policy. The certificate methods here use only their arguments, while
     * makeManageReturnValue reads the inherited returnValues and charSet.
     */
    public Manage() {
        
    }

    public Manage(Context context, MoaSignPolicy loginPolicy) {
        super(context, loginPolicy);
    }
    
    public Manage(Context context, HashMap params) {
        super(context, params);
    }
    
    /**
     * 인증서 비밀번호를 변경한다.
     * @param certInfo
     * @param oldPw
     * @param newPw
     * @return
     */
    public boolean changePassword(CertInfo certInfo, String oldPw, String newPw) {
        CertificateManager certMgr = new CertificateManager();
        return certMgr.changePassword(certInfo.index, oldPw, newPw);
    }
    
    /**
     * Passes usingVID to the library; any exception is reported as BIZ_2022.
     */
    public boolean changePassword(CertInfo certInfo, String oldPw, String newPw, boolean usingVID) 
        throws MoaSignClientSdkException {
        CertificateManager certMgr = new CertificateManager();
        try {
            return certMgr.changePassword(certInfo.index, oldPw, newPw, usingVID);
        }
        catch(Exception e) {
            String errMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2022);
            MoaSignClientSdkException ex = new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2022, errMsg);
            throw ex;
        }
    }

    /**
     * VID 검증한다.
     * @param certInfo
     * @param vid
     * @return
     * @throws INIXSAFEException
     */
    public boolean checkVID(CertInfo certInfo, String vid, String vidOrSvrPwd) 
        throws INIXSAFEException {
        CertificateManager certMgr = new CertificateManager();
        return certMgr.CheckVID(certInfo.index, vidOrSvrPwd, vid);
    }
    
    /**
     * Same check with usingVID passed through. Any exception becomes BIZ_2022, the same code that
     * changePassword uses.
     */
    public boolean checkVID(CertInfo certInfo, String vid, String vidOrSvrPwd, 
            boolean usingVID) throws MoaSignClientSdkException {
        CertificateManager certMgr = new CertificateManager();
        try {
            return certMgr.CheckVID(certInfo.index, vidOrSvrPwd, vid, usingVID);
        }
        catch(Exception e) {
            String errMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2022);
            MoaSignClientSdkException ex = new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2022, errMsg);
            throw ex;
        }
    }
    
    /**
     * 인증서를 삭제한다.
     * @param certInfo
     * @return
     */
    public boolean deleteCertificate(CertInfo certInfo) {
        CertificateManager certMgr = new CertificateManager();
        return certMgr.deleteUserCert(certInfo.index);
    }
    
    /**
     * 인증서 상세정보를 맵(Map)객체 형태로 반환한다.
     * @param certInfo
     * @return 
     * @throws MoaSignClientSdkException
     */
    public HashMap getCertDetailInfo(CertInfo certInfo)
    throws MoaSignClientSdkException {
        X509Certificate cert = null;
        HashMap detailInfo = new HashMap();
        try {
            cert = x509CertificateInfo.loadCertificateFromFile(certInfo.certPath);
        } catch (Exception e) {
            String errMsg = MoaSignClientSdkException.errorMsgMap.get(
                    MoaSignClientSdkException.BIZ_2006);
            MoaSignClientSdkException ex = new MoaSignClientSdkException(e,
                    MoaSignClientSdkException.BIZ_2006, errMsg);
            throw ex;
        }
        detailInfo.put(VERSION, "" + cert.getVersion());
        detailInfo.put(SERIAL, cert.getSerialNumber().toString());
        detailInfo.put(SIGN_ALGORITHM, cert.getSigAlgName());
        detailInfo.put(SUBJECT_DN, cert.getSubjectDN().toString());
        detailInfo.put(ISSUER_DN, cert.getIssuerDN().toString());
        detailInfo.put(GUBUN, certInfo.type);
        detailInfo.put(NOTAFTER, certInfo.expireDate);
        
        byte[] certFingerPrint = null;
        detailInfo.put(THUMBPRINT_ALGORITHM, HASH_ALGORITHM);
        CryptoUtil cryptoUtil = new CryptoUtil();
        // An encoding failure is only logged and the method continues, leaving certFingerPrint
        // null.
        try {
            certFingerPrint = cryptoUtil.doHash(cert.getEncoded(), HASH_ALGORITHM);
        } catch (CertificateEncodingException e) {
            IniSafeLog.error(e.toString(), e);
        }
        Object policy;
        // If reading the policy throws, the certificate OID is stored under policy instead, so the
        // stored value depends on which call succeeded.
        try {
            policy = x509CertificateInfo.getCertificatePolicy(cert);
        } catch (Exception e) {
            policy = x509CertificateInfo.getCertOID(cert);
        }

        detailInfo.put(THUMBPRINT,  Hex.dumpHex(certFingerPrint));
        detailInfo.put(POLICY, policy);
        detailInfo.put(CERT_PATH, certInfo.certPath);
        return detailInfo;
    }
    
    /**
     * Variant for an in-memory certificate. gubun comes from CertificateManager.getCertType, and
     * notAfter is the certificate's own date formatted as four-digit year, month and day joined by
     * hyphens. certPath is not included.
     */
    public HashMap getCertDetailInfo(X509Certificate cert) {
        HashMap detailInfo = new HashMap();
        detailInfo.put(VERSION,         "" + cert.getVersion());
        detailInfo.put(SERIAL,          cert.getSerialNumber().toString());
        detailInfo.put(SIGN_ALGORITHM,  cert.getSigAlgName());
        detailInfo.put(SUBJECT_DN,      cert.getSubjectDN().toString());
        detailInfo.put(ISSUER_DN,       cert.getIssuerDN().toString());
        CertificateManager certMgr = new CertificateManager();
        detailInfo.put(GUBUN,           certMgr.getCertType(cert));        
        SimpleDateFormat sdf = 
                new SimpleDateFormat("yyyy-MM-dd");
                
        detailInfo.put(NOTAFTER,        sdf.format(cert.getNotAfter()));

        byte[] certFingerPrint = null;
        detailInfo.put(THUMBPRINT_ALGORITHM, HASH_ALGORITHM);
        CryptoUtil cryptoUtil = new CryptoUtil();
        try {
            certFingerPrint = cryptoUtil.doHash(cert.getEncoded(), HASH_ALGORITHM);
        } catch (CertificateEncodingException e) {
            IniSafeLog.error(e.toString(), e);
        }

        Object policy;
        try {
            policy = x509CertificateInfo.getCertificatePolicy(cert);
        } catch (Exception e) {
            policy = x509CertificateInfo.getCertOID(cert);
        }

        detailInfo.put(THUMBPRINT,  Hex.dumpHex(certFingerPrint));
        detailInfo.put(POLICY, policy);
        return detailInfo;
    }
    
    /**
     * 시스템에 설치된 저장매체 정보 없이 인증서 정보를 읽어온다.<p> 
     * 정책(Policy)은 포함되어 있지 않다.
     * @return
     */
    public ArrayList getCertListNoPolicy() {
        CertificateManager certMgr = new CertificateManager();
        ArrayList certList = certMgr.getCertList();
        ArrayList certInfoList = new ArrayList();
        for(CertInfo certInfo : (ArrayList<CertInfo>) certList) {
            certInfoList.add(new CertItem(certInfo));
        }
        return certInfoList;
    }
    
    /**
     * Same serialization as makeCertSyncReturnValue: each entry becomes "&key=value" with only the
     * value URL-encoded by charSet, and an empty returnValues gives an empty string.
     */
    public String makeManageReturnValue() {
        StringBuffer buf = new StringBuffer();
        Iterator i = returnValues.keySet().iterator();
        while(i.hasNext()) {
            String key = (String) i.next();
            String value = (String) returnValues.get(key);
            buf.append("&").append(key).append("=");
            buf.append(MoaSignURLEncoder.encode(value, charSet));
        }
        return buf.toString();
    }
}
