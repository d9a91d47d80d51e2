/*
 * Groups the types for asking whether an applet can be installed on a usim. Request builds the
 * URL, and Response wraps a body with a transaction id and an installableYn string beside the
 * shared header and error.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface IInstallable {
	public static class BodyOfIInstallable extends AbstractDao {
		protected String tid = null;
		/**
		 * Kept as the raw response text and never converted to a boolean here. It stays null when
		 * the response has no such value.
		 */
		protected String installableYn = null;
		
		public String getInstallableYn() {
			return installableYn;
		}
		
		public String getTid() {
			return tid;
		}
		
		public void setInstallableYn(String installableYn) {
			this.installableYn = installableYn;
		}
		
		public void setTid(String tid) {
			this.tid = tid;
		}
	}
	
	public static class Request extends AbstractDao {
		public String generateUrl(String staging, String usimId, String appletId, NOPAgent agent) {
			// Same argument order as the install call, ending in /installable. Only the last path
			// segment separates this check from the install action, so check that segment when
			// editing either URL.
			return String.format("%s/nfc/usim/%s/applets/%s/installable?version=%s&staging=%s&nopAgent=%s", 
					"https://service.example", usimId, appletId, "1", staging, agent.toString()); 
		}
	}
	
	public static class Response extends AbstractSemsResponse {
		protected BodyOfIInstallable body = null;

		public BodyOfIInstallable getBody() {
			return body;
		}

		public void setBody(BodyOfIInstallable body) {
			this.body = body;
		}
	}

}
