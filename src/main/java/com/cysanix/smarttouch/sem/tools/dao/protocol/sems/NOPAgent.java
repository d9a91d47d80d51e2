package com.cysanix.smarttouch.sem.tools.dao.protocol.sems;

import java.net.URLEncoder;

/**
 * The caller as SEMS knows it, sent as the nopAgent query value: agent type ("PHONE" or "EMUL"),
 * MDN, host package (mbrType), component (corpId) and service id (nopId), each URL-encoded and
 * joined by commas.
 */
public class NOPAgent {
	private final String[] values;

	public NOPAgent(String agentType, String mdn, String mbrType, String corpId, String nopId) {
		values = new String[] { agentType, mdn, mbrType, corpId, nopId };
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String v : values)
				sb.append(sb.length() > 0 ? "," : "").append(URLEncoder.encode(v == null ? "" : v, "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
