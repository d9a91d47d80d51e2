/*
 * Models one CRL distribution point with three optional parts. The first is a distribution point
 * name, which holds either a list of full names or one name relative to the issuer. The second is
 * a set of reason flags, and the third is a list of CRL issuer names. Builder methods fill these
 * parts, decode reads them from a DER SEQUENCE, and encode writes back only the parts that are
 * present. FreshestCRL keeps a list of these objects and runs decode and encode over it.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.RDN;
import com.lordara.cryptox.util.StringUtil;

public class DistPoint extends ASN1Object {

    /**
     * Null means the [0] field is absent and encode omits it. Otherwise its choice field is 0 for
     * the fullName list and 1 for nameRelativeToIssuer.
     */
    private DistributionPointName distributionPoint = null;  // optional
    private ReasonFlags reasonFlags = null;                  // optional
    /**
     * Never null: absence is an empty list, which decode produces by clearing it and encode
     * detects by size zero.
     */
    private GeneralNames crlIssuer = new GeneralNames();     // optional

    /**
     * Adds a Distribution Point
     */
    public void addDistPointName(String dp) {

        dirty = true;

        GeneralName name = new GeneralName();
        // directoryName
        name.set(4, dp);

        if (distributionPoint == null)
            distributionPoint = new DistributionPointName();
        // Names accumulate: each call appends to fullName, so two calls give a two-entry list.
        // Setting choice to 0 also switches away from a relative name set earlier by
        // setDistPointRDN.
        distributionPoint.fullName.add(name);
        // full name choice
        distributionPoint.choice = 0;
    }

    public void addDistPointURI(String dp) {

        dirty = true;

        GeneralName name = new GeneralName();
        // uniformResourceIdentifier
        name.set(6, dp);

        if (distributionPoint == null)
            distributionPoint = new DistributionPointName();
        // Same appending rule as addDistPointName, but the name is stored as a URI instead of a
        // directory name.
        distributionPoint.fullName.add(name);
        // full name choice
        distributionPoint.choice = 0;
    }

    public void addDistPointURI(String[] dps) {
        // An empty array adds nothing and leaves dirty untouched.
        for (int i = 0; i < dps.length; i++)
            addDistPointURI(dps[i]);
    }

    public void addIssuer(Name issuer) {

        dirty = true;

        // Wraps the given Name directly, while the string overload below parses the text through
        // setFromString.
        GeneralName generalname = new GeneralName(issuer);
        crlIssuer.add(generalname);
    }

    public void addIssuer(String issuer) {

        dirty = true;

        GeneralName generalname = new GeneralName();
        generalname.setFromString(issuer);
        crlIssuer.add(generalname);
    }

    public boolean containsFullName() {
        if (distributionPoint != null &&
                distributionPoint.choice == 0)
            return true;
        else
            return false;
    }

    @Override
    public void decode(ASN1Decoder dec) {

        // DistributionPoint
        int next = dec.decodeSequence();

        // distributionPoint [0]
        if (dec.nextIsOptional(160))
            distributionPoint = null;
        else {
            distributionPoint = new DistributionPointName();
            // 160 is the constructed context tag [0], an explicit wrapper, so endOf(s) must close
            // it after the inner decode.
            int s = dec.decodeExplicit(160);
            distributionPoint.decode(dec);
            dec.endOf(s);
        }

        // reasonFlags [1]
        if (dec.nextIsOptional(129))
            reasonFlags = null;
        else {
            reasonFlags = new ReasonFlags();
            // 129 is an implicit tag: it replaces the element's own tag, so the content is read
            // directly and there is no wrapper to close.
            dec.nextIsImplicit(129);
            reasonFlags.decode(dec);
        }

        // cRLIssuer [2] GeneralNames OPTIONAL
        if (dec.nextIsOptional(162))
            crlIssuer.clear();
        else {
            // Decodes into the existing crlIssuer object rather than a new one.
            dec.nextIsImplicit(162);
            crlIssuer.decode(dec);
        }

        // Closes the outer SEQUENCE. The optional fields must be checked in tag order [0], [1],
        // [2], because each check looks only at the next element.
        dec.endOf(next);
    }

    @Override
    public void encode(ASN1Encoder enc) {

        // DistributionPoint
        int next = enc.encodeSequence();

        // distributionPoint [0]
        if (distributionPoint != null) {
            // Fields are written in the same tag order that decode expects.
            int savepos = enc.encodeExplicit(160);
            distributionPoint.encode(enc);
            enc.endOf(savepos);
        }

        // reasonFlags [1]
        if (reasonFlags != null) {
            enc.nextIsImplicit(129);
            reasonFlags.encode(enc);
        }

        // cRLIssuer [2] GeneralNames OPTIONAL
        if (crlIssuer.size() > 0) {
            enc.nextIsImplicit(162);
            crlIssuer.encode(enc);
        }

        enc.endOf(next);
    }

    public GeneralNames getFullName() {
        // Returns the fullName list for any choice other than 1, and null when no name is set.
        if (distributionPoint != null &&
                distributionPoint.choice != 1)
            return distributionPoint.fullName;
        else
            return null;
    }

    public GeneralNames getIssuer() {
        return crlIssuer;
    }

    public RDN getRDN() {
        // Returns the relative name only for a nonzero choice.
        if (distributionPoint != null &&
                distributionPoint.choice != 0)
            return distributionPoint.nameRelativeToIssuer;
        else
            return null;
    }

    public boolean isAReason(int reason) {
        // Absent reason flags count as covering every reason, so any value returns true; otherwise
        // the flags object decides.
        if (reasonFlags == null) return true;
        return reasonFlags.isAReason(reason);
    }

    public void setDistPointRDN(String dp) {

        dirty = true;

        if (distributionPoint == null)
            distributionPoint = new DistributionPointName();
        // Overwrites the relative name and selects choice 1; any fullName entries added earlier
        // stay in the object.
        distributionPoint.nameRelativeToIssuer.set(dp);
        // name relative to issuer choice
        distributionPoint.choice = 1;
    }

    public void setReason(int reason) {

        dirty = true;

        // Flags are created on first use, so after any reason setter the [1] field is encoded from
        // then on. toString still hides flags that report isClean.
        if (reasonFlags == null)
            reasonFlags = new ReasonFlags();
        reasonFlags.set(reason);
    }

    public void setReasons(String reasonstring) {

        dirty = true;

        if (reasonFlags == null)
            reasonFlags = new ReasonFlags();
        reasonFlags.setReasons(reasonstring);
    }

    @Override
    public String toString() {

        StringBuffer buffer = new StringBuffer(40);
        // Delegates to the indented form at depth 0.
        toString(buffer, 0);
        return new String(buffer);
    }

    public void toString(StringBuffer buffer, int indent) {

        if (distributionPoint != null) {
            StringUtil.indent(buffer, indent);
            buffer.append("Distribution Point Name:\n");
            distributionPoint.printName(buffer, indent + 1);
        }

        if (reasonFlags != null && !reasonFlags.isClean()) {
            StringUtil.indent(buffer, indent);
            buffer.append("Reasons :\n");
            StringUtil.indent(buffer, indent + 1);
            buffer.append(reasonFlags.toString());
            buffer.append('\n');
        }

        if (crlIssuer.size() > 0) {
            StringUtil.indent(buffer, indent);
            buffer.append("CRL Issuer :\n");
            crlIssuer.toString(buffer, indent + 1, true);
        }
    }

    public void unsetReason(int reason) {

        dirty = true;

        if (reasonFlags == null)
            reasonFlags = new ReasonFlags();
        reasonFlags.unset(reason);
    }
}
