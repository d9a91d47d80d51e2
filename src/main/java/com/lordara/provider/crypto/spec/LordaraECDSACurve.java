package com.lordara.provider.crypto.spec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;

import java.math.BigInteger;

/**
 * A named prime curve, looked up by name ("secp256r1", "P-256", ...), by OID string, or by the
 * DER encoding of its OID; the curve table is Bouncy Castle's.
 */
public class LordaraECDSACurve {
	private final String oid;
	private final X9ECParameters params;

	public LordaraECDSACurve(String name) {
		ASN1ObjectIdentifier id = ECNamedCurveTable.getOID(name);
		if (id == null && name.matches("[0-2](\\.\\d+)+"))
			id = new ASN1ObjectIdentifier(name);
		if (id == null)
			throw new IllegalArgumentException("Unknown curve: " + name);
		this.oid = id.getId();
		this.params = lookup(id);
	}

	public LordaraECDSACurve(byte[] encodedOid) {
		ASN1ObjectIdentifier id = ASN1ObjectIdentifier.getInstance(encodedOid);
		this.oid = id.getId();
		this.params = lookup(id);
	}

	private static X9ECParameters lookup(ASN1ObjectIdentifier id) {
		X9ECParameters p = ECNamedCurveTable.getByOID(id);
		if (p == null)
			throw new IllegalArgumentException("Unknown curve: " + id);
		return p;
	}

	public String getOID() {
		return oid;
	}

	public ECDSA_Fp_ParameterSpec make_Fp_ParameterSpec() {
		byte[] seed = params.getSeed();
		return new ECDSA_Fp_ParameterSpec(params.getCurve().getField().getCharacteristic(), 1,
				params.getCurve().getA().toBigInteger(), params.getCurve().getB().toBigInteger(),
				seed == null ? null : new BigInteger(1, seed),
				params.getG().getAffineXCoord().toBigInteger(), params.getG().getAffineYCoord().toBigInteger(),
				params.getN(), params.getH());
	}
}
