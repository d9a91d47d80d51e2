/*
 * Issues a mobile card applet. SEMS installs the given AID for this device's MDN and returns a
 * transaction id. The OTA manager then issues the applet to the card with that id and the caller's
 * OTA parameter. The outcome is reported under STD_CRD_REQUEST_ISSUE_MOBILE_CARD. The first
 * failing phase decides the code, and a SEMS failure skips the card step. The listener gets one
 * terminate callback with code and transaction id.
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

public class WorkerToRequestIssueMobileCard extends AbstractWorker {
	
	private final APITypeCode apiType			= APITypeCode.STD_CRD_REQUEST_ISSUE_MOBILE_CARD;
	
	private AbstractSmartcard smartcard	= null;
	private String appletAid							= null;
	private String otaParam								= null;
	/**
	 * Filled in by the SEMS install response and passed to the OTA manager. The callback reports
	 * it, or null if the install failed.
	 */
	private String tid										= null;

	
	public WorkerToRequestIssueMobileCard(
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
			// Passes the AID ahead of the MDN; the response body's tid ties the later OTA exchange
			// to this install.
			tid = SEMSManager.getInstance(context).install(ptcode, fsercode, fseecode, authtoken, authsn, appletAid, mdn).getBody().getTid();
			
		}
		catch(STSEMSProcException e) {
            LOG.error(e);
            code = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			// Keeps the SEMS error code as the message so the listener sees why the install was
			// refused.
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
		
		// The OTA step runs only after a successful install; any earlier failure code passes
		// straight to the callback.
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
		    		// Clears the listener even if requestIssueApplet throws, so no stale listener
		    		// remains on the manager.
		    		otaMgr.setOnWorkerListener(null, null);
		    	}
		        
		        if(!issued){
		        	throw new Exception("***** ota interaction fail");
		        }
			}
			catch(Exception e) {
				LOG.error(e);
				// Both an OTA exception and a false result land here with no message set.
				code = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			}
        }
		
		if(listener != null) {
			// Called once after both phases, carrying the install tid even when the card step
			// failed.
			listener.onTerminateFromWorker(apiType, code, tid);
		}
		
	}

}
