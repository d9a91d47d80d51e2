/*
 * Looks up the installable version of one applet and hands that version string to the listener
 * with a result code and this worker's API type. The response body is unwrapped to a single field
 * and exceptions are mapped to result codes. The listener call in finally fires once per run,
 * after success or after any caught Exception.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToGetAppletVersion extends AbstractWorker {

	private final APITypeCode apiType = APITypeCode.APPLET_INFO_GET_APPLET_VERSION;
	private String appletId = null;
	
	public WorkerToGetAppletVersion(Context context, String moim, String msisdn, String autoLoginYn, String antenaCallYn,
			String nativeVersion, String appletId, AbstractWorker.OnWorkerListener listener) {
		super(context, moim, msisdn, autoLoginYn, antenaCallYn, nativeVersion,
				listener);
		this.appletId = appletId;
	}

	@Override
	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;
		String appletVersion = null;
		try {
			// A null body makes this dereference throw a NullPointerException, which the generic
			// catch turns into an OP failure. A null field instead arrives as a null version with
			// SUCCESS.
			appletVersion = SEMSManager.getInstance(context)
					.getAppletVersion(moim, msisdn, autoLoginYn, antenaCallYn, nativeVersion, appletId).getBody().getInstallableAppletVersion();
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
		        listener.onTerminateFromWorker(apiType, resultCode, appletVersion);
		    }
		}
	}
}
