/*
 * Sets the PPSE entry for an applet in two phases. SEMSManager.setPpse opens a transaction for the
 * applet AID and returns its id; OTAManager.requestSetPpse then performs the change through the
 * smartcard with that id, the AID and the applet key. The second phase is attempted only while
 * resultCode is still SUCCESS. The listener receives the outcome and the transaction id.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.LOG;

public class WorkerToRequestSetPPSE extends AbstractWorker {

	private final APITypeCode apiType = APITypeCode.STD_CRD_REQUEST_SET_PPSE;
	
	private AbstractSmartcard smartcard = null;
	
	private String appletAid = null;
	private String appletKey = null;
	
	/**
	 * This is null unless setPpse returned a body with a tid, and it is passed to both the OTA
	 * call and the listener.
	 */
	private String transactionId = null;
	
	public WorkerToRequestSetPPSE(final Context context, 
			final AbstractSmartcard smartcard, 
			final String sessionKey, 
			final String deviceId, 
			final String userId, 
			final String serviceCode,
			final String authToken,
			final String appletAid,
			final String appletKey,
			final OnWorkerListener listener) {
		super(context, sessionKey, deviceId, userId, serviceCode, authToken, listener);
		this.smartcard = smartcard;
		this.appletAid = appletAid;
		this.appletKey = appletKey;
	}

	@Override
	public void run() {
		
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try {
			// No phone number is sent here, unlike the install and lock workers.
			transactionId = SEMSManager.getInstance(context).setPpse(sessionKey, deviceId, userId, serviceCode, authToken, appletAid).getBody().getTid();
		} catch(STSEMSProcException e) {
			// Typed exceptions store their server error code as the message on the shared static
			// result value. An untyped exception yields ERROR_OP_INTERACTION_FAIL with no message.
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
		
		// Any caught failure above leaves resultCode different from SUCCESS, which skips the OTA
		// call entirely.
		if(APIResultCode.SUCCESS.equals(resultCode)) {
			try {
				
				OTAManager otaMgr = OTAManager.getInstance(context);
				// The listener is registered under this API type only for the call and is removed
				// in finally whether the call returns or throws.
				otaMgr.setOnWorkerListener(apiType, listener);
				boolean result;
				try {
					result = otaMgr.requestSetPpse(smartcard, userId, deviceId, authToken, transactionId, appletAid, appletKey);
				} finally {
					otaMgr.setOnWorkerListener(null, null);
				}
					
				// A false return is routed through the catch so it reports
				// ERROR_OTA_INTERACTION_FAIL.
				if(!result) throw new Exception("***** ota interaction fail !!");
				
			} catch(Exception e) {
				LOG.error(e);
				resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			}
		}
		
		// This is reached on every caught path, so the listener hears the outcome once.
		if(listener != null) listener.onTerminateFromWorker(apiType, resultCode, transactionId);

	}

}
