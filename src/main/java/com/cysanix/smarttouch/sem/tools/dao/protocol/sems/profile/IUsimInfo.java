/*
 * Groups the types for reading a profile's information. Request builds the URL from a profile id
 * and agent, and Response carries an STUsimCardInfo body beside the shared header and error.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.profile;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.STUsimCardInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface IUsimInfo {
	public static class Request extends AbstractDao {
		/**
		 * Uses the /nfc/profiles/ path, unlike the device and usim queries. Example: profileId
		 * "p1" gives .../nfc/profiles/p1/info?version=1&nopAgent=<agent text>.
		 */
		public String generateUrl(String profileId, NOPAgent agent) {
			return String.format("%s/nfc/profiles/%s/info?version=%s&nopAgent=%s", 
					"https://service.example", profileId, "1", agent.toString()); 
		}
	}

	public static class Response extends AbstractSemsResponse {
		protected STUsimCardInfo body = null;

		public STUsimCardInfo getBody() {
			return body;
		}

		public void setBody(STUsimCardInfo body) {
			this.body = body;
		}
	}
}
