package com.lordara.pkix.cmp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.pkix.cmp.crmf.control.CertId;

import java.math.BigInteger;
import java.util.Date;

/**
 * RevAnnContent is used within a CMP revocation notice message.
 * <pre>
 *    RevAnnContent ::= SEQUENCE
 *    {
 *	    status              INTEGER,
 *	    certId              CertId,
 *	    willBeRevokedAt     GeneralizedTime,
 *	    badSinceDate        GeneralizedTime,
 *	    crlDetails          Extensions  OPTIONAL
 *     }
 *
 *     CertId ::= SEQUENCE
 *     {
 *	    issuer                  GeneralName,
 *	    serialNumber            INTEGER
 *     }
 * </pre>
 */
public class RevAnnContent implements ASN1Type
{

    private int status;
    private CertId certId;
    private Date revokeAt;
    private Date badSince;
    private Extensions extensions;

    /**
     * Empty constructor.
     */
    public RevAnnContent()
    {
	// Both dates default to the moment of construction, so a new object can be encoded before any
	// setter is called.
	certId = new CertId();
	revokeAt = new Date();
	badSince = new Date();
	extensions = new Extensions();
    }

    /**
     * Add the X.509 v3 {@link com.lordara.asn1.useful.Extension Extension}.
     *
     * @param ext The Extension.
     */
    public void addExtension(Extension ext)
    {
	extensions.add(ext);
    }

    /**
     * This method implements ASN1Type.
     *
     * @param decoder The ASN1Decoder.
     */
    public void decode(ASN1Decoder decoder)
    {
	int nested = decoder.decodeSequence();
	status = decoder.decodeIntegerAsInt();
	certId.decode(decoder);
	revokeAt = decoder.decodeGeneralizedTime();
	badSince = decoder.decodeGeneralizedTime();
	// 16 is the SEQUENCE tag that Extensions starts with. When crlDetails is absent, extensions
	// left from an earlier use are cleared.
	if(decoder.nextIsOptional(16))
	    extensions.clear();
	else
	    extensions.decode(decoder);
	decoder.endOf(nested);
    }

    /**
     * This method implements ASN1Type.
     *
     * @param encoder The ASN1Encoder.
     */
    public void encode(ASN1Encoder encoder)
    {
	int nested = encoder.encodeSequence();
	encoder.encodeInteger(status);
	// certId is written as its already-encoded bytes.
	encoder.encodeAny(certId.getEncoded());
	encoder.encodeGeneralizedTime(revokeAt);
	encoder.encodeGeneralizedTime(badSince);
	// crlDetails is omitted when empty, so decoding that output gives an empty Extensions, not
	// null.
	if(extensions.size() > 0)
	    extensions.encode(encoder);
	encoder.endOf(nested);
    }

    /**
     * Get the date since which the certificate is bad.
     * @return The Date.
     */
    public Date getBadSince()
    {
	// Returns a copy so that changes by the caller cannot reach the stored date.
	return new Date(badSince.getTime());
    }

    /**
     * Get the X.509 v2 CRL Extensions.
     * @return The Extensions.
     */
    public Extensions getCRLDetails()
    {
	// Returns the held Extensions itself, not a copy; changes made to it appear in the next
	// encode.
	return extensions;
    }

    /**
     * Get the X.509 v2 CRL Entry Extension.
     * @param oid The oid of the extensions to retrieve.
     * @return The Extension.
     */
    public Extension getExtension(String oid)
    {
	return extensions.getExtension(oid);
    }

    /**
     * Get the X.509 v2 CRL Entry Extension value.
     * @param oid The oid of the extensions to retrieve.
     * @return The extension value.
     */
    public byte[] getExtensionValue(String oid)
    {
	return extensions.getExtensionValue(oid);
    }

    /**
     * Get the GeneralName of issuer.
     * @return The GeneralName of issuer.
     */
    public GeneralName getIssuer()
    {
	return certId.getIssuer();
    }

    /**
     * Get the date when a certificate will be revoked.
     * @return The Date.
     */
    public Date getRevokeAt()
    {
	return new Date(revokeAt.getTime());
    }

    /**
     * Get the serial number of the certificate.
     * @return The serial number.
     */
    public BigInteger getSerialNumber()
    {
	return certId.getSerial();
    }

    /**
     * Returns status.
     * @return The status.
     */
    public int getStatus()
    {
	return status;
    }

    /**
     * Sets the date since which the certificate is bad.
     * @param date The date.
     */
    public void setBadSince(Date date)
    {
	// Stores a copy of the argument; a null date throws NullPointerException.
	badSince = new Date(date.getTime());
    }

    /**
     * Sets the GeneralName of issuer.
     * @param name The GeneralName of issuer.
     */
    public void setIssuer(GeneralName name)
    {
	certId.setIssuer(name);
    }

    /**
     * Sets the GeneralName of issuer.
     * @param issuer The issuer.
     */
    public void setIssuer(String issuer)
    {
	certId.setIssuer(issuer);
    }

    /**
     * Sets the date when a certificate will be revoked.
     * @param date The date.
     */
    public void setRevokeAt(Date date)
    {
	revokeAt = new Date(date.getTime());
    }

    /**
     * Sets the serial number of the certificate.
     * @param serialNumber The serial number.
     */
    public void setSerialNumber(BigInteger serialNumber)
    {
	certId.setSerialNumber(serialNumber);
    }

    /**
     * Sets status.
     * @param status The status.
     */
    public void setStatus(int status)
    {
	this.status = status;
    }
}
