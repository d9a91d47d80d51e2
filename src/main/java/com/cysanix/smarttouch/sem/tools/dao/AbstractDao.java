package com.cysanix.smarttouch.sem.tools.dao;

import com.google.gson.Gson;

/**
 * Base of the data objects. Gson (de)serialises the subclasses by field name; toString shows them
 * as JSON in the logs.
 */
public abstract class AbstractDao {

	@Override
	public String toString() {
		try {
			return new Gson().toJson(this);
		} catch (RuntimeException e) {
			return super.toString();
		}
	}
}
