package com.selvetra.ks;

/**
 * 저장소의 인증서 하나: 인증서 디렉터리(NPKI)나 인증서 파일 경로(GPKI "_sig.cer")로 만든다.
 */
public class KSCertificate {
	private final String path;

	public KSCertificate(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public String getDirPath() {
		return path.endsWith(".cer") ? path.substring(0, path.lastIndexOf('/')) : path;
	}

	public String getCertPath() {
		return KSUtil.makeCertFilePath(path);
	}

	public String getKeyPath() {
		return KSUtil.makeKeyFilePath(path);
	}
}
