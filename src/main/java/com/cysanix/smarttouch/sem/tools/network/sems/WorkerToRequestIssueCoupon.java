/*
 * Issues a coupon to the card in a single OTA step, with no SEMS call. The OTA manager is asked to
 * issue the coupon data against the AID_MOBILETOUCH_SMARTPAY applet. The listener is attached to
 * the manager only for that exchange. Any failure, including a false result, is reported as
 * ERROR_COUPON_INTERACTION_FAIL. The listener is then told the outcome together with the coupon's
 * cpid.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.dao.CouponIssueData;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;

public class WorkerToRequestIssueCoupon extends AbstractWorker {
	
	private APITypeCode apiType						= APITypeCode.STD_CPN_REQUEST_ISSUE_COUPON;
	
	private AbstractSmartcard smartcard 	= null;
	private CouponIssueData couponData	= null;
	
	
	public WorkerToRequestIssueCoupon(
			Context context, 
            AbstractSmartcard smartcard,
            String ptcode,
            String fsercode,
            String fseecode,
            String authtoken,
            String authsn,
            CouponIssueData couponData,
            OnWorkerListener listener       
    ){
		super(context, 
			ptcode,
			fsercode,
			fseecode,
			authtoken,
			authsn,
				listener);
		
		this.smartcard		= smartcard;
		// The issue request and the final callback's result value both come from this object.
		this.couponData	= couponData;
	}
	
	@Override
	public void run(){
		
		APIResultCode code = APIResultCode.SUCCESS;
		
		try {
		
	    	// OTA 서버와 연동한다
	    	OTAManager otaMgr	= OTAManager.getInstance(context);
	    	// The listener is attached only for the coupon exchange and cleared after
	    	// requestIsuueCoupon returns or throws.
	    	otaMgr.setOnWorkerListener(apiType, listener);
	    	
	    	boolean issued;
	    	try {
	    	issued = otaMgr.requestIsuueCoupon(
	        		smartcard, 
	        		fseecode, 
	        		fsercode, 
	        		authsn, 
	        		BinaryUtil.toHexString(AppletFeatures.AID_MOBILETOUCH_SMARTPAY), 
	        		"",
	        		couponData);
	        
	    	} finally {
	        // Detaches in both outcomes, so a throwing OTA call does not leave this listener
	        // registered.
	        otaMgr.setOnWorkerListener(null, null);
	    	}
	        
	        if(!issued) {
	        	throw new Exception("***** coupon server interaction fail !!");
	        }
		}
		catch(Exception e) {
			LOG.error(e);

			// Every failure here maps to this one code with no message; no SEMS or operator codes
			// can occur.
			code = APIResultCode.ERROR_COUPON_INTERACTION_FAIL;
		}
		finally {
			if(listener != null) {
				// In finally, this is reached on success and failure alike, and the coupon id is
				// reported either way.
				listener.onTerminateFromWorker(apiType, code, couponData.getCpid());
			}
		}		
		
		
	}

}
