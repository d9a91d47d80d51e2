/*
 * Groups the types for the setPpse call on one applet of a usim. Request builds the URL from
 * staging, usim id, applet id and agent, and Response wraps a body that holds only a transaction
 * id.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface ISetPPSE {
	public static class BodyOfISetPPSE extends AbstractDao {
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
			// The path segment is written "setPpse", which differs in case from the ISetPPSE type
			// name, so copy the URL text and not the class name when editing.
			return String.format("%s/nfc/usim/%s/applets/%s/setPpse?version=%s&staging=%s&nopAgent=%s", 
					"https://service.example", usimId, appletId, "1", staging, agent.toString()); 
		}
	}
	
	public static class Response extends AbstractSemsResponse {
		protected BodyOfISetPPSE body = null;

		public BodyOfISetPPSE getBody() {
			return body;
		}

		public void setBody(BodyOfISetPPSE body) {
			this.body = body;
		}
	}

}
