/*
 * Holds the authentication info and public key covered by a proof-of-possession signature. It
 * reads and writes them as an ASN.1 SEQUENCE in that order.
 */
package com.lordara.pkix.cmp.crmf;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.PublicKeyInfo;

/**
    <p>Title : POPOSigningKeyInput</p>
    <p>Description : POPOSigningKeyInput class<p>
*/

public class POPOSigningKeyInput implements ASN1Type {
    public AuthInfo		authInfo;
    public PublicKeyInfo 	pubki;

    /**
     * Both members are created here because decode fills existing objects rather than allocating
     * new ones.
     */
    public POPOSigningKeyInput() {
	authInfo = new  AuthInfo();
	pubki = new  PublicKeyInfo ();
    }
    
    public void decode(ASN1Decoder dec) {
	int tag = dec.decodeSequence();
	authInfo.decode(dec);
	pubki.decode(dec);
	dec.endOf(tag);
    }

    public void encode(ASN1Encoder enc) {
	int tag = enc.encodeSequence();
	authInfo.encode(enc);
	// The public key is written from its already-encoded bytes, while decode parses it in place,
	// so the two paths must stay in step.
	enc.encodeAny(pubki.getEncoded());
	enc.endOf(tag);
    }

    /**
     * These DER bytes are what ProofOfPossession signs and verifies, so member order changes the
     * signature.
     */
    public byte[] getEncoded() {
	DEREncoder dec = new DEREncoder();
	encode(dec);
	return dec.toByteArray();
    }
}
