/*
 * Models an error reply body as a SEQUENCE of a status, an optional INTEGER error code and an
 * optional list of detail texts. An error code of -1 marks it as absent, and decode and encode
 * handle the three parts in the same order.
 */
package com.lordara.pkix.cmp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DEREncoder;

public class ErrorMsgContent implements ASN1Type {
	private PKIStatusInfo status = new PKIStatusInfo();
	private int errorCode = -1;

	private PKIFreeText statusDetail = new PKIFreeText();

	/**
	 * A null text is skipped, so only non-null strings are added.
	 */
	public void addErrorDetail(String text) {
		if (text == null)
			return;
		statusDetail.add(text);
	}

	public void decode(ASN1Decoder d) {
		int pos = d.decodeSequence();

		status.decode(d);
		// Decoded detail texts replace the list built by
		// addErrorDetail.
		statusDetail = new PKIFreeText();

		// 2 = INTEGER
		errorCode = d.nextIsOptional(2) ? -1 : d.decodeIntegerAsInt();

		// 16 = SEQUENCE
		if (!d.nextIsOptional(16))
			statusDetail.decode(d);

		d.endOf(pos);
	}

	public void encode(ASN1Encoder e) {
		int pos = e.encodeSequence();

		status.encode(e);
		// Only a positive code is written, so both -1 and 0 leave the INTEGER out.
		if (errorCode > 0)
			e.encodeInteger(errorCode);
		// An empty detail list is left out of the encoding.
		if (statusDetail.size() > 0)
			statusDetail.encode(e);

		e.endOf(pos);
	}

	/**
	 * Builds the bytes with a new DEREncoder on each call; nothing is cached between calls.
	 */
	public byte[] getEncoded() {
		DEREncoder enc = new DEREncoder();
		encode(enc);
		byte[] data = enc.toByteArray();
		enc.finish();
		return data;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String[] getErrorDetail() {
		return statusDetail.getAllTexts();
	}

	public PKIStatusInfo getStatus() {
		return status;
	}

	public void setErrorCode(int code) {
		errorCode = code;
	}

	public void setStatus(PKIStatusInfo status) {
		this.status = status;
	}
}
