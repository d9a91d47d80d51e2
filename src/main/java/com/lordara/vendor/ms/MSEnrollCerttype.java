package com.lordara.vendor.ms;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.x509.extensions.SettableExtension;

import java.security.cert.X509Certificate;

public class MSEnrollCerttype extends Extension
    implements SettableExtension {

    /************************************************************************
     * Constants
     ***********************************************************************/
    /**
     * The OID for this extension.
     */
    public static final String OID = "1.3.6.1.4.1.311.20.2";

    /************************************************************************
     * Member Variables
     ***********************************************************************/
    private String certType = null;

    /************************************************************************
     * Constructors
     ***********************************************************************/
    /**
     * Create with default constructor.
     */
    public MSEnrollCerttype() {
        this(false, "");
    }

    /**
     * Construct with parameters.
     *
     * @param isCritical True if this extension must be honored, false otherwise.
     * @param certType The certificate type.
     */
    public MSEnrollCerttype(boolean isCritical,
                            String     certType) {
        super();
        super.setExtensionID(OID);
        super.setCritical(isCritical);
        this.certType = new String(certType);
    }

    /**
     * Construct from a byte array.
     *
     * @param encodedArray The DER encoded extension bytes.
     */
    public MSEnrollCerttype(byte[] encodedArray) {
        this(); // Call default constructor here
        this.extensionValue = (byte[])encodedArray.clone();
        this.stripHeader(); // Strip the octet string & other header data.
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
        this.certType = decoder.decodeBMPString();
    }

    /**
     * Encode the content of this extension. Should be called in encode()
     * prior to calling attachHeader(). This method should set the
     * extensionValue field with the raw encoded extension bytes.
     */
    protected void prepareEncode() {
        DEREncoder encoder = new DEREncoder();
        encoder.encodeBMPString(this.certType);
        this.extensionValue = encoder.toByteArray();
    }

    /**
     * Determine if the body of this extension should be skipped when encoding.
     *
     * @return True if the certificate type is missing or empty and encoding
     * should be skipped, false if not.
     */
    protected boolean skipEncoding() {
        if (this.certType == null || this.certType.length() == 0)
            return true;
        else
            return false;
    }

    /************************************************************************
     * Public Methods
     ***********************************************************************/
    /**
     * Get the certificate type.
     *
     * @return The certificate type string.
     */
    public String getCertType() {
        return this.certType;
    }

    /**
     * Load the extension with a certificate type string.
     *
     * @param isCritical True if this extension is critical, false if not.
     * @param list The certificate type string.
     * @param addedBy A certificate; not used.
     * @return Always true.
     */
    public boolean loadExtension(boolean isCritical,
                                 String list,
                                 X509Certificate addedBy) {
        super.setCritical(isCritical);
        this.certType = new String(list);
        return true;
    }

    /**
     * Set the certificate type for this extension.
     *
     * @param certType The certificate type string.
     */
    public void set(String certType) {
        super.dirty = true;
        this.certType = new String(certType);
    }

}
