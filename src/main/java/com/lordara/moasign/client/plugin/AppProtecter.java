/*
 * Runs a two-round HTTP exchange that lets a server check this app's integrity through the
 * AppProtect library. checkApp generates a key pair and posts the Base64 form of its first element
 * to url. It parses the comma-separated reply and feeds both parts, the second key element and the
 * two command strings to mkVerifyData. It then posts that result in Base64, with reqID, to
 * checkUrl. Both posts go through executePost, which sends the same Cookie header and reports
 * failures as a ResultAppProtect instead of throwing.
 */
package com.lordara.moasign.client.plugin;

import android.content.Context;

import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import net.melvivio.ap.AppProtect;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class AppProtecter {

    public static final String TAG = "AppProtecter";

    /**
     * Separator for the first server reply; checkApp needs at least two parts, e.g. "X,7" splits
     * into {"X", "7"} and 7 is parsed as an int.
     */
    public static final String SERVER_STRING_TOKEN = ",";

    public static final String DATA = "data";
    public static final String REQEUST_ID = "reqID";
    public static final String COOKIE = "Cookie";

    /**
     * Outcome of one post: on success msg holds the response body, otherwise an error code such as
     * ERROR_IO or an exception message; msg has a setter so checkApp can replace it with a trimmed
     * copy.
     */
    public static class ResultAppProtect {
        private boolean success;
        private String msg;

        public ResultAppProtect(boolean success, String msg) {
            super();
            this.success = success;
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    /**
     * First round: sends a single form field named DATA.
     */
    private static ResultAppProtect postData(String url, String serverNoun, String cookieValue) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair(DATA, serverNoun));
        return executePost(nameValuePairs, url, cookieValue);
    }

    /**
     * Second round: same form as the first plus the request id under REQEUST_ID.
     */
    private static ResultAppProtect postDataWithRequestId(String url, String signedNoun,
            String cookieValue, String reqID) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair(DATA, signedNoun));
        nameValuePairs.add(new BasicNameValuePair(REQEUST_ID, reqID));
        return executePost(nameValuePairs, url, cookieValue);
    }

    /**
     * Maps every outcome to a result. HTTP 200 gives success with the body text, any other status
     * gives ERROR_APPPROTECT, a null response gives ERROR_TIMEOUT, and each caught exception gives
     * its own code. The catches run from the most specific type to IOException because all of them
     * are IOException subclasses, so reordering them would hide the narrower codes. Anything else
     * escaping the inner block becomes ERROR_UNKNOWN.
     */
    private static ResultAppProtect executePost(List<NameValuePair> nameValuePairs, String url,
            String cookieValue) {
        ResultAppProtect result = null;
        try {
            BasicHttpParams params = new BasicHttpParams();
            HttpPost post = new HttpPost(url);
            post.setParams(params);
            post.setHeader(new BasicHeader(COOKIE, cookieValue));

            HttpClient client = null;
            try {
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                client = createHttpClient();

                HttpResponse res = client.execute(post);
                if (res != null) {
                    int resCode = res.getStatusLine().getStatusCode();
                    if (resCode == 200) {
                        String msg = EntityUtils.toString(res.getEntity());
                        result = new ResultAppProtect(true, msg);
                    } else {
                        result = new ResultAppProtect(false, "ERROR_APPPROTECT");
                        IniSafeLog.warn(TAG, "앱 무결성 검사 서버오류 : " + resCode);
                    }
                } else {
                    result = new ResultAppProtect(false, "ERROR_TIMEOUT");
                    IniSafeLog.warn(TAG, "앱 무결성 검사 Timeout");
                }
            } catch (UnsupportedEncodingException e) {
                IniSafeLog.warn(TAG, e.getMessage());
                result = new ResultAppProtect(false, "ERROR_UNSUPPORTED_ENCODING");
            } catch (HttpResponseException e) {
                IniSafeLog.warn(TAG, e.getMessage());
                result = new ResultAppProtect(false, "ERROR_RESPONSE");
            } catch (ClientProtocolException e) {
                IniSafeLog.warn(TAG, e.getMessage());
                result = new ResultAppProtect(false, "ERROR_CLIENT_PROTOCOL");
            } catch (SocketException e) {
                IniSafeLog.warn(TAG, e.getMessage());
                result = new ResultAppProtect(false, "ERROR_SOCKET");
            } catch (IOException e) {
                IniSafeLog.warn(TAG, e.getMessage());
                result = new ResultAppProtect(false, "ERROR_IO");
            } finally {
                // A new client is built for every post, so its connection manager is shut down
                // here to release that call's connections.
                client.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            IniSafeLog.warn(TAG, e.getMessage());
            result = new ResultAppProtect(false, "ERROR_UNKNOWN");
        }
        return result;
    }

    /**
     * Builds a default client only to borrow its params and scheme registry, then returns a second
     * client that uses them on a thread-safe connection manager.
     */
    private static DefaultHttpClient createHttpClient() {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        ClientConnectionManager clientConnectionManager = httpClient.getConnectionManager();
        HttpParams httpParams = httpClient.getParams();
        return new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams,
                clientConnectionManager.getSchemeRegistry()), httpParams);
    }

    /**
     * Returns the first failed post result unchanged, or else the trimmed second-round reply. A
     * reply without a comma (vals[1] out of range) or a non-numeric second part throws inside the
     * try, and the catch turns it into a failure whose message is the exception message, which may
     * be null.
     */
    public static ResultAppProtect checkApp(Context context, String url, String command1,
            String command2, String checkUrl, String reqID, String cookieValue) {

        AppProtect protect = new AppProtect(context);

        try {
            byte[][] keyPair = protect.GenerateKeypair();

            ResultAppProtect serverNonceResult = postData(url,
                    protect.Base64Encode(keyPair[0]), cookieValue);

            // Stops before parsing so an error code such as ERROR_SOCKET is never split as server
            // data.
            if (!serverNonceResult.isSuccess()) {
                return serverNonceResult;
            }

            // Trimming first drops surrounding whitespace such as a trailing newline, which would
            // otherwise make Integer.parseInt fail on the second part.
            String[] vals = serverNonceResult.getMsg().trim().split(SERVER_STRING_TOKEN);

            byte[] dv = protect.mkVerifyData(context, protect.Base64Decode(vals[0]),
                    keyPair[1], command1, Integer.parseInt(vals[1]), command2);

            ResultAppProtect checkResult = postDataWithRequestId(checkUrl, protect.Base64Encode(dv),
                    cookieValue, reqID);

            // Only successful bodies are trimmed; error codes set by executePost carry no padding.
            if (checkResult.isSuccess()) {
                checkResult.setMsg(checkResult.getMsg().trim());
            }

            return checkResult;
        } catch (NullPointerException e) {
            IniSafeLog.debug(e.getMessage());
            return new ResultAppProtect(false, e.getMessage());
        } catch (Exception e) {
            IniSafeLog.debug(e.getMessage());
            return new ResultAppProtect(false, e.getMessage());
        }
    }
}
