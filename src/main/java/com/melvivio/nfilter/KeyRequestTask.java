package com.melvivio.nfilter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Fetches the public key text from a URL in the background; the result is "" when nothing came back. */
public class KeyRequestTask {

    private volatile String result = null;

    public void execute(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = "";
                try {
                    InputStream in = new HttpFetcher().fetchStream(url);
                    if (in != null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[1024];
                        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                        in.close();
                        text = out.toString().trim();
                    }
                } catch (Exception e) {
                    text = "";
                }
                result = text;
            }
        }).start();
    }

    public String getResult() {
        return result;
    }
}
