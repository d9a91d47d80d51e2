/*
 * Groups the types for a per-device availability query. Request builds the query URL from a device
 * id and agent, and Response carries the shared header and error plus a body with a transaction
 * id, a Y/N-style result string and a message.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.device;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface IAvailable {
	public static class BodyOfIAvailable extends AbstractDao {
		protected String tid = null;
		/**
		 * Kept as raw text; no conversion to a boolean happens here, so callers test the string
		 * value themselves.
		 */
		protected String resultYn = null;
		protected String resultMsg = null;

		public String getResultMsg() {
			return resultMsg;
		}

		public String getResultYn() {
			return resultYn;
		}

		public String getTid() {
			return tid;
		}

		public void setResultMsg(String resultMsg) {
			this.resultMsg = resultMsg;
		}

		public void setResultYn(String resultYn) {
			this.resultYn = resultYn;
		}

		public void setTid(String tid) {
			this.tid = tid;
		}
	}
	
	public static class Request extends AbstractDao {
		/**
		 * deviceId goes into the path as given and version is fixed at 1; agent.toString() is
		 * called directly, so a null agent throws NullPointerException. Example: deviceId "d1"
		 * gives .../nfc/devices/d1/available?version=1&nopAgent=<agent text>.
		 */
		public String generateUrl(String deviceId, NOPAgent agent) {
			return String.format("%s/nfc/devices/%s/available?version=%s&nopAgent=%s", 
					"https://service.example", deviceId, "1", agent.toString()); 
		}
	}

	public static class Response extends AbstractSemsResponse {
		protected BodyOfIAvailable body = null;

		public BodyOfIAvailable getBody() {
			return body;
		}

		public void setBody(BodyOfIAvailable body) {
			this.body = body;
		}
	}
}
