package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.security.cert.X509Certificate;

/**
 * Represents the X509v3 Extension for Policy Constraints.
 *
 * <pre>
 *
 * The policy constraints extension can be used to prohibit policy
 * mapping or require that each certificate in a path contain an
 * acceptable policy identifier.
 *
 * id-ce-policyConstraints OBJECT IDENTIFIER ::=  { id-ce 36 }
 *
 *    PolicyConstraints ::= ExtnValue (id-ce 36)
 *
 *    ExtnValue ::= SEQUENCE
 *      {
 *        requireExplicitPolicy           [0] SkipCerts OPTIONAL,
 *        inhibitPolicyMapping    [1] SkipCerts OPTIONAL
 *      }
 *
 *    SkipCerts ::= INTEGER (0..MAX)
 *  </pre>
 *
 * This class represents the extension for a specific certificate.
 * See Extension for information on the usage of Extensions.
 */
public class PolicyConstraints extends Extension implements SettableExtension {

    /**
     * The default object identifier for this Extension Object.
     */
    public final static String OID = "2.5.29.36";

    /**
     * -1 marks an absent field. Every check here uses < 0, so any negative value is treated as
     * absent. SkipCerts is 0..MAX, so negatives are never encoded.
     */
    private int requireExplicitPolicy = -1;
    private int inhibitPolicyMapping = -1;

    /**
     * Creates an empty extension.
     */
    public PolicyConstraints() {
        setExtensionID(OID);
        // Non-critical by default; loadExtension may override this.
        setCritical(false);
        requireExplicitPolicy = -1;
        inhibitPolicyMapping = -1;
    }

    /**
     * Creates an PolicyConstraints extension from parameters
     * @param requireExplicitPolicy     require explicit policy
     * @param inhibitPolicyMapping      inhibit policy mapping
     */
    public PolicyConstraints(int requireExplicitPolicy, int inhibitPolicyMapping) {
        this();
        this.requireExplicitPolicy = requireExplicitPolicy;
        this.inhibitPolicyMapping = inhibitPolicyMapping;
        // Set so that the given values are encoded. The byte-array constructor does not set it,
        // because its value already comes encoded.
        dirty = true;
    }

    /**
     * Creates an PolicyConstraints extension from encoded form.
     */
    public PolicyConstraints(byte[] extValue) throws CloneNotSupportedException {
        this();
        this.extensionValue = (byte[])extValue.clone();
        stripHeader();
    }

    /**
     * Implements this abstract interface. Do NOT call this directly.
     */
    @Override
    protected void decodeContent() {
        BERDecoder decoder = new DERDecoder(extensionValue);

        int len = decoder.decodeSequence();
        // An absent field becomes -1. requireExplicitPolicy [0] must come before
        // inhibitPolicyMapping [1].
        if(decoder.nextIsOptional(ASN1Tag.makeContextTag(0)))
            requireExplicitPolicy = -1;
        else {
            decoder.nextIsImplicit(ASN1Tag.makeContextTag(0));
            requireExplicitPolicy = decoder.decodeIntegerAsInt();
        }

        if(decoder.nextIsOptional(ASN1Tag.makeContextTag(1)))
            this.inhibitPolicyMapping = -1;
        else {
            decoder.nextIsImplicit(ASN1Tag.makeContextTag(1));
            inhibitPolicyMapping = decoder.decodeIntegerAsInt();
        }

        decoder.endOf(len);
    }

    /**
     * Implements this abstract interface. Do NOT call this directly.
     */
    @Override
    protected void prepareEncode() {
        DEREncoder encoder = new DEREncoder();

        int len = encoder.encodeSequence();

        // 0 is a real value and is written; only negatives are skipped. For example, (0, -1)
        // encodes just requireExplicitPolicy = 0.
        if(requireExplicitPolicy >= 0) {
            encoder.nextIsImplicit(ASN1Tag.makeContextTag(0));
            encoder.encodeInteger(requireExplicitPolicy);
        }

        if(inhibitPolicyMapping >= 0) {
            encoder.nextIsImplicit(ASN1Tag.makeContextTag(1));
            encoder.encodeInteger(inhibitPolicyMapping);
        }

        encoder.endOf(len);

        this.extensionValue = encoder.toByteArray();
    }

    /**
     * Implements this abstract interface. Do NOT call this directly.
     */
    @Override
    protected boolean skipEncoding() {
        // When both fields are absent, the extension is omitted entirely rather than written as an
        // empty SEQUENCE.
        return  requireExplicitPolicy < 0 &&
                inhibitPolicyMapping < 0;
    }

    /**
     * Gets the Inhibit Policy Mapping value.
     *
     * @return  The Inhibit Policy Mapping value or -1 if not set.
     */
    public int getInhibitPolicyMapping() {
        // Any negative value is reported as -1, so callers only need to test for -1.
        return (inhibitPolicyMapping < 0)? -1 : inhibitPolicyMapping;
    }

    /**
     * Gets the Require Explicit Policy value.
     *
     * @return The Require Explicit Policy value or -1 if not set.
     */
    public int getRequireExplicitPolicy() {
        return (requireExplicitPolicy < 0)? -1 : requireExplicitPolicy;
    }

    /**
     * Calls when an extension is loaded from a properties file.
     */
    @Override
    public boolean loadExtension(boolean critical, String priOption, X509Certificate caCert) {
        // Only criticality is taken from the load; both values stay as they were, and the result
        // is always true.
        setCritical(critical);
        return true;
    }

    /**
     * Sets the InhibitPolicyMapping value.
     */
    public void setInhibitPolicyMapping(int value) {
        dirty = true;
        // Any int is accepted; a negative value clears the field at the next encoding.
        this.inhibitPolicyMapping = value;
    }

    /**
     * Sets the RequireExplicitPolicy flag value.
     */
    public void setRequireExplicitPolicy(int requireExplicitPolicy) {
        dirty = true;
        this.requireExplicitPolicy = requireExplicitPolicy;
    }

    /**
     * Creates a <code>String</code> object that represents the contents
     * of this extension.
     */
    @Override
    public void toString(StringBuffer buf, int indentLevel) {
        appendIndent(buf, indentLevel);
        buf.append("X509v3 Policy Constraints:");
        if(critical) buf.append(" critical");
        buf.append('\n');

        // The "<empty>" line and the two value lines are exclusive, because all three use the same
        // < 0 test.
        if(requireExplicitPolicy < 0 && inhibitPolicyMapping < 0) {
            appendIndent(buf, indentLevel + 1);
            buf.append("<empty>\n");
        }

        if(requireExplicitPolicy >= 0) {
            appendIndent(buf, indentLevel + 1);
            buf.append("Require Explicit Policy : ");
            buf.append(requireExplicitPolicy);
            buf.append('\n');
        }

        if(inhibitPolicyMapping >= 0) {
            appendIndent(buf, indentLevel + 1);
            buf.append("Inhibit Policy Mapping : ");
            buf.append(inhibitPolicyMapping);
            buf.append('\n');
        }
    }
}
