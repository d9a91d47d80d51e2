/*
 * Groups the types for the setConfigDF call on one applet of a usim. Request builds the URL from
 * staging, usim id, applet id and agent, and Response wraps a body that holds only a transaction
 * id.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface ISetConfigDF {
	public static class BodyOfISetConfigDF extends AbstractDao {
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
			// The path segment "setConfigDF" keeps its mixed case exactly. The other parts follow
			// the same order as the other per-applet calls.
			return String.format("%s/nfc/usim/%s/applets/%s/setConfigDF?version=%s&staging=%s&nopAgent=%s", 
					"https://service.example", usimId, appletId, "1", staging, agent.toString()); 
		}
	}
	
	public static class Response extends AbstractSemsResponse {
		protected BodyOfISetConfigDF body = null;

		public BodyOfISetConfigDF getBody() {
			return body;
		}

		public void setBody(BodyOfISetConfigDF body) {
			this.body = body;
		}
	}

}
