package com.lordara.cpv.crl;

import java.util.Date;

/**
 * CRL 로 본 인증서 상태: -1 = 폐지 안 됨, 0..10 = 폐지 사유 (RFC 5280 CRLReason), 255 = 확인 불가.
 */
public class CertStatusInfo
{
	private int status = -1;
	private Date revokeDate;

	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public Date getRevokeDate() { return revokeDate; }
	public void setRevokeDate(Date revokeDate) { this.revokeDate = revokeDate; }
}
