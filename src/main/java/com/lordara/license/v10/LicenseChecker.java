/*
 * Parses a license string as an X.509 certificate, extracts address strings from its
 * SubjectAltName extension and reports whether any of them is a local host address; a parse
 * failure or an absent extension raises LicenseException with INVALID_LICENSEFILE.
 */
package com.lordara.license.v10;

import com.lordara.core.crypto.CryptoVerification;
import com.lordara.license.LicenseException;
import com.lordara.license.LocalSystem;
import com.lordara.x509.X509CertificateFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Vector;

public class LicenseChecker extends CryptoVerification {

	/**
	 * 인증서의 SubjectAltName 확장(2.5.29.17)에서 태그 0x86 항목들을 문자열로 추출한다.
	 */
	protected Vector getIpAddresses(X509Certificate x) throws LicenseException {
		byte[] b = x.getExtensionValue("2.5.29.17");
		if (b == null) {
			throw new LicenseException(LicenseException.INVALID_LICENSEFILE, "License 파일에 IP가 정의되어 있지 않습니다. License 파일을 확인해주세요");
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(b);
		Vector vres = new Vector();
		ByteArrayOutputStream tmpos = null;
		// Scans the raw extension bytes: each 0x86 byte starts a new entry and the byte after it
		// is skipped, then bytes are collected until the next 0x86 or the end; bytes before the
		// first 0x86 are dropped. For example 0x86 0x03 '1' '.' '2' yields "1.2".
		while (true) {
			int rd = bais.read();
			if (rd == -1) break;
			if (rd == 0x86) {
				bais.read();
				if (tmpos != null) {
					vres.add(new String(tmpos.toByteArray()));
				}
				tmpos = new ByteArrayOutputStream();
				continue;
			}
			if (tmpos != null) {
				tmpos.write(rd);
			}
		}
		if (tmpos != null) {
			if (tmpos.size() > 0) {
				vres.add(new String(tmpos.toByteArray()));
			}
		}
		return vres;
	}

	public boolean checkSystemLicense(X509Certificate x) throws LicenseException {
		Vector v = getIpAddresses(x);
		// Returns true at the first address LocalSystem reports as local; an empty list gives
		// false.
		for (int i=0; i<v.size(); i++) {
			String ip = (String)v.get(i);
			if (LocalSystem.isLocalHostAddress(ip)) {
				return true;
			}
		}
		return false;
	}

	public boolean checkSystemLicenseB64(String encLicense) throws LicenseException, java.io.IOException {
		X509CertificateFactory f = new X509CertificateFactory();
		X509Certificate x = null;
		try {
			x = (X509Certificate)f.engineGenerateCertificate(new ByteArrayInputStream(encLicense.getBytes()));
		} catch (CertificateException ce) {
			throw new LicenseException(LicenseException.INVALID_LICENSEFILE, ce.toString());
		}
		return checkSystemLicense(x);
	}
}
