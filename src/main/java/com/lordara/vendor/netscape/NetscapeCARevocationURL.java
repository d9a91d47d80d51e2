package com.lordara.vendor.netscape;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.x509.extensions.SettableExtension;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.X509Certificate;

public class NetscapeCARevocationURL extends Extension
    implements SettableExtension {
    /************************************************************************
     * Constants
     ***********************************************************************/
    /** 
     * The OID for this extension.
     */ 
    public static final String OID = "2.16.840.1.113730.1.4";

    /************************************************************************
     * Member Variables
     ***********************************************************************/
    private String              caRevocationURL = null;

    /************************************************************************
     * Constructors
     ***********************************************************************/
    /**
     * Create with default constructor.
     */
    public NetscapeCARevocationURL() {
        this(false, "");
    }

    /**
     * Construct with parameters.
     * 
     * @param isCritical True if this extension must be honored, false otherwise.
     * @param url The CA revocation URL.
     */
    public NetscapeCARevocationURL(boolean isCritical,
                                   String  url) {
        super();
        super.setExtensionID(OID);
        super.setCritical(isCritical);
        this.set(url);
    }
    
    /**
     * Construct with parameters.
     * 
     * @param isCritical True if this extension must be honored, false otherwise.
     * @param url The CA revocation URL.
     */
    public NetscapeCARevocationURL(boolean isCritical,
                                   URL     url) {
        this(isCritical, url.toString());
    }
    
    /**
     * Construct with encoded parameters. This constructor makes a copy of
     * the array of bytes passed in.
     *
     * @param encodedBytes An array of bytes containing the DER-encoded
     * extnValue structure.  That is, bytes of the encoding such as:
     * <pre>
     *    CONTENT OCTET STRING
     *      ...
     * EXTN SEQUENCE
     *   EXTNVALUE OCTET STRING
     *
     * Should start with the bytes "0x04".
     * </pre>
     */
    public NetscapeCARevocationURL(byte[] encodedBytes) {
        this(); /* call default constructor */
        this.extensionValue = (byte[])encodedBytes.clone();
        this.stripHeader();
    }

    /************************************************************************
     * Protected Methods
     ***********************************************************************/
    /**
     * Decode the specific content of this extension. Should be called by 
     * Extension in decode(), after the header has been stripped. It is safe
     * to assume that the extensionValue field already contains the raw
     * encoded extension bytes.
     */
    protected void decodeContent() {
        DERDecoder decoder = new DERDecoder(this.extensionValue);
        this.caRevocationURL = decoder.decodeIA5String();
    }

    /**
     * Encode the content of this extension. Should be called in encode()
     * prior to calling attachHeader(). This method should set the 
     * extensionValue field with the raw encoded extension bytes.
     */
    protected void prepareEncode() {
        DEREncoder encoder = new DEREncoder();
        encoder.encodeIA5String(this.caRevocationURL);
        this.extensionValue = encoder.toByteArray();
    }

    /** 
     * Determine if the body of this extension should be skipped when encoding.
     *
     * @return True if the CA revocation URL is missing or empty and encoding
     * should be skipped, false if not.
     */
    protected boolean skipEncoding() {
        if( this.caRevocationURL == null ||
            this.caRevocationURL.length() == 0 ) {
            return true;
        } else {
            return false;
        }
    }
    
    /************************************************************************
     * Public Methods
     ***********************************************************************/
    /**
     * Get the CA revocation URL string.
     *
     * @return The CA revocation URL.
     */
    public String getCARevocationURL() {
        return this.caRevocationURL;
    }

    /**
     * Get the CA revocation URL as a URL object.
     *
     * @return The CA revocation URL as a URL object.
     * @throws MalformedURLException If there is an issue with this URL.
     */
    public URL getCARevocationURLAsURL() throws MalformedURLException {
        return new URL(this.caRevocationURL);
    }

    /**
     * Load the extension with a CA revocation URL string.
     *
     * @param isCritical True if this extension is critical, false if not.
     * @param list The CA revocation URL string.
     * @param addedBy A certificate; not used.
     * @return Always true.
     */
    public boolean loadExtension(boolean isCritical,
                                 String list,
                                 X509Certificate addedBy) {
        super.setCritical(isCritical);
        this.caRevocationURL = new String(list);
        return true;
    }

    /**
     * Sets the CA revocation URL for this extension.
     * 
     * @param caRevocationURL The string to use as the CA revocation URL.
     */
    public void set(String caRevocationURL) {
        super.dirty = true;
        this.caRevocationURL = new String(caRevocationURL);
    }

    /**
     * Set the CA revocation URL for this extension.
     *
     * @param caRevocationURL The URL object to use as the CA revocation URL.
     */
    public void set(URL caRevocationURL) {
        super.dirty = true;
        this.caRevocationURL = caRevocationURL.toString();
    }
}
