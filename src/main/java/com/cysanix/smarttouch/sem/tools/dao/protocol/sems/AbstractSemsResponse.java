/*
 * Base for every response type in these files, holding the parsed header and an optional error
 * object next to each subclass's own body field.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

public abstract class AbstractSemsResponse extends AbstractDao {
	
	/**
	 * Both fields start null and stay null unless a setter is called, so readers must check for
	 * null before use.
	 */
	protected CGErrorData semsErrorData = null;
	protected HeaderOfSems header = null;

	public HeaderOfSems getHeader() {
		return header;
	}
	
	public CGErrorData getSemsErrorData() {
		return semsErrorData;
	}
	
	public void setHeader(HeaderOfSems header) {
		this.header = header;
	}
	
	public void setSemsErrorData(CGErrorData semsErrorData) {
		this.semsErrorData = semsErrorData;
	}
}
