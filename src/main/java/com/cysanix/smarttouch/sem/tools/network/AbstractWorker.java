package com.cysanix.smarttouch.sem.tools.network;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;

/**
 * A job run on WorkerPoolExecutor. Its five strings are, in order: the app key (SEMS token), the
 * service id (nopId), the USIM's ICCID, the host package and the component id. The workers read
 * them under four sets of names, all filled here.
 */
public abstract class AbstractWorker implements Runnable {

	public interface OnWorkerListener {
		void onDispatchFromWorker(APITypeCode api, String status, String message);

		void onTerminateFromWorker(APITypeCode api, APIResultCode result, Object data);
	}

	protected Context context;
	protected OnWorkerListener listener;

	protected String moim, msisdn, autoLoginYn, antenaCallYn, nativeVersion;
	protected String userId, deviceId, cardNumber, serviceId, requestId;
	protected String ptcode, fsercode, fseecode, authtoken, authsn;
	protected String sessionKey, serviceCode, authToken;

	public AbstractWorker(Context context, String appKey, String nopId, String iccid, String pkgName, String compId,
			OnWorkerListener listener) {
		this.context = context;
		this.listener = listener;
		moim = ptcode = sessionKey = appKey;
		msisdn = fsercode = deviceId = nopId;
		autoLoginYn = fseecode = cardNumber = userId = iccid;
		antenaCallYn = authtoken = serviceId = serviceCode = pkgName;
		nativeVersion = authsn = requestId = authToken = compId;
	}
}
