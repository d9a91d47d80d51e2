package com.lordara.moasign.client.sdk.out;

import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.facade.MoaSignResponseHandler;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.util.ArrayList;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * <p>Description: http POST 요청</p>
 */
public class MoaSignHttpClient {

    public static final String HEADER_COOKIE       = "Cookie";
    public static final String HTTPS               = "https";

    String charSet = "EUC-KR";

    static DefaultHttpClient createHttpClient() {
        try {
            DefaultHttpClient base = new DefaultHttpClient();
            ClientConnectionManager ccm = base.getConnectionManager();

            HttpParams params = base.getParams();
            ClientConnectionManager threadSafeClientConnManager = new ThreadSafeClientConnManager( params, ccm.getSchemeRegistry() );

            return new DefaultHttpClient( threadSafeClientConnManager, params );

        } catch ( Exception e ) {
            IniSafeLog.error( e.toString(), e );
        }
        return null;
    }
    /**
     * <pre>
     * 정책의 url, 세션으로 POST 요청 시작
     * 이 메소드를 run 하면 쓰레드가 별도로 생성됨
     * </pre>
     * @param policy MoaSignPolicy
     * @param requestProperty 요청 파라미터
     * @param handler callback handler
     */
    public void execute( MoaSignPolicy policy, ArrayList requestProperty, MoaSignResponseHandler handler ) {
        execute( policy.getString( "url" ), policy.getString( "SESSION" ), requestProperty, handler );
    }

    /**
     * <pre>
     * POST 요청 시작
     * 이 메소드를 run 하면 쓰레드가 별도로 생성됨
     * </pre>
     * @param url string url
     * @param sessionCookie session cookie(session id)
     * @param requestProperty 요청 파라미터
     * @param handler callback handler
     */
    public void execute( String url, String sessionCookie, ArrayList requestProperty, MoaSignResponseHandler handler ) {
        HttpPostTask httpPostTask = new HttpPostTask( this, url,sessionCookie,requestProperty,handler);
        Thread t = new Thread( httpPostTask );
        t.start();
    }

    /**
     * <pre>
     * 세션 쿠키 없이 POST 요청 시작
     * 이 메소드를 run 하면 쓰레드가 별도로 생성됨
     * </pre>
     * @param url string url
     * @param requestProperty 요청 파라미터
     * @param handler callback handler
     */
    public void execute( String url, ArrayList requestProperty, MoaSignResponseHandler handler ) {
        execute( url, "", requestProperty, handler );
    }

    /**
     * <pre>
     * 요청 파라미터를 인코딩할 charset 설정
     * </pre>
     * @param charSet
     */
    public void setCharSet( String charSet ) {
        this.charSet = charSet;
    }
}
