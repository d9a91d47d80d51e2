/*
 * Groups the message types for the package-all-rights call. A Request pairs a HeaderOfNrms with a
 * body holding a service token id and a package name. A Response pairs a header with a body
 * listing that package's components, applets, partners, credits and TCSEs. Nested classes in an
 * interface are implicitly public and static, so they are created without any implementing
 * instance. Every field starts null and no setter checks its input; generateUrl is the only member
 * with logic.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.nrms;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.NRMSApplets;
import com.cysanix.smarttouch.sem.tools.dao.NRMSComponents;
import com.cysanix.smarttouch.sem.tools.dao.NRMSCredits;
import com.cysanix.smarttouch.sem.tools.dao.NRMSPartners;
import com.cysanix.smarttouch.sem.tools.dao.NRMSTcses;

import java.util.List;

/**
 * Request Package All Rights
 */
public interface IGetPackageAllRight {
	/**
	 * @Summary	 : 패키지 전체 권한 요청 Request Body Object
	 */
	class ReqBodyOfIGetPackageAllRight extends AbstractDao {
		protected String 		stId 									= null;		// 서비스토큰 id
		protected String 		pkgName 							= null;		// 패키지명

		public String getPkgName() {
			return pkgName;
		}
		public String getStId() {
			return stId;
		}
		public void setPkgName(String pkgName) {
			this.pkgName = pkgName;
		}
		public void setStId(String stId) {
			this.stId = stId;
		}
	}
	
	/**
	 * @Summary	 : 패키지 전체 권한 요청 Request Client Object
	 */
	class Request extends AbstractDao {
		/**
		 * Both parts start null and nothing in this class fills them, so the caller must set each
		 * one.
		 */
		protected HeaderOfNrms 								header 							= null;
		protected ReqBodyOfIGetPackageAllRight	body 								= null;

		public HeaderOfNrms getHeader() {
			return header;
		}		
		
		public ReqBodyOfIGetPackageAllRight getBody() {
			return body;
		}
		
		public void setHeader(HeaderOfNrms obj) {
			this.header = obj;
		}
			
		public void setBody(ReqBodyOfIGetPackageAllRight body) {
			this.body = body;
		}
		
		/**
		 * getPackageAllRights URL 생성
		 */
		public String generateUrl() {
			String protocol 		= "getPackageAllRights";
			String stUrl					=  String.format("%s/nrms/%s", "https://nrms.example:8443", protocol);
			return stUrl;
		}
	}

	/**
	 * @Summary	 : 패키지 전체 권한 요청 Response Body Object
	 */
	class ResBodyOfIGetPackageAllRight extends AbstractDao {
		protected String 							stId 								= null;		// 서비스토큰 id
		protected String 							pkgName 						= null;		// 패키지명
		/**
		 * Each list stays null until its setter runs, so readers of this body must handle null as
		 * well as an empty list.
		 */
		protected List<NRMSComponents> 	components 					= null;		// components 정보
		protected List<NRMSApplets> 			applets 						= null;		// applets 정보
		protected List<NRMSPartners> 			partners 					= null;		// partners 정보
		protected List<NRMSCredits> 			credits 						= null;		// credits 정보
		protected List<NRMSTcses> 			tcses 						= null;		// TCSEs 정보
		
		
		public List<NRMSApplets> getApplets() {
			return applets;
		}
		public List<NRMSComponents> getComponents() {
			return components;
		}
		public List<NRMSCredits> getCredits() {
			return credits;
		}
		public List<NRMSPartners> getPartners() {
			return partners;
		}
		public String getPkgName() {
			return pkgName;
		}
		public String getStId() {
			return stId;
		}
		public List<NRMSTcses> getTcses() {
			return tcses;
		}
		public void setApplets(List<NRMSApplets> applets) {
			this.applets = applets;
		}
		public void setComponents(List<NRMSComponents> components) {
			this.components = components;
		}
		public void setCredits(List<NRMSCredits> credits) {
			this.credits = credits;
		}
		public void setPartners(List<NRMSPartners> partners) {
			this.partners = partners;
		}
		public void setPkgName(String pkgName) {
			this.pkgName = pkgName;
		}
		public void setStId(String stId) {
			this.stId = stId;
		}
		public void setTcses(List<NRMSTcses> tcses) {
			this.tcses = tcses;
		}
	}
	
	/**
	 * @Summary	 : 패키지 전체 권한 요청 Response Client Object
	 */
	class Response extends AbstractDao {
		/**
		 * The header carries the result code and message separately from the body; either may be
		 * null, since both start that way.
		 */
		protected HeaderOfNrms 									header 							= null;
		protected ResBodyOfIGetPackageAllRight	body 								= null;

		public ResBodyOfIGetPackageAllRight getBody() {
			return body;
		}
		public HeaderOfNrms getHeader() {
			return header;
		}
		public void setBody(ResBodyOfIGetPackageAllRight body) {
			this.body = body;
		}
		public void setHeader(HeaderOfNrms header) {
			this.header = header;
		}
	}
}
