/*
 * Installs an applet on the card. SEMS is asked to install the AID for this device's MDN and
 * returns a transaction id. The OTA manager then issues the applet to the card with that id and
 * the caller's OTA parameter. A SEMS-phase failure skips the OTA step. The listener is registered
 * with the OTA manager only during requestIssueApplet and then receives one terminate callback
 * with the result code and transaction id.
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

public class WorkerToRequestIssueApplet extends AbstractWorker {
	
	private final APITypeCode apiType			= APITypeCode.APPLET_PERSO_REQUEST_ISSUE_APPLET;
	
	private AbstractSmartcard smartcard	= null;
	private String appletAid							= null;
	private String otaParam								= null;
	private String tid										= null;
	
	
	public WorkerToRequestIssueApplet(
			Context context,
			AbstractSmartcard smartcard,
            String ptcode,
            String fsercode,
			String fseecode,
			String authtoken,
			String authsn,
			String appletAid,
			String otaParam,
            OnWorkerListener listener 
    ){
		
		super(context, 
			ptcode,
			fsercode,
			fseecode,
			authtoken,
			authsn,
				listener);

		this.smartcard	= smartcard;
		this.appletAid	= appletAid;
		this.otaParam		= otaParam;
	}

	@Override
	public void run() {
		
		APIResultCode code = APIResultCode.SUCCESS;
		
		try{
			
			String mdn = Telephone.getMdn(context);
			// In this call the AID comes before the MDN, so swapping the two would send each value
			// in the other's place.
			tid = SEMSManager.getInstance(context).install(ptcode, fsercode, fseecode, authtoken, authsn, appletAid, mdn).getBody().getTid();
			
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
		
		// Only a clean SEMS install, which leaves code as SUCCESS, lets the card be touched.
		if(APIResultCode.SUCCESS.equals(code)) {
			try {
				
		    	// OTA 서버와 연동한다
		    	OTAManager otaMgr = OTAManager.getInstance(context);
		    	otaMgr.setOnWorkerListener(apiType, listener);
		    	
		    	boolean issued;
		    	try {
		    		issued = otaMgr.requestIssueApplet(smartcard, fseecode, fsercode, authsn, tid, appletAid, otaParam);
		    	}
		    	finally {
		    		// Runs whether requestIssueApplet returns or throws, so the listener is never
		    		// left attached to the shared manager.
		    		otaMgr.setOnWorkerListener(null, null);
		    	}
		        
		        // A false result becomes an exception, so it gets the same
		        // ERROR_OTA_INTERACTION_FAIL code as a thrown error.
		        if(!issued){
		        	throw new Exception("***** ota interaction fail");
		        }
			}
			catch(Exception e) {
				LOG.error(e);
				code = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			}
        }
		
		if(listener != null) {
			// Example: install throws STSEMSProcException, so the callback gets
			// ERROR_SEMS_INTERACTION_FAIL with a null tid and no OTA call is made.
			listener.onTerminateFromWorker(apiType, code, tid);
		}
		
	}

}
