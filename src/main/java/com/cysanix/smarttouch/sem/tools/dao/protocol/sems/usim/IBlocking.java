/*
 * Groups the types for the blocking call on one applet of a usim. Request builds the URL and also
 * carries a Body with a lock_instance_aid field, and Response wraps a body that holds only a
 * transaction id.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

public interface IBlocking {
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
		 * Created with each Request, so body is never null on a new instance. lock_instance_aid
		 * inside it starts null until a caller sets it.
		 */
		public Body body = new Body();
		
		/**
		 * staging is the first argument but comes after version in the query. All four inputs are
		 * Strings, so if a caller swaps staging with usimId or appletId, the compiler does not
		 * catch it.
		 */
		public String generateUrl(String staging, String usimId, String appletId, NOPAgent agent) {
			return String.format("%s/nfc/usim/%s/applets/%s/blocking?version=%s&staging=%s&nopAgent=%s", 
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
