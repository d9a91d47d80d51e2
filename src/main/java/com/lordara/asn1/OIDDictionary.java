/*
 * Keeps three static tables filled from a properties resource when the class is initialised: OID
 * to preferred name, name to OID for every listed name, and OID to category. Each key is an OID
 * and its value is a colon-separated token list. The first token is the preferred name, tokens
 * starting with '<' set the category from their second character, and any other token is an extra
 * name. Every load merges into the same tables, so a later load replaces entries for keys it
 * repeats. If the default load fails, only a message is printed and the tables stay as they are.
 */
package com.lordara.asn1;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class maps OIDs to their names and categories.
 * The mappings are loaded from a properties dictionary.
 * 
 *  
 */
public class OIDDictionary implements OIDCategory
{
    private static Hashtable oidByName = new Hashtable();
    private static Hashtable nameByOid = new Hashtable();
    private static Hashtable categoryByOid = new Hashtable();
    
    /**
     * Caches the Class used to look up resources, so it is resolved at most once.
     */
    static Class dictionaryClass = null;
    
    static
    {
        try
        {
            loadDictionary( "OIDDictionary.properties" );
        }
        catch (Exception e)
        {
			System.err.println("Failed to load default OID Dictionary");
        }
    }
	/**
     * Returns the category
	 * @param The OID whose category requested
	 * @return the category of the OID
	 */
	public static int getCategorybyOID (String OID)
	{
		// Absent OIDs report UNKNOWN rather than null.
		Integer category = (Integer) categoryByOid.get (OID);
		if (category == null) return UNKNOWN;
		else return category.intValue();		
	}
     
    /**
     * Returns the name of an object given its OID.
     * @param The OID whose name requested
     * @return the preferred name of the OID
     */
    public static String getNamebyOID( String oid )
    {
        // Hashtable.get returns null for an OID that was never loaded.
        return (String)nameByOid.get( oid );
    }

    /**
     * Returns the OID of an object given its name.
     * @param The name whose OID requested
     * @return the OID
     */
    public static String getOIDbyName( String name )
    {
        return (String)oidByName.get( name );
    }

    /**
     * If the resource is missing or cannot be parsed, the properties stay empty and nothing is
     * added.
     */
    public synchronized static void loadDictionary (Class loader, String filename)
    {
        InputStream propIn;
		Enumeration e;
        String oid;
        String commaDelimitedNames;
        StringTokenizer st;
        String token = null;
        boolean insertName;
        char c;
     	Properties dictProp;
        
        dictProp = new Properties();
        propIn = loader.getResourceAsStream (filename);
		if (propIn != null) {
        	try {
				dictProp.load(propIn);
			}
			catch (Exception failed) { }
			finally {
				try { propIn.close(); } catch (Exception ignored) { }
			}
		}           
                
        e = dictProp.propertyNames();
        while (e.hasMoreElements())
        {
            oid = (String) e.nextElement();
			commaDelimitedNames = dictProp.getProperty(oid);

            //this OID is skipped
            if("2.5.8.1.1".equals(oid)) continue;

			st = new StringTokenizer(commaDelimitedNames, ":");

            insertName = false;
            
            // The first token becomes the preferred name and is also mapped back to the OID.
            if(st.hasMoreTokens())
            {
                token = (String) st.nextToken();
                nameByOid.put( oid, token );
                oidByName.put( token, oid );
            }

            // A plain token sets insertName, and the next pass stores it before another token is
            // read. For example, with "md5:<H:MD-5", "<H" sets MD and "MD-5" flags insertName, so
            // one more pass maps MD-5 before the loop ends.
            while (st.hasMoreTokens() || insertName)
            {
                
                if(insertName)
                {
                    oidByName.put(token, oid);
                    insertName = false;
                }
                else
                {
                    token = (String) st.nextToken();
                    c = token.charAt(0);
                    
                    if (c == '<')
                    {
                        int category;
                        c = token.charAt(1);
                        switch(c)
                        {
                            case 'A':
                                category = ATTRIBUTE;
                                break;
                            case 'C':
                                category = CIPHER;
                                break;
                            case 'E':
                                category = EXTENSION;
                                break;
                            case 'H':
                                category = MD;
                                break;
                            case 'K':
                                category = PUBLIC_KEY_ALGORITHM;
                                break;
                            case 'M':
                                category = MAC;
                                break;
                            case 'S':
                                category = SIGNATURE;
                                break;
                            default:
                                category = UNKNOWN;
                        }   
                        // If several '<' tokens appear, the last one decides the category.
                        categoryByOid.put (oid, new Integer(category));
                    }
                    else insertName = true;
                }
            }
                
        }
    }
	
    public static void loadDictionary (String filename)
    {
		Class loader;
        
        // The class is cached. Class.getResourceAsStream resolves a relative name against the
        // com/lordara/asn1 package.
        loader = dictionaryClass;
        if(loader == null)
        {
            try {
                loader = Class.forName( "com.lordara.asn1.OIDDictionary" );
            }
            catch( ClassNotFoundException e ) {
                NoClassDefFoundError error = new NoClassDefFoundError();
                throw (NoClassDefFoundError)error.initCause( e );
            }
            
            dictionaryClass = loader;
        }
                
		loadDictionary (loader, filename);
	}
}
