package com.lordara.vendor.netscape;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.x509.extensions.SettableExtension;

import java.security.cert.X509Certificate;

public class NetscapeComment extends Extension
    implements SettableExtension {

    /************************************************************************
     * Constants
     ***********************************************************************/
    /** 
     * The OID for this extension.
     */ 
    public static final String OID = "2.16.840.1.113730.1.13";

    /************************************************************************
     * Member Variables
     ***********************************************************************/
    private String              comment = null;

    /************************************************************************
     * Constructors
     ***********************************************************************/
    /**
     * Create with default constructor.
     */
    public NetscapeComment() {
        this(false, "");
    }

    /**
     * Construct with parameters.
     * 
     * @param isCritical True if this extension must be honored, false otherwise.
     * @param comment The comment text.
     */
    public NetscapeComment(boolean isCritical,
                           String  comment) {
        super();
        super.setExtensionID(OID);
        super.setCritical(isCritical);
        this.comment = new String(comment);
    }

    /**
     * Construct with an array of encoded bytes. This constructor makes a
     * copy of the array of bytes passed in.
     *
     * @param encodedBytes The DER encoded extension bytes.
     */
    public NetscapeComment(byte[] encodedBytes) {
        this(); /* call default constructor */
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
        DERDecoder decoder = new DERDecoder(this.extensionValue);
        this.comment = decoder.decodeIA5String();
    }

    /**
     * Encode the content of this extension. Should be called in encode()
     * prior to calling attachHeader(). This method should set the 
     * extensionValue field with the raw encoded extension bytes.
     */
    protected void prepareEncode() {
        DEREncoder encoder = new DEREncoder();
        encoder.encodeIA5String(this.comment);
        this.extensionValue = encoder.toByteArray();
    }

    /** 
     * Determine if the body of this extension should be skipped when encoding.
     *
     * @return True if the comment is missing or empty and encoding should be
     * skipped, false if not.
     */
    protected boolean skipEncoding() {
        if( this.comment == null || this.comment.length() == 0 ) {
            return true;
        } else {
            return false;
        }
    }

    /************************************************************************
     * Public Methods
     ***********************************************************************/
    /**
     * Get the comment.
     *
     * @return The comment inside this extension.
     */
    public String getComment() {
        return this.comment;
    }
	
    /**
     * Load the extension with a comment string.
     *
     * @param isCritical True if this extension is critical, false if not.
     * @param list The comment text.
     * @param addedBy A certificate; not used.
     * @return Always true.
     */
    public boolean loadExtension(boolean isCritical,
                                 String list,
                                 X509Certificate addedBy) {
        super.setCritical(isCritical);
        this.comment = new String(list);
        return true;
    }
	
    /**
     * Set a new value for this comment.
     *
     * @param comment The new comment 
     */
    public void set(String comment) {
        super.dirty = true;
        this.comment = new String(comment);
    }

}
