/*
 * Parses the reply to a getFunc request into the MoaSignPolicy that loadPolicy passed in, then
 * reports to the listener. funcName, param pairs and the entries of the encoded PolicyList are
 * written into the policy; getVersion replies stop before PolicyList is read. Mode may be
 * rewritten from login to signature. Any exception during parsing, including one thrown by the
 * listener's success callback, ends in policyLoadingError with BIZ_2008, and so does a connection
 * error.
 */
package com.lordara.moasign.client.sdk.biz;

import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.moasign.client.sdk.facade.IMoaSignLoadPolicy;
import com.lordara.moasign.client.sdk.facade.MoaSignResponseHandler;
import com.lordara.xsafe.util.mlog.IniSafeLog;

final class PolicyLoadResponseHandler implements MoaSignResponseHandler {
	private IMoaSignLoadPolicy listener = null;
	private MoaSignPolicyLoader loader = null;
	private MoaSignPolicy policy = null;
	
	PolicyLoadResponseHandler(MoaSignPolicyLoader loadPolicy, MoaSignPolicy policy, IMoaSignLoadPolicy callback) {
		this.loader = loadPolicy;
		this.policy = policy;
		this.listener = callback;
	}
	
	@Override
	public void handleResponse(String content) {
		IniSafeLog.debug("response: " + content);
		try {
			String delimFunc = "&";
			String delimParam = "=";
			String delimVal = "=";
			String delimPolicy = "&";
			String delimPolvalue = "=";
			String[] strToken = null;
			String[] kvStr = null;
			String kKey = null;
			String vValue = null;
			String policyStr = "";
			
			String[] policyArr = null;
			
			// Top-level tokens are split on "&", e.g.
			// "funcName=login&param1=Xab%20c&PolicyList=Mode%3D0", and each is matched by its
			// prefix.
			strToken = content.split(delimFunc);
			for (int i = 0, len = strToken.length; i < len; i++) {
				if (strToken[i].startsWith("funcName")) {
					// The whole token, including its "funcName=" prefix, is stored, which the
					// getVersion pattern match below still finds.
					policy.setString("funcName",strToken[i]);
					continue;
				}
				
				if (strToken[i].startsWith("PolicyList")) {
					policyStr = strToken[i];
					continue;
				}
				
				if (strToken[i].startsWith("param")) {
					// Splitting on "=" keeps only the text up to the next "=", so "param1=Xab%20c"
					// gives the key "param1" and the value "Xab%20c".
					kvStr = strToken[i].split(delimParam);

					if (kvStr[0].equalsIgnoreCase("paramcount")) {
						policy.setString(kvStr[0], kvStr[1]);
					}
					else {
						// The first character of the value is dropped before decoding, so
						// "Xab%20c" becomes "ab c"; paramcount values are stored undecoded.
						vValue = MoaSignURLDecoder.decode(kvStr[1].substring(1), loader.charSet);
						IniSafeLog.debug("@@ " + kvStr[0] + ": " + vValue);

						policy.setString(kvStr[0], vValue);
					}
				}
			}
			
				
			String isfunc = policy.getString("funcName","");
			IniSafeLog.debug("funcName : " + isfunc);
			// A getVersion reply sets Mode to "-1" and returns without reading PolicyList.
			if (isfunc.matches(".*getVersion.*")) {
				policy.setString("Mode", MoaSignPolicyLoader.MODE_VERSION);
				listener.policyDidFinishLoading(policy);
				return;
			} 
			else {
				IniSafeLog.debug("policyString: " + policyStr);

				strToken = policyStr.split(delimVal);
				// PolicyList is decoded twice: the whole value and then each entry. For example
				// "Mode%3D0%26Nonce%3Dab" gives Mode "0" and Nonce "ab". If there is no
				// PolicyList, index 1 does not exist, and the error path reports BIZ_2008.
				policyArr = MoaSignURLDecoder.decode(strToken[1], loader.charSet).split(delimPolicy);
				
				for (String polToken : policyArr) {
					vValue = "";
					
					int dIndex = polToken.indexOf(delimPolvalue);
					// An entry without "=" is stored with an empty value.
					if (dIndex != -1) {
						kKey = polToken.substring(0, dIndex);
						vValue = MoaSignURLDecoder.decode(polToken.substring(dIndex+1), loader.charSet);
					}
					else kKey = polToken;
					
					// CertUILanguage from the server is skipped, so any value already in the
					// policy stays.
					if ("CertUILanguage".equalsIgnoreCase(kKey)) {
						IniSafeLog.debug("@@ 정책에서 받은 CertUILanguage값은 사용하지 않음");
					}
					else {
						IniSafeLog.debug(kKey + ": " + vValue);
						policy.setString(kKey, vValue);
					}
				}
			
				String mode = policy.getString("Mode");
				// A login mode ("0") with a non-empty SignatureMode is promoted to signature mode
				// ("12").
				if (MoaSignPolicyLoader.MODE_LOGIN.equals(mode)) {
					String signMode = policy.getString("SignatureMode");
					if ((signMode != null) && (!"".equals(signMode))) {
						policy.setString("Mode", MoaSignPolicyLoader.MODE_SIGNATURE);
					}
				}
				
				IniSafeLog.debug(policy.toString());
				listener.policyDidFinishLoading(policy);	
			}
		} catch (Exception e) {
			IniSafeLog.error(e.toString(), e.getMessage());
			String errMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2008);
			listener.policyLoadingError(new MoaSignClientSdkException(e,MoaSignClientSdkException.BIZ_2008, errMsg));
		}
	}

	@Override
	public void handleError(String reasonPhrase) {
		
		IniSafeLog.debug("모아사인 커넥션 실패 : 아래 로그 참고");
		IniSafeLog.error(reasonPhrase);
		String errMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2008);
		// The reason phrase is wrapped in a new exception so the listener gets the same BIZ_2008
		// error type as for a parse failure.
		listener.policyLoadingError(new MoaSignClientSdkException(new Exception(reasonPhrase), MoaSignClientSdkException.BIZ_2008, errMsg));
	}
}
