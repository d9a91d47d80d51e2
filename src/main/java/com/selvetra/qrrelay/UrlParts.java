package com.selvetra.qrrelay;

/**
 * 중계 서버 주소의 경로와 요청 파라미터 한 개.
 */
public class UrlParts {
	private String path;
	private String queryName;
	private String queryValue;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getQueryName() {
		return queryName;
	}

	public void setQueryName(String queryName) {
		this.queryName = queryName;
	}

	public String getQueryValue() {
		return queryValue;
	}

	public void setQueryValue(String queryValue) {
		this.queryValue = queryValue;
	}
}
