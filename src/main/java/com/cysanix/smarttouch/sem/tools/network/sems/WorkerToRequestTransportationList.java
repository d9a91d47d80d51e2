package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.STAppletInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import java.util.List;

import kr.co.cymetor.utils.LOG;

/**
 * Fetches the transit applets of the USIM and reports it once to the listener.
 */
public class WorkerToRequestTransportationList extends AbstractWorker {

	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_LIST;
	
	public WorkerToRequestTransportationList(Context context, String moim, String msisdn, String autoLoginYn, String antenaCallYn,
			String nativeVersion, AbstractWorker.OnWorkerListener listener) {
		super(context, moim, msisdn, autoLoginYn, antenaCallYn, nativeVersion,
				listener);
	}
	
	@Override
	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;
		// Left null on any failure, so the listener gets null, not an empty list.
		List<STAppletInfo> appletList = null;
		try {
			appletList = SEMSManager.getInstance(context)
					.requestTransportationList(moim, msisdn, autoLoginYn, antenaCallYn, nativeVersion)
					.getBody().getList();
		} catch (STSEMSProcException semsE) {
			LOG.error(semsE);
			resultCode = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			resultCode.setMessage(semsE.getErrorCode());
		} catch (STOpProcException opE) {
			LOG.error(opE);
			resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			resultCode.setMessage(opE.getErrorCode());
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
		} finally {
		    // Because this runs in finally, the listener hears once on every path.
		    if (listener != null) {
		        listener.onTerminateFromWorker(apiType, resultCode, appletList);
		    }
		}
	}
}
