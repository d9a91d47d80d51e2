package com.selvetra.ks;

import android.os.Environment;

/**
 * 인증서 저장소 설정: NPKI, GPKI 디렉터리가 놓이는 외부 저장소 루트.
 */
public interface CertStorageConfig {
	String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
}
