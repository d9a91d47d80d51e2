package com.lordara.xsafe;

import com.lordara.core.INISAFECore;
import com.lordara.license.LicenseException;
import com.lordara.license.LicenseManager;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.xsafe.util.IniSafeBaseLog;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @brief INISAFEXSAFE Main Class
 */
public class INISAFEXSAFE {
    /** INISAFEXSAFE short name */
    public static String PRODUCT_NAME_SHORT = "INISAFEXSAFE";
    /** Product name of INISAFEXSAFE */
    public static String ProductName = "INISAFE XSAFE";
    /** Release version */
    public static String ProductVersion = "1.7.81";
    /** Build date or Release date */
    public static String updateDate = "2018.10.17";
    /** INISAFEXSAFE main class instance */
    public static INISAFEXSAFE xsafe = new INISAFEXSAFE();
    /** Debug status */
    public static boolean debug = false;
    /** Android Status */
    public static boolean isAndroid =  false;
    
    /**
     * Check correctness of INISAFEXSAFE license.
     * 
     * @param in InputStream of INISAFEXSAFE license.
     * 
     * @return true if license is valid, false otherwise
     */
    public static boolean CheckLicense(InputStream in) {
        // Only LicenseException is turned into false (and logged). Other runtime exceptions reach
        // the caller.
        boolean ret = false;
        try {
            // The verifier is looked up for the "XSAFE(J)" product string, and doVerify throws
            // when the check fails.
            LicenseManager.getVerifier(in, "XSAFE(J)").doVerify();
            ret = true;
        } catch (LicenseException e) {
            IniSafeLog.error("Fail to verify license.", e);
        }
        return ret;
    }
    
    /**
     * Check correctness of INISAFEXSAFE license.
     * 
     * @param path File path of INISAFEXSAFE license.
     * 
     * @return true if license is valid, false otherwise
     */
    public static boolean CheckLicense(String path) {
        boolean ret = false;
        try {
            LicenseManager.getVerifier(path, "XSAFE(J)").doVerify();
            ret = true;
        } catch (LicenseException e) {
            IniSafeLog.error("Fail to verify license.", e);
        }
		return ret;
    }

    /**
     * Switch cryptographic algorithm mode of INISAFEXSAFE Provider.
     */
    public static void changeMode() {
        LordaraProvider.changeMode();
    }
    
    /**
     * Logs INISAFEXSAFE's product informations and returns a short summary.
     * Product name, version info, update date.
     * 
     * @return Product informations.
     */
    public static String getProductInfo() {
    	// This timestamp goes only into the logged banner, never into the returned string.
    	String timeStr = new SimpleDateFormat("yyyy.MM.dd hh:mm ss:SS ").format(new Date());
    	IniSafeLog.info("##################################################\n" + 
    			"#######       INISAFEXSAFE for JAVA        #######\n" + 
    			"          TIME : "+timeStr+"\n" +
    			"          Product Name : "+ProductName+"\n" + 
    			"          Version Info : "+ProductVersion+"\n" + 
    			"          Update Date : "+updateDate+"\n" + 
    			"####### Copyright(c) 1997-2013 by  EXAMPLE #######\n" +
    			"##################################################\n");

        // The returned summary holds only name, version and update date.
        String productInfo =  "\n"
        		+"##################################################\n"
        		+"# "+ProductName+" | "+ProductVersion+" | "+updateDate+" #\n"
				+"##################################################\n"
				+"\n";
        return productInfo;
    }

    /**
     * set isAndroid
     * 
     * @param isOn new isAndroid value
     */
    public static void setAndroidLogger(boolean isOn) {
        // This only stores the flag. Nothing in this class reads it.
        isAndroid = isOn;
    }

	/**
	 * (pre-encryption, unpre-encryption) mode setting
	 * 
	 * @param isOn mode flag passed to the core
	 */
    public static void setCryptoChangeMode(boolean isOn) {
    	INISAFECore.setChangeMode(isOn);
    }
    
    /**
     * Turn on/off INISAFEXSAFE debug log.
     * 
     * @param isOn
     *            if true, turn on debug log, otherwise use info log level.
     */
    public static void setDebugLogger(boolean isOn) {
    		if(isOn == true) {
    			IniSafeBaseLog.setLevel(2);		// DEBUG level
    		}else {
    			IniSafeBaseLog.setLevel(5);		// INFO level
    		}
    }
    
    /**
     * set logger class using log level
     * 
     * @param isOn 		log level
     */
    public static void setLogger(int isOn) {
    		// The value goes to IniSafeBaseLog.setLevel unchanged. setDebugLogger uses 2 for debug
    		// and 5 for info.
    		IniSafeBaseLog.setLevel(isOn);
    }
    
    /**
     * get INISAFEXSAFE's product name.
     * 
     * @return Product name of INISAFEXSAFE.
     */
    public String getProductName() {
        // Instance getters return the static fields, so every instance reports the same values.
        return ProductName;
    }
    
    /**
     * get INISAFEXSAFE's release version string.
     * 
     * @return Version info.
     */
    public String getVersion() {
        return ProductVersion;
    }

}
