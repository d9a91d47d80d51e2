/*
 * Holds the extended key usage certificate extension as a list of object identifiers. The list is
 * kept twice: in insertion order in a Vector, for encoding and printing, and in a Hashtable keyed
 * by each OID's get() value, for membership tests. Usages arrive by decoding raw extension bytes,
 * through addUsage calls taking OIDs or dictionary names, or through loadExtension parsing a
 * delimited list. prepareEncode writes them back as a DER SEQUENCE OF, and skipEncoding suppresses
 * an empty list.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.OIDDictionary;
import com.lordara.asn1.useful.Extension;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class ExtKeyUsage extends Extension implements SettableExtension {

    public static final String OID = "2.5.29.37";

    public static final String ANY_EXTENDED_KEY_USAGE = "2.5.29.37.0";

    public static final String SERVER_AUTH = "1.3.6.1.5.5.7.3.1";
    public static final String CLIENT_AUTH = "1.3.6.1.5.5.7.3.2";
    public static final String CODE_SIGNING = "1.3.6.1.5.5.7.3.3";
    public static final String EMAIL_PROTECTION = "1.3.6.1.5.5.7.3.4";
    public static final String IPSEC_END_SYSTEM = "1.3.6.1.5.5.7.3.5";
    public static final String IPSEC_TUNNEL = "1.3.6.1.5.5.7.3.6";
    public static final String IPSEC_USER = "1.3.6.1.5.5.7.3.7";
    public static final String TIME_STAMPING = "1.3.6.1.5.5.7.3.8";
    public static final String OCSP_SIGNING = "1.3.6.1.5.5.7.3.9";
    public static final String KISA_HSM = "1.2.410.200004.10.1.2";

    /**
     * Serves as the lookup key, via its get() value, in containsAnyExtendedKeyUsage.
     */
    public static final ASN1OID anyExtendedKeyUsage =
            new ASN1OID(ANY_EXTENDED_KEY_USAGE);

    /**
     * Both collections must change together. The Vector keeps order and duplicates, while the
     * Hashtable holds one entry per distinct OID, so adding the same OID twice gives two encoded
     * entries but one lookup key.
     */
    private Vector usages = new Vector();
    private Hashtable usagesByOid = new Hashtable();

    public ExtKeyUsage() {
        this(false);
    }

    public ExtKeyUsage(boolean crit) {
        setExtensionID(OID);
        setCritical(crit);
    }

    /**
     * Constructs the ExtendedKeyUsage extension by providing it in raw
     * byte form.
     */
    public ExtKeyUsage(byte[] rawbytes) throws CloneNotSupportedException {
        // Runs the default constructor first, so the extension ID is set and criticality is false
        // before the copied bytes are processed.
        this();
        extensionValue = (byte[]) rawbytes.clone();
        stripHeader();
    }

    @Override
    protected void decodeContent() {
        BERDecoder dec = new DERDecoder(extensionValue);
        int next;
        // Both collections are emptied first, so decoding again replaces earlier content instead
        // of appending to it.
        usages.removeAllElements();
        usagesByOid.clear();
        next = dec.decodeSequenceOf();

        // Reads OIDs until the SEQUENCE OF ends; an empty sequence leaves both collections empty.
        while (!dec.endOf(next)) {
            ASN1OID value = dec.decodeObjectIdentifier();
            usages.addElement(value);
            usagesByOid.put(value.get(), value);
        }
    }

    public void addUsage(ASN1OID usage) {
        usages.addElement(usage);
        usagesByOid.put(usage.get(), usage);
    }

    public void addUsage(String oid) {

        // Checks proper OID format
        if (!ASN1OID.isOID(oid)) {
            // Just in case the user gave an english
            // name, try to find the proper OID from
            // the dictionary.
            String oiddb = OIDDictionary.getOIDbyName(oid);
            // Unlike isProperUsage and loadExtension, an unresolvable name here throws
            // IllegalArgumentException.
            if (oiddb == null)
                throw new IllegalArgumentException("Invalid Object " +
                        "Identifier : " + oid);
            else
                oid = oiddb;
        }

        dirty = true;

        addUsage(new ASN1OID(oid));
    }

    @Override
    protected void prepareEncode() {
        DEREncoder enc = new DEREncoder();
        int next;

        next = enc.encodeSequenceOf();
        Enumeration e = usages.elements();
        while (e.hasMoreElements()) {
            // Writes entries in insertion order, duplicates included.
            ASN1OID oid = (ASN1OID) e.nextElement();
            enc.encodeObjectIdentifier(oid);
        }
        enc.endOf(next);
        // Replaces extensionValue with the fresh encoding, so the bytes are rebuilt from the
        // collections each time this runs.
        extensionValue = enc.toByteArray();
    }

    public boolean containsAnyExtendedKeyUsage() {
        // Matches only the exact anyExtendedKeyUsage OID.
        return (usagesByOid.get(anyExtendedKeyUsage.get()) != null);
    }

    @Override
    protected boolean skipEncoding() {
        return (usages.size() == 0);
    }

    /**
     * Checks to see if the given usage is included in the
     * extension.
     */
    public boolean isProperUsage(ASN1OID oid) {
        // Looks up by exact OID, so an extension listing anyExtendedKeyUsage does not make other
        // OIDs match here.
        return (usagesByOid.get(oid.get()) != null);
    }

    /**
     * Checks to see if the given usage is included in the
     * extension.
     */
    public boolean isProperUsage(String oid) {

        // Checks proper OID format
        if (!ASN1OID.isOID(oid)) {
            // Just in case the user gave an english
            // name, try to find the proper OID from
            // the dictionary.
            String oiddb = OIDDictionary.getOIDbyName(oid);
            // An unknown name simply reports false.
            if (oiddb == null)
                return false;
            else
                oid = oiddb;
        }
        return (usagesByOid.get(oid) != null);
    }

    @Override
    public boolean loadExtension(boolean crit, String value,
                                 X509Certificate templatecert) {

        setCritical(crit);
        // Splits on whitespace and commas, so "1.3.6.1.5.5.7.3.1, 1.3.6.1.5.5.7.3.2" yields two
        // tokens and two usages.
        StringTokenizer st = new StringTokenizer(value, "\t\n\r\f, ");
        while (st.hasMoreTokens()) {
            String usage = st.nextToken();

            // Checks proper OID format
            if (!ASN1OID.isOID(usage)) {
                // Just in case the user gave an english
                // name, try to find the proper OID from
                // the dictionary.
                usage = OIDDictionary.getOIDbyName(usage);
                // Tokens that are neither OIDs nor known names are skipped without error.
                if (usage == null)
                    continue;
            }

            addUsage(usage);
        }

        // Also counts usages added before this call, so a nonempty extension returns true even if
        // every token was skipped.
        return usages.size() > 0;
    }

    @Override
    public void toString(StringBuffer buffer, int indent) {
        appendIndent(buffer, indent);
        buffer.append("X509v3 Extended Key Usage:");
        if (critical) buffer.append(" critical");
        buffer.append('\n');
        appendIndent(buffer, indent + 1);
        if (usages.size() == 0) {
            buffer.append("<empty>");
        } else {
            for (int i = 0; i < usages.size(); i++) {
                // Prints each OID through getName, joined by a comma and a space.
                buffer.append(((ASN1OID) usages.elementAt(i)).getName());
                if (i < usages.size() - 1) {
                    buffer.append(',');
                    buffer.append(' ');
                }
            }
        }
        buffer.append('\n');
    }
}
