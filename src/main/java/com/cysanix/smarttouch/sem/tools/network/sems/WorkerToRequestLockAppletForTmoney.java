/*
 * Locks an applet given only its AID. It reads the installed applet version and then a lock
 * transaction id from SEMSManager, and passes both to OTAManager.lockApplet. The OTA step is
 * attempted only if resultCode is still SUCCESS after the SEMS calls. The listener then receives
 * the final code and the transaction id, which is null if either SEMS call failed.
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

public class WorkerToRequestLockAppletForTmoney extends AbstractWorker {
	
	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_LOCK_TMONEY;
	
	private AbstractSmartcard smartcard = null;
	
	private String appletAid = null;
	
	private String transactionId = null;
	
	public WorkerToRequestLockAppletForTmoney(final Context context, 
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
		// This is null until getAppletVersion returns. Because the OTA phase requires SUCCESS, it
		// is never used while still null from a failed fetch.
		String appletVersion = null;
		
		try {
			String mdn = Telephone.getMdn(context);
			
			// This call is made first; if it throws, lock is never called and the worker goes
			// straight to the failure report.
			appletVersion = SEMSManager.getInstance(context).getAppletVersion(sessionKey, deviceId, userId, serviceCode, authToken, appletAid).getBody().getInstalledAppletVersion();
			
			transactionId = SEMSManager.getInstance(context).lock(sessionKey, deviceId, userId, serviceCode, authToken, appletAid, mdn).getBody().getTid();
			
		} catch(STSEMSProcException e) {
			// Catch order picks the code: SEMS exceptions give the SEMS failure and operator
			// exceptions the OP failure, each with the server error code set as the message. Any
			// other exception gives the OP failure without a message.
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
				// The listener is attached only while the OTA call runs. The inner finally
				// detaches it so a thrown exception cannot leave it registered.
				otaMgr.setOnWorkerListener(apiType, listener);
				boolean result;
				try {
					// The fetched version is passed where a key-based lock passes the applet key.
					result = otaMgr.lockApplet(smartcard, userId, deviceId, authToken, transactionId, appletAid, appletVersion);
				} finally {
					otaMgr.setOnWorkerListener(null, null);
				}
					
				// Converting false into an exception routes it to the same
				// ERROR_OTA_INTERACTION_FAIL as a thrown error.
				if(!result) throw new Exception("***** ota interaction fail !!");

			} catch(Exception e) {
				LOG.error(e);
				resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			} 
			
		}
		
		
		// This is reached after every caught failure, so exactly one callback reports the outcome.
		if(listener != null) listener.onTerminateFromWorker(apiType, resultCode, transactionId);
	}

}
