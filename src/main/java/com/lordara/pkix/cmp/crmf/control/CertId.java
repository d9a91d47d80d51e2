/*
 * Holds a CMP certificate identifier, which is an issuer GeneralName plus a serial number, and
 * reads and writes it as a DER SEQUENCE in that order. It can be built from a parsed certificate,
 * from explicit parts or from encoded bytes. Each setter sets the inherited dirty flag.
 */
package com.lordara.pkix.cmp.crmf.control;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.Name;
import com.lordara.x509.X509CertImpl;

import java.math.BigInteger;

/**
 * CertId ::= SEQUENCE { <p> issuer GeneralName, <p> serialNumber INTEGER }
 */
public class CertId extends ASN1Object implements PKIXControl {
	private GeneralName issuer = new GeneralName();
	private BigInteger serialNumber = null;

	public CertId() {
	}

	/**
	 * The certificate's issuer DN must be a Name, or the cast throws ClassCastException.
	 */
	public CertId(X509CertImpl impl) {
		setSerialNumber(impl.getSerialNumber());
		setIssuer((Name) impl.getIssuerDN());
	}

	public CertId(BigInteger sn, GeneralName gn) {
		setSerialNumber(sn);
		setIssuer(gn);
	}

	public CertId(BigInteger sn, Name issuerDN) {
		setSerialNumber(sn);
		setIssuer(issuerDN);
	}

	public CertId(byte[] val) {
		decode(new DERDecoder(val));
		// Stores a private copy of the input as the encoded form and clears dirty, so later
		// changes to val do not reach this object.
		encoded = (byte[]) val.clone();
		dirty = false;
	}

	@Override
	public void decode(ASN1Decoder dec) {
		int seq = dec.decodeSequence();
		issuer.decode(dec);
		serialNumber = dec.decodeInteger();
		dec.endOf(seq);
	}

	@Override
	public void encode(ASN1Encoder enc) {
		int seq = enc.encodeSequence();
		issuer.encode(enc);
		enc.encodeInteger(serialNumber);
		enc.endOf(seq);
	}

	public GeneralName getIssuer() {
		return issuer;
	}

	public BigInteger getSerial() {
		return serialNumber;
	}

	public void setIssuer(GeneralName gn) {
		dirty = true;
		issuer = gn;
	}

	/**
	 * Unlike setIssuer(GeneralName), this changes the current issuer object in place. If that
	 * object was passed in earlier, the caller's instance changes too.
	 */
	public void setIssuer(Name name) {
		dirty = true;
		issuer.set(name);
	}

	// it should be dnName (GeneralName tag 4, directoryName).
	public void setIssuer(String gn) {
		dirty = true;
		issuer.set(4, gn);
	}

	public void setSerialNumber(BigInteger sn) {
		dirty = true;
		serialNumber = sn;
	}

}
