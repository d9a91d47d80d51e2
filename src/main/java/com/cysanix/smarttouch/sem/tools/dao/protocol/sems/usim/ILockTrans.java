/*
 * Groups the types for the lockTrans call on one applet of a usim. Request builds the URL from
 * staging, usim id, applet id and agent, and Response wraps a body that holds only a transaction
 * id.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface ILockTrans {
	public static class BodyOfILockTrans extends AbstractDao {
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
			// The path segment is the mixed-case "lockTrans", unlike the all-lowercase segments of
			// most other calls. Path matching on the server side may depend on that exact
			// spelling.
			return String.format("%s/nfc/usim/%s/applets/%s/lockTrans?version=%s&staging=%s&nopAgent=%s", 
					"https://service.example", usimId, appletId, "1", staging, agent.toString()); 
		}
	}
	
	public static class Response extends AbstractSemsResponse {
		protected BodyOfILockTrans body = null;

		public BodyOfILockTrans getBody() {
			return body;
		}

		public void setBody(BodyOfILockTrans body) {
			this.body = body;
		}
	}

}
