package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;

/**
 * This class provides the encoding and decoding of GeneralNames alternative 
 * subject name field dNSName.  
 *
 */
public class DNSName implements GeneralNameInterface
{
	String name;

	/**
     * Package private constructor from a decoder.
     */
	DNSName(ASN1Decoder d)
	{
    	decode(d);
	}

     /**
     * Creates a new DNSName object with its name value.
     * An empty name is accepted without checking.
     *
     * @param   name    DNSName string.
     *
     */
    public DNSName(String name)
    {
	// Only the empty string skips validation; null still reaches parseName and is rejected there.
	// decode, unlike this constructor, also rejects an empty name.
	if((name == null) || (name.length() != 0))
	    {
		parseName(name);
	    }
	this.name = name;
    }

    /**
     * Compares this name constraint interface to another name interface 
     * and determines if the name constraint on this name is narrower than, 
     * wider than, or the same as the specified name constraint.
     *
     * @param generalName A certificate name interface to compare. 
     *
     * @return -1 if the given name is null or not a DNSName, 0 if names
     *            are the same, 1 if this name is narrower, 2 if it is
     *            wider, and 3 if they are different. 
     */
    public int constrains(GeneralNameInterface generalName)
    {
        // A type of 0x02 is taken to mean a DNSName for the cast below. The comparison itself
        // ignores case.
        if((generalName == null) ||
           (!( generalName.getType() == 0x02) ))
        {
            return (-1);
        }

        String soughtName = ((DNSName)generalName).getName().toLowerCase();
        String thisName   = name.toLowerCase();

	// A leading dot makes suffix matching work on whole components. For example, "host.a.b"
	// against "a.b" compares ".host.a.b" with ".a.b" and gives 1, while "xa.b" against "a.b" gives
	// 3. An empty name stays empty, and every string ends with the empty string, so an empty name
	// is wider than any non-empty one.
	if(soughtName.length() > 0) 
	    soughtName = "."+soughtName;
        if(thisName.length() > 0 )
            thisName   = "."+thisName;

        int result = -1;
        
        if( thisName.equals(soughtName))
        {
            result = 0;
        }
        else if( thisName.endsWith(soughtName) )
        {
            result = 1;
        }
        else if( soughtName.endsWith(thisName) )
        {
            result = 2;
        }
        else
        {
            result = 3;
        }

        return(result);
    }

    /**
     * This method decodes the dNSName.
     *
     * @param d The decoder pointing an ASN.1 encoding.
     */
    public void decode(ASN1Decoder d)
    {
        name = d.decodeIA5String();
        parseName( name );
    }

    /**
     * Encodes this name interface into the ASN.1 encoding.
     *
     */
    public void encode(ASN1Encoder e)
    {
        e.encodeIA5String(name);
    }

    /**
     * This method determines if this name object and the given
     * DNSName or string are the same, ignoring case.
     *
     * @param o A general name object to compare
     *
     * @return false if two objects are different.
     *         true if two objects are the same.
     */
    public boolean equals(Object o)
    {
        String s1, s2;

        if(o instanceof DNSName)
        {
            s1 = this.name;
            s2 = ((DNSName)o).name;
        }
        else if( o instanceof String)
        {
            s1 = this.name;
            s2 = (String)o;
        }
        else
        {
            return(false);
        }
       
        // Finally, compare the two objects, ignoring case
        return( s1.equalsIgnoreCase(s2) );
    }

    /**
     * Returns string DNSName. 
     * @return string DNSName.
     */
    public String getName()
    {
    	return name;
    }

    /**
     * Returns the type of the name interface.  
     *
     * @return 0x02, the type identifier of this name interface (dNSName type).
     */
    public int getType()
    {
        return 0x02;
    }

    /**
     * Returns a hashcode for this DNSName. 
     *
     * @return a hashcode for this object.
     */
    public int hashCode()
    {
        // Upper-casing gives the same hash to names that equals treats as equal, for the ASCII
        // letters parseName allows.
        return( name.toUpperCase().hashCode() );
    }


	public void parseName( String name )
	{
		if((name == null) || (name.length() == 0))
		{
			throw new IllegalArgumentException("DNS name must not be null");
		}

		if (name.indexOf(' ') != -1)
		{
			throw new IllegalArgumentException("DNS names or NameConstraints " +
				"with blank components are not permitted");
		}
 
		if (name.charAt(0) == '.' || name.charAt(name.length() - 1) == '.') 
		{
			throw new IllegalArgumentException("DNS names or NameConstraints " +
				"may not begin or end with a .");
		}
		
	
		// Checks each dot-separated component of the name.
		int lastLength = 0;
		int startIndex = 0;

		for ( ; startIndex < name.length() ; startIndex++) 
		{
	    	int endIndex = name.indexOf('.', startIndex);
	    	if (endIndex < 0)
			{
				endIndex = name.length();
			}
	    	lastLength = endIndex-startIndex;
	    	// Two dots in a row give a zero-length component, as in "a..b".
	    	if (lastLength < 1)
			{
				throw new IllegalArgumentException("DNSName SubjectAltNames " +
				"with empty components are not permitted");
			}
	    	// A component must start with a letter, so "3x.a" is rejected. Later characters may be
	    	// letters, digits or hyphens, and a component may end with a hyphen.
	    	if ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".indexOf(name.charAt(startIndex)) < 0)
			{
				throw new IllegalArgumentException("DNSName components must begin with a letter");
			}
	    	for (int j = startIndex+1 ; j < endIndex ; j++) 
			{
				if("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-".indexOf(name.charAt(j)) < 0)
				{
					throw new IllegalArgumentException("DNSName components must consists of letters, digits, and hyphens");
				}
			}
	
	    	// The loop's increment then steps past the dot to the start of the next component.
	    	startIndex = endIndex;
		}
	}

	/**
	 * Returns the subtree depth of this GeneralName.
	 *
	 * @return The subtree depth of this name.
	 *
	 */
	public int subtreeDepth()
    {
    	// Depth is the number of dots plus one, so "a.b.c" gives 3. Decrementing i makes the next
    	// lastIndexOf search start before the dot just found. Without it, the search would find
    	// that same dot again forever.
    	int i = name.length() - 1;
    	int depth = 1;
    	while((i = name.lastIndexOf('.', i)) >= 0)
		{
		    i--;
		    depth++;
		}
	   return(depth);
    }

    /**
     * Returns a string representation of this name interface.
     * This method is equivalent to calling toString(false, false).
     *
     * @return A string representation of this name interface.
     */
    public String toString()
    {
        return(toString(false, false));
    }

    /**
     * Returns a string representation of this name interface.
     * This method is equivalent to calling toString(boolean, false).
     *
     * @param lowerCase for showing lower case characters
     *
     * @return A string representation of this name interface.
     */
    public String toString(boolean lowerCase)
    {
        return(toString(lowerCase, false));
    }

    /**
     * Returns a string representation of this name interface.
     * This method includes the DNSName class name at the front of the 
     * string if the given argument is true.
     *
     * @param lowerCase for showing lower case characters
     *
     * @param isSubject for including class name
     *
     * @return A string representation of this name interface.
     */
    public String toString(boolean lowerCase, boolean isSubject)
    {
        String str = lowerCase ? name.toLowerCase() : name.toString();

        if(isSubject)
        {
            StringBuffer sb = new StringBuffer();
            sb.append("DNSName: ");
            sb.append(str);
            str = sb.toString();
        }

        return( str );
    }
}
