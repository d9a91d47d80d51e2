package com.lordara.license;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.lordara.license.v10.LicenseManager_v10;

/**
 * 라이센스 파일을 읽어 알맞은 검증기를 만든다.
 * v1.0 라이센스: 허가된 호스트 IP 를 SubjectAltName 에 담은 X.509 인증서 (PEM 또는 Base64).
 */
public abstract class LicenseManager
{
	protected LicenseManager()
	{
	}

	protected abstract LicenseVerifier createVerifier(String product);

	public static LicenseVerifier getVerifier(InputStream in, String product) throws LicenseException
	{
		if (in == null)
			throw new LicenseException(LicenseException.INVALID_LICENSEFILE);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			String license = new String(out.toByteArray(), "US-ASCII").trim();
			if (license.length() == 0)
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE);
			LicenseManager manager = new LicenseManager_v10(license);
			return manager.createVerifier(product);
		} catch (IOException e) {
			throw new LicenseException(LicenseException.INVALID_LICENSEFILE, e.toString());
		}
	}

	public static LicenseVerifier getVerifier(String path, String product) throws LicenseException
	{
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			return getVerifier(in, product);
		} catch (IOException e) {
			throw new LicenseException(LicenseException.INVALID_LICENSEFILE, e.toString());
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		}
	}
}
