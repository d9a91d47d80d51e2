package com.lordara.moasign.client.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 이미지를 백그라운드에서 받아 메인 스레드에서 ImageUpdater 로 넘긴다.
 */
public class ImageDownloader {

	private static ImageDownloader instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int requestCount = 0;

	private ImageDownloader() {
	}

	public static synchronized ImageDownloader getInstance(Context context) {
		if (instance == null)
			instance = new ImageDownloader();
		return instance;
	}

	/**
	 * url 의 이미지를 받는다. 실패하면 updater 에 {@code null} 을 넘긴다.
	 */
	public void download(final String url, final ImageUpdater updater) {
		final int requestId = ++requestCount;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				HttpURLConnection conn = null;
				InputStream in = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						in = conn.getInputStream();
						bitmap = BitmapFactory.decodeStream(in);
					}
				} catch (Exception e) {
					IniSafeLog.warn("이미지 다운로드 실패 : " + url + " " + e.getMessage());
				} finally {
					IOUtils.closeQuietly(in);
					if (conn != null)
						conn.disconnect();
				}
				final Bitmap result = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						updater.updateImage(result, requestId, null);
					}
				});
			}
		}).start();
	}
}
