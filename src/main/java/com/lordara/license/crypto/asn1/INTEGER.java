/*
 * ASN.1 INTEGER backed by a BigInteger: encodeContent writes its minimal two's complement bytes,
 * and decode reads length bytes back. For example, 128 is written as 00 80 and read back as 128.
 */
package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class INTEGER extends ASN1 {
	private BigInteger value;

	protected INTEGER() {
		this.type = ASN1Type.Integer;
	}

	public INTEGER(int value) {
		this();
		this.value = BigInteger.valueOf(value);
	}

	public INTEGER(BigInteger value) {
		this();
		this.value = value;
	}

	@Override
	protected void encodeContent(OutputStream out)
			throws IOException {
		out.write(this.value.toByteArray());
	}

	protected void decode(InputStream in, int length)
			throws IOException {
		byte[] b = new byte[length];

		ASN1Util.fillArray(b, in);
		this.value = new BigInteger(b);
	}

	public Object getValue() {
		return this.value;
	}

	/**
	 * Casts to BigInteger, so any other type throws ClassCastException.
	 */
	public void setValue(Object value) {
		this.value = ((BigInteger) value);
	}

	public String toString() {
		return super.toString() + this.value;
	}
}
