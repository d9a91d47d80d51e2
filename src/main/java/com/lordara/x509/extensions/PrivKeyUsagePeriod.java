/*
 * Models the private key usage period extension: an optional start time and an optional end time,
 * each a GeneralizedTime under context tags [0] and [1] inside one SEQUENCE. decodeContent turns
 * extensionValue into the two dates, and prepareEncode turns the dates back into extensionValue.
 * skipEncoding tells the Extension base when there is nothing to write. Dates are copied on the
 * way in and on the way out, so callers cannot change the stored values through a Date they hold.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.util.Date;

public class PrivKeyUsagePeriod extends Extension {

    public final static String OID    = "2.5.29.16";

    private Date notBefore = null;
    private Date notAfter  = null;


    public PrivKeyUsagePeriod() {
        super();
        setExtensionID(OID);
        setCritical(false);
    }


    public PrivKeyUsagePeriod(Date notBefore, Date notAfter) {
        this();
        this.notBefore = (notBefore != null) ? new Date(notBefore.getTime()) : null;
        this.notAfter = (notAfter != null) ? new Date(notAfter.getTime()) : null;
    }


    /**
     * The bytes are cloned, so later changes made by the caller to its array do not reach this
     * object.
     */
    public PrivKeyUsagePeriod(byte[] extVal) throws CloneNotSupportedException {
        this();
        extensionValue = (byte[])extVal.clone();
        stripHeader();
    }


    @Override
    protected void decodeContent() {
        BERDecoder decoder = new DERDecoder(extensionValue);

        int seq = decoder.decodeSequence();

        // A true result from nextIsOptional means [0] is absent and notBefore stays null;
        // otherwise the implicit tag is announced before the time is read.
        if (decoder.nextIsOptional(ASN1Tag.makeContextTag(0)) == true) {
            notBefore = null;
        } else {
            decoder.nextIsImplicit(ASN1Tag.makeContextTag(0));
            notBefore = decoder.decodeGeneralizedTime();
        }

        // The [1] end time follows the same pattern, so either date or both may be missing.
        if (decoder.nextIsOptional(ASN1Tag.makeContextTag(1)) == true) {
            notAfter = null;
        } else {
            decoder.nextIsImplicit(ASN1Tag.makeContextTag(1));
            notAfter = decoder.decodeGeneralizedTime();
        }

        decoder.endOf(seq);

    }


    @Override
    protected void prepareEncode() {
        DEREncoder encoder = new DEREncoder();
        int seq = encoder.encodeSequence();

        // Absent dates are left out rather than encoded, so a period with only notAfter set
        // encodes as a SEQUENCE holding just [1].
        if (notBefore != null) {
            encoder.nextIsImplicit(ASN1Tag.makeContextTag(0));
            encoder.encodeGeneralizedTime(notBefore);
        }

        if (notAfter != null) {
            encoder.nextIsImplicit(ASN1Tag.makeContextTag(1));
            encoder.encodeGeneralizedTime(notAfter);
        }

        encoder.endOf(seq);
        extensionValue = encoder.toByteArray();

    }


    @Override
    protected boolean skipEncoding() {

        // With neither date set there is no content to encode.
        if ( (notBefore == null) &&
             (notAfter == null) )
            return true;
        else
            return false;

    }


    public Date getNotBefore() {
        return (notBefore != null) ? new Date(notBefore.getTime()) : null;
    }


    public Date getNotAfter() {
        return (notAfter != null) ? new Date(notAfter.getTime()) : null;
    }


    public void setNotBefore(Date newNotBefore) {
        // Each setter raises the inherited dirty flag before storing its copy of the date.
        dirty = true;
        notBefore = (newNotBefore != null) ? new Date(newNotBefore.getTime()) : null;
    }


    public void setNotAfter(Date newNotAfter) {
        dirty = true;
        notAfter = (newNotAfter != null) ? new Date(newNotAfter.getTime()) : null;
    }


    @Override
    public void toString(StringBuffer sb, int indent) {
        appendIndent(sb, indent);
        sb.append("X509v3 Private Key Usage Period:");
        if (critical)
            sb.append(" critical");
        sb.append('\n');

        // skipEncoding is reused here, so a period with no dates prints as "<empty>".
        if (skipEncoding() == true) {
            appendIndent(sb, indent+1);
            sb.append("<empty>\n");

        } else {

            if (notBefore != null) {
                appendIndent(sb, indent+1);
                sb.append("Not Before : ");
                sb.append(notBefore);
                sb.append('\n');
            }

            if (notAfter != null) {
                appendIndent(sb, indent+1);
                sb.append("Not After : ");
                sb.append(notAfter);
                sb.append('\n');
            }

        }

    }

}
