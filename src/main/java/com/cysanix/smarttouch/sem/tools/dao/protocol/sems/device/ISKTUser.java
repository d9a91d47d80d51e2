/*
 * Groups the types for the per-device sktuser check. It is the only request in these files that
 * takes a third input, jumin, and sends it as an extra query parameter. Response wraps a body with
 * a transaction id, a Y/N-style result string and a message.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.device;

import android.net.Uri;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface ISKTUser {
	public static class BodyOfISKTUser extends AbstractDao {
		protected String tid = null;
		/**
		 * Stored as received text; callers interpret the value themselves.
		 */
		protected String resultYn = null;
		protected String resultMsg = null;

		public String getResultMsg() {
			return resultMsg;
		}

		public String getResultYn() {
			return resultYn;
		}
		
		public String gettid() {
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
		 * jumin is appended last, after nopAgent, URL-encoded. Example: deviceId "abc", jumin "j" and
		 * agent text "X" give .../nfc/devices/abc/sktuser?version=1&nopAgent=X&jumin=j.
		 */
		public String generateUrl(String deviceId, String jumin, NOPAgent agent) {
			// Uri.encode percent-escapes reserved characters in jumin, so a value containing & or
			// = stays a single parameter and cannot split the query. Because jumin is the last
			// parameter, appending anything after it keeps the other parameters unchanged.
			return String.format("%s/nfc/devices/%s/sktuser?version=%s&nopAgent=%s&jumin=%s", 
					"https://service.example", deviceId, "1", agent.toString(), Uri.encode(jumin)); 
		}
	}

	public static class Response extends AbstractSemsResponse {
		protected BodyOfISKTUser body = null;

		public BodyOfISKTUser getBody() {
			return body;
		}

		public void setBody(BodyOfISKTUser body) {
			this.body = body;
		}
	}
}
