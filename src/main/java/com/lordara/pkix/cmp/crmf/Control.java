/*
 * An OID-keyed attribute-and-value pair used as a control; every constructor hands its OID and its
 * control, string or byte value to the parent.
 */
package com.lordara.pkix.cmp.crmf;

import com.lordara.asn1.ASN1OID;
import com.lordara.pkix.cmp.crmf.control.PKIXControl;

public class Control extends AttributeTypeAndValue {
    public Control() {
    }

    public Control(ASN1OID oid, PKIXControl v) {
        super(oid, v);
    }

    public Control(ASN1OID oid, String v) {
        super(oid, v);
    }

    public Control(ASN1OID oid, byte[] v) {
        super(oid, v);
    }
}
