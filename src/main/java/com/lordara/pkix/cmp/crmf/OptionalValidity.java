package com.lordara.pkix.cmp.crmf;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.Time;

import java.util.Date;

/** OptionalValidity structure of CRMF.
 * <pre>
 * OptionalValidity ::= SEQUENCE {
 *                        notBefore  [0] Time OPTIONAL,
 *                        notAfter   [1] Time OPTIONAL
 *                }
 * </pre>                
 */
public class OptionalValidity implements ASN1Type
{
    private Time notAfter = null;
    private Time notBefore = null;
    private boolean forceGeneralizedTime;

    /** Decodes this Validity using the ASN.1 decoder provided.
     * @param dec the ASN.1 decoder to use
     */
    @Override
    public void decode(ASN1Decoder dec)
    {
        int where = dec.decodeSequence();

        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(0)))
            notBefore = null;
        else
        {
            int pos = dec.decodeExplicit(ASN1Tag.makeContextTag(0));

            if (notBefore == null)
                notBefore = new Time();
            notBefore.decode(dec);
            dec.endOf(pos);
        }

        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(1)))
            notAfter = null;
        else
        {
            int pos = dec.decodeExplicit(ASN1Tag.makeContextTag(1));

            if (notAfter == null)
                notAfter = new Time();
            notAfter.decode(dec);
            dec.endOf(pos);
        }

        dec.endOf(where);
    }

    /** Encodes this Validity using the ASN.1 encoder provided.
     * @param enc the ASN.1 encoder to use
     */
    @Override
    public void encode(ASN1Encoder enc)
    {
        if (notAfter == null && notBefore == null)
            return;

        int where = enc.encodeSequence();
        if (notBefore != null)
        {
            int pos = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
            notBefore.encode(enc);
            enc.endOf(pos);
        }
        if (notAfter != null)
        {
            int pos = enc.encodeExplicit(ASN1Tag.makeContextTag(1));
            notAfter.encode(enc);
            enc.endOf(pos);
        }
        enc.endOf(where);
    }

    /** Returns the requested notAfter date and time.
     * @return the requested notAfter date and time, or null if absent
     */
    public Date getNotAfter()
    {
        if (notAfter == null)
            return null;
        else
            return notAfter.getTime();
    }

    /** Returns the requested notBefore date and time.
     * @return the requested notBefore date and time, or null if absent
     */
    public Date getNotBefore()
    {
        if (notBefore == null)
            return null;
        else
            return notBefore.getTime();
    }

    /**
     * Sets forceGeneralizedTime flag.
     * @param forceGeneralizedTime
     *        whether GeneralizedTime should be forced for notBefore and notAfter
     */
    public void setForceGeneralizedTime(boolean forceGeneralizedTime)
    {
        this.forceGeneralizedTime = forceGeneralizedTime;
    }

    /** Sets the requested notAfter date and time.
     * @param date the notAfter date, or null to remove it
     */
    public void setNotAfter(Date date)
    {
        if (date == null)
            notAfter = null;
        else if (notAfter == null)
            notAfter = new Time(date);
        else
            notAfter.setTime(date);
    }

    /** Sets the requested notBefore date and time.
     * @param date the notBefore date, or null to remove it
     */
    public void setNotBefore(Date date)
    {
        if (date == null)
            notBefore = null;
        else if (notBefore == null)
            notBefore = new Time(date);
        else
            notBefore.setTime(date);
    }

    /**
     * @return whether GeneralizedTime is forced regardless of year.
     */
    public boolean useGeneralizedTime()
    {
        return forceGeneralizedTime;
    }
}
