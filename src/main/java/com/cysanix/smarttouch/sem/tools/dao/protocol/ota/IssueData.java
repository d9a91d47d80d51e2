package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

/**
 * 
 * <pre>   
 * description : ota issueData의 주요 값을 저장하기 위해 사용한다.
 * </pre> 
 * @class IssueData.java
 */
public class IssueData extends AbstractDao {
	/**
	 * description : /response/body/otaBody/issueData/ptcode의 값을 저장하기 위해 사용한다.
	 */
	protected String ptcode = null;
	/**
	 * description : /response/body/otaBody/issueData/fsercode의 값을 저장하기 위해 사용한다.
	 */
	protected String fsercode = null;
	/**
	 * description : /response/body/otaBody/issueData/fseecode의 값을 저장하기 위해 사용한다.
	 */
	protected String fseecode = null;
	/**
	 * description : /response/body/otaBody/issueData/status의 값을 저장하기 위해 사용한다.
	 */
	protected String status = null;
	/**
	 * description : /response/body/otaBody/issueData/expinfo의 값을 저장하기 위해 사용한다.
	 */
	protected String expinfo = null;
	/**
	 * description : /response/body/otaBody/issueData/delrno 값을 저장하기 위해 사용한다.
	 */
	protected String delrno = null;
	/**
	 * description : /response/body/otaBody/issueData/csn의 값을 저장하기 위해 사용한다.
	 */
	protected String csn = null;
	/**
	 * description : /response/body/otaBody/issueData/hrn의 값을 저장하기 위해 사용한다.
	 */
	protected String hrn = null;
	/**
	 * description : /response/body/otaBody/issueData/cpid 값을 저장하기 위해 사용한다.
	 */
	protected String cpid = null;
	/**
	 * description : /response/body/otaBody/issueData/property 값을 저장하기 위해 사용한다.
	 */
	protected String property = null;
	/**
	 * description : /response/body/otaBody/issueData/validdate 값을 저장하기 위해 사용한다.
	 */
	protected String validdate = null;
	/**
	 * description : /response/body/otaBody/issueData/cpname 값을 저장하기 위해 사용한다.
	 */
	protected String cpname = null;
	/**
	 * description : /response/body/otaBody/issueData/dcamount 값을 저장하기 위해 사용한다.
	 */
	protected int dcamount = 0;
	/**
	 * description : /response/body/otaBody/issueData/aid 값을 저장하기 위해 사용한다.
	 */
	protected String aid = null;
	/**
	 * description : /response/body/otaBody/issueData/guideamount 값을 저장하기 위해 사용한다.
	 */
	protected int guideamount = 0;
	/**
	 * description : /response/body/otaBody/issueData/availablecnt 값을 저장하기 위해 사용한다.
	 */
	protected int availablecnt = 0;
	/**
	 * description : /response/body/otaBody/issueData/verifycode 값을 저장하기 위해 사용한다.
	 */
	protected String verifycode = null;
	/**
	 * description : /response/body/otaBody/issueData/exprno 값을 저장하기 위해 사용한다.
	 */
	protected String exprno = null;
	/**
	 * description : /response/body/otaBody/issueData/trackinfo 값을 저장하기 위해 사용한다.
	 */
	protected String trackinfo = null;
	/**
	 * description : /response/body/otaBody/issueData/msname 값을 저장하기 위해 사용한다.
	 */
	protected String msname = null;
	/**
	 * description : /response/body/otaBody/issueData/bookingno 값을 저장하기 위해 사용한다.
	 */
	protected String bookingno = null;
	/**
	 * description : /response/body/otaBody/issueData/title 값을 저장하기 위해 사용한다.
	 */
	protected String title = null;
	/**
	 * description : /response/body/otaBody/issueData/pavilion 값을 저장하기 위해 사용한다.
	 */
	protected String pavilion = null;
	/**
	 * description : /response/body/otaBody/issueData/runningtime 값을 저장하기 위해 사용한다.
	 */
	protected String runningtime = null;
	/**
	 * description : /response/body/otaBody/issueData/type 값을 저장하기 위해 사용한다.
	 */
	protected String type = null;
	/**
	 * description : /response/body/otaBody/issueData/seatno 값을 저장하기 위해 사용한다.
	 */
	protected String seatno = null;
	/**
	 * description : /response/body/otaBody/issueData/ticketid 값을 저장하기 위해 사용한다.
	 */
	protected String ticketid = null;
	/**
	 * description : /response/body/otaBody/issueData/authcode 값을 저장하기 위해 사용한다.
	 */
	protected String authcode = null;
	/**
	 * @return the aid
	 */
	public String getAid() {
		// Every String field starts null and every int field starts 0. No getter substitutes a
		// default.
		return aid;
	}
	/**
	 * @return the authcode
	 */
	public String getAuthcode() {
		return authcode;
	}
	/**
	 * @return the availablecnt
	 */
	public int getAvailablecnt() {
		// availablecnt is an int that defaults to 0, so to callers an absent value and an explicit
		// 0 look the same.
		return availablecnt;
	}
	/**
	 * @return the bookingno
	 */
	public String getBookingno() {
		return bookingno;
	}
	/**
	 * @return the cpid
	 */
	public String getCpid() {
		return cpid;
	}
	/**
	 * @return the cpname
	 */
	public String getCpname() {
		return cpname;
	}
	/**
	 * @return the csn
	 */
	public String getCsn() {
		return csn;
	}
	/**
	 * @return the dcamount
	 */
	public int getDcamount() {
		// dcamount starts at 0 and accepts any int, negative values included. No range check is
		// made.
		return dcamount;
	}
	/**
	 * @return the delrno
	 */
	public String getDelrno() {
		return delrno;
	}
	/**
	 * @return the expinfo
	 */
	public String getExpinfo() {
		// expinfo is kept as raw text, and no date or number parsing happens here.
		return expinfo;
	}
	/**
	 * @return the exprno
	 */
	public String getExprno() {
		return exprno;
	}
	/**
	 * @return the fseecode
	 */
	public String getFseecode() {
		return fseecode;
	}
	/**
	 * @return the fsercode
	 */
	public String getFsercode() {
		return fsercode;
	}
	/**
	 * @return the guideamount
	 */
	public int getGuideamount() {
		// guideamount behaves like dcamount: an int starting at 0 with no range check, so a
		// missing value reads as 0.
		return guideamount;
	}
	/**
	 * @return the hrn
	 */
	public String getHrn() {
		return hrn;
	}
	/**
	 * @return the msname
	 */
	public String getMsname() {
		return msname;
	}
	/**
	 * @return the pavilion
	 */
	public String getPavilion() {
		return pavilion;
	}
	/**
	 * @return the property
	 */
	public String getProperty() {
		return property;
	}
	/**
	 * @return the ptcode
	 */
	public String getPtcode() {
		return ptcode;
	}
	/**
	 * @return the runningtime
	 */
	public String getRunningtime() {
		// runningtime is stored as text, not as a number or duration, so any arithmetic needs
		// parsing first.
		return runningtime;
	}
	/**
	 * @return the seatno
	 */
	public String getSeatno() {
		return seatno;
	}
	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}
	/**
	 * @return the ticketid
	 */
	public String getTicketid() {
		return ticketid;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @return the trackinfo
	 */
	public String getTrackinfo() {
		return trackinfo;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @return the validdate
	 */
	public String getValiddate() {
		// validdate is a String, so its format is never checked. Comparing two values compares
		// text, not dates; for example, "10" sorts before "9".
		return validdate;
	}
	/**
	 * @return the verifycode
	 */
	public String getVerifycode() {
		return verifycode;
	}
	/**
	 * @param aid the aid to set
	 */
	public void setAid(String aid) {
		this.aid = aid;
	}
	/**
	 * @param authcode the authcode to set
	 */
	public void setAuthcode(String authcode) {
		this.authcode = authcode;
	}
	/**
	 * @param availablecnt the availablecnt to set
	 */
	public void setAvailablecnt(int availablecnt) {
		// Takes a primitive int, so null cannot be stored. Unboxing a null Integer at the call
		// site throws NullPointerException.
		this.availablecnt = availablecnt;
	}
	/**
	 * @param bookingno the bookingno to set
	 */
	public void setBookingno(String bookingno) {
		this.bookingno = bookingno;
	}
	/**
	 * @param cpid the cpid to set
	 */
	public void setCpid(String cpid) {
		this.cpid = cpid;
	}
	/**
	 * @param cpname the cpname to set
	 */
	public void setCpname(String cpname) {
		this.cpname = cpname;
	}
	/**
	 * @param csn the csn to set
	 */
	public void setCsn(String csn) {
		this.csn = csn;
	}
	/**
	 * @param dcamount the dcamount to set
	 */
	public void setDcamount(int dcamount) {
		// Same primitive rule as availablecnt: the caller must pick a number, because there is no
		// way to mark the amount as absent.
		this.dcamount = dcamount;
	}
	/**
	 * @param delrno the delrno to set
	 */
	public void setDelrno(String delrno) {
		this.delrno = delrno;
	}
	/**
	 * @param expinfo the expinfo to set
	 */
	public void setExpinfo(String expinfo) {
		this.expinfo = expinfo;
	}
	/**
	 * @param exprno the exprno to set
	 */
	public void setExprno(String exprno) {
		this.exprno = exprno;
	}
	/**
	 * @param fseecode the fseecode to set
	 */
	public void setFseecode(String fseecode) {
		this.fseecode = fseecode;
	}
	/**
	 * @param fsercode the fsercode to set
	 */
	public void setFsercode(String fsercode) {
		this.fsercode = fsercode;
	}
	/**
	 * @param guideamount the guideamount to set
	 */
	public void setGuideamount(int guideamount) {
		// Same primitive rule applies. Passing a null Integer fails before this body runs.
		this.guideamount = guideamount;
	}
	/**
	 * @param hrn the hrn to set
	 */
	public void setHrn(String hrn) {
		this.hrn = hrn;
	}
	/**
	 * @param msname the msname to set
	 */
	public void setMsname(String msname) {
		this.msname = msname;
	}
	/**
	 * @param pavilion the pavilion to set
	 */
	public void setPavilion(String pavilion) {
		this.pavilion = pavilion;
	}
	/**
	 * @param property the property to set
	 */
	public void setProperty(String property) {
		this.property = property;
	}
	/**
	 * @param ptcode the ptcode to set
	 */
	public void setPtcode(String ptcode) {
		this.ptcode = ptcode;
	}
	/**
	 * @param runningtime the runningtime to set
	 */
	public void setRunningtime(String runningtime) {
		this.runningtime = runningtime;
	}
	/**
	 * @param seatno the seatno to set
	 */
	public void setSeatno(String seatno) {
		this.seatno = seatno;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		// status is free text with no set of allowed values enforced, so any string, null
		// included, replaces the previous one.
		this.status = status;
	}
	/**
	 * @param ticketid the ticketid to set
	 */
	public void setTicketid(String ticketid) {
		this.ticketid = ticketid;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @param trackinfo the trackinfo to set
	 */
	public void setTrackinfo(String trackinfo) {
		this.trackinfo = trackinfo;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		// type is free text, and this class does not tie it to issueType in OtaBody or
		// OTAWorkerData.
		this.type = type;
	}
	/**
	 * @param validdate the validdate to set
	 */
	public void setValiddate(String validdate) {
		// Setters overwrite without validation, and null clears a String field.
		this.validdate = validdate;
	}
	/**
	 * @param verifycode the verifycode to set
	 */
	public void setVerifycode(String verifycode) {
		this.verifycode = verifycode;
	}
}
