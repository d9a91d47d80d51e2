/*
 * Holds one poll-reply entry, written as an ASN.1 SEQUENCE of two integers (certReqID, checkAfter)
 * and an optional PKIFreeText reason. The encode and decode methods mirror each other, so the
 * reason field is null exactly when no reason was sent.
 */
package com.lordara.pkix.cmp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;

public class SinglePollRep implements ASN1Type {
	private int certReqID;

	private int checkAfter;

	private PKIFreeText reason;

	public SinglePollRep() {
	}

	public SinglePollRep(int certReqID, int checkAfter) {
		this.certReqID = certReqID;
		this.checkAfter = checkAfter;
	}

	public SinglePollRep(int certReqID, int checkAfter, String reason) {
		this.certReqID = certReqID;
		this.checkAfter = checkAfter;
		appendReason(reason);
	}

	/**
	 * 결함 텍스트 첨부를 한다.
	 * 
	 * @param freeText 텍스트 형태의 결함 사유
	 */
	public void appendReason(String freeText) {
		// The reason list is created only on the first append, so an entry built with the two-int
		// constructor keeps reason null.
		if (reason == null) {
			reason = new PKIFreeText();
		}

		reason.add(freeText);
	}

	public void decode(ASN1Decoder b2d) {
		int seq = b2d.decodeSequence();
		certReqID = b2d.decodeIntegerAsInt();
		checkAfter = b2d.decodeIntegerAsInt();
		// Content left in the sequence after the two integers can only be the reason; if none is
		// left, reason is reset to null so a reused instance drops an earlier value.
		if (!b2d.endOf(seq)) {
			if (reason == null) {
				reason = new PKIFreeText();
			}

			reason.decode(b2d);
			b2d.endOf(seq);
		} else {
			reason = null;
		}
	}

	public void encode(ASN1Encoder d2b) {
		int seq = d2b.encodeSequence();
		d2b.encodeInteger(certReqID);
		d2b.encodeInteger(checkAfter);
		// An empty reason list is left out just like a null one, so decoding this output gives a
		// null reason.
		if (reason != null && reason.size() > 0) {
			reason.encode(d2b);
		}

		d2b.endOf(seq);
	}

	public int getCertReqID() {
		return certReqID;
	}

	public int getCheckAfter() {
		return checkAfter;
	}

	public PKIFreeText getReason() {
		return reason;
	}

	public void setCertReqID(int certReqID) {
		this.certReqID = certReqID;
	}

	public void setCheckAfter(int checkAfter) {
		this.checkAfter = checkAfter;
	}

}
