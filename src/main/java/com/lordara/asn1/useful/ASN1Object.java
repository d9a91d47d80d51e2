/*
 * Caches the DER encoding of a subclass's own encode output in encoded and rebuilds it only while
 * dirty is true, so subclasses set dirty whenever their content changes.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DEREncoder;

public abstract class ASN1Object implements ASN1Type {
    protected boolean dirty = true;
    protected byte[] encoded = null;

	@Override
	public abstract void decode(ASN1Decoder p0);
	@Override
	public abstract void encode(ASN1Encoder p0);

    public byte[] getEncoded() {
        // The cache is reused only when dirty is false and encoded is non-null; the bytes are
        // taken before finish is called on the encoder.
        if (dirty || encoded == null) {
            DEREncoder e = new DEREncoder();
            encode(e);
            encoded = e.toByteArray();
            e.finish();
            dirty = false;
        }
        return encoded;
    }
}
