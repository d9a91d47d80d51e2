/*
 * Starts a background check of a subscriber against the carrier, for a single shared component
 * named TELCO_AUTH, and relays its progress and result to the registered connection. authTelcoUser
 * validates its inputs, the component state, the smartcard and the component permission. It then
 * hands the work to WorkerToAuthTelcoUser on the shared WorkerPoolExecutor, with this object as
 * listener. A failure before the handoff is reported at once. Otherwise the worker's progress and
 * final result come back through onDispatchFromWorker and onTerminateFromWorker. Every callback to
 * the connection is posted through handler.
 */
package com.cysanix.smarttouch.sem.telco;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarAppKeyException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarNopKeyException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToAuthTelcoUser;

import kr.co.cymetor.utils.LOG;

public class Auth extends AbstractSEM implements AbstractWorker.OnWorkerListener {

	private static Auth instance;

	/**
	 * Lazily creates the one instance on the first call and keeps that call's context for later
	 * calls.
	 */
	public static Auth getInstance(Context context) {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]");

		if (instance == null) {
			instance = new Auth(context, "TELCO_AUTH");
		}

		return instance;
	}

	private Auth(Context context, String compId) {
		super(context, compId);

		LOG.info(">> USIM()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compId);
	}

	@Override
	public void finalize() {
		LOG.info(">> finalize()");

		super.finalize();
	}

	/**
	 * The checks match the std component's prepare step, with a permission check added last, so
	 * permission is only checked once state and card are valid.
	 */
	private void prepareSmartcardWithPermission() throws STIllegarCompPermissionException, STIllegarSmartCardException,
			STIllegarStateException {
		LOG.info(">> beforeExecute()");

		if (repository == null) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}

		smartcard = repository.getISmartcard();

		if (getState() != 50) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}

		if (smartcard == null) {
			throw new STIllegarSmartCardException("***** smartcard is not available !!");
		}

		repository.checkPermissionComponents(getCompID());
	}
	
	public void authTelcoUser(String jumin) {
		LOG.info(">> authTelcoUser()");
		LOG.info("++ jumin : [%s]", jumin == null ? null : "****");

		// The result stays SUCCESS only if the worker was submitted; the finally block relies on
		// this.
		APIResultCode result = APIResultCode.SUCCESS;
		try {
			if (jumin == null || jumin.length() < 1)
				throw new IllegalArgumentException("***** invalid param");

			if (appKey == null || appKey.length() < 1)
				throw new STIllegarAppKeyException("***** invalid appkey");

			if (serviceId == null || serviceId.length() < 1)
				throw new STIllegarNopKeyException("***** invalid nopkey");

			prepareSmartcardWithPermission();

			// send command to worker
			SEMAppInfo appInfo = repository.getAppInfo("TELCO_AUTH");
			// On success nothing is sent to the connection here; the outcome arrives later through
			// onTerminateFromWorker. If getAppInfo returns null, the resulting exception is
			// reported as ERROR_UNKNOWN.
			WorkerPoolExecutor.getInstance().execute(
					new WorkerToAuthTelcoUser(context, appKey, serviceId,
							readIccid(), appInfo.getPkgName(), "TELCO_AUTH",
							jumin, Auth.this));

		} catch (IllegalArgumentException e) {
			// The catch order maps each validation exception to its own result code, and the final
			// Exception catch is the fallback.
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarAppKeyException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_APPKEY;
		} catch (STIllegarNopKeyException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_NOPKEY;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			result = APIResultCode.ERROR_UNKNOWN;
		} finally {
			// Errors are posted through handler, so connection.onResultAPI runs on the handler's
			// thread, after this method has returned.
			if (!APIResultCode.SUCCESS.equals(result) && connection != null) {
				final SEMResultData resultData = SEMResultData.getInstance(APITypeCode.TELCO_AUTH_AUTH_TELCO_USER, result, false);
				handler.post(new Runnable() {
					@Override
					public void run() {
						connection.onResultAPI(resultData);
					}
				});
			}
		}
	}

	@Override
	public void onDispatchFromWorker(final APITypeCode api, final String status, final String progress) {
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", progress);

		// Each progress update becomes a new SEMDispatchData that carries the api, status and
		// message unchanged.
		if (connection != null)
			handler.post(new Runnable() {
				@Override
				public void run() {
					SEMDispatchData data = SEMDispatchData.getInstance();
					data.setType(api);
					data.setStatus(status);
					data.setMessage(progress);

					connection.onDispatchAPI(data);
				}
			});
	}

	@Override
	public void onTerminateFromWorker(final APITypeCode api, final APIResultCode result, final Object resultData) {
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);

		try {
			// The Boolean cast is only for logging. A null or non-Boolean resultData throws, and
			// the catch swallows it, so the finally block still forwards the result.
			if (APITypeCode.TELCO_AUTH_AUTH_TELCO_USER.equals(api)) {
				boolean bResult = (Boolean)resultData;
				LOG.info("++ bResult : [%s]", bResult);
			}
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			// The result code and raw resultData are forwarded as received, whatever the api type.
			if (connection != null)
				handler.post(new Runnable() {
					@Override
					public void run() {
						SEMResultData data = SEMResultData.getInstance();
						data.setType(api);
						data.setResultCode(result);
						data.setData(resultData);

						connection.onResultAPI(data);
					}
				});
		}
	}

}
