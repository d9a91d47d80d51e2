/*
 * Models one publication target: a method code and an optional location GeneralName, read from and
 * written to a DER SEQUENCE. The location is written only when it is not a null name, and it is
 * reset to null when the decoded sequence ends after the method.
 */
package com.lordara.pkix.cmp.crmf.control;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.GeneralName;

import java.net.URL;

/**
 * SinglePubInfo ::= SEQUENCE { <p> pubMethod INTEGER { <p> dontCare (0), <p> x500 (1), <p>
 * web (2), <p> ldap (3) }, <p> pubLocation GeneralName OPTIONAL }
 */
public class SinglePubInfo extends ASN1Object implements PKIXControl {
	public static final int DONT_CARE = 0;
	public static final int X500 = 1;
	public static final int WEB = 2;
	public static final int LDAP = 3;

	/**
	 * Defaults to DONT_CARE (0).
	 */
	private int method = 0;
	private GeneralName location = new GeneralName();

	public SinglePubInfo() {
	}

	public SinglePubInfo(int method) {
		this.method = method;
	}

	// the location is stored as a URI (GeneralName tag 6)
	public SinglePubInfo(int method, String location) {
		this.method = method;
		this.location.set(6, location);
	}

	@Override
	public void decode(ASN1Decoder dec) {
		int seq = dec.decodeSequence();
		method = dec.decodeIntegerAsInt();
		// If the SEQUENCE ends right after the method, there is no pubLocation. setNull clears the
		// location so encode will leave it out.
		if (dec.endOf(seq)) {
			location.setNull();
		} else {
			location.decode(dec);
			dec.endOf(seq);
		}
	}

	@Override
	public void encode(ASN1Encoder enc) {
		int seq = enc.encodeSequence();
		enc.encodeInteger(method);
		if (!location.isNullName())
			location.encode(enc);
		enc.endOf(seq);
	}

	public GeneralName getLocation() {
		return location;
	}

	public int getMethod() {
		return method;
	}

	/**
	 * Sets the method to LDAP and stores the string under the same tag 6 that the two-argument
	 * constructor uses.
	 */
	public void setLDAPLocatoin(String loc) {
		dirty = true;
		this.method = LDAP;
		location.set(6, loc);
	}

	public void setLDAPLocatoin(URL loc) {
		dirty = true;
		this.method = LDAP;
		location.set(loc);
	}

	/**
	 * Replaces the location object but leaves the method as it was.
	 */
	public void setLocation(GeneralName loc) {
		dirty = true;
		location = loc;
	}

	public void setMethod(int method) {
		dirty = true;
		this.method = method;
	}

	/**
	 * Sets the method to WEB and stores the string under tag 6, as the LDAP variant does.
	 */
	public void setWebLocation(String loc) {
		dirty = true;
		this.method = WEB;
		location.set(6, loc);
	}

	public void setWebLocation(URL loc) {
		dirty = true;
		this.method = WEB;
		location.set(loc);
	}
}
