package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNameInterface;
import com.lordara.asn1.useful.Name;
import com.lordara.x509.X509CertImpl;
import com.lordara.x509.X509SubjectName;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Properties;

/**
 * Represents the X509v3 Extension for Name Constraints.
 *
 * <pre>
 *
 * The name constraints extension, which MUST be used only in a CA
 * certificate, indicates a name space within which all subject names in
 * subsequent certificates in a certification path MUST be located.
 * (Name constraints are not applied to self-issued certificates (unless
 * the certificate is the final certificate in the path).)  Restrictions
 * may apply to the subject distinguished name or subject alternative
 * names. Restrictions apply only when the specified name form is
 * present.  If no name of the type is in the certificate, the
 * certificate is acceptable.
 *
 * id-ce-nameConstraints OBJECT IDENTIFIER ::=  { id-ce 30 }
 *
 *    NameConstraints ::= ExtnValue (id-ce 30)
 *
 *    ExtnValue ::= SEQUENCE
 *      {
 *        permittedSubtrees [0] GeneralSubtrees OPTIONAL,
 *        excludedSubtrees [1] GeneralSubtrees OPTIONAL
 *      }
 *
 *     GeneralSubtrees ::= SEQUENCE SIZE (1..MAX) OF GeneralSubtree
 *
 *     GeneralSubtree ::= SEQUENCE
 *       {
 *         base                    GeneralName,
 *         minimum         [0]     BaseDistance DEFAULT 0,
 *         maximum         [1]     BaseDistance OPTIONAL
 *       }
 *  </pre>
 *
 * This class represents the extension for a specific certificate.
 * See Extension for information on the usage of Extensions.
 *
 */
public class NameConstraints extends Extension implements MultiValueExtension {

    /**
     * Matches id-ce 30 in the ASN.1 above; setExtensionID uses it for every instance.
     */
    public final static String OID = "2.5.29.30";

    /**
     * An empty list stands for an absent field: prepareEncode omits it and skipEncoding drops the
     * whole extension when both are empty.
     */
    private GeneralSubTrees permittedSubTrees;
    private GeneralSubTrees excludedSubTrees;

    /**
     * Creates an empty extension.
     */
    public NameConstraints() {
        permittedSubTrees = new GeneralSubTrees();
        excludedSubTrees = new GeneralSubTrees();

        setExtensionID(OID);
        // Name constraints are marked critical by default, as the X.509 profile requires for this
        // extension.
        setCritical(true);
    }

    /**
     * Creates the extension from its encoded value.
     */
    public NameConstraints(byte[] extValue) throws CloneNotSupportedException {
        this();
        // Cloned so that later changes to the caller's array do not alter this extension's value.
        this.extensionValue = (byte[]) extValue.clone();
        stripHeader();
    }

    /**
     * Calls when an extension is loaded from a properties file.
     */
    private void parseSubTrees(String prefix, Properties extProp, GeneralSubTrees subTrees) {

        // Loading replaces the list rather than appending to it.
        subTrees.clear();

        // Indexes start at 1 and stop at the first missing ".base" key. With permit.1 and permit.3
        // present, only permit.1 is loaded.
        for(int i=1;;i++) {
            String data = extProp.getProperty(prefix + i + ".base");
            if(data == null) break;

            String minValue = extProp.getProperty(prefix + i + ".min");
            String maxValue = extProp.getProperty(prefix + i + ".max");

            int min = 0;
            if(minValue != null) {
                // A non-numeric value makes Integer.parseInt throw NumberFormatException. Negative
                // minimums become 0, the ASN.1 default.
                min = Integer.parseInt(minValue);
                if(min < 0)
                    min = 0;
            }

            // -1 means no maximum. A negative value, or one below min, also becomes -1, so
            // min=2,max=1 yields an unbounded subtree.
            int max = -1;
            if(maxValue != null) {
                max = Integer.parseInt(maxValue);
                if(max < 0)
                    max = -1;

                if(max < min)
                    max = -1;
            }

            GeneralName name = new GeneralName();
            name.setFromString(data);
            subTrees.add(new GeneralSubTree(name, min, max));
        }
    }

    /**
     * Implements this abstract interface. Do NOT call this directly.
     */
    @Override
    protected void decodeContent() {
        BERDecoder decoder = new DERDecoder(extensionValue);

        // The fields must appear in ASN.1 order, permitted [0] before excluded [1]. An absent
        // field leaves its list empty.
        int len = decoder.decodeSequence();

        if(decoder.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
            permittedSubTrees.clear();
        }
        else {
            decoder.nextIsImplicit(ASN1Tag.makeContextTag(0));
            permittedSubTrees.decode(decoder);
        }

        if(decoder.nextIsOptional(ASN1Tag.makeExplicitTag(1))) {
            excludedSubTrees.clear();
        }
        else {
            decoder.nextIsImplicit(ASN1Tag.makeContextTag(1));
            excludedSubTrees.decode(decoder);
        }

        // Closes the outer SEQUENCE opened above using its length.
        decoder.endOf(len);
    }

    /**
     * Adds an subTree object to the list of Excluded SubTree objects
     *
     * @param name      The GeneralName value of the object being added
     * @param min       The minimum value of the object being added
     */
    public void addExcludedSubTree(GeneralName name, int min) {
        dirty = true;
        // -1 is the same "no maximum" marker that parseSubTrees uses.
        excludedSubTrees.add(new GeneralSubTree(name, min, -1));
    }

    /**
     * Adds an subTree object to the list of Excluded SubTree objects
     *
     * @param name      The GeneralName value of the object being added
     * @param min       The minimum value of the object being added
     * @param max       The maximum value of the object being added
     */
    public void addExcludedSubTree(GeneralName name, int min, int max)
    {
        dirty = true;
        excludedSubTrees.add(new GeneralSubTree(name, min, max));
    }

    /**
     * Adds an subTree object to the list of Excluded SubTree objects
     *
     * @param item      The GeneralSubTree being added
     */
    public void addExcludedSubTree(GeneralSubTree item)
    {
        dirty = true;
        excludedSubTrees.add(item);
    }

    /**
     * Adds a subTree object to the list of Permitted SubTree objects
     *
     * @param name      The GeneralName value of the object being added
     * @param min       The minimum value of the object being added
     */
    public void addPermittedSubTree(GeneralName name, int min) {
        dirty = true;
        permittedSubTrees.add(new GeneralSubTree(name, min, -1));
    }

    /**
     * Adds an subTree object to the list of Permitted SubTree objects
     *
     * @param name      The GeneralName value of the object being added
     * @param min       The minimum value of the object being added
     * @param max       The maximum value of the object being added
     */
    public void addPermittedSubTree(GeneralName name, int min, int max)
    {
        dirty = true;
        permittedSubTrees.add(new GeneralSubTree(name, min, max));
    }

    /**
     * Adds an subTree object to the list of Permitted SubTree objects
     *
     * @param item      The GeneralSubTree being added
     */
    public void addPermittedSubTree(GeneralSubTree item)
    {
        dirty = true;
        permittedSubTrees.add(item);
    }

    /**
     * Implements this abstract interface. Do NOT call this directly.
     */
    @Override
    protected void prepareEncode() {
        DEREncoder encoder = new DEREncoder();

        // An empty GeneralSubtrees would break SIZE (1..MAX), so each list is written only when it
        // has at least one entry.
        int len = encoder.encodeSequence();

        // store permittedSubTrees
        if(permittedSubTrees.size() > 0) {
            encoder.nextIsImplicit(ASN1Tag.makeContextTag(0));
            permittedSubTrees.encode(encoder);
        }

        // store excludedSubTrees
        if(excludedSubTrees.size() > 0) {
            encoder.nextIsImplicit(ASN1Tag.makeContextTag(1));
            excludedSubTrees.encode(encoder);
        }

        encoder.endOf(len);

        this.extensionValue = encoder.toByteArray();
    }

    /**
     * Clears the list of all Excluded SubTree objects.
     */
    public void clearExcludedSubTree()
    {
        dirty = true;
        excludedSubTrees.clear();
    }

    /**
     * Clears the list of all Permitted SubTree objects.
     */
    public void clearPermittedSubTree()
    {
        dirty = true;
        permittedSubTrees.clear();
    }

    /**
     * Implements this abstract interface. Do NOT call this directly.
     */
    @Override
    protected boolean skipEncoding() {

        // When both lists are empty there is nothing to encode, and the profile forbids a name
        // constraints extension with neither field.
        if(permittedSubTrees.size() == 0 && excludedSubTrees.size() == 0)
            return true;

        return false;
    }

    /**
     * Gets the list of Excluded SubTree Objects.
     */
    public GeneralSubTrees getExcludedSubTrees() {
        // Returns the held list, not a copy, so changes made through it alter this extension.
        return excludedSubTrees;
    }

    /**
     * Gets the list of Permitted SubTree Objects.
     */
    public GeneralSubTrees getPermittedSubTrees() {
        return permittedSubTrees;
    }

    /**
     * Calls when an extension is loaded from a properties file.
     */
    @Override
    public boolean loadExtension(boolean critical, String priOption, X509Certificate caCert, String extOption, Properties extProp) {

        // permit.1.base=otherName:dn:OU=test1,O=example
        // permit.1.min=1
        // permit.1.max=1
        // permit.2.base=dNSName:www.host.example
        // permit.2.min=0
        // permit.2.max=1
        // exclude.1.base=x400Address:ou=test;prmd=mailgw;admd=example;o=example;c=kr
        // exclude.1.min=1
        // exclude.1.max=2

        parseSubTrees(extOption+"permit.", extProp, permittedSubTrees);
        // Each prefix fills its own list, replacing whatever was there before.
        parseSubTrees(extOption+"exclude.", extProp, excludedSubTrees);

        // Reports success only when at least one subtree, permitted or excluded, was loaded.
        if(permittedSubTrees.size() > 0 || excludedSubTrees.size() > 0) return true;
        return false;
    }

    /**
     * Merge two Extension Values.
     */
    public void merge(NameConstraints extension) {

        dirty = true;
        // process excluded extension value.
        GeneralSubTrees tmp = extension.getExcludedSubTrees();
        // Exclusions accumulate across merged extensions, so a name excluded by either one stays
        // excluded.
        excludedSubTrees.union(tmp);

        tmp = extension.getPermittedSubTrees();

        // An empty permitted list means "no restriction". Widening it first keeps the intersection
        // below from collapsing to nothing; without this step, merging into an empty extension
        // would permit no names.
        if(this.permittedSubTrees.size() == 0)
            this.permittedSubTrees = GeneralSubTrees.getWidestSubTrees();

        // Permitted space can only narrow: only names allowed by both extensions remain.
        this.permittedSubTrees = this.permittedSubTrees.intersect(tmp);
    }

    /**
     * Gets the number of Excluded SubTree Objects.
     *
     * @return  The number of objects in the list of Excluded SubTrees
     */
    public int sizeOfExcludedSubTree() {
        return excludedSubTrees.size();
    }

    /**
     * Gets the number of Permitted SubTree Objects.
     *
     * @return  The number of objects in the list of Permitted SubTrees
     */
    public int sizeOfPermittedSubTree() {
        return permittedSubTrees.size();
    }


    /**
     * Creates a <code>String</code> object that represents the contents
     * of this extension.
     */
    @Override
    public void toString(StringBuffer buf, int indentLevel) {

        appendIndent(buf, indentLevel);
        buf.append("X509v3 Name Constraints:");
        if(critical) buf.append(" critical");
        buf.append('\n');

        // Uses the same emptiness test as encoding, so "<empty>" is printed exactly when nothing
        // would be encoded.
        if(skipEncoding()) {
            appendIndent(buf, indentLevel + 1);
            buf.append("<empty>");
        }
        else {

            if(permittedSubTrees.size() > 0) {
                appendIndent(buf, indentLevel+1);
                buf.append("Permitted Sub Trees:\n");
                permittedSubTrees.toString(buf, indentLevel+2);
            }

            if(excludedSubTrees.size() > 0) {
                appendIndent(buf, indentLevel+1);
                buf.append("Excluded Sub Trees:\n");
                excludedSubTrees.toString(buf, indentLevel+2);
            }
        }
    }

    //
    // Implementation for verifications
    //


    /**
     * Performs a verification on a GeneralName object.
     *
     * @return  true if the GeneralNameInterface is valid.
     */
    public boolean verify(GeneralNameInterface sujectGeneralName) {

        // A null name never passes.
        if(sujectGeneralName == null) return false;

        if(permittedSubTrees == null) return false;

        // result codes are those returned by GeneralNameInterface.constrains()
        if(excludedSubTrees.size() > 0) {
            // Exclusions are checked before permissions, so a name matching an excluded subtree
            // fails even if a permitted subtree also covers it.
            for(int i = 0; i < excludedSubTrees.size(); i++) {

                GeneralNameInterface gni = excludedSubTrees.getGeneralNameInterface(i);

                int result = gni.constrains(sujectGeneralName);
                // Codes 0 and 2 reject against an excluded subtree but accept against a permitted
                // one, in the loop below.
                if(result == 0 || result == 2) {
                    return false;
                }
            }
        }

        // With no permitted subtrees, any name that survived the exclusions passes.
        if(permittedSubTrees.size() == 0) return true;

        boolean newArrivedName = false;

        for(int i=0;i<permittedSubTrees.size();i++) {

            GeneralNameInterface gni = permittedSubTrees.getGeneralNameInterface(i);

            int result = gni.constrains(sujectGeneralName);

            switch(result) {
                case 0:
                    // fallthrough
                case 2:
                    return true;
                // Codes 1 and 3 do not decide the result at once. A later permitted subtree can
                // still return 0 or 2 and accept the name.
                case 1:
                    // fallthrough
                case 3:
                    newArrivedName = true;
                    continue;
                // Any other code leaves the outcome open and is not recorded.
                default:
                    continue;
            }
        }

        // There is at least one GeneralName that is constrained...
        if(newArrivedName == true) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Performs a verification on X509SubjectName Object.
     *
     * @return  true if the X509SubjectName is valid.
     */
    public boolean verify(X509SubjectName x509Name) throws CertificateException {

        if(x509Name == null) return false;

        // check the subject DN first.
        if(verify(x509Name.getSubjectName()) == false)
            return false;

        // and then subjectAltName
        SubjectAltName subjectAltName = x509Name.getSubjectAltName();
        // Without a subjectAltName, only the DN decides the result.
        if(subjectAltName != null) {
            for(int i=0;i<subjectAltName.size();i++) {
                GeneralName name = subjectAltName.elementAt(i);
                if(verify(name.getGeneralNameInterface()) == false)
                    return false;
            }
        }

        return true;
    }


    /**
     * Performs a verification on full certificate.
     *
     * @return  true if the names of the certificate are valid.
     */
    public boolean verify(X509Certificate x509Cert) throws IOException {

        if(x509Cert == null) return false;

        try {
            X509CertImpl extCert = null;

            // Other X509Certificate implementations are re-parsed from their encoding so their
            // extensions can be read through X509CertImpl.
            if(x509Cert instanceof X509CertImpl) {
                extCert = (X509CertImpl) x509Cert;
            }
            else extCert = new X509CertImpl(x509Cert.getEncoded());

            // check the subject DN first.
            if(verify((Name) extCert.getSubjectDN()) == false)
                return false;

            // and then get its subjectAltName, if present.

            byte[] altNameBytes = extCert.getExtensionValue("2.5.29.17");
            if(altNameBytes == null) return true;

            SubjectAltName subjectAltName = new SubjectAltName(altNameBytes);

            for(int i=0;i<subjectAltName.size();i++) {
                GeneralName name = subjectAltName.elementAt(i);
                if(verify(name.getGeneralNameInterface()) == false)
                    return false;
            }
        }
        catch(Exception e) {
            // A rejection is returned as false; only exceptions reach here. Each one, including
            // parse failures, becomes an IOException carrying just the original message.
            throw new IOException("Failed to verify Certificate : " + e.getMessage());
        }

        return true;

    }
}
