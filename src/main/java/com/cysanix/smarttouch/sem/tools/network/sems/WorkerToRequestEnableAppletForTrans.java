/*
 * Enables a transportation applet in three calls. SEMS reports the installed applet version, SEMS
 * enables the AID for the device MDN and returns a transaction id, and the OTA manager enables the
 * applet on the card. The version is passed as the final OTA argument. If either SEMS call fails,
 * the OTA step is skipped. The listener then gets a single terminate callback with the result code
 * and the transaction id, which is null if enable never returned.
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

public class WorkerToRequestEnableAppletForTrans extends AbstractWorker {
	
	private final APITypeCode apiType			= APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_ENABLE;
	
	private AbstractSmartcard smartcard	= null;
	private String appletAid							= null;
	private String tid										= null;
	
	public WorkerToRequestEnableAppletForTrans(
			Context context,
			AbstractSmartcard smartcard,
            String ptcode,
            String fsercode,
			String fseecode,
			String authtoken,
			String authsn,
			String appletaid,
            OnWorkerListener listener 
    ){
		
		super(context, 
			ptcode,
			fsercode,
			fseecode,
			authtoken,
			authsn,
				listener);
		
		this.smartcard			= smartcard;
		this.appletAid		= appletaid;
	}

	@Override
	public void run() {
		
		APIResultCode code	= APIResultCode.SUCCESS;
		
		String appVersion = null;
		try{
			// Read before enable, so if this call throws, enable is never requested and appVersion
			// stays null.
			appVersion = SEMSManager.getInstance(context).getAppletVersion(ptcode, fsercode, fseecode, authtoken, authsn, appletAid).getBody().getInstalledAppletVersion();
			
			String mdn = Telephone.getMdn(context);
			
			// APPLET을 활성화한다
			tid = SEMSManager.getInstance(context).enable(ptcode, fsercode, fseecode, authtoken, authsn, mdn, appletAid).getBody().getTid();
			
		}
		catch(STSEMSProcException e) {
            LOG.error(e);
            code = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			code.setMessage(e.getErrorCode());
        }
		catch(STOpProcException e) {
            LOG.error(e);
            code = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			code.setMessage(e.getErrorCode());
        }
		catch(Exception e) {
            LOG.error(e);
            code = APIResultCode.ERROR_OP_INTERACTION_FAIL;
        }	
		
		if(APIResultCode.SUCCESS.equals(code)) {
			// Declared outside the try so the catch can detach the listener. It stays null only
			// when getInstance itself throws, and in that case nothing was registered.
			OTAManager otaMgr = null;
			try {
				
		    	// OTA 서버와 연동한다
		    	otaMgr = OTAManager.getInstance(context);
		    	otaMgr.setOnWorkerListener(apiType, listener);
		    	
		    	boolean enabled = otaMgr.enableApplet(smartcard, fseecode, fsercode, authsn, tid, appletAid, appVersion);
		    	
		        // Detaches on the normal path before the result is checked, so a false result
		        // still leaves the manager with no listener.
		        otaMgr.setOnWorkerListener(null, null);
		        
		        if(!enabled) {
		        	throw new Exception("***** ota interactioni fail !!");
		        }
			}
			catch(Exception e) {
				LOG.error(e);
				// Handles enableApplet throwing, which bypasses the detach above.
				if(otaMgr != null) {
					otaMgr.setOnWorkerListener(null, null);
				}

				// Covers both a thrown OTA exception and a false result. Both end here with the
				// same code and no message.
				code = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			}
        }
		
		if(listener != null) {
			// The tid from SEMS is reported even when the OTA step failed.
			listener.onTerminateFromWorker(apiType, code, tid);
		}
		
	}

}
