package com.lordara.vendor.netscape;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.x509.extensions.SettableExtension;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.X509Certificate;

public class NetscapeCertRenewalURL extends Extension
    implements SettableExtension {
    /************************************************************************
     * Constants
     ***********************************************************************/
    /**
     * The OID for this extension.
     */
    public static final String OID = "2.16.840.1.113730.1.7";

    /************************************************************************
     * Member Variables
     ***********************************************************************/
    private String              certRenewalURL = null;

    /************************************************************************
     * Constructors
     ***********************************************************************/
    /**
     * Create with default constructor.
     */
    public NetscapeCertRenewalURL() {
        this(false, "");
    }

    /**
     * Construct with parameters.
     *
     * @param isCritical True if this extension must be honored, false otherwise.
     * @param url The certificate renewal URL.
     */
    public NetscapeCertRenewalURL(boolean isCritical,
                                  String url) {
        super();
        super.setExtensionID(OID);
        super.setCritical(isCritical);
        this.set(url);
    }

    /**
     * Construct with parameters.
     *
     * @param isCritical True if this extension must be honored, false otherwise.
     * @param url The certificate renewal URL.
     */
    public NetscapeCertRenewalURL(boolean isCritical,
                                  URL url) {
        this(isCritical, url.toString());
    }

    /**
     * Construct with encoded parameters. This constructor takes a copy of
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
    public NetscapeCertRenewalURL(byte[] encodedBytes) {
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
        this.certRenewalURL = decoder.decodeIA5String();
    }

    /**
     * Encode the content of this extension. Should be called in encode()
     * prior to calling attachHeader(). This method should set the 
     * extensionValue field with the raw encoded extension bytes.
     */
    protected void prepareEncode() {
        DEREncoder encoder = new DEREncoder();
        encoder.encodeIA5String(this.certRenewalURL);
        this.extensionValue = encoder.toByteArray();
    }

    /** 
     * Determine if the body of this extension should be skipped when encoding.
     *
     * @return True if the certificate renewal URL is missing or empty and
     * encoding should be skipped, false if not.
     */
    protected boolean skipEncoding() {
        if( this.certRenewalURL == null || this.certRenewalURL.length() == 0 ) {
            return true;
        } else {
            return false;
        }
    }
    
    /************************************************************************
     * Public Methods
     ***********************************************************************/
    /**
     * Get the certificate renewal URL string.
     *
     * @return The certificate renewal URL.
     */
    public String getCertRenewalURL() {
        return this.certRenewalURL;
    }

    /**
     * Get the certificate renewal URL as a URL object.
     *
     * @return The certificate renewal URL as a URL object.
     * @throws MalformedURLException If there is an issue with this URL.
     */
    public URL getCertRenewalURLAsURL() throws MalformedURLException {
        return new URL(this.certRenewalURL);
    }

    /**
     * Load the extension with a certificate renewal URL string.
     *
     * @param isCritical True if this extension is critical, false if not.
     * @param list The certificate renewal URL string.
     * @param addedBy A certificate; not used.
     * @return Always true.
     */
    public boolean loadExtension(boolean isCritical,
                                 String list,
                                 X509Certificate addedBy) {
        super.setCritical(isCritical);
        this.certRenewalURL = new String(list);
        return true;
    }

    /**
     * Sets the certificate renewal URL for this extension.
     * 
     * @param certRenewalURL The string to use as the certificate renewal URL.
     */
    public void set(String certRenewalURL) {
        super.dirty = true;
        this.certRenewalURL = new String(certRenewalURL);
    }

    /**
     * Set the certificate renewal URL for this extension.
     *
     * @param certRenewalURL The URL object to use as the certificate renewal URL.
     */
    public void set(URL certRenewalURL) {
        super.dirty = true;
        this.certRenewalURL = certRenewalURL.toString();
    }

}
