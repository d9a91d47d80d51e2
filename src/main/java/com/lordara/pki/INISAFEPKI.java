package com.lordara.pki;

/**
 * This class provides a central point of administration for informative
 * version data.
 */
public class INISAFEPKI {

    // the lone instance of this class
    public static INISAFEPKI pki = new INISAFEPKI();

    /**
     * The version string
     */
    private static String versionString = "1.1.31";
    
    /**
     * Flag which enables or disables printing of log messages.
     */
    public boolean isPrint = true;

    /*
     * Constructor
     */
    private INISAFEPKI(){
        // check a system property to see if we should be in info mode
        String s = System.getProperty("com.lordara.pkcs.log", "on");
        // The property is read once, when the static instance is created. It defaults to "on" when
        // unset, and any value other than a case-insensitive "off" leaves printing enabled.
        if (s.equalsIgnoreCase("on")) {
            isPrint = true;
        } else if (s.equalsIgnoreCase("off")) {
            isPrint = false;
        } else {
            isPrint = true;
        }
    }

    /**
     * Returns the single reference to this class.
     *
     * @return the single running instance of this class
     */
    public static INISAFEPKI getInstance() {
        // This is always the instance created when the class loaded.
        return pki;
    }


    /**
     * Returns the name of this product.  
     *
     * @return a String containing the product's name
     */
    public static String getProductName() {
        return "INISAFEPKI for Java";
    }


    /**
     * Returns the version of this package.  
     *
     * @return a String containing the version number
     */
    public static String getVersion() {
        return versionString;
    }

}
