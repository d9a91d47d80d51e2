/*
 * Groups the types for listing the applets on a usim. Request builds the URL with or without an
 * appletType filter, and Response carries a body with a transaction id and a list of STAppletInfo
 * entries, beside the shared header and error.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.STAppletInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;

import java.util.List;

public interface IApplets {
	
	public static class BodyOfIApplets extends AbstractDao {
		protected String tid = null;
		/**
		 * Starts null and is only replaced through setList, so a response whose list was never set
		 * returns null here, not an empty list.
		 */
		protected List<STAppletInfo> list = null;
		
		public List<STAppletInfo> getList() {
			return list;
		}
		
		public String getTid() {
			return tid;
		}
		
		public void setList(List<STAppletInfo> list) {
			this.list = list;
		}

		public void setTid(String tid) {
			this.tid = tid;
		}
	}
	
	public static class Request extends AbstractDao {
		/**
		 * Builds the list URL with no type filter.
		 */
		public String generateUrl(String usimId, NOPAgent agent) {
			return String.format("%s/nfc/usim/%s/applets?version=%s&nopAgent=%s", 
					"https://service.example", usimId, "1", agent.toString()); 
		}

		/**
		 * Adds appletType as the last parameter, as given and without encoding, so the value must
		 * not contain & or =. A null appletType is formatted as the text "null" rather than being
		 * left out.
		 */
		public String generateUrl(String usimId, NOPAgent agent, String appletType) {
			return String.format("%s/nfc/usim/%s/applets?version=%s&nopAgent=%s&appletType=%s", 
					"https://service.example", usimId, "1", agent.toString(), appletType); 
		}
	}

	public static class Response extends AbstractSemsResponse {
		protected BodyOfIApplets body = null;

		public BodyOfIApplets getBody() {
			return body;
		}

		public void setBody(BodyOfIApplets body) {
			this.body = body;
		}
	}
}
