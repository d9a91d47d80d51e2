/*
 * Locks an applet in two phases. SEMSManager.lock is sent the phone number and returns a
 * transaction id; OTAManager.lockApplet then applies the lock through the smartcard with that id,
 * the applet AID and the applet key. The OTA phase is attempted only if the SEMS phase left
 * resultCode at SUCCESS. The listener gets the final code together with the transaction id, or
 * null if no id was obtained.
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
import kr.co.cymetor.utils.Telephone;

public class WorkerToRequestLockApplet extends AbstractWorker {
	
	private final APITypeCode apiType = APITypeCode.MGR_APPLET_REQUEST_LOCK_APPLET;
	
	private AbstractSmartcard smartcard = null;
	
	private String appletAid = null;
	private String appletKey = null;
	
	/**
	 * This stays null unless the lock response body yields a tid.
	 */
	private String transactionId = null;
	
	public WorkerToRequestLockApplet(final Context context, 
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
			// Reading the phone number inside the try means a failure to get it is reported as
			// ERROR_OP_INTERACTION_FAIL with no message.
			String mdn = Telephone.getMdn(context);
			
			transactionId = SEMSManager.getInstance(context).lock(sessionKey, deviceId, userId, serviceCode, authToken, appletAid, mdn).getBody().getTid();
		} catch(STSEMSProcException e) {
			// A SEMS exception maps to ERROR_SEMS_INTERACTION_FAIL and an operator exception to
			// ERROR_OP_INTERACTION_FAIL. Each carries the server error code through setMessage on
			// the shared static value.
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
		
		// If any exception was caught above, resultCode is no longer SUCCESS and no OTA lock is
		// attempted.
		if(APIResultCode.SUCCESS.equals(resultCode)) {
			try {
			
				OTAManager otaMgr = OTAManager.getInstance(context);
				otaMgr.setOnWorkerListener(apiType, listener);
				boolean result;
				try {
					// The listener was registered just before this call and is removed in finally
					// whether it returns or throws.
					result = otaMgr.lockApplet(smartcard, userId, deviceId, authToken, transactionId, appletAid, appletKey);
				} finally {
					otaMgr.setOnWorkerListener(null, null);
				}
					
				// A false return is treated like an exception and becomes
				// ERROR_OTA_INTERACTION_FAIL.
				if(!result) throw new Exception("***** ota interaction fail !!");
				
			} catch(Exception e) {
				LOG.error(e);
				resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			}
		}
		
		if(listener != null) listener.onTerminateFromWorker(apiType, resultCode, transactionId);

	}


}
