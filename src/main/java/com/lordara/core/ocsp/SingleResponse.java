package com.lordara.core.ocsp;

import java.util.Date;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.useful.Extensions;

/**
 * <pre>
 * SingleResponse ::= SEQUENCE {
 *     certID            CertID,
 *     certStatus        CertStatus,      -- good [0] NULL, revoked [1] RevokedInfo, unknown [2] NULL
 *     thisUpdate        GeneralizedTime,
 *     nextUpdate    [0] EXPLICIT GeneralizedTime OPTIONAL,
 *     singleExtensions [1] EXPLICIT Extensions OPTIONAL }
 * RevokedInfo ::= SEQUENCE { revocationTime GeneralizedTime, revocationReason [0] EXPLICIT CRLReason OPTIONAL }
 * </pre>
 */
public class SingleResponse
{
	public static final int GOOD = 0;
	public static final int REVOKED = 1;
	public static final int UNKNOWN = 2;

	private CertID certId = new CertID();
	private int status = GOOD;
	private Date revocationTime;
	private int revocationReason = -1;
	private Date thisUpdate;
	private Date nextUpdate;
	private Extensions extensions = new Extensions();

	public CertID getCertID() { return certId; }
	public void setCertID(CertID id) { this.certId = id; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public Date getRevocationTime() { return revocationTime; }
	public int getRevocationReason() { return revocationReason; }
	public Date getThisUpdate() { return thisUpdate; }
	public void setThisUpdate(Date d) { this.thisUpdate = d; }
	public Date getNextUpdate() { return nextUpdate; }
	public void setNextUpdate(Date d) { this.nextUpdate = d; }

	/** 폐지 상태와 폐지 시각. */
	public void setStatusRevoked(Date revokeTime)
	{
		this.status = REVOKED;
		this.revocationTime = revokeTime;
	}

	public void decode(ASN1Decoder d)
	{
		int seq = d.decodeSequence();
		certId = new CertID();
		certId.decode(d);
		int tag = d.peekNextTag();
		if (tag == ASN1Tag.makeContextTag(1) || tag == ASN1Tag.makeExplicitTag(1)) {
			status = REVOKED;
			d.nextIsImplicit(ASN1Tag.makeExplicitTag(1));
			int r = d.decodeSequence();
			revocationTime = d.decodeGeneralizedTime();
			if (!d.endOf(r)) {
				int t = d.decodeExplicit(ASN1Tag.makeContextTag(0));
				revocationReason = d.decodeEnumeration();
				d.endOf(t);
				d.endOf(r);
			}
		} else {
			status = (tag == ASN1Tag.makeContextTag(2)) ? UNKNOWN : GOOD;
			d.nextIsImplicit(ASN1Tag.makeContextTag(status));
			d.decodeNull();
		}
		thisUpdate = d.decodeGeneralizedTime();
		nextUpdate = null;
		extensions.clear();
		if (!d.nextIsOptional(ASN1Tag.makeContextTag(0))) {
			int t = d.decodeExplicit(ASN1Tag.makeContextTag(0));
			nextUpdate = d.decodeGeneralizedTime();
			d.endOf(t);
		}
		if (!d.nextIsOptional(ASN1Tag.makeContextTag(1))) {
			int t = d.decodeExplicit(ASN1Tag.makeContextTag(1));
			extensions.decode(d);
			d.endOf(t);
		}
		d.endOf(seq);
	}

	public void encode(ASN1Encoder e)
	{
		int seq = e.encodeSequence();
		certId.encode(e);
		if (status == REVOKED) {
			e.nextIsImplicit(ASN1Tag.makeExplicitTag(1));
			int r = e.encodeSequence();
			e.encodeGeneralizedTime(revocationTime);
			if (revocationReason >= 0) {
				int t = e.encodeExplicit(ASN1Tag.makeContextTag(0));
				e.encodeEnumeration(revocationReason);
				e.endOf(t);
			}
			e.endOf(r);
		} else {
			e.nextIsImplicit(ASN1Tag.makeContextTag(status));
			e.encodeNull();
		}
		e.encodeGeneralizedTime(thisUpdate == null ? new Date() : thisUpdate);
		if (nextUpdate != null) {
			int t = e.encodeExplicit(ASN1Tag.makeContextTag(0));
			e.encodeGeneralizedTime(nextUpdate);
			e.endOf(t);
		}
		if (extensions.size() > 0) {
			int t = e.encodeExplicit(ASN1Tag.makeContextTag(1));
			extensions.encode(e);
			e.endOf(t);
		}
		e.endOf(seq);
	}
}
