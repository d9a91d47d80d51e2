/*
 * Groups the request and response types for the call that unlocks one applet on a USIM. Request
 * only builds the endpoint URL, and Response holds the reply whose body carries a tid, filled
 * through its setters.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;
import com.cysanix.smarttouch.sem.tools.network.NetworkFeatures;

public interface IUnlock {
	static class Request extends AbstractDao {
		public Request() {
			super();
		}
		
		/**
		 * Puts usimId and appletId into the path, and OP_VERSION, staging and the agent text into
		 * the query, without URL-encoding. A null agent throws NullPointerException from toString.
		 */
		public String generateUrl(String staging, String usimId, String appletId, NOPAgent agent) {
			return String.format("%s/nfc/usim/%s/applets/%s/unlock?version=%s&staging=%s&nopAgent=%s", NetworkFeatures.OP_DOMAIN_NAME_R, usimId, appletId, NetworkFeatures.OP_VERSION, staging, agent.toString());
		}
	}
	
	static class BodyOfIUnlock extends AbstractDao {
		protected String tid;

		public BodyOfIUnlock() {
			super();
			
			this.tid = null;
		}
		
		public String getTid() {
			return tid;
		}

		public void setTid(String tid) {
			this.tid = tid;
		}		
	}
	
	static class Response extends AbstractSemsResponse {
		protected BodyOfIUnlock body;
		
		public Response() {
			super();
			
			this.body = null;
		}
		
		public BodyOfIUnlock getBody() {
			return body;
		}

		public void setBody(BodyOfIUnlock body) {
			this.body = body;
		}
	}	
}
