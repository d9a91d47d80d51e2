/*
 * Carries a single date as a CMP info value under a fixed OID and encodes it as a DER
 * GeneralizedTime. Every Date that goes in or out is copied, so callers never share the stored
 * instance.
 */
package com.lordara.pkix.cmp.info;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;

import java.util.Date;

public final class ConfirmWaitTime implements InfoTypeAndValueContent {

	public static final String OID = "1.3.6.1.5.5.7.4.14";

	private Date waitTime;

	public ConfirmWaitTime() {
		// With no argument, the wait time is the moment of construction.
		waitTime = new Date();
	}

	public ConfirmWaitTime(Date date) {
		waitTime = new Date(date.getTime());
	}

	public ConfirmWaitTime(byte[] val) {
		waitTime = new DERDecoder(val).decodeGeneralizedTime();
	}

	@Override
	public final byte[] getEncoded() {
		try {
			DEREncoder enc = new DEREncoder();
			enc.encodeGeneralizedTime(waitTime);
			return enc.toByteArray();
		} catch (Exception ex) { return null; }
	}

	@Override
	public final String getOID() {
		return OID;
	}

	public final Date getWaitTime() {
		return new Date(waitTime.getTime());
	}

	public final void setWaitTime(Date date) {
		waitTime = new Date(date.getTime());
	}

}
