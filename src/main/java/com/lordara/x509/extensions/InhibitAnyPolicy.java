/*
 * Holds one integer count as an extension value. prepareEncode writes it as a DER INTEGER, and
 * decodeContent reads it back with decodeIntegerAsInt. A negative count marks the value as unset,
 * so skipEncoding returns true and toString prints "<empty>".
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

public class InhibitAnyPolicy extends Extension
{
	public static final String OID = "2.5.29.54";
    /**
     * The default constructor sets this to -1. Any value below zero means absent, so
     * setSkipCerts(-1) also empties the extension.
     */
    private int skipCerts;

	public InhibitAnyPolicy()
	{
		skipCerts = -1;
		super.setExtensionID( OID );
		super.setCritical( false );
	}

	public InhibitAnyPolicy(int sc)
	{
		this();
		skipCerts = sc;
	}

	public InhibitAnyPolicy(byte[] extnValue) throws CloneNotSupportedException
	{
		this();
		super.extensionValue = (byte[])extnValue.clone();
		super.stripHeader();
	}

	@Override
	protected void decodeContent()
	{
		DERDecoder derd = new DERDecoder(super.extensionValue);
		skipCerts = derd.decodeIntegerAsInt();
	}

	@Override
	protected void prepareEncode()
	{
		DEREncoder dere = new DEREncoder();
		dere.encodeInteger(skipCerts);
		super.extensionValue = dere.toByteArray();
	}

	@Override
	protected boolean skipEncoding()
	{
		return skipCerts < 0;
	}

	public int getSkipCerts()
	{
		return skipCerts;
	}

	public void setSkipCerts(int cert)
	{
		super.dirty = true;
		skipCerts = cert;
	}

    @Override
    public void toString(StringBuffer sb, int indent)
	{
		appendIndent( sb, indent );
		sb.append("X509v3 Inhibit Any Policy:");
		if (super.critical)
			sb.append(" critical");
		sb.append( '\n' );
		appendIndent( sb, indent + 1 );

        if(skipEncoding()) {
            sb.append("<empty>\n");
        }
        else {
            sb.append("Inhibit : ");
            sb.append(skipCerts);
            sb.append('\n');
        }
	}
    
}
