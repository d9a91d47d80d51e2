/*
 * Reads and writes one X.509 certificate-policy qualifier. A qualifier is either a CPS pointer
 * holding a URI string, or a user notice holding an optional organization with notice numbers and
 * an optional explicit text. decode fills the fields from an ASN1Decoder and records which kind it
 * read in qualifierType. encode writes them back from the same fields, and the set methods fill
 * them when a new qualifier is built. The getters hand out copies, and toString renders the same
 * fields as indented text.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Any;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1StringFactory;
import com.lordara.asn1.ASN1Type;
import com.lordara.cryptox.util.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class PolicyQualifier implements ASN1Type {
    /**
     * Values of qualifierType; each also indexes qualifierOids, so encode can look up the OID from
     * the type directly.
     */
    public static final int CPS = 0;
    public static final int UserNotice = 1;
    private static final ASN1OID[] qualifierOids = new ASN1OID[] {
        new ASN1OID("1.3.6.1.5.5.7.2.1"),
        new ASN1OID("1.3.6.1.5.5.7.2.2")
    };

    /**
     * -1 means no recognised qualifier, and encode then writes nothing.
     */
    private int qualifierType = -1;

    private String cpsUri = null;

    private String explicitText = null;

    private String organization = null;

    /**
     * Holds Integer objects; encode, getNoticeReferences and toString all cast each element to
     * Integer.
     */
    private Vector noticeNumbers = new Vector();

    /**
     * One-element array so it can be handed to ASN1Any.decodeAsString; its first element is later
     * passed to encodeAsString as the string tag for explicitText, and -1 means no tag has been
     * chosen yet.
     */
    private int[] stringTag;


    public PolicyQualifier() {
        qualifierType = -1;
        stringTag = new int[1];
        stringTag[0] = -1;
    }

    @Override
    public void decode(ASN1Decoder decoder) {
        int seq = 0;
        int seq1 = 0;
        ASN1OID pqi = null;
        int i = 0;

        // Earlier values are cleared so a reused object keeps nothing from a previous decode.
        cpsUri = null;
        explicitText = null;
        organization = null;
        noticeNumbers.removeAllElements();

        seq = decoder.decodeSequence();

        pqi = decoder.decodeObjectIdentifier();

        if (pqi.equals(qualifierOids[CPS])) {
            qualifierType = CPS;
            cpsUri = decoder.decodeIA5String();

        }
        else if (pqi.equals(qualifierOids[UserNotice])) {
            qualifierType = UserNotice;
            seq1 = decoder.decodeSequence();

            // 16 is the universal SEQUENCE tag of the optional notice reference
            if (false == decoder.nextIsOptional(16)) {
                int seq2 = decoder.decodeSequence();

                organization = decoder.decodeUTF8String();

                // Notice numbers are read one INTEGER at a time until endOf reports the end of
                // this SEQUENCE OF.
                int seq3 = decoder.decodeSequenceOf();

                while (false == decoder.endOf(seq3)) {

                    i = decoder.decodeIntegerAsInt();
                    noticeNumbers.addElement(new Integer(i));

                }

                // Closes the notice reference sequence before looking for the explicit text.
                decoder.endOf(seq2);

            }


            // Explicit text is optional: if the user notice sequence has not ended yet, one string
            // is read and the sequence is then closed.
            if (false == decoder.endOf(seq1)) {
                explicitText = ASN1Any.decodeAsString(decoder, stringTag);
                decoder.endOf(seq1);
            }

        }
        else {
            // For an unknown qualifier OID the value is skipped whole, so the outer sequence can
            // still be closed, and qualifierType -1 makes encode write nothing.
            qualifierType = -1;
            decoder.skipNextTag();
        }

        decoder.endOf(seq);

    }

    @Override
    public void encode(ASN1Encoder encoder) {
        int seq = 0;
        int seq1 = 0;
        int seq2 = 0;

        // An unset or unrecognised qualifier produces no output at all.
        if (qualifierType < 0)
            return;

        seq = encoder.encodeSequence();

        encoder.encodeObjectIdentifier(qualifierOids[qualifierType]);

        if (qualifierType == CPS){
            encoder.encodeIA5String(cpsUri);


        }
        else {
            seq1 = encoder.encodeSequence();

            // The notice reference is written only when an organization and at least one number
            // both exist; an organization with no numbers is not written.
            if ((organization != null) && (noticeNumbers.size() > 0)) {
                seq2 = encoder.encodeSequence();
                encoder.encodeUTF8String(organization);

                int seq3 = encoder.encodeSequenceOf();
                for (int i=0; i<noticeNumbers.size(); i++) {
                    encoder.encodeInteger(((Integer)noticeNumbers.elementAt(i)).intValue());
                }
                encoder.endOf(seq3);

                encoder.endOf(seq2);

            }

            if (explicitText != null) {
                // While stringTag[0] is still negative, the string type is worked out from the
                // text's content. A PrintableString (19) or NumericString (18) result is turned
                // into VisibleString, so "1234", identified as 18, is written with tag 26. Any
                // other result leaves the tag at -1. A tag chosen here stays in stringTag for
                // later encodes.
                if(stringTag[0] < 0){
                    int tag = ASN1StringFactory.identifyStringTag(explicitText);
                    switch(tag){
                    case 19:   // PrintableString
                    case 18:{  // NumericString
                        stringTag[0] = 26;  // VisibleString
                     } break;
                }

                }
                ASN1Any.encodeAsString(encoder, explicitText, stringTag[0]);
            }

            encoder.endOf(seq1);
        }

        encoder.endOf(seq);

    }


    public String getCPSURI() {
        if (cpsUri == null)
            return null;
        else
            return new String(cpsUri);
    }


    /**
     * Returns null when no CPS URI is held, and throws MalformedURLException when the stored
     * string does not parse as a URL.
     */
    public URL getCPSURIAsURL() throws MalformedURLException {
        if (cpsUri == null)
            return null;
        else
            return new URL(cpsUri);
    }


    public String getExplicitText() {
        if (explicitText == null)
            return null;
        else
            return new String(explicitText);
    }


    /**
     * Returns null, not an empty array, when there are no notice numbers; otherwise it returns the
     * stored Integers unboxed in order.
     */
    public int[] getNoticeReferences() {
        int[] returnValue = null;

        if (noticeNumbers.size() == 0)
            returnValue = null;
        else {
            returnValue = new int[noticeNumbers.size()];
            for (int i=0; i<noticeNumbers.size(); i++) {
                returnValue[i] = ((Integer)noticeNumbers.elementAt(i)).intValue();
            }
        }
        return returnValue;
    }


    public String getOrganization() {
        if (organization == null)
            return null;
        else
            return new String(organization);
    }


     public int getQulifierInfoType() {
         return qualifierType;
     }


    /**
     * Only the type and the URI change; any user-notice fields already set stay in place.
     */
    public void setCPSURI(String theURI) {
        qualifierType = CPS;
        cpsUri = theURI;
    }


    /**
     * theURL must not be null, because its toString is called.
     */
    public void setCPSURI(URL theURL) {
        qualifierType = CPS;
        cpsUri = theURL.toString();
    }

    /**
     * referenceNumbers is copied element by element rather than kept, and null clears the numbers.
     * Its elements must be Integer, because encode and getNoticeReferences cast them.
     */
    public void setUserNotice(String explicitText, String organization, Vector referenceNumbers) {
        qualifierType = UserNotice;
        this.explicitText = (explicitText == null ? null : new String(explicitText));
        this.organization = (organization == null ? null : new String(organization));

        noticeNumbers.removeAllElements();
        if (referenceNumbers != null) {
            for (int i=0; i<referenceNumbers.size(); i++) {
                noticeNumbers.addElement(referenceNumbers.elementAt(i));
            }
        }

    }


    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(80);
        toString(sb, 0);
        return new String(sb);
    }


    /**
     * Notice numbers are printed comma-separated, for example "1, 2, 3", and only when an
     * organization is also present.
     */
    public void toString(StringBuffer sb, int indent) {
        int pqiType = getQulifierInfoType();

        StringUtil.indent(sb, indent);
        if (pqiType == CPS) {
            sb.append("CPS : ");
            sb.append(cpsUri);
            sb.append('\n');

        } else {
            sb.append("User Notice :\n");
            if (organization != null) {
                StringUtil.indent(sb, indent+1);
                sb.append("Organization : ");
                sb.append(organization);
                sb.append('\n');
                if (noticeNumbers.size() > 0) {
                    StringUtil.indent(sb, indent+1);
                    sb.append("Notice Numbers : ");
                    Integer tempNoticeNumber;
                    for (int j=0; j<noticeNumbers.size(); j++) {
                        tempNoticeNumber = (Integer)noticeNumbers.elementAt(j);
                        sb.append(tempNoticeNumber);
                        if (j < noticeNumbers.size()-1)
                            sb.append(", ");
                    }
                    sb.append('\n');
                }
            }
            if (explicitText != null) {
                StringUtil.indent(sb, indent+1);
                sb.append("Explicit Text : ");
                sb.append(explicitText);
                sb.append('\n');
            }

        }

    }

}
