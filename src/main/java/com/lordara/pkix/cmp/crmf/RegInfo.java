/*
 * A registration info entry: an attribute type OID paired with a value given as text, raw bytes or
 * a PKIXRegInfo, each passed unchanged to the parent.
 */
package com.lordara.pkix.cmp.crmf;

import com.lordara.asn1.ASN1OID;
import com.lordara.pkix.cmp.crmf.reginfo.PKIXRegInfo;

public class RegInfo extends AttributeTypeAndValue {
    public RegInfo() {
	super();
    }

    public RegInfo(ASN1OID oid, String value) {
	super(oid, value);
    }

    public RegInfo(ASN1OID type, byte[] value) {
	super(type, value);
    }
    
    public RegInfo(ASN1OID oid, PKIXRegInfo val) {
	super(oid, val);
    }
}
