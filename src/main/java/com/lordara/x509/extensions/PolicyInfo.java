package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;
import com.lordara.cryptox.util.StringUtil;

import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Represents the Policy Information of a certificate policy.
 *
 * <pre>
 * PolicyInformation ::= SEQUENCE
 * {
 *                 policyIdentifier    CertPolicyId,
 *                 policyQualifiers    SEQUENCE SIZE (1..MAX) OF PolicyQualifierInfo
 *         }
 *   </pre>
 */
public class PolicyInfo implements ASN1Type {

    /**
     * The anyPolicy identifier, against which isAnyPolicy compares.
     */
    public final static String ANY_POLICY = "2.5.29.32.0";

    /** Defined AnyPolicy Object. */
    public final static ASN1OID anyPolicy = new ASN1OID(ANY_POLICY);

    private ASN1OID policyID;
    /**
     * Holds PolicyQualifier elements. When it is empty, the optional qualifiers sequence is left
     * out of the encoding.
     */
    private Vector qualifiers;

    /**
     * Creates an empty PolicyInfo.
     */
    public PolicyInfo() {
        this.policyID = new ASN1OID();
        this.qualifiers = new Vector();
    }

    /**
     * Creates an PolicyInfo from parameters
     * @param policyID      Policy Identifier
     */
    public PolicyInfo(ASN1OID policyID) {
        // Cloned so this instance never shares the caller's OID object.
        this.policyID = (ASN1OID) policyID.clone();
        this.qualifiers = new Vector();
    }

    /**
     * Creates an PolicyInfo from parameters
     * @param policyID      Policy Identifier
     */
    public PolicyInfo(String policyID) {
        this.policyID = new ASN1OID();
        this.policyID.set(policyID);
        this.qualifiers = new Vector();
    }

    /**
     * Creates an PolicyInfo from parameters
     * @param policyID          Policy Identifier
     * @param qualifier Policy Qualifiers.
     */
    public PolicyInfo(String policyID, PolicyQualifier qualifier) {
        this.policyID = new ASN1OID();
        this.policyID.set(policyID);

        qualifiers = new Vector();
        qualifiers.addElement(qualifier);
    }

    /**
     * Calls when an extension is loaded from a properties file.
     */
    protected void parseQualifiers(String prefix, Properties extProp, PolicyInfo policy) {

        Vector noticeNumbers = new Vector();

        // Indexes start at 1 and stop at the first index that has none of the four keys.
        for(int i = 1;;i++) {
            noticeNumbers.removeAllElements();

            String cpsUri = extProp.getProperty(prefix + i + ".cps");
            String explicitText = extProp.getProperty(prefix + i + ".unotice.explicitText");
            String noticeRefOrg = extProp.getProperty(prefix + i + ".unotice.noticeref.org");
            String noticeRefNums = extProp.getProperty(prefix + i + ".unotice.noticeref.noticenumber");

            if(cpsUri == null &&
               explicitText == null &&
               noticeRefOrg == null &&
               noticeRefNums == null)
                return;

            PolicyQualifier qualifier = new PolicyQualifier();
            // A CPS URI takes precedence: when ".cps" is set, the user-notice keys for the same
            // index are ignored.
            if(cpsUri != null) {
                qualifier.setCPSURI(cpsUri);
            }
            else {
                if(noticeRefNums != null) {
                    // Numbers may be separated by spaces, commas, tabs, CR or LF, so "1, 2 3"
                    // gives 1, 2 and 3. A non-numeric token throws NumberFormatException.
                    StringTokenizer nums = new StringTokenizer(noticeRefNums, " ,\n\t\r");
                    while(nums.hasMoreTokens())
                        noticeNumbers.addElement(new Integer(nums.nextToken()));
                }
                // Any of explicitText, noticeRefOrg and the number list may be null or empty here,
                // depending on which keys were present.
                qualifier.setUserNotice(explicitText, noticeRefOrg, noticeNumbers);
            }

            policy.addQualifier(qualifier);
        }
    }

    /**
     * Adds a PolicyQualifier object to the list of PolicyQualifier objects
     *
     * @param item              The PolicyQualifier being added
     */
    public void addQualifier(PolicyQualifier item)
    {
        qualifiers.addElement(item);
    }

    /**
     * Clears the list of all Qualifiers.
     */
    public void clearQualifiers()
    {
        qualifiers.removeAllElements();
    }


    /**
     * @see com.lordara.asn1.ASN1Type#decode
     */
    @Override
    public void decode(ASN1Decoder decoder) {

        int len = decoder.decodeSequence();

        // Replaces the OID object rather than updating it, so a reference taken earlier from
        // getPolicyID keeps the old value.
        this.policyID = decoder.decodeObjectIdentifier();

        // Decoding replaces the qualifiers; it does not append to them.
        qualifiers.removeAllElements();

        // 16 is the universal SEQUENCE tag
        if(decoder.nextIsOptional(16) == false) {

            int toplen = decoder.decodeSequenceOf();

            // Reads qualifiers until the SEQUENCE OF's length is used up.
            while(decoder.endOf(toplen) == false) {

                PolicyQualifier qualifier = new PolicyQualifier();
                qualifier.decode(decoder);
                qualifiers.addElement(qualifier);
            }

            decoder.endOf(toplen);
        }

        decoder.endOf(len);
    }


    /**
     * Gets all the elements in the list of Qualifier objects.
     *
     * @return A list of the qualifiers in this certificate policy.
     */
    public Enumeration elementsQualifiers()
    {
        return qualifiers.elements();
    }

    /**
     * @see com.lordara.asn1.ASN1Type#encode
     */
    @Override
    public void encode(ASN1Encoder encoder) {

        int len = encoder.encodeSequence();

        encoder.encodeObjectIdentifier(this.policyID);
        // An empty qualifiers sequence would break SIZE (1..MAX), so it is written only when
        // non-empty.
        if(qualifiers.size() > 0) {
            int toplen = encoder.encodeSequenceOf();

            for(int i=0; i<qualifiers.size(); i++) {
                PolicyQualifier pq = (PolicyQualifier) qualifiers.elementAt(i);
                pq.encode(encoder);
            }

            encoder.endOf(toplen);
        }

        encoder.endOf(len);
    }

    /**
     * Compares this object with another for equality.
     *
     * @return true if the Objects are equal.
     */
    @Override
    public boolean equals(Object obj) {

        // Equality looks only at the policy identifier; qualifiers are ignored. A bare ASN1OID
        // equal to that identifier also compares equal.
        if(obj instanceof ASN1OID) {
            if(policyID.equals((ASN1OID)obj))
                return true;
        }
        else if(obj instanceof PolicyInfo) {
            if(policyID.equals(((PolicyInfo)obj).getPolicyID()))
                return true;
        }

        return false;
    }

    /**
     * Gets the value of the PolicyID in this Certificate Policy.
     *
     * @return The ASN1OID of the Policy ID.
     */
    public ASN1OID getPolicyID()
    {
        // Returns the held OID itself, not a copy.
        return policyID;
    }

    /**
     * Returns the hash code value of this object.
     */
    @Override
    public int hashCode() {
        // Based on policyID alone, to match equals.
        return policyID.hashCode();
    }

    /**
     * Tests if any policy is set...
     *
     * @return  true if AnyPolicy is set.
     */
    public boolean isAnyPolicy() {
        return policyID.equals(anyPolicy);
    }


    /**
     * Sets the value of the PolicyID in this Certificate Policy.
     *
     * @param policyID The Policy ID
     */
    public void setPolicyID(ASN1OID policyID )
    {
        // Stores a clone, replacing the held object; setPolicyID(String) updates it in place
        // instead.
        this.policyID = (ASN1OID) policyID.clone();
    }

    /**
     * Sets the value of the PolicyID in this Certificate Policy.
     *
     * @param policyid The Policy ID
     */
    public void setPolicyID(String policyid )
    {
        // Changes the held OID in place, so a reference obtained earlier from getPolicyID sees the
        // new value.
        policyID.set(policyid);
    }

    /**
     * Gets the number of Qualifier objects.
     *
     * @return The number of qualifiers in the list of PolicyQualifiers
     */
    public int sizeQualifiers()
    {
        return qualifiers.size();
    }


    /**
     * Creates a <code>String</code> object that represents the contents
     * of this object.
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer(80);
        toString(buf, 0);
        return new String(buf);
    }

    /**
     * Creates a <code>String</code> object that represents the contents
     * of this object.
     */
    public void toString(StringBuffer buf, int indentLevel) {

        StringUtil.indent(buf, indentLevel);
        buf.append("Policy Identifier : ");
        buf.append(policyID.get());
        buf.append('\n');

        if(qualifiers.size() > 0) {

            for(int i=0; i<qualifiers.size(); i++) {
                PolicyQualifier pq = (PolicyQualifier) qualifiers.elementAt(i);
                StringUtil.indent(buf, indentLevel+1);
                buf.append("Policy Qualifier:\n");
                pq.toString(buf, indentLevel + 2);
            }
        }
    }
}
