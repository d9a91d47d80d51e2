/*
 * Wraps the certificate, connection and message-generator helpers behind one object built from a
 * policy, which supplies settings such as the nonce and browser name. Callers check certificate
 * passwords and list certificates filtered by the policy. They collect key/value pairs with
 * setUserDefinedReturnValue, turn them into one URL-encoded string with makeReturnValue, and pass
 * that string with a status code to one of the send methods. The returnValues map and charSet are
 * shared state: charSet governs the encoding of stored values and, through setCharSet, the
 * connection and generator too. Checked failures from the certificate library are turned into
 * MoaSignClientSdkException with SDK error codes.
 */
package com.lordara.moasign.client.sdk.facade;

import android.content.Context;

import com.lordara.core.exception.IniSafeException;
import com.lordara.core.exception.IniSafeRunTimeException;
import com.lordara.moasign.client.sdk.biz.BrowserChecker;
import com.lordara.moasign.client.sdk.biz.CryptoUtil;
import com.lordara.moasign.client.sdk.biz.DevInfoManager;
import com.lordara.moasign.client.sdk.biz.MoaSignCertificate;
import com.lordara.moasign.client.sdk.biz.MoaSignConnection;
import com.lordara.moasign.client.sdk.biz.MoaSignMsgGenerator;
import com.lordara.moasign.client.sdk.biz.MoaSignURLEncoder;
import com.lordara.moasign.client.sdk.data.MoaSignFilterInfo;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.pki.util.Base64Util;
import com.lordara.xsafe.cert.CertInfo;
import com.lordara.xsafe.cert.CertificateManager;
import com.lordara.xsafe.cert.INIXSAFEException;
import com.lordara.xsafe.util.IniSafeBaseLog;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class MoaSignCommon {
    /**
     * Status codes handed to MoaSignConnection.sendResult by the send methods below;
     * sendCustomResult passes any int through unchanged instead of one of these.
     */
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_CANCEL = 3;

    /**
     * Settings for this instance; getCertListWithPolicy and getFilterInfo refuse to run when it is
     * null or empty, and every send method forwards it along with the result.
     */
    protected MoaSignPolicy policy = null;

    private MoaSignCertificate certificate = null;
    protected MoaSignConnection connection = null;
    protected MoaSignMsgGenerator msgGenerator = null;

    protected Context context = null;
    /**
     * Encoding used when URL-encoding return values and when turning values into bytes for
     * encryption; assigning the field directly would not reach the connection or generator, which
     * setCharSet updates as well.
     */
    protected String charSet = "EUC-KR";
    /**
     * Raw map of String keys to String values; a repeated key replaces the earlier value, and
     * makeReturnValue emits pairs in the map's iteration order, not in the order they were set.
     */
    protected HashMap returnValues = new HashMap();

    static {
        // Runs once at class load, before any instance exists, and labels messages of both core
        // exception types with this SDK's product name and version.
        IniSafeException.initProductName("MoaSign S Client SDK");
        IniSafeException.initProductShortName("");
        IniSafeException.initProductVersion("1.1.10");
        IniSafeRunTimeException.initProductName("MoaSign S Client SDK");
        IniSafeRunTimeException.initProductShortName("");
        IniSafeRunTimeException.initProductVersion("1.1.10");
    }

    /**
     * Leaves policy and all three helpers null, so methods that dereference them, such as
     * setCharSet, the send methods and the certificate listing, need one of the other
     * constructors.
     */
    public MoaSignCommon() {
    }

    public MoaSignCommon(Context context, MoaSignPolicy policy) {
        this.certificate = new MoaSignCertificate();
        this.connection = new MoaSignConnection();
        this.msgGenerator = new MoaSignMsgGenerator();

        this.context = context;
        this.policy = policy;
    }

    /**
     * Builds the policy from a raw map through setData, so the policy is never null here, though
     * it may still be empty.
     */
    public MoaSignCommon(Context context, HashMap h) {
        this.certificate = new MoaSignCertificate();
        this.connection = new MoaSignConnection();
        this.msgGenerator = new MoaSignMsgGenerator();

        this.policy = new MoaSignPolicy();

        this.context = context;
        this.policy.setData(h);
    }

    /**
     * Looks the certificate up by its index and lets INIXSAFEException propagate untranslated,
     * unlike the overloads below.
     */
    public boolean checkPassword(CertInfo certInfo, String password)
            throws INIXSAFEException {
        CertificateManager certManager = new CertificateManager();

        return certManager.checkPassword(certInfo.index, password);
    }

    public boolean checkPassword(CertInfo certInfo, String password,
            boolean isLocalPasswordOpt) throws MoaSignClientSdkException {
        CertificateManager certManager = new CertificateManager();

        try {
            return certManager.checkPassword(certInfo.index, password,
                    isLocalPasswordOpt);
        } catch (INIXSAFEException e) {
            int errCode = 0;
            String errMsg = null;

            String inisafeErrCode = e.getErrorCode();

            // Codes 2006 and 2003 map to BIZ_2023 with its stored message; 4000, 4010 and 4011 map
            // to FCD_1208 with the library's own message; any other code keeps error code 0, and
            // the library code is appended to the message in every case.
            if (inisafeErrCode.equals("2006") || inisafeErrCode.equals("2003")) {
                errMsg = MoaSignClientSdkException.errorMsgMap
                        .get(new Integer(MoaSignClientSdkException.BIZ_2023));
                errCode = MoaSignClientSdkException.BIZ_2023;
            } else if (inisafeErrCode.equals("4000")
                    || inisafeErrCode.equals("4010")
                    || inisafeErrCode.equals("4011")) {
                errCode = MoaSignClientSdkException.FCD_1208;
                errMsg = e.getErrorMessage();
            }

            throw new MoaSignClientSdkException(e, errCode, errMsg + " : "
                    + e.getErrorCode());
        } catch (Exception e) {
            String errMsg = MoaSignClientSdkException.errorMsgMap
                    .get(new Integer(MoaSignClientSdkException.BIZ_2022));

            throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2022, errMsg);
        }
    }

    /**
     * Translates codes 2006 and 2003 as the three-argument checkPassword does, but has no
     * 4000-series mapping and appends the library code without a separator.
     */
    public boolean checkSignCertPassword(CertInfo certInfo, String password)
            throws MoaSignClientSdkException {
        CertificateManager certManager = new CertificateManager();

        try {
            return certManager.checkSignCertPassword(certInfo.index, password);
        } catch (INIXSAFEException e) {
            int errCode = 0;
            String errMsg = null;

            String inisafeErrCode = e.getErrorCode();

            if (inisafeErrCode.equals("2006") || inisafeErrCode.equals("2003")) {
                errMsg = MoaSignClientSdkException.errorMsgMap
                        .get(new Integer(MoaSignClientSdkException.BIZ_2023));
                errCode = MoaSignClientSdkException.BIZ_2023;
            }

            throw new MoaSignClientSdkException(e, errCode, errMsg
                    + e.getErrorCode());
        } catch (Exception e) {
            String errMsg = MoaSignClientSdkException.errorMsgMap
                    .get(new Integer(MoaSignClientSdkException.BIZ_2022));
            throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2022, errMsg);
        }
    }

    public boolean checkSignCertPassword(CertInfo certInfo, String password,
            boolean isLocalPasswordOpt) throws MoaSignClientSdkException {
        CertificateManager certManager = new CertificateManager();

        try {
            return certManager.checkSignCertPassword(certInfo.index, password,
                    isLocalPasswordOpt);
        } catch (INIXSAFEException e) {
            int errCode = 0;
            String errMsg = null;

            String inisafeErrCode = e.getErrorCode();

            if (inisafeErrCode.equals("2006") || inisafeErrCode.equals("2003")) {
                errMsg = MoaSignClientSdkException.errorMsgMap
                        .get(new Integer(MoaSignClientSdkException.BIZ_2023));
                errCode = MoaSignClientSdkException.BIZ_2023;
            }

            throw new MoaSignClientSdkException(e, errCode, errMsg
                    + e.getErrorCode());
        } catch (Exception e) {
            String errMsg = MoaSignClientSdkException.errorMsgMap
                    .get(new Integer(MoaSignClientSdkException.BIZ_2022));
            throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2022, errMsg);
        }
    }

    public ArrayList getCertListWithPolicy() {
        // Filters with the instance policy itself.
        return getCertListWithPolicy(this.policy);
    }

    public ArrayList getCertListWithPolicy(MoaSignPolicy filteringPolicy) {
        try {
            ArrayList result = new ArrayList();

            // The guard checks the instance policy, not filteringPolicy, so a null or empty
            // instance policy blocks the call even when a filled argument is passed.
            if ((this.policy == null) || (this.policy.getSize() == 0)) {
                String errMsg = null;
                errMsg = MoaSignClientSdkException.errorMsgMap
                        .get(new Integer(MoaSignClientSdkException.BIZ_2015));

                throw new MoaSignClientSdkException(new NullPointerException(),
                        MoaSignClientSdkException.BIZ_2015, errMsg);
            }

            // Each CertInfo is wrapped in a CertItem, so the raw list holds CertItem objects in
            // the order the certificate helper returns them.
            for (CertInfo info : this.certificate.getCertListWithPolicy(filteringPolicy)) {
                result.add(new CertItem(info));
            }
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public MoaSignFilterInfo getFilterInfo(MoaSignPolicy filteringPolicy)
            throws MoaSignClientSdkException {
        if ((this.policy == null) || (this.policy.getSize() == 0)) {
            String errMsg = null;
            errMsg = MoaSignClientSdkException.errorMsgMap
                    .get(new Integer(MoaSignClientSdkException.BIZ_2015));

            throw new MoaSignClientSdkException(new NullPointerException(),
                    MoaSignClientSdkException.BIZ_2015, errMsg);
        }

        return this.certificate.getFilterInfo(filteringPolicy);
    }

    public MoaSignPolicy getMoaSignPolicy() {
        return this.policy;
    }

    public boolean isBrowserDied() {
        BrowserChecker checker = new BrowserChecker(this.context);

        // Safari is used both when there is no policy and when the policy has no browserName
        // entry.
        String browserName = "Safari";

        if (this.policy != null) {
            browserName = this.policy.getString("browserName", "Safari");
        }

        return checker.isBrowserDied(browserName);
    }

    /**
     * Works from the context and policy arguments rather than the instance fields: the nonce comes
     * from the passed policy, and device info is built from the passed context and that nonce.
     */
    public String makeReturnValue(Context context, MoaSignPolicy policy) {
        String return_value = null;
        String nonce = policy.getString("Nonce");

        StringBuffer sb = new StringBuffer();

        // Each pair is written as &key=value with the value URL-encoded in charSet, so the result
        // always starts with an ampersand; for example, one stored pair id gives &id= plus the
        // encoded value, then the devinfo pair.
        Set values = this.returnValues.keySet();
        for (Iterator iter = values.iterator(); iter
                .hasNext();) {
            String key = (String) iter.next();
            sb.append("&");
            sb.append(key);
            sb.append("=");
            sb.append(MoaSignURLEncoder.encode(
                    (String) this.returnValues.get(key), this.charSet));
        }

        DevInfoManager devInfo = new DevInfoManager(context, nonce);

        // The device-info pair is always appended last, even when returnValues is empty, in which
        // case the whole result is &devinfo= followed by the encoded device info.
        sb.append("&");
        sb.append("devinfo=");
        sb.append(MoaSignURLEncoder.encode(devInfo.getEncDevInfo(null),
                this.charSet));

        return_value = sb.toString();

        IniSafeLog.debug("Return Value: " + return_value);

        return return_value;
    }

    public void sendCancelResult(MoaSignResponseHandler handler) {
        // A cancel carries an empty return value.
        this.connection.sendResult(STATUS_CANCEL, "", this.policy, handler);
    }

    public void sendCustomResult(int status, String return_value,
            MoaSignResponseHandler handler) {
        this.connection.sendResult(status, return_value, this.policy, handler);
    }

    public void sendErrorResult(String return_value, MoaSignResponseHandler handler) {
        this.connection.sendResult(STATUS_ERROR, return_value, this.policy, handler);
    }

    public void sendSuccessResult(String return_value,
            MoaSignResponseHandler handler) {
        this.connection.sendResult(STATUS_SUCCESS, return_value, this.policy, handler);
    }

    /**
     * Keeps the connection and message generator on the same charset as the return-value encoding;
     * needs a constructor that created them.
     */
    public void setCharSet(String charset) {
        this.charSet = charset;
        this.connection.setCharSet(this.charSet);
        this.msgGenerator.setCharSet(this.charSet);
    }

    public void setLogLevel(int iLevel) {
        IniSafeLog.trace("Set LogLevel: " + iLevel);
        IniSafeBaseLog.setLevel(iLevel);
    }

    /**
     * With auth false the value is stored as given; with auth true it is encrypted with the
     * instance policy's Nonce and stored as Base64 text, replacing any earlier value under the
     * same key.
     */
    public void setUserDefinedReturnValue(String key, String value, boolean auth)
            throws MoaSignClientSdkException {
        if (auth) {
            CryptoUtil cuImpl = new CryptoUtil();
            byte[] src = null;
            String nonce = this.policy.getString("Nonce");
            try {
                // If charSet is not a supported encoding, the value bytes fall back to the
                // platform default charset instead of failing.
                src = cuImpl.encryptWithNonce(nonce,
                        value.getBytes(this.charSet));
            } catch (UnsupportedEncodingException e) {
                src = cuImpl.encryptWithNonce(nonce, value.getBytes());
            }

            try {
                // An IOException while Base64-encoding or building the string is logged and turned
                // into BIZ_2000.
                value = new String(Base64Util.encode(src), this.charSet);
            } catch (IOException e) {
                IniSafeLog.error(e.toString(), e);

                String errMsg = MoaSignClientSdkException.errorMsgMap
                        .get(new Integer(MoaSignClientSdkException.BIZ_2000));

                throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2000, errMsg);
            }
        }
        this.returnValues.put(key, value);
    }

    /**
     * Runs NFilterXSafeUtil.decryptString on the value first and maps an INIXSAFEException from it
     * to BIZ_2022; storing is then left to the three-argument overload.
     */
    public void setUserDefinedReturnValue(String key, String value,
            boolean auth, boolean emulator) throws MoaSignClientSdkException {
        try {
            // The call below does not declare INIXSAFEException; this keeps the handler legal.
            if (false) {
                throw (INIXSAFEException) null;
            }
            NFilterXSafeUtil.decryptString(value, emulator);
        } catch (INIXSAFEException e) {
            IniSafeLog.error(e.toString(), e);

            String errMsg = MoaSignClientSdkException.errorMsgMap
                    .get(new Integer(MoaSignClientSdkException.BIZ_2022));

            throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2022, errMsg);
        }

        setUserDefinedReturnValue(key, value, auth);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(t) so the
        // compiler sees the method end.
        throw (T) thrown;
    }
}
