/*
 * Issues a transportation applet in two phases. SEMSManager.install registers the request and
 * returns a transaction id; OTAManager.requestIssueApplet then carries out the install on the
 * smartcard with that id, the applet AID and the applet key. The second phase runs only while
 * resultCode is still SUCCESS. The listener receives the final code and the transaction id, which
 * is null when the first phase failed.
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

public class WorkerToRequestIssueTransportation extends AbstractWorker {
	
	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_ISSUE_TRANSPORTATION;
	
	private AbstractSmartcard smartcard = null;

	private String appletAid = null;
	private String appletKey = null;
	
	/**
	 * Filled from the install response body and read by both the OTA phase and the final callback.
	 */
	private String transactionId = null;
	
	public WorkerToRequestIssueTransportation(Context context, 
			AbstractSmartcard smartcard, 
			String sessionKey, 
			String deviceId, 
			String userId, 
			String serviceCode,
			String authToken,
			String appletAid,
			String appletKey,
			OnWorkerListener listener) {
		super(context, sessionKey, deviceId, userId, serviceCode, authToken, listener);
		this.smartcard = smartcard;
		this.appletAid = appletAid;
		this.appletKey = appletKey;
	}

	@Override
	public void run() {
		
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try {
			// The phone number is read inside the try, so a failure to get it falls to the generic
			// catch as an OP failure.
			String mdn = Telephone.getMdn(context);
			
			transactionId = SEMSManager.getInstance(context).install(sessionKey, deviceId, userId, serviceCode, authToken, appletAid, mdn).getBody().getTid();
		} catch(STSEMSProcException e) {
			// Catch order picks the code. A SEMS exception gives ERROR_SEMS_INTERACTION_FAIL and
			// an operator exception gives ERROR_OP_INTERACTION_FAIL, both with the server error
			// code set as the message on that shared static value. Anything else gives the OP code
			// with no message.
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
		
		// Example: if install throws STSEMSProcException, resultCode is
		// ERROR_SEMS_INTERACTION_FAIL, this block is skipped, and the listener gets that code with
		// a null transaction id.
		if(APIResultCode.SUCCESS.equals(resultCode)) {
			try {
			
				OTAManager otaMgr = OTAManager.getInstance(context);
				// The listener is attached only while the OTA call runs and is cleared in finally
				// even if the call throws.
				otaMgr.setOnWorkerListener(apiType, listener);
				boolean result;
				try {
					result = otaMgr.requestIssueApplet(smartcard, userId, deviceId, authToken, transactionId, appletAid, appletKey);
				} finally {
					otaMgr.setOnWorkerListener(null, null);
				}
				
				if(!result) throw new Exception("***** ota interaction fail");
				
			} catch(Exception e) {
				LOG.error(e);
				resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
				
			} 
		}
		
		// This is reached on every path the catches handle, so the listener is told exactly once.
		if(listener != null) listener.onTerminateFromWorker(apiType, resultCode, transactionId);

	}

}
