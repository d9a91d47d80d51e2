/*
 * Enables the transportation applet for the type code STD_TRP_REQUEST_ENABLE_TRANSPORTATION. It
 * first reads the installed applet version from SEMS and then has SEMS enable the AID for the
 * device MDN, which yields a transaction id. The OTA manager then enables the applet on the card
 * using that id, with the version in the last argument. The first failing phase decides the result
 * code, and later phases are skipped. The listener receives one terminate callback carrying the
 * code and the transaction id.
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

public class WorkerToRequestEnableTransportation extends AbstractWorker {
	
	private final APITypeCode apiType			= APITypeCode.STD_TRP_REQUEST_ENABLE_TRANSPORTATION;
	
	private AbstractSmartcard smartcard	= null;
	private String appletAid							= null;
	private String tid										= null;
	
	public WorkerToRequestEnableTransportation(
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
			
			// If this version lookup throws, the enable request below is never sent and the OTA
			// step is skipped.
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
			try {
				
		    	// OTA 서버와 연동한다
		    	OTAManager otaMgr = OTAManager.getInstance(context);
		    	otaMgr.setOnWorkerListener(apiType, listener);
		    	
		    	boolean enabled;
		    	try {
		    		enabled = otaMgr.enableApplet(smartcard, fseecode, fsercode, authsn, tid, appletAid, appVersion);
		    	}
		    	finally {
		    		// Runs on return and on throw alike, so the OTA manager never keeps this
		    		// worker's listener after the exchange.
		    		otaMgr.setOnWorkerListener(null, null);
		    	}
		        
		        if(!enabled) {
		        	// Turns a false result into an exception so the single catch below maps it to
		        	// the OTA failure code.
		        	throw new Exception("***** ota interactioni fail !!");
		        }
			}
			catch(Exception e) {
				LOG.error(e);

				code = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			}
        }
		
		if(listener != null) {
			// tid is null here only when the SEMS phase failed before enable returned.
			listener.onTerminateFromWorker(apiType, code, tid);
		}
		
	}

}
