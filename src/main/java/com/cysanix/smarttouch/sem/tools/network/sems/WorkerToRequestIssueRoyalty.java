/*
 * Issues membership data to the card in one OTA step, with no SEMS call. It targets the applet
 * AID_MOBILETOUCH_SMARTPAY through the OTA manager. The listener is attached to the manager only
 * for the exchange. Any failure is reported as ERROR_COUPON_INTERACTION_FAIL. The final callback
 * carries the ptcode taken from the membership data, not the worker's own ptcode.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.dao.MembershipIssueData;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;

public class WorkerToRequestIssueRoyalty extends AbstractWorker {
	
	private APITypeCode apiType						= APITypeCode.STD_RYT_REQUEST_ISSUE_ROYALTY;
	
	private AbstractSmartcard smartcard			= null;
	private MembershipIssueData membershipData	= null;
	
	
	public WorkerToRequestIssueRoyalty(
			Context context, 
            AbstractSmartcard smartcard,
            String ptcode,
            String fsercode,
            String fseecode,
            String authtoken,
            String authsn,
            MembershipIssueData membershipData,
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
		// Supplies both the issued payload and, through its ptcode, the value returned in the
		// callback.
		this.membershipData	= membershipData;
	}
	
	@Override
	public void run(){
		
		APIResultCode code = APIResultCode.SUCCESS;
		
		try {
		
	    	// OTA 서버와 연동한다
	    	OTAManager otaMgr	= OTAManager.getInstance(context);
	    	// The listener is attached only for the membership exchange and cleared after
	    	// requestIsuueMembership returns or throws.
	    	otaMgr.setOnWorkerListener(apiType, listener);
	    	
	    	boolean issued;
	    	try {
	    	issued = otaMgr.requestIsuueMembership(
	        		smartcard, 
	        		fseecode, 
	        		fsercode, 
	        		authsn, 
	        		BinaryUtil.toHexString(AppletFeatures.AID_MOBILETOUCH_SMARTPAY), 
	        		"",
	        		membershipData);
	        
	    	} finally {
	        // Runs after a return or a throw, so the manager never holds this listener once the
	        // exchange is over.
	        otaMgr.setOnWorkerListener(null, null);
	    	}
	        
	        if(!issued) {
	        	throw new Exception("***** coupon server interaction fail !!");
	        }
		}
		catch(Exception e) {
			LOG.error(e);

			// A false result and any thrown exception share this code, which is the same one the
			// coupon worker uses.
			code = APIResultCode.ERROR_COUPON_INTERACTION_FAIL;
		}
		finally {
			if(listener != null) {
				// From finally, notifies on success and failure, reporting the membership data's
				// ptcode either way.
				listener.onTerminateFromWorker(apiType, code, membershipData.getPtcode());
			}
		}		
		
		
	}

}
