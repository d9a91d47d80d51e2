/*
 * Locks an applet identified only by its AID. It first asks SEMSManager for the installed applet
 * version, then requests a lock transaction id. OTAManager.lockApplet then receives that id and
 * the version, where the general lock worker passes an applet key. The OTA step runs only when
 * both SEMS calls succeeded. The listener is told the final code and the transaction id.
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

public class WorkerToRequestLockAppletForCashbee extends AbstractWorker {

	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_LOCK_CASHBEE;

	private AbstractSmartcard smartcard = null;
	
	private String appletAid = null;
	
	private String transactionId = null;

	public WorkerToRequestLockAppletForCashbee(final Context context, 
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
		// This stays null unless getAppletVersion succeeds. It is read only in the OTA phase,
		// which runs only after both SEMS calls succeed.
		String appletVersion = null;
		
		try {
			String mdn = Telephone.getMdn(context);
			
			// The version is requested before the lock, so if this call fails no lock transaction
			// is opened and transactionId stays null.
			appletVersion = SEMSManager.getInstance(context).getAppletVersion(sessionKey, deviceId, userId, serviceCode, authToken, appletAid).getBody().getInstalledAppletVersion();
			
			transactionId = SEMSManager.getInstance(context).lock(sessionKey, deviceId, userId, serviceCode, authToken, appletAid, mdn).getBody().getTid();
			
		} catch(STSEMSProcException e) {
			// Either typed exception stores its server error code as the message on the shared
			// static result value. Any other exception, including one from reading the phone
			// number, yields ERROR_OP_INTERACTION_FAIL without a message.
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
				// The listener is registered under this worker's API type only for the call and is
				// cleared in finally even if the call throws.
				otaMgr.setOnWorkerListener(apiType, listener);
				boolean result;
				try {
					// The installed version takes the argument position that
					// WorkerToRequestLockApplet fills with its applet key.
					result = otaMgr.lockApplet(smartcard, userId, deviceId, authToken, transactionId, appletAid, appletVersion);
				} finally {
					otaMgr.setOnWorkerListener(null, null);
				}
				
				if(!result) throw new Exception("***** ota interaction fail !!");

			} catch(Exception e) {
				LOG.error(e);
				resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			}
			
		}
		
		// This runs after both phases on every caught path, so the listener is notified once.
		if(listener != null) listener.onTerminateFromWorker(apiType, resultCode, transactionId);
	}

}
