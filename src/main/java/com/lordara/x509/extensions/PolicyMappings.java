package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.Extension;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Represents the X509v3 Extension for Policy Mappings.
 *
 * <pre>
 * Each PolicyMapping is a set of two OIDs. These two OIDs represents one policy mapping.
 * The specification allows multiple mappings in the certificate, hence the following syntax:
 *
 * id-ce-policyMappings OBJECT IDENTIFIER ::=  { id-ce 33 }
 *
 *      PolicyMapping ::= SEQUENCE {
 *              issuerDomainPolicy      CertPolicyId,
 *              subjectDomainPolicy     CertPolicyId }
 *
 *      PolicyMappings ::= SEQUENCE SIZE (1..MAX) OF PolicyMapping
 *   </pre>
 */
public class PolicyMappings extends Extension implements MultiValueExtension {

    /**
     * Matches id-ce 33 in the ASN.1 above.
     */
    public final static String OID = "2.5.29.33";

    /**
     * Holds PolicyMapping elements in insertion order, which is also the encoding order.
     */
    private Vector mappings;


    /**
     * Creates an empty extension.
     */
    public PolicyMappings() {
          setExtensionID(OID);
          setCritical(false);

        this.mappings = new Vector(4);
    }

    /**
     * Creates the extension from its encoded value.
     */
    public PolicyMappings(byte[] extValue) throws CloneNotSupportedException {
        this();
        this.extensionValue = (byte[])extValue.clone();
        stripHeader();
    }

    /**
     * Implements this abstract interface. Do NOT call this directly.
     */
    @Override
    protected void decodeContent() {
        // Decoding replaces the list; it does not append to it.
        mappings.removeAllElements();

        BERDecoder decoder = new DERDecoder(extensionValue);

        int len = decoder.decodeSequenceOf();
        // Each PolicyMapping reads its own SEQUENCE. The loop ends once the outer length is
        // consumed.
        for(;decoder.endOf(len) == false;) {
            PolicyMapping pm = new PolicyMapping();
            pm.decode(decoder);
            mappings.addElement(pm);
        }
    }






    /**
     * Adds a mapping object to the list
     *
     * @param issuerDomainPolicy        The Issuer Domain Policy
     * @param subjectDomainPolicy       The Subject Domain Policy
     */
    public void add(ASN1OID issuerDomainPolicy, ASN1OID subjectDomainPolicy)
    {
        // Marked dirty so that the added mapping is encoded.
        dirty = true;
        mappings.addElement(new PolicyMapping(issuerDomainPolicy, subjectDomainPolicy));
    }

    /**
     * Adds a mapping to the list.
     *
     * @param mapping                   The mapping being added
     */
    public void add(PolicyMapping mapping)
    {
        dirty = true;
        mappings.addElement(mapping);
    }

    /**
     * Implements this abstract interface. Do NOT call this directly.
     */
    @Override
    protected void prepareEncode() {
        DEREncoder encoder = new DEREncoder();

        // An empty list is never written, because skipEncoding reports the extension empty when
        // there are no mappings.
        int len = encoder.encodeSequenceOf();

        for(int i=0;i<mappings.size();i++) {
            PolicyMapping pm = (PolicyMapping) mappings.elementAt(i);
            pm.encode(encoder);
        }

        encoder.endOf(len);

        this.extensionValue = encoder.toByteArray();
    }

    /**
     * Clears the mapping list.
     */
    public void clear()
    {
        dirty = true;
        mappings.removeAllElements();
    }

    /**
     * Implements this abstract interface. Do NOT call this directly.
     */
    @Override
    protected boolean skipEncoding() {
        return mappings.size() == 0;
    }

    /**
     * Gets all the elements in the list of PolicyMapping objects.
     *
     * @return The list of PolicyMapping objects.
     */
    public Enumeration elements()
    {
        return mappings.elements();
    }

    /**
     * Calls when an extension is loaded from a properties file.
     */
    @Override
    public boolean loadExtension(boolean critical, String priOption, X509Certificate caCert, String extOption, Properties extProp) {

        // Loading replaces any mappings already held.
        mappings.removeAllElements();
        setCritical(critical);

        int i;
        // Keys are extOption + "1", extOption + "2", and so on, stopping at the first missing one.
        for(i=1;;i++) {
            String data = extProp.getProperty(extOption + i);
            if(data == null) break;

            // (issuerDomainPolicyOID, subjectDomainPolicyOID)

            String issuerDomainPolicyOID = data.substring(0, data.indexOf(',')).trim();
            // Splits at the first comma, so "1.2.3, 4.5.6" gives issuer 1.2.3 and subject 4.5.6.
            // Any further commas stay in the subject text. A value with no comma makes substring
            // throw StringIndexOutOfBoundsException.
            String subjectDomainPolicyOID = data.substring((data.indexOf(',')+1)).trim();

            add(new ASN1OID(issuerDomainPolicyOID), new ASN1OID(subjectDomainPolicyOID));
        }

        // i ends one past the last loaded index, so i > 1 means at least one mapping was added.
        if(i>1) return true;
        return false;
    }

    /**
     * Gets the number of Mapping objects.
     *
     * @return The number of objects in the list of mappings.
     */
    public int size()
    {
        return mappings.size();
    }


    /**
     * Creates a <code>String</code> object that represents the contents
     * of this extension.
     */
    @Override
    public void toString(StringBuffer buf, int indentLevel) {
        buf.append("X509v3 Policy Mappings:");
        if(critical) buf.append(" critical");
        buf.append('\n');

        if(mappings.size() == 0) {
            appendIndent(buf, indentLevel + 1);
            buf.append("<empty>\n");
        }
        else {
            for(int i=0;i<mappings.size();i++) {
                appendIndent(buf, indentLevel + 1);
                // Each line uses PolicyMapping.toString, in the form "Issuer : x - Subject : y".
                buf.append(mappings.elementAt(i));
                buf.append('\n');
            }
        }

    }

    /**
     * Represents an ASN.1 Structure for Policy Mapping
     */
    public class PolicyMapping extends ASN1Object {

        /**
         * An inner class, so every PolicyMapping needs an enclosing PolicyMappings instance, e.g.
         * mappings.new PolicyMapping().
         */
        protected ASN1OID issuerPolicy;
        protected ASN1OID subjectPolicy;

        /**
         * Create a default PolicyMapping object.
         */
        public PolicyMapping() {
            this.issuerPolicy = new ASN1OID();
            this.subjectPolicy = new ASN1OID();
        }

        /**
         * Create a PolicyMapping object from the given policies.
         */
        public PolicyMapping(ASN1OID issuerPolicy, ASN1OID subjectPolicy) {
            // Fresh OID objects take the arguments' values through set, so the caller's objects
            // are not stored here.
            this.issuerPolicy = new ASN1OID();
            this.issuerPolicy.set(issuerPolicy);

            this.subjectPolicy = new ASN1OID();
            this.subjectPolicy.set(subjectPolicy);

            dirty = true;
        }

        /**
         * @see com.lordara.asn1.ASN1Type#decode
         */
        @Override
        public void decode(ASN1Decoder decoder) {

            int len = decoder.decodeSequence();

            // Issuer comes before subject, as in the ASN.1. Decoding replaces both objects rather
            // than setting them in place.
            this.issuerPolicy = decoder.decodeObjectIdentifier();
            this.subjectPolicy = decoder.decodeObjectIdentifier();

            decoder.endOf(len);
        }

        /**
         * @see com.lordara.asn1.ASN1Type#encode
         */
        @Override
        public void encode(ASN1Encoder encoder) {

            int len = encoder.encodeSequence();

            encoder.encodeObjectIdentifier(this.issuerPolicy);
            encoder.encodeObjectIdentifier(this.subjectPolicy);

            encoder.endOf(len);
        }

        /**
         * Gets the issuer policy.
         */
        public ASN1OID getIssuerPolicy()
        {
            return this.issuerPolicy;
        }

        /**
         * Gets the subject policy.
         */
        public ASN1OID getSubjectPolicy()
        {
            return this.subjectPolicy;
        }

        /**
         * Sets the issuer policy.
         *
         * @param issuerPolicy The policy value
         */
        public void setIssuerPolicy(ASN1OID issuerPolicy )
        {
            dirty = true;
            // Updates the held OID in place, so a reference from getIssuerPolicy sees the new
            // value.
            this.issuerPolicy.set(issuerPolicy);
        }

        /**
         * Sets the subject policy.
         *
         * @param subjectPolicy The policy value
         */
        public void setSubjectPolicy(ASN1OID subjectPolicy )
        {
            dirty = true;
            this.subjectPolicy.set(subjectPolicy);
        }

        /**
         * Gets a String representation of this object.
         *
         * @return Creates the String value of this object.
         */
        @Override
        public String toString() {
            StringBuffer buf = new StringBuffer(40);

            buf.append("Issuer : ").append(issuerPolicy.get());
            buf.append(' ').append('-').append(' ');
            buf.append("Subject : ").append(subjectPolicy.get());

            return new String(buf);
        }

    }
}
