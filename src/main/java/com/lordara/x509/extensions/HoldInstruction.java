/*
 * Models an extension whose value is a single object identifier, kept in instruction. Constructors
 * set the extension ID to OID and mark it non-critical. The byte[] form keeps a copy of the raw
 * value for decodeContent to parse, and prepareEncode writes instruction back into extensionValue.
 * An instruction whose get() is null counts as empty: skipEncoding reports it, and toString prints
 * "<empty>".
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

public class HoldInstruction extends Extension
{
	/**
	 * Extension identifier that every constructor passes to setExtensionID, either directly or
	 * through this().
	 */
	public static final String OID = "2.5.29.23";
	/** None */
    public static final ASN1OID none;
    /** Call Issuer */
    public static final ASN1OID callIssuer;
    /** Reject */
    public static final ASN1OID reject;
    static {
    	none         = new ASN1OID( "1.2.840.10040.2.1" );
    	callIssuer   = new ASN1OID( "1.2.840.10040.2.2" );
    	reject       = new ASN1OID( "1.2.840.10040.2.3" );
    };
    
    private ASN1OID instruction;

	public HoldInstruction()
	{
		// Starts as an empty ASN1OID, so a default-built extension is skipped by skipEncoding
		// until an identifier is set.
		instruction = new ASN1OID();
		super.setExtensionID( OID );
		super.setCritical( false );
	}

	public HoldInstruction( ASN1OID inst )
	{
		this();
		// Stores the caller's object itself rather than a copy, so later changes to inst show up
		// here.
		instruction = inst;
	}

	public HoldInstruction( String strOID )
	{
		this();
		instruction.set( strOID );
	}

	public HoldInstruction(byte[] extnValue) throws CloneNotSupportedException
	{
		this();
		super.extensionValue = (byte[])extnValue.clone();
		super.stripHeader();
	}

	@Override
	protected void decodeContent()
	{
		DERDecoder derd = new DERDecoder(super.extensionValue);
		instruction = derd.decodeObjectIdentifier();
	}

	@Override
	protected void prepareEncode()
	{
		DEREncoder dere = new DEREncoder();
		dere.encodeObjectIdentifier(instruction);
		super.extensionValue = dere.toByteArray();
	}

	@Override
	protected boolean skipEncoding()
	{
		return instruction.get() == null;
	}
	
	public com.lordara.asn1.ASN1OID getInstruction() {
		return instruction;
	}

	public void setInstruction(com.lordara.asn1.ASN1OID instruction) {
		super.dirty = true;
		this.instruction = instruction;
	}

    @Override
    public void toString(StringBuffer sb, int indent)
	{
		appendIndent( sb, indent );
		sb.append("X509v3 Hold Instruction:");
		if (super.critical)
			sb.append(" critical");
		sb.append( '\n' );
		appendIndent( sb, indent + 1 );

        if(skipEncoding()) {
            sb.append("<empty>\n");
        }
        else {
            // Only the three static identifiers, matched with equals, get a label; any other
            // identifier is printed as the text returned by get().
            String tmp = instruction.equals(none)?
                "None" : 
                    instruction.equals(callIssuer)?   
                    "Call Issuer" :
                    instruction.equals(reject)?
                    "Reject" : instruction.get();
            sb.append(tmp);
            sb.append('\n');
        }
	}
}
