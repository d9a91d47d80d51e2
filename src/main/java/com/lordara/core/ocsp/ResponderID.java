package com.lordara.core.ocsp;

import java.security.PublicKey;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Name;

/**
 * <pre>
 * ResponderID ::= CHOICE {
 *     byName  [1] Name,
 *     byKey   [2] KeyHash }   -- SHA-1 of the responder's public key (BIT STRING value)
 * </pre>
 */
public class ResponderID
{
	private Name name;
	private byte[] keyHash;

	public ResponderID()
	{
	}

	public ResponderID(Name name)
	{
		this.name = name;
	}

	public ResponderID(PublicKey key) throws OCSPException
	{
		try {
			byte[] spki = new com.lordara.asn1.useful.PublicKeyInfo(key).getPublicKeyAsByteArray();
			keyHash = java.security.MessageDigest.getInstance("SHA-1").digest(spki);
		} catch (Exception e) {
			throw new OCSPException(e);
		}
	}

	public Name getName() { return name; }
	public byte[] getKeyHash() { return keyHash; }

	public void decode(ASN1Decoder d)
	{
		if (!d.nextIsOptional(ASN1Tag.makeContextTag(1))) {
			int t = d.decodeExplicit(ASN1Tag.makeContextTag(1));
			name = new Name();
			name.decode(d);
			d.endOf(t);
			keyHash = null;
		} else {
			int t = d.decodeExplicit(ASN1Tag.makeContextTag(2));
			keyHash = d.decodeOctetString();
			d.endOf(t);
			name = null;
		}
	}

	public byte[] getEncoded()
	{
		DEREncoder e = new DEREncoder();
		if (name != null) {
			int t = e.encodeExplicit(ASN1Tag.makeContextTag(1));
			name.encode(e);
			e.endOf(t);
		} else {
			int t = e.encodeExplicit(ASN1Tag.makeContextTag(2));
			e.encodeOctetString(keyHash == null ? new byte[0] : keyHash);
			e.endOf(t);
		}
		byte[] out = e.toByteArray();
		e.finish();
		return out;
	}
}
