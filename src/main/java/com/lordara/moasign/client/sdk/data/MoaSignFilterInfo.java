package com.lordara.moasign.client.sdk.data;

/**
 * 인증서 화면에 표시할 인증서 제출 필터 정보
 */
public class MoaSignFilterInfo
{
	/** 제출필터 사용 안함 */
	public static final int NOT_FILTER	= 0;
	/** CAFilter 만 사용 */
	public static final int CA_FILTER	= 1;
	/** OIDFilter 와 CAFilter를 같이 사용 */
	public static final int CA_FILTER_OR_OID_FILTER		= 2;
	/** 범용필터 사용(SubjectFilter, SerialNumber Filter)  */
	public static final int GENERAL_FILTER	= 3;

	/** 필터 모드<br>0 = NOT_FILTER (사용안함), 1 = CA_FILTER(CAFilter만 사용), 2 = CA_FILTER_OR_OID_FILTER(OIDFilter 와 CAFilter를 같이 사용 3 = GENERAL_FILTER(범용필터 사용(SubjectFilter, SerialNumber Filter)  */
	private int mode = NOT_FILTER;

	/** 제출필터의 발급자 */
	private String issuerDN = "";

	/** 제출필터의 주체자 */
	private String subjectDN = "";

	/** 제출필터의 일련번호 */
	private String serialNumber = "";
	
	/** OID 제출필터의 인증서 OID */
	private String oidFilter = "";

	/** OID 제출필터 또는 CA 제출필터에서의 CA필터 */
	private String caFilter = "";
	
	/** 유효기간 유효한 인증서만 보이기 필터 */
	private boolean viewValid = false;
	
	
	/**
	 * @return CA제출필터 정책 정보
	 */
	public String getCAFilter() {
		return caFilter;
	}

	/**
	 * @return 제출 인증서의 발급자 정보
	 */
	public String getIssuerDN() {
		return issuerDN;
	}

	/**
	 * @return 제출필터 모드<br>0 = NOT_FILTER (사용안함), 1 = CA_FILTER(CAFilter만 사용), 2 = CA_FILTER_OR_OID_FILTER(OIDFilter 와 CAFilter를 같이 사용 3 = GENERAL_FILTER(범용필터 사용(SubjectFilter, SerialNumber Filter) 
	 */
	public int getMode() {
		// Starts as NOT_FILTER (0), so a new instance applies no submission filter until a mode is
		// set.
		return mode;
	}

	/**
	 * @return OID제출필터 정책 정보
	 */
	public String getOIDFilter() {
		return oidFilter;
	}

	/**
	 * @return 제출 인증서의 일련번호 정보
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * @return 제출 인증서의 주체 정보
	 */
	public String getSubjectDN() {
		return subjectDN;
	}

	/**
	 * @return 인증서 선택창에 유효한 인증서만 표시할지 여부
	 */
	public boolean isViewValid() {
		return viewValid;
	}
	

	/**
	 * @param caFilter CA제출필터 정책 정보
	 */
	public void setCAFilter(String caFilter) {
		// Setters store what they are given, null included. The fields start as "", but after a
		// null is set the matching getter returns null, so readers should not assume a non-null
		// string.
		this.caFilter = caFilter;
	}

	/**
	 * @param issuerDN 제출 인증서의 발급자 정보
	 */
	public void setIssuerDN(String issuerDN) {
		this.issuerDN = issuerDN;
	}


	/**
	 * @param mode 제출필터 모드를 설정한다.<br>0 = NOT_FILTER (사용안함), 1 = CA_FILTER(CAFilter만 사용), 2 = CA_FILTER_OR_OID_FILTER(OIDFilter 와 CAFilter를 같이 사용 3 = GENERAL_FILTER(범용필터 사용(SubjectFilter, SerialNumber Filter)
	 */
	public void setMode(int mode) {
		// Any int is stored without checking it against NOT_FILTER..GENERAL_FILTER (0..3), so
		// getMode can return a value outside that range.
		this.mode = mode;
	}


	/**
	 * @param oidFilter OID제출필터 정책 정보
	 */
	public void setOIDFilter(String oidFilter) {
		this.oidFilter = oidFilter;
	}

	/**
	 * @param serialNumber 제출 인증서의 일련번호 정보
	 */
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * @param subjectDN 제출 인증서의 주체 정보
	 */
	public void setSubjectDN(String subjectDN) {
		this.subjectDN = subjectDN;
	}

	/**
	 * @param viewValid 인증서 선택창에 유효한 인증서만 표시하도록 필터링
	 */
	public void setViewValid(boolean viewValid) {
		// Defaults to false, so certificates are not restricted to valid ones unless this is set.
		this.viewValid = viewValid;
	}

	
}
