/*
 * Holds an error record returned with a response: an id, a category, a code, a message and a link,
 * all kept as plain strings with getters and setters and no checks.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

public class CGErrorData extends AbstractDao {

	/**
	 * Category values callers can compare with getCategory(); nothing in this class limits
	 * category to these two strings.
	 */
	public final static String CATEGORY_OP = "system";
	public final static String CATEGORY_SEMS = "nfc";
	protected String id = null;
	protected String category = null;
	protected String code = null;
	protected String message = null;
	protected String link = null;

	public String getCategory() {
		return category;
	}

	public String getCode() {
		return code;
	}

	public String getId() {
		return id;
	}

	public String getLink() {
		return link;
	}

	public String getMessage() {
		return message;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
