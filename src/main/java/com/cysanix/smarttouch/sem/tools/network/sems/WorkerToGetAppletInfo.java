/*
 * Fetches the detail record for one applet and passes the whole response body to the listener with
 * a result code and this worker's API type. The listener call runs in finally, so it fires after
 * success or after any caught Exception, with info left null on failure.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.STAppletDetailInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToGetAppletInfo extends AbstractWorker {
	private final APITypeCode apiType = APITypeCode.APPLET_INFO_GET_APPLET_INFO;
	private String appletId = null;

	
	public WorkerToGetAppletInfo(Context context, String moim, String msisdn, String autoLoginYn, String antenaCallYn,
			String nativeVersion, String appletId, AbstractWorker.OnWorkerListener listener) {
		super(context, moim, msisdn, autoLoginYn, antenaCallYn, nativeVersion,
				listener);
		this.appletId = appletId;
	}

	@Override
	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;
		STAppletDetailInfo info = null;
		try {
			// This request takes no autoLoginYn. Because the body itself is the payload, a null
			// body is forwarded as null with SUCCESS.
			info = SEMSManager.getInstance(context)
					.getAppletInfo(moim, msisdn, antenaCallYn, nativeVersion, appletId).getBody();
		} catch (STSEMSProcException semsE) {
			LOG.error(semsE);
			resultCode = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			resultCode.setMessage(semsE.getErrorCode());
		} catch (STOpProcException opE) {
			LOG.error(opE);
			resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			resultCode.setMessage(opE.getErrorCode());
		}catch(Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
		} finally {
		    if (listener != null) {
		        listener.onTerminateFromWorker(apiType, resultCode, info);
		    }
		}
	}
}
