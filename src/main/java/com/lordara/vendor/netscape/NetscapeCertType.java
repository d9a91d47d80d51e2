package com.lordara.vendor.netscape;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;
import com.lordara.x509.extensions.SettableExtension;

import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

public class NetscapeCertType extends Extension
    implements SettableExtension {

    /************************************************************************
     * Constants
     ***********************************************************************/
    /** 
     * The OID for this extension.
     */ 
    public static final String OID = "2.16.840.1.113730.1.1";

    // Values for the usage bits
    public static final byte SSL_CLIENT     = (byte)0x80;

    public static final byte SSL_SERVER     = (byte)0x40;

    public static final byte SMIME          = (byte)0x20;

    public static final byte OBJECT_SIGNING = (byte)0x10;

    public static final byte RESERVED       = (byte)0x08;

    public static final byte SSL_CA         = (byte)0x04;

    public static final byte SMIME_CA       = (byte)0x02;

    public static final byte OBJECT_SIGNING_CA = (byte)0x01;
	
    /************************************************************************
     * Member Variables
     ***********************************************************************/
    private byte usageIndex = (byte)0x00;
    private byte usageBits  = (byte)0x00;

    // Masks that clear the lowest n bits, indexed by n.
    private static final byte[] usageMasks = 
    { (byte)0xFF,(byte)0xFE,(byte)0xFC,(byte)0xF8,(byte)0xF0,
      (byte)0xE0,(byte)0xC0,(byte)0x80,(byte)0x00 };

    /************************************************************************
     * Constructors
     ***********************************************************************/
    /**
     * Create with default constructor.
     */
    public NetscapeCertType() {
        this(false, (byte)0x00);
    }

    /**
     * Construct with parameters.
     * 
     * @param isCritical True if this extension must be honored, false otherwise.
     * @param usage The usage bits.
     */
    public NetscapeCertType(boolean isCritical,
                            byte    usage) {
        super();
        super.setExtensionID(OID);
        super.setCritical(isCritical);
        this.usageIndex = (byte)0x00;
        this.usageBits = usage;
    }

    /**
     * Construct with an array of encoded bytes. This constructor makes a
     * copy of the array of bytes passed in.
     *
     * @param encodedBytes The DER encoded extension bytes.
     */
    public NetscapeCertType(byte[] encodedBytes) {
        this(); /* calls default constructor */
        this.extensionValue = (byte[])encodedBytes.clone();
        this.stripHeader();
    }

    /***********************************************************************
     * Protected Methods
     **********************************************************************/
    /**
     * Decode the specific content of this extension. Should be called by 
     * Extension in decode(), after the header has been stripped. It is safe
     * to assume that the extensionValue field already contains the raw
     * encoded extension bytes.
     */
    protected void decodeContent() {
        byte tempLen;       

        // Decoded by hand: tag, length, unused bits, usage bits.
        if( this.extensionValue.length < 4 ) {
            throw sneakyThrow(new ASN1Exception("Illegal Encoding"));
        }
        tempLen = this.extensionValue[1];
	
        if( this.extensionValue[0] != 0x03 || tempLen < 2
            || this.extensionValue[2] < 0 || this.extensionValue[2] > 8 ) {
            throw sneakyThrow(new ASN1Exception("Illegal Encoding"));
        }

        this.usageIndex = this.extensionValue[2];
        this.usageBits  = this.extensionValue[3];
    }

    /**
     * Encode the content of this extension. Should be called in encode()
     * prior to calling attachHeader(). This method should set the 
     * extensionValue field with the raw encoded extension bytes.
     */
    protected void prepareEncode() {
        // Encoded by hand as a bit string with a single usage byte.
        byte[] contentBuffer = new byte[4];

        contentBuffer[0] = 0x03;
        contentBuffer[1] = 0x02;
		
        contentBuffer[2] = this.usageIndex;
		
        contentBuffer[3] = (byte)(this.usageBits & this.usageMasks[this.usageIndex]);
		
        this.extensionValue = contentBuffer;
    }

    /** 
     * Determine if the body of this extension should be skipped when encoding.
     *
     * @return True if no usage bits are set and encoding should be skipped,
     * false if not.
     */
    protected boolean skipEncoding() {
        if( this.usageBits == 0x00 )
            return true;
        else
            return false;
    }

    /************************************************************************
     * Public Methods
     ***********************************************************************/
    /**
     * There is no get for usage, just compare the value you are interested in
     * with this.
     *
     * @param usage A usage allowed vendor-specific constant.
     * @return true if that usage state is allowed for this netscape extension.
     * false otherwise.
     */
    public boolean isProperUsage(byte usage) {
        return ((usage & this.usageBits) != 0); 
    }

    /**
     * Load the usage bits from a list of type names separated by whitespace
     * or commas.
     *
     * @param isCritical True if this extension is critical, false if not.
     * @param list The list of usage type names.
     * @param addedBy A certificate; not used.
     * @return Always true.
     */
    public boolean loadExtension(boolean isCritical,
                                 String  list,
                                 X509Certificate addedBy) {
        String delim = "\t\n\r\f, ";
				
        super.setCritical(isCritical);
        StringTokenizer t = new StringTokenizer(list, delim);
		
        while( t.hasMoreTokens() ) {
            String typeStr = t.nextToken().toLowerCase();

            if( typeStr.equals("client") )
                this.usageBits |= NetscapeCertType.SSL_CLIENT;
            else if( typeStr.equals("server") )
                this.usageBits |= NetscapeCertType.SSL_SERVER;
            else if( typeStr.equals("email") ) 
                this.usageBits |= NetscapeCertType.SMIME;
            else if( typeStr.equals("object") )
                this.usageBits |= NetscapeCertType.OBJECT_SIGNING;
            else if( typeStr.equalsIgnoreCase("sslCA") )
                this.usageBits |= NetscapeCertType.SSL_CA;
            else if( typeStr.equalsIgnoreCase("emailCA") )
                this.usageBits |= NetscapeCertType.SMIME_CA;
            else if( typeStr.equalsIgnoreCase("objectCA") )
                this.usageBits |= NetscapeCertType.OBJECT_SIGNING_CA;
            else if( typeStr.equals("reserved") )
                this.usageBits |= NetscapeCertType.RESERVED;
        } // while more tokens

        return true;
    } // loadExtension

    /**
     * Remove a usage type from the allowed usages for this extension.
     *
     * @param usage A usage vendor-specific constant.
     */
    public void removeUsage(byte usage) {
        super.dirty = true;
        this.usageIndex = 0x00;
        this.usageBits &= (~usage);
    }

    /**
     * Set a usage type as allowed for this extension.
     *
     * @param usage A usage vendor-specific constant.
     */
    public void setUsage(byte usage) {
        super.dirty = true;
        this.usageIndex = 0x00;
        this.usageBits |= usage;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

} // class NetscapeCertType
