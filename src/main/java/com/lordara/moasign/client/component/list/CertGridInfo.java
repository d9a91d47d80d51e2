/*
 * Holds a title and content pair for the grid-style lists, either given directly or parsed from a
 * "title=content" string.
 */
package com.lordara.moasign.client.component.list;

import com.lordara.xsafe.util.mlog.IniSafeLog;

public class CertGridInfo {
	public static final String TAG = "Sign2Info";
	
	private String title = "";
	private String content = "";
	
	/**
	 * Splitting "a=b=c" gives title a and content b. Without "=", the whole string becomes the
	 * title and the index error is logged, leaving content empty. Null data leaves both empty.
	 */
	public CertGridInfo(String data) {
		try {
			String[] items = data.split("=");
			title = items[0];
			content = items[1];
		}catch(Exception e) { IniSafeLog.info(e.getMessage()); }
	}
	
	public CertGridInfo(String title, String content) {
		this.title = title;
		this.content = content;
	}
	
	public String getContent() {
		return content;
	}
	
	public String getTitle() {
		return title;
	}
	
}
