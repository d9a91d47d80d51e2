/*
 * Turns an OID, an optional critical flag and value bytes, or an already decoded plain Extension,
 * into an Extension object. Extensions.decode passes each entry it reads through build(Extension).
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1OID;

/**
 * Extension Builder.
 *
 */
public interface ExtensionBuilder {
	public Extension build(String oidstring, byte[] octetString);
	public Extension build(String oidstring, boolean critical, byte[] octetString);
	public Extension build(ASN1OID oid, byte[] octetString);
	public Extension build(ASN1OID oid, boolean critical, byte[] octetString);
	public Extension build(Extension obj);
}
