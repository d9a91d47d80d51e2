/*
 * A checked exception that carries a string error code and an error message besides the usual
 * Throwable message or cause. The codes are distinct four-digit strings grouped by their first
 * digit. Only the two-argument constructor fills both code and message; the other constructors
 * leave the code empty and the message null, and the setters can fill them in later.
 */
package com.lordara.xsafe.cert;

/**
 * com.lordara.xsafe.cert
 * INIXSAFE 예외처리 및 에러코드 정의
 */
public class INIXSAFEException extends Exception
{

    /**
    	 * <code>FAIL_TO_ENCRYPT</code>
    	 */
    	public static final String FAIL_TO_ENCRYPT    = "1000";
    	
    	/**
    	 * <code>FAIL_TO_DECRYPT</code>
    	 */
    	public static final String FAIL_TO_DECRYPT    = "1001";
    	
    	/**
    	 * <code>FAIL_TO_CERT_ENCODE</code>
    	 */
    	public static final String FAIL_TO_CERT_ENCODE = "1002";
    	
    	/**
    	 * <code>FAIL_TO_R_ENCODE</code>
    	 */
    	public static final String FAIL_TO_R_ENCODE   = "1003";
    	
    	/**
    	 * <code>FAIL_TO_GET_VID_RANDOM</code>
    	 */
    	public static final String FAIL_TO_GET_VID_RANDOM = "1004";
    	
    	/**
    	 * <code>FAIL_TO_SAVE_CERT</code>
    	 */
    	public static final String FAIL_TO_SAVE_CERT = "2001";
    	
    	/**
    	 * <code>FAIL_TO_GET_CERT</code>
    	 */
    	public static final String FAIL_TO_GET_CERT = "2002";
    	
    	/**
    	 * <code>FILE_NOT_FOUND</code>
    	 */
    	public static final String FILE_NOT_FOUND    = "2003";
    	
    	/**
    	 * <code>FAIL_TO_READ_ENCINFO</code>
    	 */
    	public static final String FAIL_TO_READ_ENCINFO = "2004";
    	
    	/**
    	 * <code>FAIL_TO_IO</code>
    	 */
    	public static final String FAIL_TO_IO = "2005";
    	
    	/**
    	 * <code>NO_FILE_PATH</code>
    	 */
    	public static final String NO_FILE_PATH = "2006";

    	/**
    	 * <code>FAIL_TO_HASH</code>
    	 */
    	public static final String FAIL_TO_HASH    = "3001";
    	
    	/**
    	 * <code>NULL_PARAMETER</code>
    	 */
    	public static final String NULL_PARAMETER ="3000";
    	
    	/**
    	 * <code>DUPLICATED_SESSIONKEY_ID</code>
    	 */
    	public static final String DUPLICATED_SESSIONKEY_ID = "3002";
    	
    	/**
    	 * <code>INVALID_PARAMETER</code>
    	 */
    	public static final String INVALID_PARAMETER = "3003";
    	
    	/**
    	 * <code>FAIL_TO_GET_RANDOM</code>
    	 */
    	public static final String FAIL_TO_GET_RANDOM = "3004";
    	
    	/**
    	 * <code>FAIL_TO_FIND_VALUE</code>
    	 */
    	public static final String FAIL_TO_FIND_VALUE = "3005";
    	
    	/**
    	 * <code>FAIL_TO_ENC_ENVELOPED_DATA</code>
    	 */
    	public static final String FAIL_TO_ENC_ENVELOPED_DATA = "3006";
    	
    	/**
    	 * <code>FAIL_TO_NFILTER_DECRYPT</code>
    	 */
    	public static final String FAIL_TO_NFILTER_DECRYPT = "3007";
    	
    	/**
    	 * <code>FAIL_TO_BASE64_ENCODE</code>
    	 */
    	public static final String FAIL_TO_BASE64_ENCODE = "4005";
    	
    	/**
    	 * <code>FAIL_TO_BASE64_DECODE</code>
    	 */
    	public static final String FAIL_TO_BASE64_DECODE = "4006";
    	
    	/**
    	 * <code>FAIL_TO_SIGNCERT_CHANGE_PASSWORD</code>
    	 */
    	public static final String FAIL_TO_SIGNCERT_CHANGE_PASSWORD = "4007";
    	
    	/**
    	 * <code>FAIL_TO_KMCERT_CHANGE_PASSWORD</code>
    	 */
    	public static final String FAIL_TO_KMCERT_CHANGE_PASSWORD = "4008";
    	
    	/**
    	 * <code>FAIL_TO_GPKI_ENCCERT_CHANGE_PASSWORD</code>
    	 */
    	public static final String FAIL_TO_GPKI_ENCCERT_CHANGE_PASSWORD = "4009";
    	
    	/**
    	 * <code>NOT_MATCHED_PASSWORD_SIGNPRI_KEY</code>
    	 */
    	public static final String NOT_MATCHED_PASSWORD_SIGNPRI_KEY = "4010";
    	
    	/**
    	 * <code>NOT_MATCHED_PASSWORD_KMPRI_KEY</code>
    	 */
    	public static final String NOT_MATCHED_PASSWORD_KMPRI_KEY = "4011";
    	
    	/**
    	 * <code>NOT_MATCHED_PASSWORD</code>
    	 */
    	public static final String NOT_MATCHED_PASSWORD = "4000";
    	
    	/**
    	 * <code>NO_ALGORITHM</code>
    	 */
    	public static final String NO_ALGORITHM = "4001";
    	
    	/**
    	 * <code>NO_PROVIDER</code>
    	 */
    	public static final String NO_PROVIDER = "4002";
    	
    	/**
    	 * <code>INVALID_PKCS12_FORMAT</code>
    	 */
    	public static final String INVALID_PKCS12_FORMAT = "4003";
    	
    	/**
    	 * <code>INVALID_ASN1_FORMAT</code>
    	 */
    	public static final String INVALID_ASN1_FORMAT = "4004";
    	
    	/**
    	 * <code>SPECIAL_CHARACTER_INVALID_ARGUMENT_ERROR</code>
    	 */
    	public static final String SPECIAL_CHARACTER_INVALID_ARGUMENT_ERROR = "5000";

public String getErrorCode( )
    {
        return errorCode;
    }
    
    /**
     * Returns null unless set by the two-argument constructor or by setErrorMessage. A message
     * given to the one-argument constructor is available only through getMessage.
     */
    public String getErrorMessage( )
    {
        return errorMessage;
    }
    
    public void setErrorCode( String code )
    {
        errorCode=code;
        
    }
    public void setErrorMessage( String message )
    {
        errorMessage=message;
        
    }
    
    

    public INIXSAFEException ()
    {
        super( );
    }
    
    public INIXSAFEException ( String s)
    {
        super( s );
    }
    
    public INIXSAFEException ( Exception e)
    {
        super( e );
    }    

    /**
     * Declared void, so this is an ordinary method and not a constructor. new INIXSAFEException(s)
     * with one string runs the message constructor instead, and this method only sets the code on
     * an existing instance.
     */
    public void INIXSAFEException ( String code )
    {
    	this.errorCode = code;
    }
    
    /**
     * The message also goes to super, so getMessage and getErrorMessage return the same text.
     */
    public INIXSAFEException ( String message, String code )
    {
        super( message );
        errorCode = code;
        errorMessage = message;
    }

    /**
     * Field initializers run after the super call but before the rest of each constructor body, so
     * the values assigned by the two-argument constructor are kept.
     */
    private String errorCode = "";
    private String errorMessage = null;
  
}
