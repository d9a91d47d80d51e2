package com.selvetra.ks;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 인증서 저장소의 위치. "mounted"(Environment.MEDIA_MOUNTED)는 외부 저장소, 그 밖의 상태와 "app" 은 앱 내부
 * 저장소를 뜻한다.
 */
public class KSCertificateLoader {

	public static String getAbsolutePath(String storage, Context context) {
		if (Environment.MEDIA_MOUNTED.equals(storage)) {
			return CertStorageConfig.baseDir;
		}
		return context.getFilesDir().getParentFile().getAbsolutePath();
	}

	public static String getAbsolutePath(String storage, String subPath, Context context) {
		String root = getAbsolutePath(storage, context);
		return subPath.startsWith("/") ? root + subPath : root + "/" + subPath;
	}

	public static String getDefaultStorageRoot(Context context) {
		return getAbsolutePath(Environment.getExternalStorageState(), context);
	}

	/**
	 * 저장소 루트 아래 NPKI 디렉터리를 만든다.
	 */
	public static void initStorage(String root, Context context) {
		new File(root, "NPKI").mkdirs();
	}
}
