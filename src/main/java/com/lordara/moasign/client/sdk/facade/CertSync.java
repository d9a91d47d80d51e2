/*
 * Drives certificate synchronization with a roaming server and moves certificates into and out of
 * the local store. Each request method reads RoamingURL and sessionId from the inherited policy.
 * It builds a list of name/value pairs holding a protocol version (SVer) and an Action, then
 * passes them to the inherited connection with a ResponseParsingHandler that forwards the parsed
 * reply to the caller's handler. The local methods create a new CertificateManager on each call to
 * export a stored certificate as a string or to import encrypted certificate data from the server,
 * turning library failures into MoaSignClientSdkException. makeCertSyncReturnValue turns the
 * shared returnValues map into a query-string fragment.
 */
package com.lordara.moasign.client.sdk.facade;

import android.content.Context;

import com.lordara.moasign.client.sdk.biz.MoaSignURLEncoder;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.xsafe.cert.CertInfo;
import com.lordara.xsafe.cert.CertificateManager;
import com.lordara.xsafe.cert.INIXSAFEException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.message.BasicNameValuePair;

public class CertSync extends MoaSignCommon {
    /**
     * Request parameter names: SVer carries the protocol version, and Action selects the server
     * operation.
     */
    public static final String SVER = "SVer";
    public static final String ACTION = "Action";
    public static final String STATUS = "Status";
    public static final String SIZE = "Size";
    /**
     * Values sent under the Action parameter; IMPORT is used by the download, import and save
     * requests alike.
     */
    public static final String REQ_AUTH_CODE = "REQ_AUTHCODE";
    public static final String EXPORT_CERTIFICATE = "EXPORT";
    public static final String IMPORT_CERTIFICATE = "IMPORT";
    public static final String ACTION_SET_STATUS = "SET_STATUS";
    public static final String ACTION_GET_STATUS = "GET_STATUS";
    public static final String AUTH_CODE = "AuthNum";
    public static final String ENC_CERT = "EncCert";
    /**
     * Values sent under SVer: 1.1 for the older auth-code, download and save requests, and 1.2 for
     * export, status lookup and the newer import requests.
     */
    public static final String PROTOCOL_VERSION_11 = "1.1";
    public static final String PROTOCOL_VERSION_12 = "1.2";

    /**
     * The policy supplies the RoamingURL, sessionId, AuthenticationNumber and
     * ExportProtocolVersion values that the request methods read.
     */
    public CertSync(Context context, MoaSignPolicy certSyncPolicy) {
        super(context, certSyncPolicy);
    }
    
    /**
     * Builds the inherited state from a raw parameter map instead of a prepared policy object.
     */
    public CertSync(Context context, HashMap params) {
        super(context, params);
    }
    
    /**
     * Maps a library error code string to an SDK code. The thirteen listed codes map in order to
     * FCD_1200 through FCD_1212; for example "2003" gives FCD_1206. Any other code falls through
     * to FCD_1213. The message is looked up in errorMsgMap by the SDK code, and the original
     * exception is passed along to the new one.
     */
    private static MoaSignClientSdkException toSdkException(INIXSAFEException err) {
        String ecode = err.getErrorCode();
        int sdk_err_code;
        if(ecode.equals("1001")) {
            sdk_err_code = MoaSignClientSdkException.FCD_1200;
        }
        else if(ecode.equals("1002")) {
            sdk_err_code = MoaSignClientSdkException.FCD_1201;
        }
        else if(ecode.equals("1003")) {
            sdk_err_code = MoaSignClientSdkException.FCD_1202;
        }
        else if(ecode.equals("1004")) {
            sdk_err_code = MoaSignClientSdkException.FCD_1203;
        }
        else if(ecode.equals("2001")) {
            sdk_err_code = MoaSignClientSdkException.FCD_1204;
        }
        else if(ecode.equals("2002")) {
            sdk_err_code = MoaSignClientSdkException.FCD_1205;
        }
        else if(ecode.equals("2003")) {
            sdk_err_code = MoaSignClientSdkException.FCD_1206;
        }
        else if(ecode.equals("2004")) {
            sdk_err_code = MoaSignClientSdkException.FCD_1207;
        }
        else if(ecode.equals("4000")) {
            sdk_err_code = MoaSignClientSdkException.FCD_1208;
        }
        else if(ecode.equals("4001")) {
            sdk_err_code = MoaSignClientSdkException.FCD_1209;
        }
        else if(ecode.equals("4002")) {
            sdk_err_code = MoaSignClientSdkException.FCD_1210;
        }
        else if(ecode.equals("4003")) {
            sdk_err_code = MoaSignClientSdkException.FCD_1211;
        }
        else if(ecode.equals("4004")) {
            sdk_err_code = MoaSignClientSdkException.FCD_1212;
        }
        else {
            sdk_err_code = MoaSignClientSdkException.FCD_1213;
        }
        
        String sdk_err_msg = MoaSignClientSdkException.errorMsgMap.get(sdk_err_code);
        return new MoaSignClientSdkException(err, sdk_err_code, sdk_err_msg);
    }

    /**
     * Exports the stored certificate at userCert.index, protected by password, through the
     * library's v12 export. Any exception, not only library ones, is reported as BIZ_2014.
     */
    public String generatePkcs12Data(CertInfo userCert, String password)
    throws MoaSignClientSdkException {
        try {
            CertificateManager certMgr = new CertificateManager();
            return certMgr.exportCertificate_v12(userCert.index, password);
        } catch (Exception e) {
            String errMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2014);
            MoaSignClientSdkException ex = 
                new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2014, errMsg);
            throw ex;
        }
    }
    
    /**
     * Same export, but chkPw is passed to the library unchanged; failures are also wrapped as
     * BIZ_2014.
     */
    public String generatePkcs12Data(CertInfo userCert, String password,
            boolean chkPw) throws MoaSignClientSdkException {
        try {
            CertificateManager certMgr = new CertificateManager();
            return certMgr.exportCertificate_v12(userCert.index, password,
                    chkPw);
        } catch (Exception e) {
            String errMsg = MoaSignClientSdkException.errorMsgMap
                    .get(MoaSignClientSdkException.BIZ_2014);
            MoaSignClientSdkException ex = new MoaSignClientSdkException(e,
                    MoaSignClientSdkException.BIZ_2014, errMsg);
            throw ex;
        }
    }
    
    /**
     * 신원증명인증서 시청이용을 위한 인증번호를 요청한다.
     * 
     */
    public void getAuthCode_v11(MoaSignResponseHandler handler) {
        // The Size parameter takes the policy's AuthenticationNumber value; this 1.1 request
        // carries no certificate.
        String roamingUrl = policy.getString("RoamingURL");
        String sessionId = policy.getString("sessionId");
        String authNum = policy.getString("AuthenticationNumber");
        ArrayList pairs = new ArrayList(); 
        pairs.add(new BasicNameValuePair(SVER, PROTOCOL_VERSION_11));
        pairs.add(new BasicNameValuePair(ACTION, REQ_AUTH_CODE));
        pairs.add(new BasicNameValuePair(SIZE, authNum));
        connection.execute(roamingUrl, sessionId, pairs, new ResponseParsingHandler(this, handler));
    }
    
    /**
     * 암호화된 인증서를 함께 보내 신원증명인증서 시청을 위한 
     * 인증번호 발급을 요청한다.
     * @param encCert 
     * @param handler 
     */ 
    public void getAuthCode_v12(String encCert, MoaSignResponseHandler handler) {
        String roamingUrl = policy.getString("RoamingURL");
        String sessionId = policy.getString("sessionId");
        String authNum = policy.getString("AuthenticationNumber");
        ArrayList pairs = new ArrayList(); 
        pairs.add(new BasicNameValuePair(SVER, PROTOCOL_VERSION_12));
        pairs.add(new BasicNameValuePair(ACTION, EXPORT_CERTIFICATE));
        pairs.add(new BasicNameValuePair(SIZE, authNum));
        // encCert is added to the request exactly as the caller gave it, with no processing here.
        pairs.add(new BasicNameValuePair(ENC_CERT, encCert));
        connection.execute(roamingUrl, sessionId, pairs, new ResponseParsingHandler(this, handler));
    }

    /**
     * 신원증명인증서를 서버로부터 다운로드 받는다.
     * @param authCode
     * @param handler
     */
    public void getCertificateFromServer(
            String authCode, MoaSignResponseHandler handler) {
        // Sends the 1.1 IMPORT request with the auth code under AuthNum. The parsed reply goes
        // straight to handler, and nothing is stored locally.
        String roamingUrl = policy.getString("RoamingURL");
        String sessionId = policy.getString("sessionId");
        ArrayList pairs = new ArrayList(); 
        pairs.add(new BasicNameValuePair(SVER, PROTOCOL_VERSION_11));
        pairs.add(new BasicNameValuePair(ACTION, IMPORT_CERTIFICATE));
        pairs.add(new BasicNameValuePair(AUTH_CODE, authCode));
        connection.execute(roamingUrl, sessionId, pairs, new ResponseParsingHandler(this, handler));
    }

    /**
     * 인증번호에 해당하는 상태값을 서버에 요청한다.
     * @param authCode
     * @param handler
     */
    public void getStatus(
            String authCode, MoaSignResponseHandler handler) {
        String roamingUrl = policy.getString("RoamingURL");
        String sessionId = policy.getString("sessionId");
        ArrayList pairs = new ArrayList(); 
        // A 1.2 request: the server looks up the status for the given auth code, and the answer
        // reaches handler through the parser.
        pairs.add(new BasicNameValuePair(SVER, PROTOCOL_VERSION_12));
        pairs.add(new BasicNameValuePair(ACTION, ACTION_GET_STATUS));
        pairs.add(new BasicNameValuePair(AUTH_CODE, authCode));
        connection.execute(roamingUrl, sessionId, pairs, new ResponseParsingHandler(this, handler));
    }

    /**
     * Sends the same 1.2 IMPORT request as importCertificate. The parsed reply is handed to a
     * CertSaveHandler built with svrPwd and the caller's handler, not to handler directly.
     */
    public void importAndSaveCertificate(
            String authCode, String svrPwd, MoaSignResponseHandler handler) {
        String roamingUrl = policy.getString("RoamingURL");
        String sessionId = policy.getString("sessionId");
        ArrayList pairs = new ArrayList(); 
        pairs.add(new BasicNameValuePair(SVER, PROTOCOL_VERSION_12));
        pairs.add(new BasicNameValuePair(ACTION, IMPORT_CERTIFICATE));
        pairs.add(new BasicNameValuePair(AUTH_CODE, authCode));
        CertSaveHandler chain = new CertSaveHandler(this, svrPwd, handler);
        connection.execute(roamingUrl, sessionId, pairs, new ResponseParsingHandler(this, chain));
    }

    /**
     * The parsed reply goes straight to handler and nothing is saved here; storing the data is
     * left to a separate call such as saveEncCertData.
     */
    public void importCertificate(
            String authCode, MoaSignResponseHandler handler) {
        String roamingUrl = policy.getString("RoamingURL");
        String sessionId = policy.getString("sessionId");
        ArrayList pairs = new ArrayList(); 
        pairs.add(new BasicNameValuePair(SVER, PROTOCOL_VERSION_12));
        pairs.add(new BasicNameValuePair(ACTION, IMPORT_CERTIFICATE));
        pairs.add(new BasicNameValuePair(AUTH_CODE, authCode));
        connection.execute(roamingUrl, sessionId, pairs, new ResponseParsingHandler(this, handler));
    }

    /**
     * Joins returnValues into "&key=value" pairs. Only the value is URL-encoded with charSet; keys
     * are appended as they are. Every pair, including the first, starts with "&", so {a=x} gives
     * "&a=" followed by x encoded. Pairs follow the map's iteration order, and an empty map gives
     * an empty string. Every value must be a String, or the cast fails.
     */
    public String makeCertSyncReturnValue() {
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
    /**
     * 인증서 가져오기(IMPORT) 요청을 서버로 전송한다.
     * 인증번호를 요청에 함께 포함한다.
     * @param authCode
     * @param handler
     */
    public void saveCertificate(
            String authCode, MoaSignResponseHandler handler) {
        String roamingUrl = policy.getString("RoamingURL");
        String sessionId = policy.getString("sessionId");
        ArrayList pairs = new ArrayList(); 
        pairs.add(new BasicNameValuePair(SVER, PROTOCOL_VERSION_11));
        pairs.add(new BasicNameValuePair(ACTION, IMPORT_CERTIFICATE));
        pairs.add(new BasicNameValuePair(AUTH_CODE, authCode));
        connection.execute(roamingUrl, sessionId, pairs, new ResponseParsingHandler(this, handler));
    }
    
    /**
     * 서버로부터 전송된 인증서를 저장한다.
     * @param svrPwd
     * @param encCert
     * @return
     */
    public boolean saveCertificate(String svrPwd, String encCert) {
        CertificateManager certMgr = new CertificateManager();
        return certMgr.importCertificate(encCert, svrPwd);
    }

    /**
     * 서버로부터 전송된 인증서를 저장한다.
     * @param svrPwd
     * @param encCert
     * @return
     * @throws MoaSignClientSdkException
     */
    public boolean saveCertificateEx(String svrPwd, String encCert) throws MoaSignClientSdkException {
        try {
            CertificateManager certMgr = new CertificateManager();
            return certMgr.importCertificateEX(encCert, svrPwd);
        }
        catch(INIXSAFEException e) {
            throw toSdkException(e);
        }
    }

    /**
     * Returns the path strings the library reports for the import. Unlike saveCertificateEx, every
     * INIXSAFEException becomes BIZ_2013 whatever its library code.
     */
    public String[] saveCertificateToReturnPath(String svrPwd, String encCert) throws MoaSignClientSdkException {
        try {
            CertificateManager certMgr = new CertificateManager();
            String[] path = certMgr.importCertificateReturnPath(encCert, svrPwd);
            return path;
        } catch (INIXSAFEException e) {
            String errMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2013);
            MoaSignClientSdkException ex = 
                new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2013, errMsg);
            throw ex;
        }
    }
    
    /**
     * The v12 import takes svrPwd before encCert, the opposite order from importCertificate.
     * Library errors go through toSdkException.
     */
    public boolean saveEncCertData(String svrPwd, String encCert) throws MoaSignClientSdkException {
        try {
            CertificateManager certMgr = new CertificateManager();
            return certMgr.importCertificate_v12(svrPwd, encCert);
        } catch (INIXSAFEException e) {
            throw toSdkException(e);
        }
    }
    
    /**
     * 서버로부터 전송된 암호화 인증서 데이터를 저장한다.
     * @param svrPwd
     * @param encCert
     * @param chkPwd
     * @return
     * @throws MoaSignClientSdkException
     */
    public boolean saveEncCertData(String svrPwd, String encCert, boolean chkPwd) throws MoaSignClientSdkException {
        try {            
            CertificateManager certMgr = new CertificateManager();
            return certMgr.importCertificate_v12(svrPwd, encCert, chkPwd);
        } catch (INIXSAFEException e) {
            throw toSdkException(e);
        }
    }
    
    /**
     * Unlike the other requests, SVer is read from the policy's ExportProtocolVersion instead of
     * being fixed. Status carries the caller's status string for authCode.
     */
    public void setStatus(String authCode, String status, MoaSignResponseHandler handler) {
        String roamingUrl = policy.getString("RoamingURL");
        String sessionId = policy.getString("sessionId");
        String protoVer = policy.getString("ExportProtocolVersion");
        ArrayList pairs = new ArrayList(); 
        pairs.add(new BasicNameValuePair(SVER, protoVer));
        pairs.add(new BasicNameValuePair(ACTION, ACTION_SET_STATUS));
        pairs.add(new BasicNameValuePair(AUTH_CODE, authCode));
        pairs.add(new BasicNameValuePair(STATUS, status));
        connection.execute(roamingUrl, sessionId, pairs,
                new ResponseParsingHandler(this, handler));
    }
}
