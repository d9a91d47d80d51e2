package com.selvetra.ks;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 인증서 디렉터리에서 하위 디렉터리와 인증서, 키 파일(.der, .cer, .key)을 고른다.
 */
public class CertFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String name) {
		return new File(dir, name).isDirectory() || name.endsWith(".der") || name.endsWith(".cer") || name.endsWith(".key");
	}
}
