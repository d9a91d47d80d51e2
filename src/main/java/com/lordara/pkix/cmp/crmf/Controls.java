/*
 * A list of OID-keyed controls: adds them as an OID with a PKIXControl or as a whole Control, and
 * returns a control's value as bytes by OID object or string.
 */
package com.lordara.pkix.cmp.crmf;

import com.lordara.asn1.ASN1OID;
import com.lordara.pkix.cmp.crmf.control.PKIXControl;

public class Controls extends AttributeTypeAndValueList {
    public void add(ASN1OID oid, PKIXControl cont) {
        super.addContent(oid, cont);
    }

    public void add(Control cont) {
        super.putValue(cont);
    }

    public byte[] getControlValue(ASN1OID oid) {
        return super.getAttributeTypeAndValue(oid);
    }

    public byte[] getControlValue(String oid) {
        return super.getAttributeTypeAndValue(oid);
    }
}
