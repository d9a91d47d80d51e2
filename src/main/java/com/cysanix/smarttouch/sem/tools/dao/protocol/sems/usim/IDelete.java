/*
 * Groups the types for the delete call on one applet of a usim. Request builds the URL from
 * staging, usim id, applet id and agent, and Response wraps a body that holds only a transaction
 * id.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface IDelete {
	public static class BodyOfIDelete extends AbstractDao {
		protected String tid = null;

		public String getTid() {
			return tid;
		}

		public void setTid(String tid) {
			this.tid = tid;
		}
	}
	
	public static class Request extends AbstractDao {
		public String generateUrl(String staging, String usimId, String appletId, NOPAgent agent) {
			// The path puts usimId before appletId, and version is fixed at 1. Example: ("s",
			// "u1", "a1", agent) gives
			// .../nfc/usim/u1/applets/a1/delete?version=1&staging=s&nopAgent=<agent text>.
			return String.format("%s/nfc/usim/%s/applets/%s/delete?version=%s&staging=%s&nopAgent=%s", 
					"https://service.example", usimId, appletId, "1", staging, agent.toString()); 
		}
	}
	
	public static class Response extends AbstractSemsResponse {
		protected BodyOfIDelete body = null;

		public BodyOfIDelete getBody() {
			return body;
		}

		public void setBody(BodyOfIDelete body) {
			this.body = body;
		}
	}

}
