/*
 * Groups the types for the enable call on one applet of a usim. Request builds the URL and carries
 * a Body with a lock_instance_aid field, and Response wraps a body that holds only a transaction
 * id.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface IEnable {
	public static class BodyOfIEnable {
		protected String tid = null;

		public String getTid() {
			return tid;
		}

		public void setTid(String tid) {
			this.tid = tid;
		}
	}
	
	public static class Request extends AbstractDao {
		
		/**
		 * Created with each Request, so it is never null on a new instance. The caller fills
		 * lock_instance_aid before the request is sent.
		 */
		public Body body = new Body();
		
		public String generateUrl(String staging, String usimId, String appletId, NOPAgent agent) {
			// Same argument order as the blocking call, ending in /enable. A null staging is
			// formatted as "staging=null" rather than being left out.
			return String.format("%s/nfc/usim/%s/applets/%s/enable?version=%s&staging=%s&nopAgent=%s", 
					"https://service.example", usimId, appletId, "1", staging, agent.toString()); 
		}
		
		public class Body extends AbstractDao {
			public String lock_instance_aid = null;
		}
	}
	
	public static class Response extends AbstractSemsResponse {
		protected BodyOfIEnable body = null;

		public BodyOfIEnable getBody() {
			return body;
		}

		public void setBody(BodyOfIEnable body) {
			this.body = body;
		}
	}

}
