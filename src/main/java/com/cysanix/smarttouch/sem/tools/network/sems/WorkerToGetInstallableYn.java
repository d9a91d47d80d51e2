/*
 * Asks the SEMS manager whether one applet can be installed and forwards the raw installable flag
 * string to the listener with a result code and this worker's API type. Exceptions are mapped to
 * result codes by kind. The listener call in finally fires once per run.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToGetInstallableYn extends AbstractWorker {

	private final APITypeCode apiType = APITypeCode.APPLET_PERSO_GET_INSTALLABLE_YN;
	private String appletId = null;
	
	public WorkerToGetInstallableYn(Context context, String moim, String msisdn, String autoLoginYn, String antenaCallYn,
			String nativeVersion, String appletId, AbstractWorker.OnWorkerListener listener) {
		super(context, moim, msisdn, autoLoginYn, antenaCallYn, nativeVersion,
				listener);
		this.appletId = appletId;
	}

	@Override
	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;
		// The flag is passed on as the reply's string, not turned into a boolean, so receivers
		// compare it themselves. It is null after a failure.
		String result = null;
		try {
			result = SEMSManager.getInstance(context)
					.getInstallableYn(moim, msisdn, autoLoginYn, antenaCallYn, nativeVersion, appletId).getBody().getInstallableYn();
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
			// Any other Exception, such as one from a null body, maps to the OP failure code
			// without a message.
			resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
		} finally {
		    if (listener != null) {
		        listener.onTerminateFromWorker(apiType, resultCode, result);
		    }
		}
	}
}
