package com.selvetra.ks;

/**
 * 개인키 정보에 쓰는 DER 요소의 인코딩과 디코딩.
 */
public class KSAsn1Codec {

	public static KSAsn1Element decodeSequence(byte[] data, int offset) throws KSException {
		return decode(data, offset, 0x30);
	}

	public static KSAsn1Element decodeInteger(byte[] data, int offset) throws KSException {
		return decode(data, offset, 0x02);
	}

	public static KSAsn1Element decodeOctetString(byte[] data, int offset) throws KSException {
		return decode(data, offset, 0x04);
	}

	private static KSAsn1Element decode(byte[] data, int offset, int tag) throws KSException {
		try {
			if ((data[offset] & 0xFF) != tag) {
				throw new KSException("unexpected ASN.1 tag " + (data[offset] & 0xFF) + " at " + offset);
			}
			int len = data[offset + 1] & 0xFF;
			int header = 2;
			if (len > 0x80) {
				int n = len & 0x7F;
				len = 0;
				for (int i = 0; i < n; i++) {
					len = (len << 8) | (data[offset + 2 + i] & 0xFF);
				}
				header += n;
			} else if (len == 0x80) {
				throw new KSException("indefinite length");
			}
			KSAsn1Element el = new KSAsn1Element();
			// SEQUENCE 는 안으로 들어가므로 헤더만, 기본형 요소는 건너뛰므로 요소 전체 길이
			el.length = (tag == 0x30) ? header : header + len;
			el.valueLength = len;
			el.value = new byte[len];
			System.arraycopy(data, offset + header, el.value, 0, len);
			return el;
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new KSException("truncated ASN.1 data");
		}
	}

	public static byte[] encodeInteger(int value) {
		byte[] v = java.math.BigInteger.valueOf(value).toByteArray();
		return encode(0x02, v);
	}

	public static byte[] encodeOctetString(byte[] value) {
		return encode(0x04, value);
	}

	public static byte[] encodeSequence(byte[] content) {
		return encode(0x30, content);
	}

	private static byte[] encode(int tag, byte[] value) {
		int len = value.length;
		int n = (len < 0x80) ? 0 : (len < 0x100) ? 1 : (len < 0x10000) ? 2 : 3;
		byte[] out = new byte[2 + n + len];
		out[0] = (byte) tag;
		if (n == 0) {
			out[1] = (byte) len;
		} else {
			out[1] = (byte) (0x80 | n);
			for (int i = 0; i < n; i++) {
				out[2 + i] = (byte) (len >> (8 * (n - 1 - i)));
			}
		}
		System.arraycopy(value, 0, out, 2 + n, len);
		return out;
	}
}
