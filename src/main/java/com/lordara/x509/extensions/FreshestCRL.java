/*
 * Holds the freshest CRL extension as an ordered list of DistPoint entries, created non-critical
 * by both constructors. The list is filled by decoding raw bytes, by add calls, or by
 * loadExtension reading numbered properties. prepareEncode wraps each entry's own encode in a DER
 * SEQUENCE OF, and skipEncoding drops the extension while the list is empty.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.cryptox.util.StringUtil;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class FreshestCRL extends Extension implements MultiValueExtension {

    public static final String OID = "2.5.29.46";
    private Vector crlList;

    public FreshestCRL() {
        setExtensionID(OID);
        setCritical(false);
        crlList = new Vector(4);
    }

    /**
     * Constructs the Freshest CRL extension by providing it in raw
     * byte form.
     */
    public FreshestCRL(byte[] rawbytes) throws CloneNotSupportedException {
        this();
        extensionValue = (byte[]) rawbytes.clone();
        stripHeader();
    }

    @Override
    protected void decodeContent() {

        // Clears the list first so a repeated decode replaces old entries; each element is decoded
        // into a fresh DistPoint.
        crlList.removeAllElements();
        BERDecoder dec = new DERDecoder(extensionValue);
        int next = dec.decodeSequenceOf();
        while (!dec.endOf(next)) {
            DistPoint distpoint = new DistPoint();
            distpoint.decode(dec);
            crlList.addElement(distpoint);
        }
    }

    public void add(DistPoint distpoint) {
        dirty = true;
        crlList.addElement(distpoint);
    }

    public void add(String[] crlspecs) {

        dirty = true;
        // All given URIs go into one DistPoint as full names, so two URIs add a single entry with
        // two names, not two entries. An empty array still adds one entry that has no name.
        DistPoint distpoint = new DistPoint();
        for (int i = 0; i < crlspecs.length; i++)
            distpoint.addDistPointURI(crlspecs[i]);

        crlList.addElement(distpoint);
    }

    @Override
    protected void prepareEncode() {
        DEREncoder enc = new DEREncoder();
        int next = enc.encodeSequenceOf();
        for (int i = 0; i < crlList.size(); i++)
            ((DistPoint) crlList.elementAt(i)).encode(enc);

        enc.endOf(next);
        extensionValue = enc.toByteArray();
    }

    public void clear() {
        dirty = true;
        crlList.removeAllElements();
    }

    @Override
    protected boolean skipEncoding() {
        return (crlList.size() == 0);
    }

    public DistPoint elementAt(int index) {
        // Out-of-range indexes, including any index on an empty list, return null instead of
        // throwing.
        if (index < 0 || index > crlList.size() - 1)
            return null;
        else
            return (DistPoint) crlList.elementAt(index);
    }

    public Enumeration elements() {
        return crlList.elements();
    }

    @Override
    public boolean loadExtension(boolean crit, String value,
                                 X509Certificate templatecert, String prefix,
                                 Properties prop) {

        // Reads keys built as prefix, point number, ".URI.", name number, both numbers counted
        // from 1. With prefix "crl.", the keys crl.1.URI.1 and crl.1.URI.2 fill the first point,
        // then crl.2.URI.1 starts the second. A gap stops the scan, so if crl.2.URI.1 is missing,
        // crl.3.URI.1 is never read.
        int numCrls = 1;

        while (true) {
            boolean more = false;

            DistPoint distpoint = new DistPoint();
            int i = 1;
            do {
                String uri = prop.getProperty(prefix + numCrls + ".URI." + i);
                if (uri != null) {
                    more = true;
                    distpoint.addDistPointURI(uri);
                    ++i;
                } else
                    break;
            } while (true);

            // Stops at the first point number with no .URI.1 key. The result is true if the list
            // holds any entry, including entries added before this call.
            if (!more) {
                // end of CRLs to further look at
                if (crlList.size() <= 0)
                    return false;
                else
                    return true;
            } else
                crlList.addElement(distpoint);
            ++numCrls;
        }
    }

    public int size() {
        return crlList.size();
    }

    @Override
    public void toString(StringBuffer buffer, int indent) {
        appendIndent(buffer, indent);
        buffer.append("X509v3 Freshest CRL:");
        if (critical) buffer.append(" critical");
        buffer.append('\n');
        if (crlList.size() == 0) {
            appendIndent(buffer, indent + 1);
            buffer.append("<empty>\n");
        } else {
            for (int i = 0; i < crlList.size(); i++) {
                DistPoint dp =
                        (DistPoint) crlList.elementAt(i);
                StringUtil.indent(buffer, indent + 1);
                buffer.append("DistributionPoint:\n");
                dp.toString(buffer, indent + 2);
            }
        }
    }
}
