/*
 * Models one certificate extension: an OID, a critical flag and a value kept as a complete OCTET
 * STRING encoding. decode reads the SEQUENCE, then stripHeader hands the unwrapped content to the
 * decodeContent hook and restores the wrapped bytes. Subclasses refresh the content in
 * prepareEncode, and addHeader wraps it again before encode or getExtValue returns it. The dirty
 * flag, set by the setters, tells getExtValue when a subclass must re-wrap.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Any;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1StringFactory;
import com.lordara.asn1.DERDecoder;
import com.lordara.cryptox.util.Hex;

/**
 * X.509.v3 extension data structure.
 *<pre>
 * Extension ::= SEQUENCE {
 *      extnId              OBJECT IDENTIFIER,
 *      critical            BOOLEAN OPTIONAL,
 *      extnValue           OCTET STRING
 *   }
 *</pre>
 *
 */
public class Extension extends ASN1Object
{
	protected ASN1OID extensionId = new ASN1OID();
	protected boolean critical = false;
	protected byte[] extensionValue = null;

	public Extension() {
	}

	/**
	 * Keeps a copy of the input bytes as the cached encoding and clears dirty, since the fields
	 * were just decoded from these same bytes.
	 */
	public Extension(byte[] benc) throws CloneNotSupportedException {
		decode(new DERDecoder(benc));
		encoded = (byte[])benc.clone();
		dirty = false;
	}

	/* Hook for subclasses to decode the unwrapped extension value. */
	protected void decodeContent() {
	}

	protected void appendIndent(StringBuffer sb, int depth) {
		for (int i=0; i < depth; i+=1) {
			sb.append("    ");
		}
	}

	/**
	 * Expects extensionValue to be a whole OCTET STRING TLV. In short form, 04 03 AA BB CC gives
	 * the three content bytes starting at offset 2. In long form, a length byte of 0x81 means one
	 * length byte follows, so a 131-byte buffer yields 131-1-2 = 128 bytes starting at offset 3.
	 * The wrapped bytes are put back after decodeContent runs.
	 */
	protected void stripHeader() {
		byte[] tempBuf = extensionValue;
		if (( tempBuf[1] & 0x80 ) == 0) {
			extensionValue  = new byte[ tempBuf[1] & 0x7f ];
			System.arraycopy(tempBuf, 2, extensionValue, 0, extensionValue.length);
		} else {
			int length = tempBuf[1] & 0x7f;

			extensionValue = new byte[tempBuf.length - length - 1 - 1];
			System.arraycopy(tempBuf, 2 + length, extensionValue, 0,
					extensionValue.length);
		}
		decodeContent();
		extensionValue = tempBuf;
		dirty = false;
	}

	/* Hook for subclasses to refresh extensionValue before it is wrapped. */
	protected void prepareEncode() {
	}

	protected void addHeader() {
		prepareEncode();
		byte[] tempBuf = extensionValue;
		byte[] length = new byte[] {
			(byte)(tempBuf.length>>>24),
			(byte)((tempBuf.length>>>16) & 0xFF),
			(byte)((tempBuf.length>>>8) & 0xFF),
			(byte)(tempBuf.length & 0xFF)
		};
		// lenLen counts the big-endian length bytes needed. For example, a length of 300 needs 2
		// bytes and gives the header 04 82 01 2C. Below 128, a single short-form length byte is
		// used instead.
		int lenLen = 1;
		if (tempBuf.length > 255) {
			lenLen += 1;
			if (tempBuf.length > 65535) {
				lenLen += 1;
				if (tempBuf.length > 16777215) lenLen += 1;
			}
		}
		if (tempBuf.length < 128) {
			extensionValue = new byte[tempBuf.length + 2];
			extensionValue[0] = 4;
			extensionValue[1] = (byte)(tempBuf.length);
			System.arraycopy(tempBuf, 0, extensionValue, 2, tempBuf.length);
		} else {
			extensionValue = new byte[tempBuf.length + lenLen + 2];
			extensionValue[0] = 4;
			extensionValue[1] = (byte)(0x80 | lenLen);
			System.arraycopy(length, 4-lenLen, extensionValue,2, lenLen);
			System.arraycopy(tempBuf, 0, extensionValue, 2+lenLen, tempBuf.length);
		}
		dirty = false;
	}

	public void decode(ASN1Decoder d) {
		int save = d.decodeSequence();
		extensionId = d.decodeObjectIdentifier();
		// Tag 1 is the universal BOOLEAN tag, and its absence means the DEFAULT FALSE value.
		if (d.nextIsOptional(1))
			critical = false;
		else
			critical = d.decodeBoolean();
		extensionValue = d.decodeAnyAsByteArray();
		d.endOf(save);
		stripHeader();
	}

	protected boolean skipEncoding() {
		return false;
	}

	public void encode(ASN1Encoder e) {
		if (skipEncoding()) return;
		// A plain Extension already holds wrapped bytes from decode or setExtension, so only
		// subclasses rebuild them here.
		if (getClass() != Extension.class) addHeader();
		int save = e.encodeSequence();
		e.encodeObjectIdentifier(extensionId);
		// FALSE is the default value, so it is left out rather than encoded.
		if (critical)
			e.encodeBoolean(true);
		e.encodeAny(extensionValue);
		e.endOf(save);
	}

	public String getExtName() {
		return extensionId.getName();
	}

	public String getExtOID() {
		return extensionId.get();
	}

	public byte[] getExtValue() {
		// Subclasses re-wrap when dirty; any class re-wraps when null. Any exception during
		// wrapping makes the result null.
		if ((dirty && getClass() != Extension.class) || extensionValue == null) {
			try {
				addHeader();
			} catch (Exception ex) {
				extensionValue = null;
			}
		}
		return extensionValue;
	}

	public boolean isCritical() {
		return critical;
	}

	public void setCritical(boolean critical) {
		dirty = true;
		this.critical = critical;
	}

	public void setExtension(byte[] obj) {
		dirty = true;
		extensionValue = obj;
	}

	public void setExtensionID(String oidGroup) {
		dirty = true;
		extensionId.set(oidGroup);
	}

	public final String toString() {
		return toString(0);
	}

	public final String toString(final int depth) {
		StringBuffer sb = new StringBuffer(80);
		toString(sb, depth);
		return new String(sb);
	}

	public void toString(final StringBuffer sb, final int depth) {
		appendIndent(sb, depth);
		sb.append("X509v3 ").append(extensionId.get()).append(':');


		if (critical) sb.append(" critical");
		sb.append("\n");

		if (extensionValue == null) {
			appendIndent(sb, depth+1);
			sb.append("<null>\n");
		} else {
			// headerLen skips the tag byte, the length byte and any long-form length bytes, so tag
			// is the first byte of the content. String content is printed as text. Any other
			// content, or a string that fails to decode, is printed as a hex dump of the whole
			// value.
			int headerLen = 2;
			if ((extensionValue[1] & 0x80 ) != 0) {
				headerLen += extensionValue[1]&0x7f;
			}

			int tag = extensionValue[headerLen] & 0xff;
			String content;
			if (ASN1StringFactory.isString(tag)) {
				try {
					content = ASN1Any.decodeAsString(new DERDecoder(extensionValue, headerLen,
							extensionValue.length-headerLen));
							appendIndent(sb, depth+1);
				} catch (ASN1Exception e) {
					content = Hex.prettyDump(extensionValue, 48, ' ', depth+1);
				}
			} else {
				content = Hex.prettyDump(extensionValue, 48, ' ', depth+1);
			}
			sb.append(content);
			sb.append('\n');
		}
	}
}
