/*
 * ASN.1 GeneralizedTime value kept as text: encodeContent writes the string's bytes, and decode
 * rebuilds it from exactly length content bytes, both using the platform default charset.
 */
package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GeneralizedTime extends ASN1 {
	private String time;

	protected GeneralizedTime() {
		this.type = ASN1Type.GeneralizedTime;
	}

	public GeneralizedTime(String time) {
		this();
		this.time = time;
	}

	@Override
	protected void encodeContent(OutputStream out)
			throws IOException {
		out.write(this.time.getBytes());
	}

	protected void decode(InputStream in,
			int length) throws IOException {
		byte[] b = new byte[length];

		ASN1Util.fillArray(b, in);
		this.time = new String(b);
	}

	public Object getValue() {
		return this.time;
	}

	/**
	 * Casts to String, so a value of any other type throws ClassCastException.
	 */
	public void setValue(Object value) {
		this.time = ((String) value);
	}

	public String toString() {
		return super.toString() + this.time;
	}
}
