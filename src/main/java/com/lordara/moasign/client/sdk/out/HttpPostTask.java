/*
 * Runs one form-encoded HTTP POST on whatever thread executes it, then reports the outcome to a
 * MoaSignResponseHandler. Each run builds its own client and sends the session cookie header. It
 * encodes the parameters with the owning client's charSet and logs the headers with the cookie
 * value masked. It then calls handleResponse or handleError. The connection manager is shut down
 * in finally, so connections are never kept between runs.
 */
package com.lordara.moasign.client.sdk.out;

import com.lordara.moasign.client.sdk.facade.MoaSignResponseHandler;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

final class HttpPostTask implements Runnable {

    private String sessionCookie;
    private String url;
    private ArrayList params;
    private MoaSignResponseHandler handler;
    private MoaSignHttpClient client;

    HttpPostTask( MoaSignHttpClient client, String url, String sessionCookie, ArrayList params, MoaSignResponseHandler handler ) {
        this.client = client;
        this.url = url;
        this.sessionCookie = sessionCookie;
        this.params = params;
        this.handler = handler;
    }

    /*
     * (do no javadoc)
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        DefaultHttpClient httpClient = null;
        try {

            // createHttpClient returns null if construction fails. The later execute call then
            // throws NullPointerException, which the catch turns into handleError.
            httpClient = MoaSignHttpClient.createHttpClient();


            HttpPost httpPost = new HttpPost( url );
            httpPost.setHeader( new BasicHeader( MoaSignHttpClient.HEADER_COOKIE, sessionCookie ) );

            // charSet is read at run time, so it is EUC-KR unless setCharSet changed it before
            // this point.
            httpPost.setEntity( new UrlEncodedFormEntity( params, client.charSet ) );

            IniSafeLog.debug( "네트워크 요청 시 정보들..." );
            Header[] allHeaders = httpPost.getAllHeaders();
            for ( int i = 0; i < allHeaders.length; i++ ) {
                String headerValue = allHeaders[i].getValue();
                // 세션 쿠키는 로그에 남기지 않는다
                if ( MoaSignHttpClient.HEADER_COOKIE.equalsIgnoreCase( allHeaders[i].getName() ) ) {
                    headerValue = "****";
                }
                IniSafeLog.debug( allHeaders[i].getName() + " : " + headerValue + "\n" );
            }

            HttpResponse response = httpClient.execute( httpPost );

            String responseBody = EntityUtils.toString( response.getEntity() );

            int responseCode = response.getStatusLine().getStatusCode();


            // Any status other than 200, including other 2xx codes, is treated as an error. A 500
            // with body "fail" is reported as "fail\n[StatusCode :500]".
            if ( responseCode != 200 ) {
                handler.handleError( responseBody.trim() + "\n[StatusCode :" + responseCode + "]" );
                return;
            } else {
                handler.handleResponse( responseBody.trim() );
            }
        }
        catch ( Exception e ) {
            // Failures while building, sending or reading are logged and passed to handleError as
            // toString. So is an exception thrown by the handler's own handleResponse, which means
            // handleError can follow handleResponse.
            IniSafeLog.error( e.toString(), e );
            handler.handleError( e.toString() );
        }
        finally {
            // httpClient stays null when createHttpClient failed, so shutdown is skipped then.
            if ( httpClient != null ) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

}
