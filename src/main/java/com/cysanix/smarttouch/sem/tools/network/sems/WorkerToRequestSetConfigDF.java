/*
 * Writes configuration parameters to an applet in two phases. SEMSManager.setConfigDF opens a
 * transaction for the applet AID and returns its id. OTAManager.requestSetConfigDF then applies
 * the given ConfigDFParamData through the smartcard using that id and the applet key. The OTA step
 * runs only if the first phase succeeded. The listener receives the final code and the transaction
 * id.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.ConfigDFParamData;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.LOG;

public class WorkerToRequestSetConfigDF extends AbstractWorker {
	
	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_SET_CONFIGDF;
	
	private AbstractSmartcard smartcard = null;

	private String appletAid = null;
	private String appletKey = null;
	
	private String transactionId = null;
	/**
	 * This object is handed unchanged to the OTA phase only; the SEMS request does not receive it.
	 */
	private ConfigDFParamData configParam = null;
	
	public WorkerToRequestSetConfigDF(Context context, 
			AbstractSmartcard smartcard, 
			String sessionKey, 
			String deviceId, 
			String userId, 
			String serviceCode,
			String authToken,
			String appletAid,
			String appletKey,
			ConfigDFParamData configParam,
			OnWorkerListener listener) {
		
		super(context, sessionKey, deviceId, userId, serviceCode, authToken, listener);
		this.smartcard = smartcard;
		this.appletAid = appletAid;
		this.appletKey = appletKey;
		
		this.configParam = configParam;
	}
	
	@Override
	public void run() {
		
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try {
			
			// Unlike the lock and issue workers, this request sends no phone number, so the only
			// failures here come from the SEMSManager call and its response.
			transactionId = SEMSManager.getInstance(context).setConfigDF(sessionKey, deviceId, userId, serviceCode, authToken, appletAid).getBody().getTid();
			
		} catch(STSEMSProcException e) {
			// A SEMS exception maps to ERROR_SEMS_INTERACTION_FAIL and an operator exception to
			// ERROR_OP_INTERACTION_FAIL, each with the server error code set as message. Any other
			// exception gives the OP code with no message.
			LOG.error(e);
			resultCode = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			resultCode.setMessage(e.getErrorCode());
		} catch(STOpProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			resultCode.setMessage(e.getErrorCode());
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
		}
		
		// Example: if setConfigDF throws STOpProcException, resultCode becomes
		// ERROR_OP_INTERACTION_FAIL, the configuration is never sent, and the listener gets a null
		// transaction id.
		if(APIResultCode.SUCCESS.equals(resultCode)) {
			try {
				
				OTAManager otaMgr = OTAManager.getInstance(context);
				// The listener is attached only while the OTA call runs and is detached in finally
				// even if it throws.
				otaMgr.setOnWorkerListener(apiType, listener);
				boolean result;
				try {
					result = otaMgr.requestSetConfigDF(smartcard, userId, deviceId, authToken, transactionId, appletAid, appletKey, configParam);
				} finally {
					otaMgr.setOnWorkerListener(null, null);
				}
				
				// A false return becomes ERROR_OTA_INTERACTION_FAIL, the same as a thrown error.
				if(!result) throw new Exception("***** ota interaction fail !!");
				
			} catch(Exception e) {
				LOG.error(e);
				resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			}
			
		}
		
		// This runs once after both phases on every caught path.
		if(listener != null) listener.onTerminateFromWorker(apiType, resultCode, transactionId);
	}

}
