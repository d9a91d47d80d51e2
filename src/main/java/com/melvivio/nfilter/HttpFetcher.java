/*
 * Issues a blocking HTTP GET through Apache HttpClient and returns the response body stream. It
 * returns null when the URL is malformed, the request fails, or the response has no entity.
 */
package com.melvivio.nfilter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpFetcher {
    /**
     * Connection timeout in milliseconds; the default of 300000 is five minutes.
     */
    private int timeout = 300000;


    public HttpFetcher() {
    }

    public InputStream fetchStream(String url) {
        InputStream contentStream = null;
        try {
            URI uri = new URI(url);
            HttpParams responseParams = new BasicHttpParams();
            // Both timeout calls write the same params object the client holds, so the value in
            // force at execute is this.timeout.
            HttpConnectionParams.setConnectionTimeout(responseParams, 300000);
            DefaultHttpClient client = new DefaultHttpClient(responseParams);
            HttpConnectionParams.setConnectionTimeout(responseParams, this.timeout);
            // execute blocks the calling thread until the response headers arrive.
            HttpResponse response = client.execute(new HttpGet(uri));
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                contentStream = entity.getContent();
            }
            // The caller owns the returned stream and must close it.
            return contentStream;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        } catch (ClientProtocolException e2) {
            e2.printStackTrace();
            return null;
        } catch (IOException e3) {
            e3.printStackTrace();
            // contentStream is assigned only after the last call that can throw, so this branch
            // also returns null.
            return contentStream;
        }
    }

    /**
     * Affects only fetches that start after the call.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
