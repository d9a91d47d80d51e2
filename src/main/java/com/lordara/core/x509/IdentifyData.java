package com.lordara.core.x509;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;

/**
 * 본인확인 정보 (인증서 SubjectAltName otherName 1.2.410.200004.10.1.1 의 값).
 * <pre>
 * IdentifyData ::= SEQUENCE {
 *     realName  UTF8String,
 *     userInfo  SEQUENCE OF VIDUserInfo OPTIONAL }
 * </pre>
 */
public class IdentifyData implements ASN1Type
{
	private String realName;
	private VIDUserInfo userInfo;

	public void decode(byte[] encoded) throws ASN1Exception
	{
		try {
			decode(new DERDecoder(encoded));
		} catch (ASN1Exception e) {
			throw e;
		} catch (RuntimeException e) {
			throw new ASN1Exception(e, "IdentifyData");
		}
	}

	public void decode(ASN1Decoder d)
	{
		int seq = d.decodeSequence();
		realName = d.decodeUTF8String();
		if (!d.endOf(seq)) {
			int list = d.decodeSequenceOf();
			while (!d.endOf(list)) {
				VIDUserInfo info = new VIDUserInfo();
				info.decode(d);
				if (userInfo == null)
					userInfo = info;
			}
			d.endOf(seq);
		}
	}

	public void encode(ASN1Encoder e)
	{
		int seq = e.encodeSequence();
		e.encodeUTF8String(realName);
		if (userInfo != null) {
			int list = e.encodeSequenceOf();
			userInfo.encode(e);
			e.endOf(list);
		}
		e.endOf(seq);
	}

	public VIDUserInfo getUserInfo()
	{
		return userInfo;
	}
}
