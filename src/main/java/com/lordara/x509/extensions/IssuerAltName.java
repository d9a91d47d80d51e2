/*
 * Keeps a list of general names as an extension value and hands storage, DER encoding, decoding
 * and printing to GeneralNames. Names arrive through the add overloads, through loadExtension from
 * numbered properties, or from raw bytes that decodeContent parses. An empty list makes
 * skipEncoding true, and toString then prints "<empty>".
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNameInterface;
import com.lordara.asn1.useful.GeneralNames;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;

public class IssuerAltName extends Extension implements MultiValueExtension {
	public static final String OID = "2.5.29.18";
	private GeneralNames generalNames;

	public IssuerAltName() {
		super.setExtensionID(OID);
		super.setCritical(false);
		generalNames = new GeneralNames();
	}

	public IssuerAltName( GeneralNames gns )
	{
		super.setExtensionID(OID);
		super.setCritical(false);
		// Keeps the caller's GeneralNames object itself, so names added here also appear in gns.
		generalNames = gns;
	}

	public IssuerAltName(byte[] extnValue) throws CloneNotSupportedException
	{
		this();
		super.extensionValue = (byte[])extnValue.clone();
		super.stripHeader();
	}

	@Override
	protected void decodeContent() {
		DERDecoder derd = new DERDecoder(super.extensionValue);
		generalNames.decode(derd);
	}

    public void add(int type, String name)
	{
		super.dirty = true;
		GeneralName gn = new GeneralName();
		gn.set(type, name);
		generalNames.add(gn);
	}

	public void add(GeneralName gn)
	{
		super.dirty = true;
		generalNames.add(gn);
	}

	public void add( GeneralNameInterface gni )
	{
		super.dirty = true;
		generalNames.add( new GeneralName (gni ));
	}

	@Override
	protected void prepareEncode()
	{
		DEREncoder dere = new DEREncoder();
		generalNames.encode(dere);
		super.extensionValue = dere.toByteArray();
	}

	public void clear()
	{
		generalNames.clear();
	}

	@Override
	protected boolean skipEncoding()
	{
		return generalNames.size() == 0;
	}

    public GeneralName elementAt (int index) {
        return generalNames.elementAt(index);
    }

    public Enumeration elements() {
        return generalNames.elements();
    }

    @Override
    public boolean loadExtension(boolean bCritical, String sOid,
        X509Certificate x509c, String sPropPrefix, Properties props)
    {
        super.setCritical (bCritical);
		
        boolean good = false;
        String oneNameStr;

	// Reads the keys prefix+1, prefix+2 and so on until the first missing number, appending each
	// name to any names already held. good turns true after each added name, so the result is true
	// only if at least one name was found. Example: with the keys ian.1, ian.2 and ian.4, only two
	// names load.
	for (int i=1; (oneNameStr = props.getProperty (sPropPrefix+i)) != null; i++, good = true) { 
		GeneralName gn = new GeneralName();
		gn.setFromString (oneNameStr);

	// save it
            generalNames.add (gn);
        }
        return good;
    }

	public int size()
	{
		return generalNames.size();
	}
	
    @Override
    public void toString(StringBuffer sb, int indent)
	{
		appendIndent( sb, indent );
		sb.append("X509v3 Issuer Alternative Name:");
		if (super.critical)
			sb.append(" critical");
		sb.append( '\n' );

		if(skipEncoding()) {
			appendIndent( sb, indent + 1 );
			sb.append("<empty>\n" );
		}
		else
			generalNames.toString(sb, indent + 1, true);
	}
}
