/*
 * Queries the SEMS manager for an NFC yes/no flag and reports it to the listener as a boolean with
 * a result code. The inner catches turn Exceptions into result codes. The outer catch handles
 * other Throwables by notifying with false and then rethrowing. On the normal path the listener is
 * called once, after the block.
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

public class WorkerToAuthNfcYn extends AbstractWorker {

	private APITypeCode apiType = APITypeCode.NFC_AUTH_AUTH_NFC_YN;
	
	public WorkerToAuthNfcYn(Context context, String moim, String msisdn, String autoLoginYn, String antenaCallYn,
			String nativeVersion, AbstractWorker.OnWorkerListener listener) {
		super(context, moim, msisdn, autoLoginYn, antenaCallYn, nativeVersion,
				listener);
	}

	@Override
	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;
		boolean result = false;
		try {
			try {
				String smsc = Telephone.getMdn(context);
				String nfcYn = SEMSManager.getInstance(context).authNfcYn(moim, msisdn, antenaCallYn, nativeVersion, smsc)
						.getBody().getResultYn();
				// Only "Y" in any case counts as true: "y" gives true, while "N", any other text
				// or a null value gives false.
				result = "Y".equalsIgnoreCase(nfcYn);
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
			// This compiles without a throws clause because every Exception is caught inside, so
			// only unchecked throwables can reach here.
			throw t;
		}
		if (listener == null) return;
		listener.onTerminateFromWorker(apiType, resultCode, result);
	}
}
