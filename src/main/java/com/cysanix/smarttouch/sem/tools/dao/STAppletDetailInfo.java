/*
 * Carries the detail record of one applet as eighteen strings behind get/set pairs. These include
 * its identifiers (TID, applet ID, instance, applet, package and SD instance AIDs), Y/N flags,
 * file and image references, and audit fields. Every field starts as null, and no value is parsed,
 * checked or converted.
 */
package com.cysanix.smarttouch.sem.tools.dao;

/**
 * 애플릿 상세 정보 
 */
public class STAppletDetailInfo extends AbstractDao {

	protected String tid						= null;  	// TID
	protected String appletId					= null;  	// 애플릿 ID
	protected String appletName					= null;  	// 애플릿 명 (예비)
	protected String appletVersion				= null;  	// 애플릿 버젼
	/**
	 * The flag is stored as the text Y or N, not as a boolean. Callers must compare it as a string
	 * and must also handle null, which means the flag was never set.
	 */
	protected String persoInfoYn				= null;		// perso 필요여부  ( Y or N )
	/**
	 * This is another Y/N text flag, handled in the same way as persoInfoYn.
	 */
	protected String sharedTargetYn				= null;  	// applet shared여부  ( Y or N )
	protected String instanceAid				= null;    	// Instance AID (예비)
	/**
	 * The applet AID, package AID and instance AID are held side by side as separate strings, and
	 * this class does not relate one to another.
	 */
	protected String appletAid					= null;    	// applet AID
	protected String packageAid					= null;    	// package AID
	/**
	 * The PNG-only note is not enforced, because setImageUrl accepts any string.
	 */
	protected String imageUrl					= null;    	// Image URL ( PNG format only  )
	protected String documentName				= null;    	// 애플릿 문서 명 (예비)
	/**
	 * This is a Y/N text flag. Nothing here links its value to whether sdInstanceAid is filled.
	 */
	protected String sdYn						= null;    	// SD 여부  ( Y or N )
	protected String sdInstanceAid				= null; 	// SD AID (예비)
	/**
	 * The cap file ID is kept as an opaque string, and it is never looked up or checked here.
	 */
	protected String capFileId					= null;    	// capFile Id
	protected String createMember				= null;    	// create 자
	protected String bpId						= null;    	// BP ID
	/**
	 * Stored as 14 digits from year to second, so two dates in this form sort correctly as
	 * strings.
	 */
	protected String createDate					= null;    	// create 일시 YYYYMMDDHH24MISS
	/**
	 * Uses the same 14-digit form as createDate, and nothing ensures that it is not earlier than
	 * createDate.
	 */
	protected String updateDate					= null;    	// update 일시 YYYYMMDDHH24MISS

	
	public String getAppletAid() {
		return appletAid;
	}
	public String getAppletId() {
		return appletId;
	}
	public String getAppletVersion() {
		return appletVersion;
	}
	public String getAppletname() {
		return appletName;
	}
	public String getBpId() {
		return bpId;
	}
	public String getCapFileId() {
		return capFileId;
	}
	public String getCreateDate() {
		return createDate;
	}
	public String getCreateMember() {
		return createMember;
	}
	public String getDocumentName() {
		return documentName;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public String getInstanceAid() {
		return instanceAid;
	}
	public String getPackageAid() {
		return packageAid;
	}
	public String getPersoInfoYn() {
		return persoInfoYn;
	}
	public String getSdInstanceAid() {
		return sdInstanceAid;
	}
	public String getSdYn() {
		return sdYn;
	}
	public String getSharedTargetYn() {
		return sharedTargetYn;
	}
	public String getTid() {
		return tid;
	}
	public String getUpdateDate() {
		return updateDate;
	}
	public void setAppletAid(String appletAid) {
		this.appletAid = appletAid;
	}
	public void setAppletId(String appletId) {
		this.appletId = appletId;
	}
	public void setAppletName(String appletname) {
		this.appletName = appletname;
	}
	public void setAppletVersion(String appletVersion) {
		this.appletVersion = appletVersion;
	}
	public void setBpId(String bpId) {
		this.bpId = bpId;
	}
	public void setCapFileId(String capFileId) {
		this.capFileId = capFileId;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public void setCreateMember(String createMember) {
		this.createMember = createMember;
	}
	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setInstanceAid(String instanceAid) {
		this.instanceAid = instanceAid;
	}
	public void setPackageAid(String packageAid) {
		this.packageAid = packageAid;
	}
	public void setPersoInfoYn(String persoInfoYn) {
		this.persoInfoYn = persoInfoYn;
	}
	public void setSdInstanceAid(String sdInstanceAid) {
		this.sdInstanceAid = sdInstanceAid;
	}
	public void setSdYn(String sdYn) {
		this.sdYn = sdYn;
	}
	public void setSharedTargetYn(String sharedTargetYn) {
		this.sharedTargetYn = sharedTargetYn;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
	
}
