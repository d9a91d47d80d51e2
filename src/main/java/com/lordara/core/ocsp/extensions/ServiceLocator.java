package com.lordara.core.ocsp.extensions;

import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Name;
import com.lordara.x509.extensions.AuthorityInfoAccess;

/***
 * ServiceLocator is a standard certificate extension used to specify
 * the location of certificate status validation services (The location of the OCSP Responder)
 * a <code>ServiceLocator</code> object represents the <i>id-pkix-ocsp-service-locator</i> extension.
 * <p>According to RFC2560:
 * <br><p><blockquote>
 * <pre>
 ServiceLocator ::= SEQUENCE {
       issuer    Name,
       locator   AuthorityInfoAccess }
 * </pre>
 * </blockquote><p>
 *
 *@see 		Extension, AuthorityInfoAccess
 */

public class ServiceLocator extends AuthorityInfoAccess {

    /** ServiceLocator extension OID value */
    public static final String OID = "1.3.6.1.5.5.7.48.1.7";

    protected Name  issuer;

    /**
     * Creates an empty non-critical <code>ServiceLocator</code> extension using the
     * default OID value.
     *
     */
    public ServiceLocator() {
        setExtensionID(OID);
        setCritical(false);
        // Starts as an empty Name so setIssuer(String) has an object to fill in.
        issuer = new Name();
    }

    /**
     * Creates a non-critical <code>ServiceLocator</code> extension using
     * the default OID value.
     *
     * @param value		the DER encoded value of the extension.
     */
    public ServiceLocator(byte[] value) {
        this();
        extensionValue = (byte[])value.clone();
        stripHeader();
    }


    /**
     * Decodes the content of the <code>ServiceLocator</code> extension from
     * the DER-encoded value.
     */
    @Override
    protected void decodeContent()
    {
        // the locator part is decoded by the superclass, after which the full value is restored
        byte[] fullValue = this.extensionValue;
        BERDecoder asn1 = new DERDecoder(fullValue);

        int sequence = asn1.decodeSequence();
        issuer.decode(asn1);

        // The superclass decodes from extensionValue, so only the locator bytes are put there for
        // the call. If that decode throws, the field is left holding just the locator part.
        this.extensionValue = asn1.decodeAnyAsByteArray();
        asn1.endOf(sequence);

        super.decodeContent();
        // Restores the full encoding so extensionValue still holds issuer and locator together.
        this.extensionValue = fullValue;
	}

    /**
     * Prepares to encode the <code>ServiceLocator</code> extension
     * values.
     */
    @Override
    protected void prepareEncode()
    {
        // Must run first: it leaves the locator encoding in extensionValue, which is then wrapped
        // after the issuer.
        super.prepareEncode();

        DEREncoder  asn1 = new DEREncoder();
        int seq = asn1.encodeSequence();

        issuer.encode(asn1);
        asn1.encodeAny(extensionValue);

        asn1.endOf(seq);
        extensionValue = asn1.toByteArray();
    }

    /**
	 * Returns <code>true</code> if this extension is not used.
	 */
	@Override
	protected boolean skipEncoding()
	{
        // Depends only on the locator entries; an issuer alone is not enough for the extension to
        // be encoded.
        return super.skipEncoding();
	}

    /**
     * Gets the name of the issuer for which information is sought.
     *
     * @return 		the name of the issuer
     */
    public Name getIssuer()
    {
        return issuer;
    }


    /**
     * Sets the name of the issuer for which information is sought.
     *
     * @param issuer	the name of the issuer
     */
    public void setIssuer(Name issuer) {
        // Replaces the reference; a null issuer breaks setIssuer(String) and encoding.
        dirty = true;
        this.issuer = issuer;
    }

    /**
     * Sets the name of the issuer for which information is sought.
     *
     * @param issuer	the distiguished name of the issuer
     */
    public void setIssuer(String issuer) {
        // Changes the existing Name in place, so a Name returned earlier by getIssuer sees the new
        // value.
        dirty = true;
        this.issuer.set(issuer);
    }

}
