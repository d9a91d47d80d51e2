/*
 * Checks a license string by passing it to LicenseChecker and throws LicenseException with
 * NOT_GRATED_HOST when no address in it matches the local host; IO failures become UNKNOWN_ERROR.
 * A static check flags Linux with Java 1.3 or older, so a hint about /etc/hosts is printed to the
 * configured stream before the rejection.
 */
package com.lordara.license.v10;

import com.lordara.license.LicenseException;
import com.lordara.license.LicenseVerifier;
import com.lordara.license.LocalSystem;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

final class HostLicenseVerifier implements LicenseVerifier {
	private static boolean legacyLinuxJdk=false;

	static {
		String osName = System.getProperty("os.name").toLowerCase();
		// Linux 환경의 JDK 1.3 이하인지 확인
		if (osName != null && osName.indexOf("linux") != -1 &&
			LocalSystem.getJavaVersion() <= 1.3) {
			legacyLinuxJdk = true;
		}
	}
    private PrintStream out = null;
	private String license = null;

    public HostLicenseVerifier(String license) {
    	this.license = license;
    	setOut(System.out);
    }

	public final void doVerify() throws LicenseException {
		LicenseChecker checker = new LicenseChecker();
		try {
			if (!checker.checkSystemLicenseB64(license)) {
				if (legacyLinuxJdk) {
					out.println("Linux OS 환경의 JDK1.4 이하의 시스템에서는 " +
							"/etc/hosts 의 파일을 변경(실아이피:시스템도메인명)해야 합니다.");
				}
				throw new LicenseException(LicenseException.NOT_GRATED_HOST);
			}
     	} catch (IOException ex) {
     		throw new LicenseException(LicenseException.UNKNOWN_ERROR, "IO 오류 : " + ex.toString());
     	}
	}

    /**
     * Wraps a non-PrintStream in a new PrintStream so out.println works for any OutputStream; the
     * constructor starts with System.out.
     */
    public final void setOut(OutputStream out2) {
        if (out2 instanceof PrintStream) {
            out = (PrintStream) out2 ;
        } else {
            out = new PrintStream(out2);
        }
    }
}
