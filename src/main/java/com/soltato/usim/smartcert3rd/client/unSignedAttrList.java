package com.soltato.usim.smartcert3rd.client;

import java.io.Serializable;

/**
 * One unsigned attribute (OID and DER value) to add to a signed message; sent in an ArrayList extra.
 */
public class unSignedAttrList implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String oid;
    public final byte[] value;

    public unSignedAttrList(String oid, byte[] value) {
        this.oid = oid;
        this.value = value;
    }
}
