package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

/**
 * 
 * <pre>   
 * description : ota 프로토콜 interface 클래스이다.
 * </pre> 
 * @class IOTAProtocol.java
 */
public interface IOTAProtocol {
	/**
	 * 
	 * 
	 * <pre>   
	 * description : ota 프로토콜 스펙에서 request에 해당한다.
	 * </pre> 
	 */
	public static class Request extends AbstractDao {
		/**
		 * ota 프로토콜 스펙에서 request의 header에 해당한다.
		 */
		protected HeaderOfOta header = null;
		/**
		 * ota 프로토콜 스펙에서 request의 body에 해당한다.
		 */
		protected BodyOfOta body = null;
		/**
		 * @return the body
		 */
		public BodyOfOta getBody() {
			// Request and Response have identical fields but are separate types, so one cannot be
			// passed where the other is expected.
			return body;
		}
		/**
		 * @return the header
		 */
		public HeaderOfOta getHeader() {
			// This is the outer HeaderOfOta. The OtaHeader with msgType and iccid sits inside the
			// body, reached through getBody().getOtaHeader().
			return header;
		}
		/**
		 * @param body the body to set
		 */
		public void setBody(BodyOfOta body) {
			this.body = body;
		}
		/**
		 * @param header the header to set
		 */
		public void setHeader(HeaderOfOta header) {
			this.header = header;
		}
	}
	/**
	 * 
	 * 
	 * <pre>   
	 * description : ota 프로토콜 스펙에서 response에 해당한다.
	 * </pre> 
	 */
	public static class Response extends AbstractDao {
		/**
		 * ota 프로토콜 스펙에서 response의 header에 해당한다.
		 */
		protected HeaderOfOta header = null;
		/**
		 * ota 프로토콜 스펙에서 response의 body에 해당한다.
		 */
		protected BodyOfOta body = null;
		/**
		 * @return the body
		 */
		public BodyOfOta getBody() {
			return body;
		}
		/**
		 * @return the header
		 */
		public HeaderOfOta getHeader() {
			return header;
		}
		/**
		 * @param body the body to set
		 */
		public void setBody(BodyOfOta body) {
			this.body = body;
		}
		/**
		 * @param header the header to set
		 */
		public void setHeader(HeaderOfOta header) {
			this.header = header;
		}
	}
}
