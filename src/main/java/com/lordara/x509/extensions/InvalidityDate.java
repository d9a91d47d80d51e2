/*
 * Carries one GeneralizedTime date as an extension value. The constructors, getter and setter all
 * copy the Date through getTime(), so the stored instance is not shared with the caller's Date.
 * decodeContent and prepareEncode move the date between that field and the DER bytes in
 * extensionValue.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.util.Date;

/**
 * InvalidityDate:
 * <pre>
 * InvalidityDate ::= GeneralizedTime
 * </pre>
 */
public class InvalidityDate extends Extension
{
	public static final String OID = "2.5.29.24";
	private Date invalidityDate;

	public InvalidityDate()
	{
		// Defaults to the current time, so a new instance is not empty. Only a null result from
		// decodeGeneralizedTime makes skipEncoding true.
		invalidityDate = new Date();
		super.setExtensionID( OID );
		super.setCritical( false );
	}

	public InvalidityDate( Date id )
	{
		this();
		// id must be non-null. The copy keeps later changes to the caller's Date out of this
		// extension.
		invalidityDate = new Date( id.getTime() );
	}

	public InvalidityDate(byte[] extnValue) throws CloneNotSupportedException
	{
		this();
		super.extensionValue = (byte[])extnValue.clone();
		super.stripHeader();
	}

	@Override
	protected void decodeContent()
	{
		DERDecoder derd = new DERDecoder(super.extensionValue);
		invalidityDate = derd.decodeGeneralizedTime();
	}

	@Override
	protected void prepareEncode()
	{
		DEREncoder dere = new DEREncoder();
		dere.encodeGeneralizedTime(invalidityDate);
		super.extensionValue = dere.toByteArray();
	}

	@Override
	protected boolean skipEncoding()
	{
		return invalidityDate == null;
	}

	public Date getInvalidityDate()
	{
		return new Date( invalidityDate.getTime() );
	}

	public void setInvalidityDate(Date date)
	{
		super.dirty = true;
		invalidityDate = new Date( date.getTime() );
	}

    @Override
    public void toString(StringBuffer sb, int indent)
	{
		appendIndent( sb, indent );
		sb.append("X509v3 Invalidity Date:");
		if (super.critical)
			sb.append(" critical");
		sb.append( '\n' );
		appendIndent( sb, indent + 1 );

        if(skipEncoding()) {
            sb.append("<empty>\n");
        }
        else {
            // Uses Date.toString, which formats the date in the JVM's default time zone.
            sb.append(invalidityDate);
            sb.append('\n');
        }
	}
}
