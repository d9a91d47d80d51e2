/*
 * Reads balances and purse records from a transit card applet on the device's smartcard, for a
 * single shared component registered as STD_TWR. The caller first calls initialize, which asks
 * GlobalRepository to bind the service without rights. Each card call then goes through
 * prepareSmartcard, which fetches the smartcard handle from the repository and checks the
 * component state. Every card call connects, selects an applet by AID, sends a command and
 * disconnects in a finally block, and it reports failure only through its return value and the
 * log. The worker callbacks here only log.
 */
package com.cysanix.smarttouch.sem.std;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.GlobalRepository;
import com.cysanix.smarttouch.sem.SEManagerConnection;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarNopKeyException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

public class TransportationWithoutRight extends AbstractSEM implements AbstractWorker.OnWorkerListener {
	/**
	 * Both AIDs are passed to cmdSELECT: tmoneyAid by readRecordPurse and getTmoneyBalance,
	 * cashbeeAid only by getCashbeeBalance.
	 */
	private static final byte[] tmoneyAid = { (byte) 0xD4, 0x10, 0x00, 0x00, 0x03, 0x00, 0x01 };
	private static final byte[] cashbeeAid = { (byte) 0xD4, 0x10, 0x00, 0x00, 0x14, 0x00, 0x01 };

	public static final String COMPONENT_ID = "STD_TWR";
	/**
	 * These are the only cardType values getBalance accepts; any other value makes it return -1.
	 */
	public static final int TYPE_OF_TMONEY = 1;
	public static final int TYPE_OF_CACHBEE = 2;

	private static TransportationWithoutRight instance;

	/**
	 * Lazily creates the one instance on the first call and keeps that call's context; contexts
	 * passed on later calls are ignored.
	 */
	public static TransportationWithoutRight getInstance(Context context) {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);

		if (instance == null) {
			instance = new TransportationWithoutRight(context, COMPONENT_ID);
		}

		return instance;
	}

	private TransportationWithoutRight(Context context, String compId) {
		super(context, compId);

		LOG.info(">> TransportationWithoutRight()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compId);
	}

	@Override
	public void finalize() {
		LOG.info(">> finalize()");

		super.finalize();
	}

	/**
	 * Throws unless the repository exists and the state is exactly 50; the exception classes let a
	 * caller tell a state problem from a missing card.
	 */
	private void prepareSmartcard() throws STIllegarSmartCardException, STIllegarStateException {
		LOG.info(">> beforeExecute()");

		if (repository == null) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}

		// The handle is re-fetched on every call, so readRecordPurse and the balance helpers use
		// whatever handle this last stored.
		smartcard = repository.getISmartcard();

		if (getState() != 50) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}

		if (smartcard == null) {
			throw new STIllegarSmartCardException("***** smartcard is not available !!");
		}
	}

	@Override
	public void initialize(String appKey, String serviceId, SEManagerConnection Listener) {
		LOG.info(">> initialize()");
		LOG.info("++ appKey : [%s]", appKey == null ? null : "****");
		LOG.info("++ stId : [%s]", serviceId);
		LOG.info("++ connection : [%s]", Listener);

		setState(0);
		// This default of -99 is reported for any failure except a null serviceId, which gives -2.
		int nReturnErrorState = -99;

		try {
			// 1. Logger Object Setting
			LOG.setLogTag("SecureElementManager");
			LOG.setReleaseMode(true);

			if (serviceId == null || serviceId.length() < 1) {
				LOG.info(">> initialize 0 - stId[" + serviceId + "]");
				throw new IllegalArgumentException("***** nopKey is invalid !!");
			}

			// save appKey & serviceId
			this.appKey = appKey;
			this.serviceId = serviceId;
			this.setState(0);

			// 3. save component Listener
			connection = Listener;

			// The repository is created once and reused when initialize is called again.
			if (repository == null)
				repository = GlobalRepository.getInstance(context);

			// 4. call Base Service Binds
			repository.requestBindWithoutRight(this, this.serviceId, Listener);
			// On success it returns here, so the failure report below runs only after an
			// exception.
			return;
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			LOG.info(">> initialize 1 - stId[" + serviceId + "]");

			// An empty serviceId also throws IllegalArgumentException but keeps -99, because only
			// null selects -2.
			if (serviceId == null) {
				nReturnErrorState = -2;
			}

		}

		catch (Exception e) {
			LOG.error(e);
		}

		this.setState(nReturnErrorState);
		// The failure is reported on the same thread through the listener passed in, not through
		// the stored connection field.
		Listener.onServiceDisconnected(this.getCompID(), nReturnErrorState);
	}

	/**
	 * Does not call prepareSmartcard itself, so it relies on smartcard set by an earlier
	 * getBalance call. On a failed select or read it returns that failed response rather than
	 * null. It returns null only when no response was received.
	 */
	public byte[] readRecordPurse(int nRecord) {
		LOG.info(">> readRecordPurse()");
		LOG.info("++ recodeNumber : [%s]", nRecord);

		byte[] response = null;
		try {
			if (smartcard == null)
				throw new Exception("[ invalid SmartCard ]");

			if (smartcard.connect() <= 0) {
				throw new Exception("[ Smartcard connection failed ]");
			}

			response = smartcard.cmdSELECT(COMPONENT_ID, tmoneyAid);

			if (!smartcard.isResponseSuccess(response))
				throw new Exception("[ select failed ]");

			// nRecord is cast to a byte, so only its low 8 bits are sent; for example 257 is sent
			// as 1.
			response = smartcard.transmit(new byte[] { 0x00, (byte) 0xB2, (byte) nRecord, 0x24, 0x1A });

			if (!smartcard.isResponseSuccess(response))
				throw new Exception("[ select failed ]");
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			// Disconnects even when connect failed or a command threw, so each call leaves the
			// card disconnected.
			if (smartcard != null)
				smartcard.disconnect();
		}

		return response;
	}

	private long getTmoneyBalance() {
		LOG.info(">> getTmoneyBalance()");

		long balance = -1;
		try {
			if (smartcard == null)
				throw new Exception("[ invalid SmartCard ]");

			if (smartcard.connect() <= 0) {
				throw new Exception("[ Smartcard connection failed ]");
			}

			// The response to this first command is not checked; the select that follows decides
			// success.
			smartcard.transmit(new byte[] { 0x00, 0x70, (byte) 0x80, 0x03 });

			byte[] response = smartcard.cmdSELECT(COMPONENT_ID, tmoneyAid);

			if (!smartcard.isResponseSuccess(response))
				throw new Exception("[ select failed ]");

			response = smartcard.transmit(new byte[] { (byte) 0x90, 0x4C, 0x00, 0x00, 0x04 });

			if (smartcard.isResponseSuccess(response)) {
				// The first four response bytes become the balance. If the response is not a
				// success, balance stays -1, the same value as any other failure.
				balance = Util.BytesToIntByBidEndian(response, 0, 4);
				LOG.info("++ balance : [%s]", balance);
			}
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			if (smartcard != null)
				smartcard.disconnect();
		}

		return balance;
	}

	private long getCashbeeBalance() {
		LOG.info(">> getCashbeeBalance()");

		long balance = -1;
		try {
			if (smartcard == null)
				throw new Exception("[ invalid SmartCard ]");

			if (smartcard.connect() <= 0) {
				throw new Exception("[ Smartcard connection failed ]");
			}

			// Same steps as getTmoneyBalance; only the selected AID, cashbeeAid, differs.
			smartcard.transmit(new byte[] { 0x00, 0x70, (byte) 0x80, 0x03 });

			byte[] response = smartcard.cmdSELECT(COMPONENT_ID, cashbeeAid);

			if (!smartcard.isResponseSuccess(response))
				throw new Exception("[ select failed ]");

			response = smartcard.transmit(new byte[] { (byte) 0x90, 0x4C, 0x00, 0x00, 0x04 });

			if (smartcard.isResponseSuccess(response)) {
				balance = Util.BytesToIntByBidEndian(response, 0, 4);
				LOG.info("++ balance : [%s]", balance);
				LOG.info("++ response : [%s]", BinaryUtil.toHexString(response, 0, response.length));
			}
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			if (smartcard != null)
				smartcard.disconnect();
		}

		return balance;
	}

	public long getBalance(int cardType) {
		LOG.info(">> getBalance()");
		LOG.info("++ type : [%s]", cardType);
		long balance = -1;

		try {
			// A missing serviceId, a failed prepareSmartcard, a busy worker pool or an unknown
			// type is caught below and only logged, so the caller sees just -1.
			if (serviceId == null || serviceId.length() < 1)
				throw new STIllegarNopKeyException("***** invalid nopkey");

			prepareSmartcard();

			// Direct card access is refused while the shared worker pool reports it is working, so
			// it does not run at the same time as a worker's card session.
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			switch (cardType) {
			case TYPE_OF_TMONEY:
				balance = getTmoneyBalance();
				break;
			case TYPE_OF_CACHBEE:
				balance = getCashbeeBalance();
				break;
			default:
				throw new Exception("[ invalid parameter(type) ]");
			}
		} catch (Exception e) {
			LOG.error(e);
		}

		return balance;
	}

	@Override
	public void onDispatchFromWorker(APITypeCode api, String status, String progress) {
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", progress);
	}

	@Override
	public void onTerminateFromWorker(APITypeCode api, APIResultCode result, Object resultData) {
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);
	}

}
