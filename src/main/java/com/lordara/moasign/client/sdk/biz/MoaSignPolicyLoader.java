/*
 * Sends requests built from a MoaSignPolicy through a MoaSignConnection and hands each response to
 * a handler. appStartNoti sends a setStatus action whose reply is discarded. loadPolicy sends a
 * getFunc action with the request id, policy name and the ids of locally stored CA certificates.
 * PolicyLoadResponseHandler then parses that reply into the same policy object. charSet is shared
 * with that handler, which decodes the reply with it.
 */
package com.lordara.moasign.client.sdk.biz;

import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.facade.IMoaSignLoadPolicy;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class MoaSignPolicyLoader {
	
	public static final String POLICY_NAME = "policyName";
	public static final String ACTION = "Action";
	/**
	 * Values the response handler writes into the policy's Mode entry: MODE_VERSION for getVersion
	 * replies, MODE_SIGNATURE when a login policy also carries a SignatureMode.
	 */
	public static final String MODE_LOGIN = "0";
	public static final String MODE_ISSUE = "1";
	public static final String MODE_SIGNATURE = "12";
	public static final String MODE_VERSION = "-1";
	
	public static final String ACTION_SET_STATUS = "setStatus";
	public static final String ACTION_GET_FUNCTION = "getFunc";
	
	public static final String CA_CERT_IDS = "CACertIDs";
	
	public static final String DELEM = "&";
	public static final String EQUAL = "=";
	
	private MoaSignConnection connection = null;
	
	/**
	 * Package-private so PolicyLoadResponseHandler can decode response values with it; EUC-KR
	 * unless setCharSet is called first.
	 */
	String charSet = "EUC-KR";
	
	public MoaSignPolicyLoader() {
		connection = new MoaSignConnection();
	}
	
	public void appStartNoti(MoaSignPolicy policy) {
		IniSafeLog.trace("App 실행 알림");
		
		String reqID = policy.getString("reqID");
		
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair(ACTION, ACTION_SET_STATUS));
		params.add(new BasicNameValuePair("reqID", reqID));
		
		// The reply is ignored by NoOpResponseHandler, so the caller gets no signal of success or
		// failure.
		connection.execute(policy, params, new NoOpResponseHandler(this));
	}
	
	public void loadPolicy(MoaSignPolicy policy, IMoaSignLoadPolicy loadListener) {
		IniSafeLog.debug("loadPolicy");
		String caCertStorePath = policy.getString("CaCertStorePath");
		ArrayList params = new ArrayList();
		
		String policyName = "";	
		
		String reqID = policy.getString("reqID");
		policyName = policy.getString("policyName");
		String caCertIds = buildCaCertIds(caCertStorePath);
		
		params.add(new BasicNameValuePair(ACTION, ACTION_GET_FUNCTION));
		params.add(new BasicNameValuePair("reqID", reqID));
		params.add(new BasicNameValuePair("PolicyName", policyName));
		params.add(new BasicNameValuePair(CA_CERT_IDS, caCertIds));
		IniSafeLog.debug("ACTION : " + ACTION_GET_FUNCTION);
		IniSafeLog.debug("REQID : " + reqID);
		IniSafeLog.debug("PolicyName : " + policyName);
		IniSafeLog.debug("CaIDs : " + caCertIds);
		

		IniSafeLog.debug("ServerURL : " + policy.getString("url"));
		IniSafeLog.debug("SESSION Prev : " + policy.getString("SESSION"));
		// Removes newline characters from SESSION in the policy itself before the request, so
		// later reads also see the stripped value; a null SESSION is left as is.
		if(policy.getString("SESSION") != null) policy.setString("SESSION", policy.getString("SESSION").replaceAll("\\n", ""));
		IniSafeLog.debug("SESSION Next : " + policy.getString("SESSION"));

		connection.execute(policy, params, new PolicyLoadResponseHandler(this, policy, loadListener));
	}
	
	/**
	 * CACert의 ID를 구해냄
	 */
	static private String buildCaCertIds (String caCertStorePath)
	{
		// Any name containing ".der" counts, and its id is the text before the first dot. For
		// example "root.ca.der" and "sub.der" give "root|sub|" in listFiles order, with a trailing
		// "|". A missing directory gives "".
		StringBuffer caCertIds = new StringBuffer();
		
		int idx1 = 0;
		File dir = new File(caCertStorePath);
		
		if (dir.exists()) {
			for (File file : dir.listFiles()) {
				String fname = null;
				if (file.exists()) {
					fname = file.getName();
					idx1 = fname.lastIndexOf(".der");
					if (idx1 != -1) {
						idx1 = fname.indexOf(".");
						if (idx1 != -1) {
							caCertIds.append(fname.substring(0, idx1)).append("|");
						}
					}
				}
			}
		}
		
		return caCertIds.toString();
	}

	/**
	 * @param charSet the charSet to set
	 */
	public void setCharSet(String charSet) {
		this.charSet = charSet;
	}
}
