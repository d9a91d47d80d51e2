/*
 * Follows the same pattern as the unlock call, but reads an applet's version. Request builds the
 * path with a version segment, and Response keeps the reply body as an STAppletVersion.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.STAppletVersion;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;
import com.cysanix.smarttouch.sem.tools.network.NetworkFeatures;

public interface IVersion {
	static class Request extends AbstractDao {
		public Request() {
			super();
		}
		
		/**
		 * Fills the path with usimId and appletId and the query with OP_VERSION, staging and the
		 * agent text, none of them encoded. A null agent throws NullPointerException.
		 */
		public String generateUrl(String staging, String usimId, String appletId, NOPAgent agent) {
			return String.format("%s/nfc/usim/%s/applets/%s/version?version=%s&staging=%s&nopAgent=%s", NetworkFeatures.OP_DOMAIN_NAME_R, usimId, appletId, NetworkFeatures.OP_VERSION, staging, agent.toString());
		}
	}
	
	static class Response extends AbstractSemsResponse {
		protected STAppletVersion body;
		
		public Response() {
			super();
			
			this.body = null;
		}

		public STAppletVersion getBody() {
			return body;
		}

		public void setBody(STAppletVersion body) {
			this.body = body;
		}
	}
}
