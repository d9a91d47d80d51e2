/*
 * Reads a partner's coupons from the smart card and sends coupon issue and delete requests through
 * background workers, returning results to the connected client. Public entry points first check
 * the component's state and the partner's permission through checkPermissions, which also
 * refreshes the shared smartcard field. The card is then read with readCouponMap: select the
 * applet, search for matching record indexes, read each record and parse it. Issue and delete
 * requests hand the work to a WorkerPoolExecutor worker. The worker reports back through
 * onDispatchFromWorker and onTerminateFromWorker, and those callbacks post to the connection on
 * the handler.
 */
package com.cysanix.smarttouch.sem.std;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarNopKeyException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarPartnerPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.common.STMobileTouchRecordEmptyException;
import com.cysanix.smarttouch.sem.tools.dao.CouponIssueData;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchCoupon;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestDeleteCoupon;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestIssueCoupon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

/**
 * 쿠폰 기능 컴포넌트
 */

public class Coupon extends AbstractSEM implements AppletFeatures,
		AbstractWorker.OnWorkerListener {
	
	/**
	 * 컴포넌트 ID 정의
	 */
	public static final String COMPONENT_ID = "STD_CPN";

	/**
	 * Lazily created singleton returned by getInstance; it is built with COMPONENT_ID, so
	 * getCompID() and COMPONENT_ID hold the same value.
	 */
	private static Coupon instance = null;
	
	/**
	 * APDU helper created once in the constructor; it uses the outer smartcard field, so it only
	 * works after checkComponentState has set that field and connect() has succeeded.
	 */
	private CardCommands cardCommands = null; 

	private Coupon(Context context, String compID) {
		super(context, compID);

		LOG.info(">> Coupon()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compName : [%s]", compID);
		
		cardCommands = new CardCommands();
	}
	
	/**
	 * 카드의 원하는 레코드 데이터 요청 로직
	 * 
	 * @param searchType
	 * @param partnerID
	 * @param affiliateID
	 * @param status
	 * @return recordMap 원하는 쿠폰 MAP, 실패하면 null
	 */
	private HashMap<Byte, MobileTouchCoupon> readCouponMap(byte searchType, byte partnerID, byte affiliateID, byte status) {
		LOG.info(">> processGetCoupon()");
		LOG.info("++ p2 : [%s]", Util.getHexChar(searchType));
		LOG.info("++ partnerID : [%s]", Util.getHexChar(partnerID));
		LOG.info("++ affiliateID : [%s]", Util.getHexChar(affiliateID));
		LOG.info("++ status : [%s]", status);

		byte[] couponIdx, record;
		HashMap<Byte, MobileTouchCoupon> recordMap = null;

		try {
			// A non-positive connect result counts as failure and goes to the catch block, so the
			// caller gets null.
			if (smartcard.connect() <= 0) {
				throw new Exception("[connect] failed");
			}
			
			cardCommands.selectApplet();

			//카드에서 원하는 레코드 id데이터를 가져온다.
			record = cardCommands.searchRecord((byte) 2, searchType, partnerID, status, affiliateID);
			// The map is created only after the search succeeds, so an empty map means the search
			// found no usable records, while null means a failure.
			recordMap = new HashMap<Byte, MobileTouchCoupon>();

			// The last two response bytes are the status word, so they are dropped and the rest is
			// the list of record indexes; a response of only the two status bytes gives an empty
			// loop and an empty map.
			couponIdx = new byte[record.length-2];
			System.arraycopy(record, 0, couponIdx, 0, couponIdx.length);

			LOG.error("++ couponIdx[%s]", BinaryUtil.toHexString(couponIdx));
			MobileTouchCoupon recordObject = null;
			// 레코드 id를 기반으로  해당 하는 레코드 데이터를 가져와 bean으로 파싱한다.
			for (byte idx : couponIdx) {
				// Only the type-0 search skips an index of 0xFF before reading; the other search
				// types read every returned index.
				if (searchType == (byte)0) {
					if(idx == (byte) 0xFF) continue;
					record = cardCommands.readRecord((byte) 20, idx);
				} else {
					record = cardCommands.readRecord((byte) 20, idx);
				}

				// The two trailing status bytes are stripped again, and a record whose first data
				// byte is 0xFF is skipped.
				byte[] tempRecord = new byte[record.length - 2];
				System.arraycopy(record, 0, tempRecord, 0, tempRecord.length);

				if (tempRecord[0] == (byte) 0xFF) {
					continue;
				}

				// Records that fail to parse (null) are left out; if an index appears twice, the
				// later put replaces the earlier entry.
				recordObject = MobileTouchCoupon.getParsingCouponObject(tempRecord);
				if (recordObject != null) {
					recordMap.put(idx, recordObject);
				}
			}

		} catch (Exception e) {
			LOG.error(e);
			recordMap = null;
		} finally {
			if(smartcard != null) {
				smartcard.disconnect();
			}
		}

		return recordMap;
	}

	
	/**
	 * 컴포넌트가 현재 사용가능한 상태인지와 파트너 권한을 확인한다
	 * 
	 * @param compID
	 * @param ptcode
	 * @throws STIllegarCompPermissionException
	 * @throws STIllegarPartnerPermissionException
	 * @throws STIllegarSmartCardException
	 * @throws STIllegarStateException
	 */
	private void checkPermissions(String compID, String ptcode)
			throws STIllegarCompPermissionException,
			STIllegarPartnerPermissionException, STIllegarSmartCardException,
			STIllegarStateException {
		LOG.info(">> beforeExecute()");

		// The component state is checked before partner permission, so a disconnected component
		// fails with a state or smartcard error before the partner is looked at.
		checkComponentState();

		repository.checkPermissionPartners(compID, ptcode);
	}
	
	/**
	 * 컴포넌트의 상태와 권한을 채크한다
	 * 
	 * @throws STIllegarCompPermissionException
	 * @throws STIllegarSmartCardException
	 * @throws STIllegarStateException
	 */
	private void checkComponentState() throws STIllegarCompPermissionException,
			STIllegarSmartCardException, STIllegarStateException {
		LOG.info(">> beforeExecute()");

		if (repository == null) {
			throw new STIllegarStateException(
					"***** component state is not connected !!");
		}

		// The smartcard field is refreshed from the repository before the state check, so it is
		// updated even when that check then throws.
		smartcard = repository.getISmartcard();

		// Any state other than 50 makes the call fail with the not-connected exception.
		if (getState() != 50) {
			throw new STIllegarStateException(
					"***** component state is not connected !!");
		}

		if (smartcard == null) {
			throw new STIllegarSmartCardException(
					"***** smartcard is not available !!");
		}

		repository.checkPermissionComponents(getCompID());
	}

	/**
	 * Only the first call's context is used to build the instance; contexts passed later are
	 * logged but otherwise ignored.
	 */
	public static Coupon getInstance(Context context) {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);

		if (instance == null) {
			instance = new Coupon(context, COMPONENT_ID);
		}

		return instance;
	}

	@Override
	public void finalize() {
		LOG.info(">> finalize()");
		super.finalize();
	}

	/**
	 * 파트너 별 쿠폰 목록을 카드에서 읽어 리턴한다.
	 * 
	 * @param partnerID
	 * @return 쿠폰 목록, 없거나 실패하면 null
	 * @throws STIllegarPartnerPermissionException
	 */
	public List<MobileTouchCoupon> getCouponsInfoByPartner(byte partnerID)
			throws STIllegarPartnerPermissionException {
		LOG.info(">> getCouponsInfoByPartner()");
		LOG.info("++ partnerId : [%s]", partnerID);

		List<MobileTouchCoupon> couponList = null;
		try {
			// The service id must be set before the card is touched; this and most other failures
			// are logged and turn into a null return.
			if (serviceId == null || serviceId.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			checkPermissions("CPN", Util.getHexChar(partnerID));

			// Queued workers receive the same smartcard object, so a read is refused while the
			// pool is busy.
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			HashMap<Byte, MobileTouchCoupon> recordMap = readCouponMap((byte) 3, partnerID, (byte) 0xFF, (byte) 0);

			// An empty or null map both give null, never an empty list, and the list follows
			// HashMap key order, not the order on the card.
			if (recordMap != null && recordMap.size() > 0) {
				couponList = new ArrayList<MobileTouchCoupon>();

				for (byte recordIdx : recordMap.keySet()) {
					couponList.add(recordMap.get(recordIdx));
				}
			}

			return couponList;
		} catch (STIllegarPartnerPermissionException e) {
			LOG.error(e);
			throw new STIllegarPartnerPermissionException();
		} catch (Exception e) {
			LOG.error(e);
			return null;
		}
	}

	/**
	 * 파트너의 제휴 별 쿠폰 목록을 카드에서 읽어 리턴한다.
	 * 
	 * @param partnerID
	 * @param affiliateID
	 * @return 쿠폰 목록, 없거나 실패하면 null
	 * @throws STIllegarPartnerPermissionException
	 */
	public List<MobileTouchCoupon> getCouponsInfoByPartnerAffiliate(
			byte partnerID, byte affiliateID)
			throws STIllegarPartnerPermissionException {
		LOG.info(">> getCouponsInfoByPartnerAffiliate()");
		LOG.info("++ partnerId : [%s]", partnerID);
		LOG.info("++ affiliateId : [%s]", affiliateID);

		List<MobileTouchCoupon> couponList = null;
		try {
			if (serviceId == null || serviceId.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			checkPermissions("CPN", Util.getHexChar(partnerID));

			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			HashMap<Byte, MobileTouchCoupon> recordMap = readCouponMap((byte) 5, partnerID, affiliateID, (byte) 0);

			if (recordMap != null && recordMap.size() > 0) {
				couponList = new ArrayList<MobileTouchCoupon>();

				for (byte recordIdx : recordMap.keySet()) {
					couponList.add(recordMap.get(recordIdx));
				}
			}

			return couponList;
		} catch (STIllegarPartnerPermissionException e) {
			LOG.error(e);
			throw new STIllegarPartnerPermissionException();
		} catch (Exception e) {
			LOG.error(e);
			return null;
		}
	}

	/**
	 * 모바일 터치 애플릿이 발행되었는지 확인한다.
	 * 
	 * @return boolean
	 */
	public boolean isAppletIssued() {
		LOG.info(">> isAppletIssued()");

		byte[] response;

		if (smartcard == null) {
			LOG.error("-- returned : [false]");
			return false;
		}

		// Unlike readCouponMap, a connect result of 0 passes this check; only a negative result
		// returns false.
		if (smartcard.connect() < 0) {
			LOG.error("-- returned : [false]");
			return false;
		}

		// A failed SELECT disconnects before returning false; on success the card is also
		// disconnected, so no session is left open.
		if (!smartcard.isResponseSuccess(response = smartcard.cmdSELECT(AID_MOBILETOUCH_SMARTPAY))) {
			smartcard.disconnect();
			LOG.error("-- returned : [false]");
			return false;
		}

		smartcard.disconnect();
		return true;
	}
	
	@Override
	public void onDispatchFromWorker(
			final APITypeCode api, 
			final String status,
			final String message) {
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);
		
		if (connection != null) {
			handler.post(new Runnable() {
				public void run() {
					SEMDispatchData data = SEMDispatchData.getInstance();
					data.setType(api);
					data.setStatus(status);
					data.setMessage(message);
					
					connection.onDispatchAPI(data);
				}
			});
		}
	}

	@Override
	public void onTerminateFromWorker(
			final APITypeCode api, 
			final APIResultCode result,
			final Object resultData) {
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);

		try {
			if (APITypeCode.STD_CPN_REQUEST_DELETE_COUPON.equals(api)) {
				String strCouponId = (String)resultData;
				LOG.info("++ strCouponId : [%s]", strCouponId);
				
			} 
			else if (APITypeCode.STD_CPN_REQUEST_ISSUE_COUPON.equals(api)) {
				String strCouponId = (String)resultData;
				LOG.info("++ strCouponId : [%s]", strCouponId);
			}
		} 
        catch (Exception e) {
			LOG.error(e);
		} 
        finally {
			if (connection != null) {
				handler.post(new Runnable() {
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

	/**
	 * 쿠폰 삭제를 서버로 요청하기 위한 API
	 * 
	 * APIResultCode.ERROR_INVALID_PARAM			(couponId 값이 없는 경우)
	 * APIResultCode.ERROR_INVALID_NOPKEY			(NOPKEY 값이 없는 경우)
	 * APIResultCode.ERROR_MOBILETOUCH_RECORD_EMPTY	(모바일 터치 카드에서 쿠폰 레코드가 없는 경우)
	 * APIResultCode.ERROR_INVALID_COMPONENT_STATE	(컴포넌트가 연결 상태가 아닌 경우)
	 * APIResultCode.ERROR_INVALID_SMARTCARD		(스마트카드 객체가 null인 경우)
	 * APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL(컴포넌트 권한이 없는 경우)
	 * APIResultCode.ERROR_PARTNER_PERMISSION_FAIL	(파트너 권한이 없는 경우)
	 * 
	 * @param couponId
	 * @param partnerId
	 */
	public void requestDeleteCoupon(final String couponId, byte partnerId) {
		LOG.info(">> requestDeleteCoupon()");
		LOG.info("++ couponId : [%s]", couponId);
		LOG.info("++ partnerId : [%s]", partnerId);

		APIResultCode result = APIResultCode.SUCCESS;

		try {
			if (couponId == null || couponId.length() < 1) {
				throw new IllegalArgumentException("***** couponId is invalid !!");
			}

			if (serviceId == null || serviceId.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			checkPermissions("CPN", Util.getHexChar(partnerId));

			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			// The partner's coupons are read first so the worker can be given the card record
			// index that holds couponId.
			HashMap<Byte, MobileTouchCoupon> recordMap = readCouponMap((byte) 3, partnerId, (byte) 0xFF, (byte) 0);

			if (recordMap == null || recordMap.size() < 1) {
				throw new STMobileTouchRecordEmptyException("***** coupons empty");
			}

			SEMAppInfo app = repository.getAppInfo(getCompID());

			WorkerPoolExecutor executor = WorkerPoolExecutor.getInstance();

			for (byte recordIdx : recordMap.keySet()) {
				MobileTouchCoupon coupon = recordMap.get(recordIdx);

				// The first coupon with a matching ID is dispatched, and the early return leaves
				// result at SUCCESS, so the finally block posts nothing.
				if (couponId.equals(coupon.getCouponID())) {
					executor.execute(new WorkerToRequestDeleteCoupon(
							context, smartcard, null, serviceId, readIccid(),
							app.getPkgName(), COMPONENT_ID, couponId, recordIdx, this));

					return;
				}
			}

			// Reached only when no record on the card has couponId, which is reported as
			// ERROR_MOBILETOUCH_RECORD_EMPTY.
			throw new STMobileTouchRecordEmptyException("***** coupon not found");
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarNopKeyException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_NOPKEY;
		} catch (STMobileTouchRecordEmptyException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_MOBILETOUCH_RECORD_EMPTY;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (STIllegarPartnerPermissionException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_PARTNER_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			result = APIResultCode.ERROR_UNKNOWN;
		} finally {
			// Failures are reported right away through the handler; if there is no connection,
			// they are only logged.
			if (result.equals(APIResultCode.SUCCESS) == false && connection != null) {
				final SEMResultData resultData = SEMResultData.getInstance(
						APITypeCode.STD_CPN_REQUEST_DELETE_COUPON, result, null);

				handler.post(new Runnable() {
					public void run() {
						connection.onResultAPI(resultData);
					}
				});
			}
		}

		return;
	}

	/**
	 * 쿠폰 정보를 모바일 터치 카드에 등록하도록 서버로 요청하기 위한 API
	 * 
	 * APIResultCode.ERROR_INVALID_PARAM				(쿠폰 값 또는 쿠폰의 필수 항목 값이 없는 경우)
	 * APIResultCode.ERROR_INVALID_NOPKEY				(NOPKEY 값이 없는 경우)
	 * APIResultCode.ERROR_INVALID_COMPONENT_STATE		(컴포넌트가 연결 상태가 아닌 경우)
	 * APIResultCode.ERROR_INVALID_SMARTCARD		 	(스마트카드 객체가 null인 경우)
	 * APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL	(컴포넌트 권한이 없는 경우)
	 * APIResultCode.ERROR_PARTNER_PERMISSION_FAIL		(파트너 권한이 없는 경우)
	 * 
	 * @param coupon CouponIssueData bean
	 */
	public void requestIssueCoupon(final CouponIssueData coupon) {
		LOG.info(">> requestIssueCoupon()");
		LOG.info("++ coupon : [%s]", coupon);
		
		APIResultCode result = APIResultCode.SUCCESS;

		try {
			if (coupon == null) {
				throw new IllegalArgumentException(
						"***** coupon is invalid !!");
			}
			if (coupon.getPtcode() == null || coupon.getPtcode().length() < 1) {
				throw new IllegalArgumentException(
						"***** coupon.getPtcode() is invalid !!");
			}
			if (coupon.getFsercode() == null || coupon.getFsercode().length() < 1) {
				throw new IllegalArgumentException(
						"***** coupon.getFsercode() is invalid !!");
			}
			if (coupon.getCpid() == null || coupon.getCpid().length() < 1) {
				throw new IllegalArgumentException(
						"***** coupon.getCpid() is invalid !!");
			}
			if (coupon.getValiddate() == null || coupon.getValiddate().length() < 1) {
				throw new IllegalArgumentException(
						"***** coupon.getValiddate() is invalid !!");
			}
			if (coupon.getVerifycode() == null || coupon.getVerifycode().length() < 1) {
				throw new IllegalArgumentException(
						"***** coupon.getVerifycode() is invalid !!");
			}

			if (serviceId == null || serviceId.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			checkPermissions("CPN", coupon.getPtcode());

			SEMAppInfo app = repository.getAppInfo(COMPONENT_ID);

			// Unlike delete, the worker is queued right after the checks, with no busy-pool test
			// and no card read in this method.
			WorkerPoolExecutor.getInstance().execute(
					new WorkerToRequestIssueCoupon(
							context, smartcard, null, serviceId, readIccid(), app.getPkgName(), 
							COMPONENT_ID, coupon, this));
			
			return;
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_PARAM;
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
		} catch (STIllegarPartnerPermissionException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_PARTNER_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			result = APIResultCode.ERROR_UNKNOWN;
		} finally {
			// Same error reporting as requestDeleteCoupon, but with the issue API type; on success
			// nothing is posted here.
			if (result.equals(APIResultCode.SUCCESS) == false && connection != null) {
				final SEMResultData resultData = SEMResultData.getInstance(
						APITypeCode.STD_CPN_REQUEST_ISSUE_COUPON,
						result, null);

				handler.post(new Runnable() {
					public void run() {
						connection.onResultAPI(resultData);
					}
				});
			}
		}

		return;
	}
	
	/**
	 * Builds the raw card commands; each method throws when the card's response is not a success,
	 * which readCouponMap turns into a null map.
	 */
	private class CardCommands {
		 
		public byte[] selectApplet() throws Exception {
			LOG.info("###########################################################");
			LOG.info("## select ");
			LOG.info("###########################################################");
			byte[] response = smartcard.cmdSELECT(AID_MOBILETOUCH_SMARTPAY); 
			LOG.info("++ response : [%s]",  Util.byteArrayToHexString(response));
			if (!smartcard.isResponseSuccess(response)) {
				throw new Exception("["+"select"+"] failed");
			}
			return response;
		}
		
		/**
		 * Builds the 5-byte read command with class 0, the record index as P1 and the sfi as P2;
		 * for example, readRecord(20, 0x03) sends {00, B2, 03, 14, 45}.
		 */
		public byte[] readRecord(byte sfi, byte recordIdx) throws Exception {
			LOG.info("###########################################################");
			LOG.info("## Read Record ");
			LOG.info("###########################################################");
			byte[] apdu = new byte[5];
			apdu[0] = (byte)0;
			apdu[1] = (byte)0xB2;  //INS
			apdu[2] = recordIdx;

			apdu[3] = sfi;
			// 응답 길이(Le)는 SFI별로 정해져 있다
			if (apdu[3] == 12) {
				apdu[4] = (byte)0x2C;
			} else if (apdu[3] == 20) {
				apdu[4] = (byte)0x45;
			} else if (apdu[3] == 44) {
				apdu[4] = (byte)0x5E;
			} else {
				throw new Exception("##### sfi is invalidate #####");
			}

			byte[] response = smartcard.transmit(apdu);

			if (!smartcard.isResponseSuccess(response)) {
				throw new Exception("["+"readRecord"+"] failed");
			}

			return response;
		}

		/**
		 * The command is A0 A2, the sfi and the search type, then for types 1 to 5 a count byte
		 * followed by that many filter bytes; type 0 sends no filters.
		 */
		public byte[] searchRecord(byte sfi, byte type, byte partnerID, byte status, byte affiliateID) throws Exception {
			LOG.info("###########################################################");
			LOG.info("## searchRecord ");
			LOG.info("###########################################################");
			byte[] cmd = null;

			switch (type) {
			case 0: cmd = new byte[] { (byte)0xA0, (byte)0xA2, sfi, (byte) 0x00 }; break;
			case 1: cmd = new byte[] { (byte)0xA0, (byte)0xA2, sfi, (byte) 0x01, (byte) 0x01, partnerID }; break;
			case 2: cmd = new byte[] { (byte)0xA0, (byte)0xA2, sfi, (byte) 0x02, (byte) 0x01, status }; break;
			case 3: cmd = new byte[] { (byte)0xA0, (byte)0xA2, sfi, (byte) 0x03, (byte) 0x02, partnerID, status }; break;
			case 4: cmd = new byte[] { (byte)0xA0, (byte)0xA2, sfi, (byte) 0x04, (byte) 0x02, partnerID, affiliateID }; break;
			case 5: cmd = new byte[] { (byte)0xA0, (byte)0xA2, sfi, (byte) 0x05, (byte) 0x03, partnerID, affiliateID, status }; break;
			}

			byte[] response = smartcard.transmit(cmd);

			if (!smartcard.isResponseSuccess(response)) {				
				throw new Exception("["+"searchRecord"+"] failed");
			}
			return response;
		}

		
	}
}
