package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.GeneralName;

/**
 * <pre>
 * AccessDescription ::= SEQUENCE {
 *      accessMethod          OBJECT IDENTIFIER,
 *      accessLocation        GeneralName  }
 * </pre>
 */
public class AccessDescription implements ASN1Type {
	private ASN1OID accessMethod;
	private GeneralName accessLocation;

	public AccessDescription() {
		accessMethod = new ASN1OID();
		accessLocation = new GeneralName();
	}

	public AccessDescription(String method, GeneralName location) {
		accessMethod = new ASN1OID(method);
		accessLocation = location;
	}

	public void decode(ASN1Decoder dec) {
		int seq = dec.decodeSequence();
		accessMethod = dec.decodeObjectIdentifier();
		accessLocation = new GeneralName();
		accessLocation.decode(dec);
		dec.endOf(seq);
	}

	public void encode(ASN1Encoder enc) {
		int seq = enc.encodeSequence();
		enc.encodeObjectIdentifier(accessMethod);
		accessLocation.encode(enc);
		enc.endOf(seq);
	}

	public String getMethod() {
		return accessMethod.get();
	}

	public GeneralName getName() {
		return accessLocation;
	}

	public String toString() {
		String name = accessMethod.getName();
		return (name != null ? name : accessMethod.get()) + ": " + accessLocation;
	}
}
