/*
 * ASN.1 NULL value: its content is empty, so encoding writes nothing, decoding reads nothing
 * whatever the length, and getValue returns null.
 */
package com.lordara.license.crypto.asn1;

import java.io.InputStream;
import java.io.OutputStream;

public class NULL extends ASN1 {
	public NULL() {
		this.type = ASN1Type.Null;
	}

	@Override
	protected void encodeContent(OutputStream out) {
	}

	protected void decode(InputStream in,
			int length) {
	}

	public Object getValue() {
		return null;
	}

	public void setValue(Object value) {
	}

	public String toString() {
		return super.toString() + "null";
	}
}
