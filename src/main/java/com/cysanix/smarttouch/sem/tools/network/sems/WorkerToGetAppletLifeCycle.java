/*
 * Reads one applet's life-cycle status record from the SEMS manager and reports the full response
 * body to the listener along with a result code and this worker's API type. Failures are mapped by
 * exception kind. The notification in finally runs once per run, after success or after any caught
 * Exception.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.STAppletStatus;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToGetAppletLifeCycle extends AbstractWorker {
	private final APITypeCode apiType = APITypeCode.APPLET_INFO_GET_APPLET_LIFE_CYCLE;
	private String appletId = null;
	
	public WorkerToGetAppletLifeCycle(Context context, String moim, String msisdn, String autoLoginYn, String antenaCallYn,
			String nativeVersion, String appletId, AbstractWorker.OnWorkerListener listener) {
		super(context, moim, msisdn, autoLoginYn, antenaCallYn, nativeVersion,
				listener);
		this.appletId = appletId;
	}

	@Override
	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;
		// Null until the call succeeds; a response whose body is null also reaches the listener as
		// null under SUCCESS.
		STAppletStatus info = null;
		try {
			info = SEMSManager.getInstance(context)
					.getAppletLifeCycle(moim, msisdn, autoLoginYn, antenaCallYn, nativeVersion, appletId).getBody();
		} catch (STSEMSProcException semsE) {
			LOG.error(semsE);
			resultCode = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			// The exception's error code is attached as the message, so the listener receives the
			// SEMS-side error code along with the failure.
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
