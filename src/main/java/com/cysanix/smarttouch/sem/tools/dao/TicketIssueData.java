package com.cysanix.smarttouch.sem.tools.dao;

/**
 * u-전자티켓 발급 DAO
 */
public class TicketIssueData extends AbstractDao {

	/**
	 * All fields are strings that start null. Setters store any value, including null.
	 */
	protected String ptcode			= null; // 1	) N. 휴대패스는 20
	protected String fsercode		= null; // 2	) A. 사업자 인증코드. 할당받은 값을 사용
	protected String fseecode		= null; // 3	) N. FSER Code에 대한 E 코드. GD code 값이며 HEX로 변환하여 사용
	/**
	 * Kept as text. The 16 length and hex form are not checked here.
	 */
	protected String bookingNo		= null; // 4	) AN. 16  Hex String. 예약번호
	protected String title			= null; // 5	) AN. 영화명
	protected String pavilion		= null; // 6	) AN. NULL 상영관
	/**
	 * The pattern YYYYMMDD,hhmm is 8 + 1 + 4 = 13 characters. It is stored unchecked.
	 */
	protected String runningTime	= null; // 7	) AN. IFDAY  상영시간 YYYYMMDD,hhmm
	protected String type			= null; // 	  ) AN. 영화종류 2D, 3D
	protected String seatNo			= null; // 	  ) AN. 좌석정보
	protected String ticketId		= null; // 	  ) A. 티켓번호(e암호화 필듈)
	protected String authCode		= null; // 	  ) A. 티켓인증코드(e암호화 필듈)
	protected String status			= null;
	protected String expInfo		= null;    	// db1		) {AN}
         
	/**
	 * Accessor names lowercase the inner words, e.g. getAuthcode for authCode.
	 */
	public String getAuthcode() {
		return authCode;
	}
	public String getBookingno() {
		return bookingNo;
	}
	public String getExpinfo() {
		return expInfo;
	}
	public String getFseecode() {
		return fseecode;
	}
	public String getFsercode() {
		return fsercode;
	}
	public String getPavilion() {
		return pavilion;
	}
	public String getPtcode() {
		return ptcode;
	}
	public String getRunningtime() {
		return runningTime;
	}
	public String getSeatno() {
		return seatNo;
	}
	public String getStatus() {
		return status;
	}
	public String getTicketid() {
		return ticketId;
	}
	public String getTitle() {
		return title;
	}
	public String getType() {
		return type;
	}
	public void setAuthcode(String authCode) {
		this.authCode = authCode;
	}
	public void setBookingno(String bookingNo) {
		this.bookingNo = bookingNo;
	}
	public void setExpinfo(String expInfo) {
		this.expInfo = expInfo;
	}
	public void setFseecode(String fseecode) {
		this.fseecode = fseecode;
	}
	public void setFsercode(String fsercode) {
		this.fsercode = fsercode;
	}
	public void setPavilion(String pavilion) {
		this.pavilion = pavilion;
	}
	public void setPtcode(String ptcode) {
		this.ptcode = ptcode;
	}
	public void setRunningtime(String runningTime) {
		this.runningTime = runningTime;
	}
	public void setSeatno(String seatNo) {
		this.seatNo = seatNo;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setTicketid(String ticketId) {
		this.ticketId = ticketId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(String type) {
		this.type = type;
	}
	
}
