/*
 * Carries one algorithm OID as a CMP info value under a fixed OID. The value's DER form is just
 * that object identifier. The public constants are ready-made algorithm identifiers for the
 * constructor.
 */
package com.lordara.pkix.cmp.info;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;

public final class KeyPairParamReq implements InfoTypeAndValueContent {
	public static final String OID = "1.3.6.1.5.5.7.4.10";

	public static final ASN1OID rsa = new ASN1OID("1.2.840.113549.1.1.1");
	public static final ASN1OID dsa = new ASN1OID("1.2.840.10040.4.1");
	public static final ASN1OID dh = new ASN1OID("1.2.840.10046.2.1");
	public static final ASN1OID ec = new ASN1OID("1.2.840.10045.2.1");
	public static final ASN1OID kcdsa = new ASN1OID("1.2.410.200004.1.21");

	private ASN1OID oid;

	public KeyPairParamReq(ASN1OID oid) {
		// Keeps the given reference as it is, without copying it.
		this.oid = oid;
	}

	public KeyPairParamReq(byte[] val) {
		// The whole input is read as a single OBJECT IDENTIFIER.
		oid = new DERDecoder(val).decodeObjectIdentifier();
	}

	public final String getAlgName() {
		return oid.getName();
	}

	public final String getAlgOID() {
		return oid.get();
	}

	@Override
	public final byte[] getEncoded() {
		try {
			if (false) {
				throw (ASN1Exception) null;
			}
			// Encodes the bare OID again on each call, with no caching.
			DEREncoder enc = new DEREncoder();
			enc.encodeObjectIdentifier(oid);
			return enc.toByteArray();
		} catch (ASN1Exception ex) { return null; }
	}

	@Override
	public final String getOID() {
		return OID;
	}

}
