/*
 * Enables an applet in two phases. First the SEMS server is asked to enable the AID for this
 * device's MDN, which returns a transaction id. Then the OTA manager runs the card exchange with
 * that id and the caller's OTA parameter. The first failure sets the result code, and a SEMS-phase
 * failure skips the OTA phase entirely. The listener is lent to the OTA manager during the
 * exchange and then gets one terminate callback with the type code, result code and transaction
 * id.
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

public class WorkerToRequestEnableApplet extends AbstractWorker {
	
	/**
	 * Sent both to the OTA manager with the listener and in the final callback, so the listener
	 * can tell which request has ended.
	 */
	private final APITypeCode apiType			= APITypeCode.MGR_APPLET_REQUEST_ENABLE_APPLET;
	
	private AbstractSmartcard smartcard	= null;
	private String appletAid							= null;
	private String otaParam								= null;
	/**
	 * Set by the SEMS phase. It stays null if that phase throws, and the callback then reports
	 * null.
	 */
	private String tid										= null;
	
	public WorkerToRequestEnableApplet(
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
		
		// Starts as SUCCESS and is overwritten by the first failure; only SUCCESS lets the OTA
		// phase run.
		APIResultCode code	= APIResultCode.SUCCESS;
		
		try{
			
			String mdn = Telephone.getMdn(context);
			
			// APPLET을 활성화한다
			tid = SEMSManager.getInstance(context).enable(ptcode, fsercode, fseecode, authtoken, authsn, mdn, appletAid).getBody().getTid();
			
		}
		catch(STSEMSProcException e) {
            LOG.error(e);
            // SEMS and operator exceptions carry their own error code into the result message; the
            // generic catch below sets no message.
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
		
		// Example: SEMS returns a tid but enableApplet returns false; the thrown exception is
		// caught below and the callback gets ERROR_OTA_INTERACTION_FAIL together with that tid.
		if(APIResultCode.SUCCESS.equals(code)) {
			try {
				
		    	// OTA 서버와 연동한다
		    	OTAManager otaMgr = OTAManager.getInstance(context);
		    	// The listener is registered with the OTA manager only for this exchange and
		    	// cleared once enableApplet returns or throws.
		    	otaMgr.setOnWorkerListener(apiType, listener);
		    	
		    	boolean enabled;
		    	try {
		    		enabled = otaMgr.enableApplet(smartcard, fseecode, fsercode, authsn, tid, appletAid, otaParam);
		    	}
		    	finally {
		    		otaMgr.setOnWorkerListener(null, null);
		    	}
		        
		        if(!enabled) {
		        	throw new Exception("***** ota interaction fail !!");
		        }
			}
			catch(Exception e) {
				LOG.error(e);
				code = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			}
        }
		
		// Reached after both phases whatever their outcome, so the listener is notified once per
		// run.
		if(listener != null) {
			listener.onTerminateFromWorker(apiType, code, tid);
		}
		
	}

}
