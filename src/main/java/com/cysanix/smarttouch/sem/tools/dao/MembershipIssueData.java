package com.cysanix.smarttouch.sem.tools.dao;

/**
 * 멤버쉽 발급 DAO
 */
public class MembershipIssueData extends AbstractDao {

	/**
	 * All fields are strings that start null. Setters store whatever they get, including null.
	 */
	protected String ptcode			= null;// 1		) N. 회원발급은 3
	protected String fsercode		= null;// 2		) A. 사업자 인증코드. 할당받은 값을 사용
	protected String trackInfo		= null;// 3		) N. Track데이터에 대한 E 코드
	protected String msname			= null;// 4		) A. 멤버쉽회사명
	protected String status			= null;// 5		) N. 카드상태
	protected String expInfo		= null;// db1		) {AN}
		
	public String getExpinfo() {
		return expInfo;
	}
	public String getFsercode() {
		return fsercode;
	}
	public String getMsname() {
		return msname;
	}
	public String getPtcode() {
		return ptcode;
	}
	public String getStatus() {
		return status;
	}
	public String getTrackinfo() {
		return trackInfo;
	}
	/**
	 * Accessor names lowercase the inner word: getExpinfo and setExpinfo for expInfo.
	 */
	public void setExpinfo(String expinfo) {
		this.expInfo = expinfo;
	}
	public void setFsercode(String fsercode) {
		this.fsercode = fsercode;
	}
	public void setMsname(String msname) {
		this.msname = msname;
	}
	public void setPtcode(String ptcode) {
		this.ptcode = ptcode;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setTrackinfo(String trackinfo) {
		this.trackInfo = trackinfo;
	}
	
}
