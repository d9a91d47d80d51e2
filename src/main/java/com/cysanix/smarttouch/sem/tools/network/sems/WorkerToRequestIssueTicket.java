/*
 * Requests a ticket issue on a background worker by passing the smartcard and ticket data to the
 * shared OTAManager, then reports the outcome once to the listener. Unlike the other workers in
 * this package it makes no SEMSManager call first. No transaction id exists, so the ticket's
 * ptcode is what the listener receives.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.dao.TicketIssueData;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;

public class WorkerToRequestIssueTicket extends AbstractWorker {
	
	private final APITypeCode apiType = APITypeCode.STD_TKT_REQUEST_ISSUE_TICKET;
	
	private AbstractSmartcard smartcard = null;

	private TicketIssueData ticketData = null;
	
	public WorkerToRequestIssueTicket(final Context context, 
			AbstractSmartcard smartcard,
			final String sessionKey, 
			final String deviceId, 
			final String userId, 
			final String serviceCode,
			final String authToken,
			TicketIssueData ticketData,
			final OnWorkerListener listener) {
		super(context, sessionKey, deviceId, userId, serviceCode, authToken, listener);
		this.smartcard = smartcard;
		this.ticketData = ticketData;
	}

	@Override
	public void run() {
		
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try {
			
			OTAManager otaMgr = OTAManager.getInstance(context);
			// The listener is registered under this worker's API type only for the length of the
			// call. The inner finally clears it even when the call throws, so OTAManager keeps no
			// listener from this run.
			otaMgr.setOnWorkerListener(apiType, listener);
			boolean result;
			try {
				// The applet AID constant is sent as a hex string, and an empty string fills the
				// argument after it.
				result = otaMgr.requestIsuueTicket(	
					smartcard, 
					userId, 
					deviceId, 
					authToken, 
					BinaryUtil.toHexString(AppletFeatures.AID_MOBILETOUCH_SMARTPAY), 
					"", 
					ticketData);
			} finally {
				otaMgr.setOnWorkerListener(null, null);
			}
			
			// A false result is turned into an exception so that both failure paths end in
			// ERROR_COUPON_INTERACTION_FAIL.
			if(!result) throw new Exception("***** coupon server interaction fail !!");
			
		} catch(Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COUPON_INTERACTION_FAIL;
			
		} finally {
			// This sits in the outer finally, so the listener hears once whether the request
			// succeeded or failed. SUCCESS is reported only if nothing threw.
			if(listener != null) listener.onTerminateFromWorker(apiType, resultCode, ticketData.getPtcode());
		}
	}

}
