package com.cysanix.smarttouch.sem.tools.dao;

/**
 * The host application as the rights list names it.
 */
public class SEMAppInfo extends AbstractDao {
	protected String pkgName = null;

	public SEMAppInfo(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getPkgName() {
		return pkgName;
	}
}
