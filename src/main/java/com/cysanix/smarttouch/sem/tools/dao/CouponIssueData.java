package com.cysanix.smarttouch.sem.tools.dao;

/**
 * 쿠폰 발급 DAO
 */
public class CouponIssueData extends AbstractDao {

	/**
	 * Every String field starts null, and setters store what they get, including null.
	 */
	protected String ptcode			= null; // 1		) N. 전자청첩장은 1
	protected String fsercode		= null; // 2		) A. 사업자 인증코드. 할당받은 값을 사용
	/**
	 * Stored as given. The HEX conversion noted beside it is not done in this class.
	 */
	protected String fseecode		= null; // 3		) N. FSER Code에 대한 E 코드. GD code 값이며 HEX로 변환하여 사용
	protected String cpid			= null; // 4		) A. 회원아이디(서비스에서 부여받은 사용자 아이디)
	protected String property		= null; // 5		) A. 속성. T, P
	protected String validDate		= null; // 6		) N. YYYYMMDDHHMISS(14) 유효날짜시간
	protected String cpname			= null; // 7		) A. 멤버쉽회사명
	/**
	 * The int fields start at 0 and have no null state, so an amount never set reads the same as
	 * an amount of 0.
	 */
	protected int    dcAmount		= 0;  	// 8		) N. 금액
	protected String aid			= null;    	// 9        ) AID
	protected int    guideAmount	= 0;    	// a		) N. GuideDiscount 금액
	protected int    availableCnt	= 0;    	// b		) Integer. 동일쿠폰 발급 가능수(update용)
	protected String verifyCode		= null; 	// c		(verifyCode) 1		) N. verify Code
	protected String exprNo			= null;	// d7h		) {AN(16)
	protected String status			= null;
	protected String expInfo		= null;	// db1		) {AN}
	                                
	public String getAid() {
		return aid;
	}
	/**
	 * Accessor names lowercase the inner words of the field name, e.g. getAvailablecnt for
	 * availableCnt. Callers must use these spellings.
	 */
	public int getAvailablecnt() {
		return availableCnt;
	}
	public String getCpid() {
		return cpid;
	}
	public String getCpname() {
		return cpname;
	}
	public int getDcamount() {
		return dcAmount;
	}
	public String getExpinfo() {
		return expInfo;
	}
	public String getExprno() {
		return exprNo;
	}
	public String getFseecode() {
		return fseecode;
	}
	public String getFsercode() {
		return fsercode;
	}
	public int getGuideamount() {
		return guideAmount;
	}
	public String getProperty() {
		return property;
	}
	public String getPtcode() {
		return ptcode;
	}
	public String getStatus() {
		return status;
	}
	public String getValiddate() {
		return validDate;
	}
	public String getVerifycode() {
		return verifyCode;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public void setAvailablecnt(int availableCnt) {
		this.availableCnt = availableCnt;
	}
	public void setCpid(String cpid) {
		this.cpid = cpid;
	}
	public void setCpname(String cpname) {
		this.cpname = cpname;
	}
	public void setDcamount(int dcAmount) {
		this.dcAmount = dcAmount;
	}
	public void setExpinfo(String expInfo) {
		this.expInfo = expInfo;
	}
	public void setExprno(String exprNo) {
		this.exprNo = exprNo;
	}
	public void setFseecode(String fseecode) {
		this.fseecode = fseecode;
	}
	public void setFsercode(String fsercode) {
		this.fsercode = fsercode;
	}
	public void setGuideamount(int guideAmount) {
		this.guideAmount = guideAmount;
	}
	public void setProperty(String property) {
		this.property = property;
	}
	public void setPtcode(String ptcode) {
		this.ptcode = ptcode;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setValiddate(String validDate) {
		this.validDate = validDate;
	}
	public void setVerifycode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
	
}
