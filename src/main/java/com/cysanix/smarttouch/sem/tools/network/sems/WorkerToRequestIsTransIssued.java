/*
 * Queries SEMS for the life-cycle state of one applet and hands that state string to the listener
 * along with a result code. No card or OTA step is involved.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToRequestIsTransIssued extends AbstractWorker {
	
	private final APITypeCode apiType	= APITypeCode.STD_TRP_REQUEST_IS_TRANS_ISSUED;
	private String appletAid					= null;
	
	public WorkerToRequestIsTransIssued(
			Context context,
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
		
		this.appletAid	= appletaid;
	}

	@Override
	public void run() {
		
		APIResultCode code		= APIResultCode.SUCCESS;
		// Stays null unless SEMS answers, so a caught failure reaches the callback as null plus
		// the error code.
		String appletLifeCycle	= null;
		
		try{
			
			appletLifeCycle = SEMSManager.getInstance(context).getAppletLifeCycle(ptcode, fsercode, fseecode, authtoken, authsn, appletAid).getBody().getAppletLifeCycle();
			
		}
		catch(STSEMSProcException e) {
            LOG.error(e);
            code = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			// SEMS and operator exceptions copy their error code into the result message; other
			// exceptions leave it unset.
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
		finally {
			// Sitting in finally, the callback fires on success, on any caught failure, and even
			// when an Error escapes the catches.
			if(listener != null) {
				listener.onTerminateFromWorker(apiType, code, appletLifeCycle);
			}
		}
	}

}
