/*
 * Integer codes for the kind of object an OID names. OIDDictionary assigns them from a one-letter
 * marker.
 */
package com.lordara.asn1;

/**
 * A category is given to OIDs
 * specified in 'com.lordara.asn1.OIDDictionary' 
 * 
 *  
 */
public interface OIDCategory
{
	public static final int ATTRIBUTE            = 0;
    public static final int CIPHER               = 1;
    public static final int EXTENSION            = 2;
    public static final int MD                   = 3;
    public static final int PUBLIC_KEY_ALGORITHM = 4;
    public static final int MAC                  = 5;    
    public static final int SIGNATURE            = 6;
    /**
     * Returned for OIDs with no category and for unrecognised marker letters.
     */
    public static final int UNKNOWN              = -1;	
}
