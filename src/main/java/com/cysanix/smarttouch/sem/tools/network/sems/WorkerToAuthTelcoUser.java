/*
 * Sends userId along with the worker's identifiers to the SEMS manager's getSktUserYn call and
 * reports the yes/no reply to the listener as a boolean plus a result code. Inner catches turn
 * Exceptions into result codes, and the listener is told once after the block. Other Throwables
 * trigger a false notification and are rethrown.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Telephone;

public class WorkerToAuthTelcoUser extends AbstractWorker {
	private final APITypeCode apiType = APITypeCode.TELCO_AUTH_AUTH_TELCO_USER;
	/**
	 * Set once in the constructor and passed to the request unchanged.
	 */
	private String userId = null;
	
	public WorkerToAuthTelcoUser(Context context, String moim, String msisdn, String autoLoginYn, String antenaCallYn,
			String nativeVersion, String userId, AbstractWorker.OnWorkerListener listener) {
		super(context, moim, msisdn, autoLoginYn, antenaCallYn, nativeVersion,
				listener);
		this.userId = userId;
	}

	@Override
	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;
		boolean result = false;
		try {
			try {
				String smsc = Telephone.getMdn(context);
				String tcauYn = SEMSManager.getInstance(context).getSktUserYn(moim, msisdn, antenaCallYn, nativeVersion, smsc,this.userId)
						.getBody().getResultYn();
				// result stays false unless the reply equals "Y" ignoring case, so a failed call,
				// a null reply or "N" all report false.
				result = "Y".equalsIgnoreCase(tcauYn);
			} catch(STSEMSProcException semsE) {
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
			}
		} catch (Throwable t) {
			// an unexpected failure is still reported to the listener before it propagates
			if (listener != null) {
				listener.onTerminateFromWorker(apiType, resultCode, false);
			}
			throw t;
		}
		if (listener == null) return;
		listener.onTerminateFromWorker(apiType, resultCode, result);
	}
}
