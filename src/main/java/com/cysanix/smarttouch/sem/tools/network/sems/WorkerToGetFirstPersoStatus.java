/*
 * Reports one applet's life-cycle value as a string. It makes the same getAppletLifeCycle request
 * as the life-cycle worker but passes on only the life-cycle field, under its own first-perso API
 * type. Exceptions become result codes, and the finally block notifies the listener once per run.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToGetFirstPersoStatus extends AbstractWorker {
	/**
	 * This type, not the request made, is what lets the listener tell this result apart from a
	 * plain life-cycle query.
	 */
	private final APITypeCode apiType = APITypeCode.APPLET_PERSO_GET_FIRST_PERSO_STATUS;
	private String appletId = null;
	
	public WorkerToGetFirstPersoStatus(Context context, String moim, String msisdn, String autoLoginYn, String antenaCallYn,
			String nativeVersion, String appletId, AbstractWorker.OnWorkerListener listener) {
		super(context, moim, msisdn, autoLoginYn, antenaCallYn, nativeVersion,
				listener);
		this.appletId = appletId;
	}

	@Override
	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;
		// Left null on any failure, so only the result code tells a failed call apart from a null
		// field.
		String appletStatus = null;
		try {
			appletStatus = SEMSManager.getInstance(context)
					.getAppletLifeCycle(moim, msisdn, autoLoginYn, antenaCallYn, nativeVersion, appletId).getBody().getAppletLifeCycle();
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
		        listener.onTerminateFromWorker(apiType, resultCode, appletStatus);
		    }
		}
	}

}
