package com.lordara.license.v10;

import com.lordara.license.LicenseManager;
import com.lordara.license.LicenseVerifier;

/**
 *
 * 호스트 IP 기반 검증기를 사용하는 v1.0 라이센스 매니저
 *
 */
public class LicenseManager_v10 extends LicenseManager {
	private String license = null;

	/**
	 * 라이센스 매니저
	 *
	 * @param license 라이센스 인증서 문자열
	 */
    public LicenseManager_v10(String license) {
    	super();
    	this.license = license;
    }

    @Override
    protected LicenseVerifier createVerifier(String licFile) {
    	return new HostLicenseVerifier(license);
    }
}
