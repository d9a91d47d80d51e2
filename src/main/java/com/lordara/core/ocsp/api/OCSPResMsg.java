package com.lordara.core.ocsp.api;

/**
 * 상태 서버 응답 한 건: 길이, 상태 (2자), 폐지 일시 (14자), 폐지 사유.
 */
public class OCSPResMsg
{
	private String length;
	private String status;
	private String revokeDate;
	private String revokeReason;

	public void putLength(String length) { this.length = length; }
	public void putStatus(String status) { this.status = status; }
	public void putRevokeDate(String revokeDate) { this.revokeDate = revokeDate; }
	public void putRevokeReason(String revokeReason) { this.revokeReason = revokeReason; }
	public String getLength() { return length; }
	public String getStatus() { return status; }
	public String getRevokeDate() { return revokeDate; }
	public String getRevokeReason() { return revokeReason; }
}
