/*
 * Represents one subtree of a name constraint: a base general name, a minimum distance and an
 * optional maximum distance, read from and written to a DER SEQUENCE. Setters normalize the
 * bounds, and encode omits the minimum when it is 0 and the maximum when it is negative.
 * GeneralSubTrees holds lists of these for decoding, union and intersection.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.cryptox.util.StringUtil;

public class GeneralSubTree implements ASN1Type {

    /**
     * A maximum of -1 stands for an absent field, and a minimum of 0 is the default, which is not
     * encoded.
     */
    GeneralName base = new GeneralName();
    // defaults to 0
    int minimum = 0;
    // defaults to -1 (absent)
    int maximum = -1;

    public GeneralSubTree() {
    }

    public GeneralSubTree(GeneralName generalName, int min, int max) {
        // Goes through the setters so out-of-range bounds are normalized: a min of -3 and a max of
        // -7 become 0 and -1.
        base = generalName;
        setMinumum(min);
        setMaximum(max);
    }

    @Override
    public void decode(ASN1Decoder dec) {
        int v = dec.decodeSequence();
        base.decode(dec);

        // An absent [0] element means the default minimum of 0; a present one is read as an
        // implicitly tagged INTEGER.
        if (dec.nextIsDefault(ASN1Tag.makeContextTag(0)))
            minimum = 0;
        else {
            dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
            minimum = dec.decodeIntegerAsInt();
        }

        // An absent [1] element is recorded as -1.
        if (dec.nextIsOptional(ASN1Tag.makeContextTag(1)))
            maximum = -1;
        else {
            dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
            maximum = dec.decodeIntegerAsInt();
        }

        dec.endOf(v);
    }

    @Override
    public void encode(ASN1Encoder enc) {

        int v = enc.encodeSequence();
        base.encode(enc);

        // Leaving out 0 matches decode, which restores 0 when [0] is absent.
        if (minimum > 0) {
            enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
            enc.encodeInteger(minimum);
        }

        // A maximum of 0 is written, since only negative values mean absent.
        if (maximum >= 0) {
            enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
            enc.encodeInteger(maximum);
        }

        enc.endOf(v);
    }

    @Override
    public boolean equals(Object otherobj) {
        // Equality needs the same base and identical bounds; a null argument fails the instanceof
        // test and returns false.
        if (!(otherobj instanceof GeneralSubTree))
            return false;

        GeneralSubTree other = (GeneralSubTree) otherobj;

        // check the base
        if (!base.equals(other.base))
            return false;

        // "equal" minimum's ?
        if (minimum != other.minimum)
            return false;

        // "equal" maximum's ?
        if (maximum != other.maximum)
            return false;

        return true;
    }

    public GeneralName getBase() {
        return base;
    }

    public int getMaximum() {
        return maximum;
    }

    public int getMinimum() {
        return minimum;
    }

    public GeneralName getName() {
        return base;
    }

    public void setBase(GeneralName generalName) {
        base = generalName;
    }

    public void setMaximum(int max) {
        // Collapses every negative value to -1, so -5 becomes -1.
        maximum = max < 0 ? -1 : max;
    }

    public void setMinumum(int min) {
        // Any value of 0 or below becomes 0.
        minimum = min <= 0 ? 0 : min;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer(40);
        toString(buffer, 0);
        return new String(buffer);
    }

    public void toString(StringBuffer buffer, int indent) {

        StringUtil.indent(buffer, indent);
        buffer.append("Base : ");
        buffer.append(base.toString(true, true));
        buffer.append('\n');
        StringUtil.indent(buffer, indent);
        buffer.append("Minimum : ");
        buffer.append(minimum);
        buffer.append('\n');
        // Maximum is printed only when present.
        if (maximum >= 0) {
            StringUtil.indent(buffer, indent);
            buffer.append("Maximum : ");
            buffer.append(maximum);
            buffer.append('\n');
        }
    }
}
