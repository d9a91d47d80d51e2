/*
 * Groups the types for fetching a device's ICCID. Request builds the URL from a device id and
 * agent, and Response wraps a body that holds a transaction id and the ICCID string beside the
 * shared header and error.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.device;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface IICCID {
	public static class BodyOfIICCID extends AbstractDao {
		protected String tid = null;
		protected String iccid = null;

		public String getIccid() {
			return iccid;
		}

		public String getTid() {
			return tid;
		}

		public void setIccid(String iccid) {
			this.iccid = iccid;
		}

		public void setTid(String tid) {
			this.tid = tid;
		}
	}

	public static class Request extends AbstractDao {
		/**
		 * Same shape as the other device queries, ending in /iccid. A null deviceId is formatted
		 * as the text "null", and a null agent throws NullPointerException.
		 */
		public String generateUrl(String deviceId, NOPAgent agent) {
			return String.format("%s/nfc/devices/%s/iccid?version=%s&nopAgent=%s", 
					"https://service.example", deviceId, "1", agent.toString()); 
		}
	}

	public static class Response extends AbstractSemsResponse {
		protected BodyOfIICCID body = null;

		public BodyOfIICCID getBody() {
			return body;
		}

		public void setBody(BodyOfIICCID body) {
			this.body = body;
		}
	}
}
