package com.selvetra.ks;

import com.priretec.ks.KSDer;
import com.priretec.ks.KSDerType;

/**
 * 개인키 정보에 쓰는 DER 요소의 인코딩과 디코딩. 작업은 com.priretec.ks.KSDer에 맡긴다.
 */
public class KSAsn1Codec {
	private static final KSDer der = new KSDer();

	public static KSAsn1Element decodeSequence(byte[] data, int offset) throws KSException {
		return decode(data, offset, KSDer.DERTYPE_SEQUENCE);
	}

	public static KSAsn1Element decodeInteger(byte[] data, int offset) throws KSException {
		return decode(data, offset, KSDer.DERTYPE_INTEGER);
	}

	public static KSAsn1Element decodeOctetString(byte[] data, int offset) throws KSException {
		return decode(data, offset, KSDer.DERTYPE_OCTETSTRING);
	}

	private static KSAsn1Element decode(byte[] data, int offset, byte tag) throws KSException {
		try {
			KSDerType t = (tag == KSDer.DERTYPE_SEQUENCE) ? der.dSEQUENCE(data, offset)
					: (tag == KSDer.DERTYPE_INTEGER) ? der.dINTEGER(data, offset) : der.dOCTETSTRING(data, offset);
			KSAsn1Element el = new KSAsn1Element();
			// SEQUENCE 는 안으로 들어가므로 헤더만, 기본형 요소는 건너뛰므로 요소 전체 길이 (KSDer 의 ret 과 같다)
			el.length = t.ret;
			el.valueLength = t.len;
			el.value = new byte[t.len];
			System.arraycopy(data, offset + t.ret - ((tag == KSDer.DERTYPE_SEQUENCE) ? 0 : t.len), el.value, 0, t.len);
			return el;
		} catch (com.priretec.ks.KSException e) {
			throw new KSException(e.getMessage());
		} catch (RuntimeException e) {
			throw new KSException("truncated ASN.1 data");
		}
	}

	public static byte[] encodeInteger(int value) {
		return der.INTEGER(value);
	}

	public static byte[] encodeOctetString(byte[] value) {
		return der.OCTETSTRING(value);
	}

	public static byte[] encodeSequence(byte[] content) {
		return der.SEQUENCE(content);
	}
}
