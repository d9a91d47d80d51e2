/*
 * Groups the types for reading one applet's status on a usim. Request builds the URL from usim id,
 * applet id and agent, and Response carries an STAppletStatus body beside the shared header and
 * error.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.STAppletStatus;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface IStatus {
	public static class Request extends AbstractDao {
		/**
		 * Unlike the action calls, this URL has no staging parameter. Example: ("u1", "a1", agent)
		 * gives .../nfc/usim/u1/applets/a1/status?version=1&nopAgent=<agent text>.
		 */
		public String generateUrl(String usimId, String appletId, NOPAgent agent) {
			return String.format("%s/nfc/usim/%s/applets/%s/status?version=%s&nopAgent=%s", 
					"https://service.example", usimId, appletId, "1", agent.toString()); 
		}
	}

	public static class Response extends AbstractSemsResponse {
		protected STAppletStatus body = null;

		public STAppletStatus getBody() {
			return body;
		}

		public void setBody(STAppletStatus body) {
			this.body = body;
		}
	}
}
