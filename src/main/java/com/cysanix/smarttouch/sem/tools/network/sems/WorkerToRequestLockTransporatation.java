/*
 * Locks a transportation applet with the lockTrans pair of calls instead of the general lock. It
 * fetches the installed applet version, then SEMSManager.lockTrans returns a transaction id.
 * OTAManager.lockTrans applies the lock on the smartcard with that id, the AID and the version.
 * The OTA step runs only when both SEMS calls left resultCode at SUCCESS. The listener gets the
 * final code and transaction id.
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

public class WorkerToRequestLockTransporatation extends AbstractWorker {

	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_LOCK_TRANSPORTATION;
	
	private AbstractSmartcard smartcard = null;
	
	private String appletAid = null;
	
	private String transactionId = null;
	
	public WorkerToRequestLockTransporatation(final Context context, 
			final AbstractSmartcard smartcard, 
			final String sessionKey, 
			final String deviceId, 
			final String userId, 
			final String serviceCode,
			final String authToken,
			final String appletAid,
			final OnWorkerListener listener) {
		super(context, sessionKey, deviceId, userId, serviceCode, authToken, listener);
		
		this.smartcard = smartcard;
		this.appletAid = appletAid;
	}

	@Override
	public void run() {
		
		APIResultCode resultCode = APIResultCode.SUCCESS;
		// This is filled only by a successful getAppletVersion and consumed only by
		// OTAManager.lockTrans.
		String appletVersion = null;
		
		try {
			String mdn = Telephone.getMdn(context);
			
			// The version fetch comes first; a failure here skips lockTrans, so no transaction id
			// is created.
			appletVersion = SEMSManager.getInstance(context).getAppletVersion(sessionKey, deviceId, userId, serviceCode, authToken, appletAid).getBody().getInstalledAppletVersion();
			
			// lockTrans is used on both the SEMS and OTA side, so the transaction id matches the
			// OTA call below.
			transactionId = SEMSManager.getInstance(context).lockTrans(sessionKey, deviceId, userId, serviceCode, authToken, appletAid, mdn).getBody().getTid();
			
		} catch(STSEMSProcException e) {
			// A SEMS exception gives ERROR_SEMS_INTERACTION_FAIL and an operator exception gives
			// ERROR_OP_INTERACTION_FAIL, each with the server error code as message. Other
			// exceptions, such as a failure reading the phone number, give the OP code alone.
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
		
		if(APIResultCode.SUCCESS.equals(resultCode)) {
			try {
				
				OTAManager otaMgr = OTAManager.getInstance(context);
				// The listener is registered under this API type only for the call and is cleared
				// in finally even on a throw.
				otaMgr.setOnWorkerListener(apiType, listener);
				boolean result;
				try {
					result = otaMgr.lockTrans(smartcard, userId, deviceId, authToken, transactionId, appletAid, appletVersion);
				} finally {
					otaMgr.setOnWorkerListener(null, null);
				}
				
				if(!result) throw new Exception("***** ota interaction fail !!");

			} catch(Exception e) {
				LOG.error(e);
				resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			}
			
		}
		
		// The transaction id passed here is null whenever a SEMS call failed before lockTrans
		// returned.
		if(listener != null) listener.onTerminateFromWorker(apiType, resultCode, transactionId);
	}

}
