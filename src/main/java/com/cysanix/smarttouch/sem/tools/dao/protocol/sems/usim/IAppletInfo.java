/*
 * Groups the types for reading one applet's details. Request builds the URL from an applet id and
 * agent, and Response carries an STAppletDetailInfo body beside the shared header and error.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.STAppletDetailInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface IAppletInfo {
	public static class Request extends AbstractDao {
		/**
		 * The applet is addressed directly under /nfc/applets/ with no usim id. Example: appletId
		 * "a7" gives .../nfc/applets/a7/info?version=1&nopAgent=<agent text>.
		 */
		public String generateUrl(String appletId, NOPAgent agent) {
			return String.format("%s/nfc/applets/%s/info?version=%s&nopAgent=%s", 
					"https://service.example", appletId, "1", agent.toString()); 
		}
	}

	public static class Response extends AbstractSemsResponse {
		protected STAppletDetailInfo body = null;

		public STAppletDetailInfo getBody() {
			return body;
		}

		public void setBody(STAppletDetailInfo body) {
			this.body = body;
		}
	}
}
