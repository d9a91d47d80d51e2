/*
 * Makes a separate copy of a certificate's private key for the secure keypad and can change that
 * copy's password. The certificate is chosen by index into the CertificateManager's list.
 * getPrivateKeyPath derives the copy's location from the original key path, and copyFile copies
 * the bytes. CertUtil then changes the password on the copy, leaving the original key file as it
 * was. key is a static string shared by all instances through getKey and setKey.
 */
package com.lordara.xsafe.util;

import com.lordara.xsafe.cert.CertInfo;
import com.lordara.xsafe.cert.CertUtil;
import com.lordara.xsafe.cert.CertificateManager;
import com.lordara.xsafe.cert.INIXSAFEException;
import com.lordara.xsafe.cert.KeyPadCipher;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class SPinPadUtil {
    private CertificateManager certManager;
    private static String key = "";

    public SPinPadUtil(CertificateManager instance) {
        this.certManager = instance;
    }

    /**
     * Streams the file in 1024-byte blocks, overwriting the target. Failing to open either file
     * throws INIXSAFEException code "2003", closing the source first if only the target failed. A
     * read or write error throws code "2005". Both streams are closed in finally, and a close
     * error is only logged.
     */
    private static boolean copyFile(String sourcePath, String targetPath) throws INIXSAFEException {
        FileInputStream fis;
        try {
            fis = new FileInputStream(sourcePath);
        } catch (FileNotFoundException e) {
            IniSafeLog.error(e.getMessage());
            throw new INIXSAFEException("해당 파일을 찾을 수 없습니다. -> " + sourcePath, "2003");
        }
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(targetPath);
        } catch (FileNotFoundException e) {
            IniSafeLog.error(e.getMessage());
            try {
                fis.close();
            } catch (IOException ex1) {
                IniSafeLog.error(ex1.getMessage());
            }
            throw new INIXSAFEException("해당 파일을 생성할 수 없습니다. -> " + targetPath, "2003");
        }
       
        try {
            byte[] buf = new byte[1024];
            int i = 0;
            while ((i = fis.read(buf)) != -1) {
                fos.write(buf, 0, i);
            }
        } catch (IOException e) {
            IniSafeLog.error(e.getMessage());
            throw new INIXSAFEException("(" + sourcePath + ") -> (" + targetPath + ") 파일을 복사 중 오류가 발생하였습니다.", "2005");
        } finally {
            try {
                fis.close();
                fos.close();
            } catch (IOException ex) {
                IniSafeLog.error(ex.getMessage());
            }
        }
        return true;
    }

    public static String getKey() {
        return key;
    }

    public static void setKey(String key) {
        SPinPadUtil.key = key;
    }

    public boolean createPrivateKeyForSPinPad(int idx, String currentCert, String newCert) throws INIXSAFEException {
        boolean ret = false;
        CertInfo certInfo = (CertInfo)certManager.getCertList().get(idx);
        String privKeyPathForSPinPad = getPrivateKeyPath(idx);
        copyFile(certInfo.privKeyPath, privKeyPathForSPinPad);
        // The copy is made even when either password is null. In that case no password change runs
        // and false is returned.
        if((currentCert != null) && (newCert != null)) {
	        // The two passwords are decrypted with different modes: 1 for the current one and 2
	        // for the new one.
	        char[] decryptedCurrCert = KeyPadCipher.decryptByMode(currentCert,
	                1);
	        char[] decryptedNewCert = KeyPadCipher.decryptByMode(newCert, 2);
	        ret = CertUtil.changePassword(privKeyPathForSPinPad, decryptedCurrCert,
	                decryptedNewCert);
	        // Overwrites the plaintext password characters with zeros once the change is done, so
	        // they do not linger in memory.
	        Arrays.fill(decryptedCurrCert, '\0');
	        Arrays.fill(decryptedNewCert, '\0');
        }
        return ret;
    }

    public String getPrivateKeyPath(int idx) {
        CertInfo certInfo = (CertInfo)this.certManager.getCertList().get(idx);
        // Cuts the last 11 characters, the length of "signPri.key", without checking what they
        // are. For example, "/certs/a/signPri.key" becomes "/certs/a/signSPinPri.key". A path
        // shorter than 11 characters makes substring throw.
        int extNameIdx = certInfo.privKeyPath.length() - "signPri.key".length();
        return certInfo.privKeyPath.substring(0, extNameIdx) + "signSPinPri.key";
    }
}
