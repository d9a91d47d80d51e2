package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

/**
 * 
 * <pre>   
 * description : /response/body/otaBody의 dispData의 값을 저장하기 위해 사용한다.
 * </pre> 
 * @class DispData.java
 */
public class DispData extends AbstractDao {
	/**
	 * description : /response/body/otaBody/dispData의 dispMsg 값을 저장하기 위해 사용한다.
	 */
	protected String dispMsg = null;
	/**
	 * description : /response/body/otaBody/dispData의 dispErr 값을 저장하기 위해 사용한다.
	 */
	protected String dispErr = null;
	/**
	 * description : /response/body/otaBody/dispData의 dispStat 값을 저장하기 위해 사용한다.
	 */
	protected String dispStat = null;
	/**
	 * description : /response/body/otaBody/dispData의 dispYn의 값을 저장하기 위해 사용한다.
	 */
	protected String dispYn = null;
	/**
	 * description : /response/body/otaBody/dispData의 dispInput의 값을 저장하기 위해 사용한다.
	 */
	protected String dispInput = null;
	
	/**
	 * @return the dispErr
	 */
	public String getDispErr() {
		// Every display field starts as null and stays null until its setter runs, so callers must
		// check for null before comparing.
		return dispErr;
	}
	/**
	 * @return the dispInput
	 */
	public String getDispInput() {
		return dispInput;
	}
	/**
	 * @return the dispMsg
	 */
	public String getDispMsg() {
		return dispMsg;
	}
	/**
	 * @return the dispStat
	 */
	public String getDispStat() {
		return dispStat;
	}
	/**
	 * @return the dispYn
	 */
	public String getDispYn() {
		// dispYn is a String, not a boolean, so no value is rejected or normalised. Callers
		// compare its text themselves.
		return dispYn;
	}
	/**
	 * @param dispErr the dispErr to set
	 */
	public void setDispErr(String dispErr) {
		// Setters overwrite without checks, and passing null clears the field.
		this.dispErr = dispErr;
	}
	/**
	 * @param dispInput the dispInput to set
	 */
	public void setDispInput(String dispInput) {
		this.dispInput = dispInput;
	}
	/**
	 * @param dispMsg the dispMsg to set
	 */
	public void setDispMsg(String dispMsg) {
		this.dispMsg = dispMsg;
	}
	/**
	 * @param dispStat the dispStat to set
	 */
	public void setDispStat(String dispStat) {
		this.dispStat = dispStat;
	}
	/**
	 * @param dispYn the dispYn to set
	 */
	public void setDispYn(String dispYn) {
		this.dispYn = dispYn;
	}
}
