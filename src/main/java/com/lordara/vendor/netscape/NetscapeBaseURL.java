package com.lordara.vendor.netscape;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.x509.extensions.SettableExtension;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.X509Certificate;

public class NetscapeBaseURL extends Extension
    implements SettableExtension {
    /************************************************************************
     * Constants
     ***********************************************************************/
    /** 
     * The OID for this extension.
     */ 
    public static final String OID = "2.16.840.1.113730.1.2";

    /************************************************************************
     * Member Variables
     ***********************************************************************/
    private String              baseURL = null;

    /************************************************************************
     * Constructors
     ***********************************************************************/
    /**
     * Create with default constructor.
     */
    public NetscapeBaseURL() {
        this(false, "");
    }

    /**
     * Construct with parameters.
     * 
     * @param isCritical True if this extension must be honored, false otherwise.
     * @param url The URL to use as a base for all links.
     */
    public NetscapeBaseURL(boolean isCritical,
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
     * @param url The URL to use as a base for all links.
     */
    public NetscapeBaseURL(boolean isCritical,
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
    public NetscapeBaseURL(byte[] encodedBytes) {
        this(); // call default constructor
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
        this.baseURL = decoder.decodeIA5String();
    }

    /**
     * Encode the content of this extension. Should be called in encode()
     * prior to calling attachHeader(). This method should set the 
     * extensionValue field with the raw encoded extension bytes.
     */
    protected void prepareEncode() {
        DEREncoder encoder = new DEREncoder();
        encoder.encodeIA5String(this.baseURL);
        this.extensionValue = encoder.toByteArray();
    }

    /** 
     * Determine if the body of this extension should be skipped when encoding.
     *
     * @return True if the base URL is missing or empty and encoding should
     * be skipped, false if not.
     */
    protected boolean skipEncoding() {
        if (this.baseURL == null || this.baseURL.length() == 0)
            return true;
        else
            return false;
    }
    
    /************************************************************************
     * Public Methods
     ***********************************************************************/
    /**
     * Get the base URL string.
     *
     * @return The base URL.
     */
    public String getBaseURL() {
        return this.baseURL;
    }

    /**
     * Get the base URL as a URL object.
     *
     * @return The base URL as a URL object.
     * @throws MalformedURLException If there is an issue with this URL.
     */
    public URL getBaseURLAsURL() throws MalformedURLException {
        return new URL(this.baseURL);
    }

    /**
     * Load the extension with a base URL string.
     *
     * @param isCritical True if this extension is critical, false if not.
     * @param list The base URL string.
     * @param addedBy A certificate; not used.
     * @return Always true.
     */
    public boolean loadExtension(boolean isCritical,
                                 String list,
                                 X509Certificate addedBy) {
        super.setCritical(isCritical);
        this.baseURL = new String(list);
        return true;
    }

    /**
     * Sets the base URL for this extension.
     * 
     * @param baseURL The string to use as a base URL.
     */
    public void set(String baseURL) {
        super.dirty = true;
        this.baseURL = new String(baseURL);
    }

    /**
     * Set the base URL for this extension.
     *
     * @param baseURL The URL object to use as the base URL.
     */
    public void set(URL baseURL) {
        super.dirty = true;
        this.baseURL = baseURL.toString();
    }

}
