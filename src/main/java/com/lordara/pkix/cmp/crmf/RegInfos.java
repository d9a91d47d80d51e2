/*
 * A list of registration info entries built on the attribute list. Entries are added whole or as
 * type/value pairs, and read back as encoded bytes by OID string or OID object.
 */
package com.lordara.pkix.cmp.crmf;

import com.lordara.asn1.ASN1OID;
import com.lordara.pkix.cmp.crmf.reginfo.PKIXRegInfo;

public class RegInfos extends AttributeTypeAndValueList {
    public RegInfos() { super(); }

    /**
     * A Control is accepted too and stored through the same putValue path as a RegInfo.
     */
    public void add(Control ctrl) { super.putValue(ctrl); } 

    public void putRegInfo(RegInfo regInfo) { super.putValue(regInfo); }

    public void add(ASN1OID type, PKIXRegInfo value) {
    	super.addContent(type, value);
    }
    
    public byte[] getRegInfoValue(String oid) { return getAttributeTypeAndValue(oid); }
    public byte[] getRegInfoValue(ASN1OID oid) { return getAttributeTypeAndValue(oid); }
}
