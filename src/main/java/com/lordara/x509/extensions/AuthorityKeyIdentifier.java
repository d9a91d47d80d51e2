package com.lordara.x509.extensions;

import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.cryptox.util.Hex;

import java.math.BigInteger;

/**
 * Authority key identifier extension.
 *<pre>
 * AuthorityKeyIdentifier ::= SEQUENCE {
 *      keyIdentifier             [0] IMPLICIT OCTET STRING OPTIONAL,
 *      authorityCertIssuer       [1] IMPLICIT GeneralNames OPTIONAL,
 *      authorityCertSerialNumber [2] IMPLICIT INTEGER OPTIONAL }
 *</pre>
 */
public class AuthorityKeyIdentifier extends Extension {

	public static final String OID = "2.5.29.35";

	private byte[] keyId = null;
	private GeneralNames issuer = new GeneralNames();
	private BigInteger serialNumber = null;

	public AuthorityKeyIdentifier() {
		super();
		setExtensionID(OID);
		setCritical(false);
	}

	public AuthorityKeyIdentifier(byte[] encoded) throws CloneNotSupportedException {
		this();
		extensionValue = (byte[]) encoded.clone();
		stripHeader();
	}

	@Override
	protected void decodeContent() {
		BERDecoder dec = new DERDecoder(extensionValue);
		int seq = dec.decodeSequence();
		keyId = null;
		issuer.clear();
		serialNumber = null;
		// 0x80 [0] primitive, 0xA1 [1] constructed, 0x82 [2] primitive
		if (!dec.nextIsOptional(0x80)) {
			dec.nextIsImplicit(0x80);
			keyId = dec.decodeOctetString();
		}
		if (!dec.nextIsOptional(0xA1)) {
			dec.nextIsImplicit(0xA1);
			issuer.decode(dec);
		}
		if (!dec.nextIsOptional(0x82)) {
			dec.nextIsImplicit(0x82);
			serialNumber = dec.decodeInteger();
		}
		dec.endOf(seq);
	}

	@Override
	protected void prepareEncode() {
		DEREncoder enc = new DEREncoder();
		int seq = enc.encodeSequence();
		if (keyId != null) {
			enc.nextIsImplicit(0x80);
			enc.encodeOctetString(keyId);
		}
		if (issuer.size() > 0) {
			enc.nextIsImplicit(0xA1);
			issuer.encode(enc);
		}
		if (serialNumber != null) {
			enc.nextIsImplicit(0x82);
			enc.encodeInteger(serialNumber);
		}
		enc.endOf(seq);
		extensionValue = enc.toByteArray();
	}

	public byte[] getKID() throws CloneNotSupportedException {
		return keyId == null ? null : (byte[]) keyId.clone();
	}

	@Override
	public void toString(StringBuffer sb, int indent) {
		appendIndent(sb, indent);
		sb.append("X509v3 Authority Key Identifier:");
		if (critical)
			sb.append(" critical");
		sb.append('\n');
		if (keyId != null) {
			appendIndent(sb, indent+1);
			sb.append("Key ID: ");
			Hex.dumpHex(sb, keyId, 0, keyId.length, ':');
			sb.append('\n');
		}
		if (issuer.size() > 0) {
			appendIndent(sb, indent+1);
			sb.append("Issuer: ").append(issuer).append('\n');
		}
		if (serialNumber != null) {
			appendIndent(sb, indent+1);
			sb.append("Serial: ").append(serialNumber.toString(16)).append('\n');
		}
	}
}
