package com.lordara.license;

import java.io.OutputStream;

/**
 * 라이센스 검증기.
 */
public interface LicenseVerifier
{
	void doVerify() throws LicenseException;

	void setOut(OutputStream out);
}
