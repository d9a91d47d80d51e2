/*
 * Exposes a single transit-card component that talks to a smart card directly for quick reads and
 * hands longer operations to background workers. The synchronous methods (getBalance,
 * getMainPostPayTrans, getPostPayTransList, getTranitpassYn, setPostPayTransportation) check the
 * service id and call checkComponentState. They refuse to run while WorkerPoolExecutor reports
 * work in progress, then connect, SELECT an applet by AID, exchange commands and disconnect in a
 * finally block, returning -1, null or false on failure. The request* methods validate the keys
 * and the component state, then submit a worker with this object as listener. Failures before
 * submission are reported at once through connection.onResultAPI on the handler; later progress
 * and completion arrive through onDispatchFromWorker and onTerminateFromWorker.
 * checkComponentState reloads the smartcard field from repository, so it must run before any card
 * access.
 */
package com.cysanix.smarttouch.sem.std;

import android.content.Context;
import android.content.pm.PackageManager;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarAidPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarAppKeyException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarNopKeyException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarPackageNameException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.ConfigDFParamData;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.TagInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestDeletePostPay;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestEnableAppletForTrans;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestEnableTransportation;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestIsTransIssued;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestIssueTransportation;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestLockAppletForTmoney;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestLockTransporatation;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestSetConfigDF;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestTransportationList;

import java.util.ArrayList;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

/**
 * Acts as the listener for every worker it submits, so worker callbacks re-enter this object and
 * are forwarded to the registered connection.
 */
public class Transportation extends AbstractSEM implements AbstractWorker.OnWorkerListener {

	/**
	 * Passed to the superclass constructor, used as the key for repository.getAppInfo, handed to
	 * each worker, and sent with the two-argument cmdSELECT in the balance readers.
	 */
	public static final String COMPONENT_ID = "STD_TRP";
	
	/**
	 * 티머니 교통 사업자
	 * @see #getBalance(int)
	 */
	public static final int TYPE_OF_TMONEY = 1;
	
	/**
	 * 캐쉬비 교통 사업자
	 * @see #getBalance(int)
	 */
	public static final int TYPE_OF_CACHBEE = 2;
	
	/**
	 * Created lazily by getInstance with the first Context it receives; every later call returns
	 * this same object whatever context it is given.
	 */
	private static Transportation instance = null;
	
	/**
	 * The three AIDs are sent raw to cmdSELECT, or converted to hex strings when handed to a
	 * worker; tmoneyAid and cashbeeAid differ only in their fifth byte.
	 */
	private static final byte[] tmoneyAid = {(byte)0xd4, (byte)0x10, (byte)0x00, (byte)0x00, (byte)0x03, (byte)0x00, (byte)0x01};
	private static final byte[] cashbeeAid = {(byte)0xd4, (byte)0x10, (byte)0x00, (byte)0x00, (byte)0x14, (byte)0x00, (byte)0x01};
	private static final byte[] postPayAid = {(byte)0xa0, (byte)0x00, (byte)0x00, (byte)0x04, (byte)0x52, (byte)0x00, (byte)0x01};
	
	/**
	 * Hex string of the tag 4F value found by readMainTags; getMainPostPayTrans clears it before
	 * reading and on any exception, and then returns it.
	 */
	private String selectedAdfAid;
	
	/**
	 * Private so that instances come only from getInstance.
	 */
	private Transportation(Context context, String compID) {
		super(context, compID);
		LOG.info(">> Transportation()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compID);
	}
	
	/**
	 * Selects the given AID and walks the SELECT response as consecutive tag entries parsed by
	 * parseTagInfo. Known tags are logged, and the body of tag 4F is stored in selectedAdfAid.
	 * Returns true once a 4F entry has been seen, even if a later step throws. Errors are logged
	 * rather than rethrown. The card is disconnected in finally, so the caller must already have
	 * connected and must not expect the connection to stay open.
	 */
	private boolean readMainTags(byte[] aid) {
		LOG.info(">> cmdSELECTandGetMain()");
		LOG.info("++ aid : [%s]", Util.byteArrayToHexString(aid));
		
		boolean hasAdfAid = false;
		try {
			byte[] ret = smartcard.cmdSELECT(aid);
			if(!smartcard.isResponseSuccess(ret)) {
				throw new Exception("[ select failed ]");
			}
			int nPos = 0;
			int nLen = ret.length;
			TagInfo tagInfo;
			String sTag;
			// Stops when the position reaches the response length or when parseTagInfo yields no
			// tag string.
			while(nLen > nPos) {
				tagInfo = parseTagInfo(ret, nPos);
				sTag = tagInfo.getTagStr();
				if(sTag == null)
					break;
				if(sTag.equals("84")) {
					LOG.info("[" + sTag + "] DF Name : " + BinaryUtil.toHexString(tagInfo.getBody()));
				} else if(sTag.equals("50")) {
					LOG.info("[" + sTag + "] PayType : " + BinaryUtil.toHexString(tagInfo.getBody()));
				} else if(sTag.equals("47")) {
					LOG.info("[" + sTag + "] 지원항목 : " + BinaryUtil.toHexString(tagInfo.getBody()));
				} else if(sTag.equals("43")) {
					LOG.info("[" + sTag + "] ID Center : " + BinaryUtil.toHexString(tagInfo.getBody()));
				} else if(sTag.equals("11")) {
					LOG.info("[" + sTag + "] 잔액조회 명령 : " + BinaryUtil.toHexString(tagInfo.getBody()));
				} else if(sTag.equals("4F")) {
					String temp = BinaryUtil.toHexString(tagInfo.getBody());
					LOG.info("[" + sTag + "] 교통호환 ADF AID : " + temp);
					// A later 4F entry in the same response overwrites an earlier one, so only the
					// last value is kept.
					selectedAdfAid = temp;
					hasAdfAid = true;
				} else if(sTag.equals("9F10")) {
					LOG.info("[" + sTag + "] 부가정보파일 : " + BinaryUtil.toHexString(tagInfo.getBody()));
				} else if(sTag.equals("45")) {
					LOG.info("[" + sTag + "] 카드 소지자 정보 : " + BinaryUtil.toHexString(tagInfo.getBody()));
				} else if(sTag.equals("5F24")) {
					LOG.info("[" + sTag + "] 유효기간 : " + BinaryUtil.toHexString(tagInfo.getBody()));
				} else if(sTag.equals("12")) {
					LOG.info("[" + sTag + "] 카드일련번호 : " + BinaryUtil.toHexString(tagInfo.getBody()));
				} else if(sTag.equals("13")) {
					LOG.info("[" + sTag + "] 카드관리번호 : " + BinaryUtil.toHexString(tagInfo.getBody()));
				} else if(sTag.equals("bF0C")) {
					LOG.info("[" + sTag + "] 카드사업자 임의정보 : " + BinaryUtil.toHexString(tagInfo.getBody()));
				}
				// Advances past the entry just parsed. When getHasTag() is true the step is
				// getTagGbn()+1; otherwise it is getTagGbn()+getLen()+1. For example, getHasTag
				// false, getTagGbn 2 and getLen 7 move nPos forward by 10, or by 11 when
				// getSkipLen() adds one more.
				nPos += (tagInfo.getHasTag()?tagInfo.getTagGbn():(tagInfo.getTagGbn() + tagInfo.getLen())) + 1;
				if(tagInfo.getSkipLen()) nPos++;
				continue;
			}
		} catch(Exception e) {
			LOG.error(e);
		} finally {
			if(smartcard != null) {
				smartcard.disconnect();
			}
		}
		
		return hasAdfAid;
	}
	
	/**
	 * 컴포넌트 상태를 확인하고, 호출한 애플리케이션이 허용된 패키지인지 확인한다.
	 * @throws PackageManager.NameNotFoundException
	 * @throws STIllegarCompPermissionException
	 * @throws STIllegarPackageNameException
	 * @throws STIllegarSmartCardException
	 * @throws STIllegarStateException
	 */
	private void checkPackage() 
			throws PackageManager.NameNotFoundException, STIllegarCompPermissionException, STIllegarPackageNameException, STIllegarSmartCardException, STIllegarStateException {
		
		// Runs the component checks first, so state, smartcard and permission errors are thrown
		// before the package name is compared.
		checkComponentState();
		
		Context mContext = context;
		// Reads the host application's own package name through PackageManager. getPackageInfo
		// throws NameNotFoundException if the name cannot be resolved. Any host whose name differs
		// from the single hard-coded name gets STIllegarPackageNameException; only
		// requestLockTmoney calls this check.
		String self = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).packageName;
		if (!"com.ebcard.skcashbee".equals(self)) {
			throw new STIllegarPackageNameException("***** invalid application use");
		}
	}
	
	/**
	 * 컴포넌트 연결 및 패키지 사용 권한 유무 확인
	 * 
	 * @throws STIllegarCompPermissionException 
	 * @throws STIllegarSmartCardException 
	 * @throws STIllegarStateException 
	 */
	private void checkComponentState()
			throws STIllegarCompPermissionException, STIllegarSmartCardException, STIllegarStateException {
		
		LOG.info(">> beforeExecute()");
		
		// A missing repository counts as "not connected" and is reported before the state code is
		// read.
		if (repository == null) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}
		// The smartcard field is reassigned here on every check, before the state test, so later
		// card calls use whatever object repository currently holds.
		smartcard = repository.getISmartcard();
		
		// 50: connected state
		if (getState() != 50) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}
		
		// Checked after the state, so a null smartcard is reported only when the component is
		// otherwise connected.
		if (smartcard == null) {
			throw new STIllegarSmartCardException("***** smartcard is not available !!");
		}
		
		// Last step; a permission failure surfaces as STIllegarCompPermissionException, which
		// callers map to ERROR_COMPONENT_PERMISSION_FAIL.
		repository.checkPermissionComponents(getCompID());
		
	}
	
	/**
	 * Connects, selects tmoneyAid together with COMPONENT_ID, sends a fixed five-byte command and
	 * converts the first four response bytes into the balance. Any failure, including a connect
	 * result of 0 or less, a failed SELECT or an unsuccessful reply, leaves the result at -1. The
	 * card is always disconnected in finally.
	 */
	private long getTmoneyBalance() {
		LOG.info(">> getTmoneyBalance()");
		
		long ret = -1;
		try {
			if (smartcard == null) {
				throw new Exception("[ invalid SmartCard ]");
			} else if (smartcard.connect() <= 0) {
				throw new Exception("[ Smartcard connection failed ]");
			}
			
			byte[] response = null;
			response = smartcard.cmdSELECT(COMPONENT_ID, tmoneyAid);
			if (!smartcard.isResponseSuccess(response)) {
				throw new Exception("[ select failed ]");
			}
			
			// Bytes 2 and 3 stay zero from array initialisation; only bytes 0, 1 and 4 are set
			// explicitly.
			byte[] cmd = new byte[5];
			cmd[0] = (byte) 0x90;
			cmd[1] = (byte) 0x4c;
			cmd[4] = (byte) 0x04; //Le (Response data length)
			response = smartcard.transmit(cmd);
			if (smartcard.isResponseSuccess(response)) {
				// The int produced by Util.BytesToIntByBidEndian from response bytes 0 to 3 is
				// widened to long; the status bytes after them are not part of the value.
				ret = Util.BytesToIntByBidEndian(response, 0, 4);
				LOG.info("++ balance : [%s]", ret);
			}
		} catch(Exception e) {
			LOG.error(e);
		} finally {
			if(smartcard != null) {
				smartcard.disconnect();
			}
		}
		
		return ret;
	}
	
	/**
	 * Mirrors getTmoneyBalance step for step with cashbeeAid, returning -1 on any failure and
	 * disconnecting in finally.
	 */
	private long getCashbeeBalance() {
		LOG.info(">> getCashbeeBalance()");
		
		long ret = -1;
		try {
			if (smartcard == null) {
				throw new Exception("[ invalid SmartCard ]");
			} else if (smartcard.connect() <= 0) {
				throw new Exception("[ Smartcard connection failed ]");
			}
			
			byte[] response = null;
			response = smartcard.cmdSELECT(COMPONENT_ID, cashbeeAid);
			if (!smartcard.isResponseSuccess(response)) {
				throw new Exception("[ select failed ]");
			}
			
			// This is the same five-byte command as in getTmoneyBalance, sent after selecting
			// cashbeeAid.
			byte[] cmd = new byte[5];
			cmd[0] = (byte) 0x90;
			cmd[1] = (byte) 0x4c;
			cmd[4] = (byte) 0x04;
			response = smartcard.transmit(cmd);
			if(smartcard.isResponseSuccess(response)) {
				ret = Util.BytesToIntByBidEndian(response, 0, 4);
				LOG.info("++ balance : [%s]", ret);
				// Also logs the whole response, including its trailing status bytes, which the
				// tmoney reader does not do.
				LOG.info("++ response : [%s]", BinaryUtil.toHexString(response, 0, response.length));
			}
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			if(smartcard != null) {
				smartcard.disconnect();
			}
		}
		
		return ret;
	}


	/**
	 * Reports whether a SELECT of tmoneyAid succeeds, using the one-argument cmdSELECT. The throw
	 * on failure only routes the case into the error log, and ret is already false there. It opens
	 * and closes its own connection.
	 */
	private boolean isTmoneyAvailable() {
		LOG.info(">> isAvailableTMoney()");
		
		boolean ret = false;
		try {
			if (smartcard == null) {
				throw new Exception("[ invalid SmartCard ]");
			} else if (smartcard.connect() <= 0) {
				throw new Exception("[ Smartcard connection failed ]");
			}
			
			byte[] response = null;
			response = smartcard.cmdSELECT(tmoneyAid);
			if(smartcard.isResponseSuccess(response)) {
				ret = true;
			} else {
				throw new Exception("[ select failed ]");
			}
		} catch(Exception e) {
			LOG.error(e);
		} finally {
			if(smartcard != null) {
				smartcard.disconnect();
			}
		}
		
		return ret;
	}
	
	/**
	 * Same probe as isTmoneyAvailable but for cashbeeAid, with its own connect and disconnect.
	 */
	private boolean isCashbeeAvailable() {
		LOG.info(">> isAvailableCashbee()");
		boolean ret = false;
		try {
			if (smartcard == null) {
				throw new Exception("[ invalid SmartCard ]");
			} else if (smartcard.connect() <= 0) {
				throw new Exception("[ Smartcard connection failed ]");
			}
			
			byte[] response = null;
			response = smartcard.cmdSELECT(cashbeeAid);
			if(smartcard.isResponseSuccess(response)) {
				ret = true;
			} else {
				throw new Exception("[ select failed ]");
			}
		} catch(Exception e) {
			LOG.error(e);
		} finally {
			if(smartcard != null) {
				smartcard.disconnect();
			}
		}
		
		return ret;
	}
	
	/**
	 * {@link AbstractSEM} 클래스로 부터 상속된 클래스 객체를 반환 한다.
	 * 
	 * @param context 사용하고자 하는 클래스의 {@link Context} 객체
	 * @return {@link AbstractSEM} 클래스로 부터 상속된 클래스 객체
	 */
	public static Transportation getInstance(Context context) {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);
		
		// No locking surrounds this check, so the single instance relies on callers not racing on
		// the first call.
		if (instance == null) {
			instance = new Transportation(context, COMPONENT_ID);
		}
		
		return instance;
	}
	
	@Override
	public void finalize() {
		LOG.info(">> finalize()");
		super.finalize();
	}

	
	/**
	 * 교통 사업자별 잔액을 반환한다.
	 * <br>해당 교통 사업자의 잔액이 없거나 API 실행중 에러가 발생했을 경우, -1을 반환하니, 오류 처리를 해야 한다.
	 * <br>아래와 같이 교통 사업자를 정의한다.<br>
	 * {@link #TYPE_OF_TMONEY} 티머니<br>
	 * {@link #TYPE_OF_CACHBEE} 캐쉬비<br>
	 * 
	 * @param type 교통 사업자 
	 * @return 해당 교통사업자 잔액, 오류 발생시 -1 반환
	 */
	public long getBalance(int type) {
		LOG.info(">> getBalance()");
		LOG.info("++ type : [%s]", type);
		
		// Stays -1 for a missing service id, a failed component check, a busy worker pool or an
		// unknown type. The helpers also return -1 on card errors, so the caller cannot tell these
		// cases apart. For example, type 3 reaches the default branch, throws and returns -1.
		long balance = -1;
		
		try {
			if (serviceId == null
					|| serviceId.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
			
			checkComponentState();
			
			// Workers are built with the same smartcard object, so direct card access is refused
			// while WorkerPoolExecutor reports a job running.
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}
			
			switch (type) {
				case TYPE_OF_TMONEY :
					balance = getTmoneyBalance();
					break;
					
				case TYPE_OF_CACHBEE :
					balance = getCashbeeBalance();
					break;
					
				default :
					throw new Exception("[ invalid parameter(type) ]");
			}
		} catch (Exception e) {
			LOG.error(e);
		}
		
		return balance;
	}
	
	/**
	 * 메인카드 교통서비스 ADF의 AID를 확인한다.
	 *  
	 * @return 메인카드 교통서비스 ADF의 AID. 작업 실패 시 null 반환
	 */
	public String getMainPostPayTrans() {
		LOG.info(">> getMainPostPayTrans()");
		
		// Cleared first so that a value left by an earlier call is never returned when this read
		// fails.
		selectedAdfAid = null;
		
		try {
			if (serviceId == null
					|| serviceId.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
			
			checkComponentState();
			
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}
			
			// Only a negative connect result is treated as failure here, whereas the balance and
			// availability helpers also reject 0.
			if(smartcard.connect() < 0) {
				throw new Exception("[ smartCard.connect() failed ]");
			}
			
			// The boolean result is not used; the answer is read from selectedAdfAid, which
			// readMainTags sets when it meets tag 4F.
			readMainTags(postPayAid);
		} catch (Exception e) {
			LOG.error(e);
			selectedAdfAid = null;
		} finally {
			if(smartcard != null) {
				smartcard.disconnect();
			}
		}
		
		return selectedAdfAid;
	}
	
	/**
	 * 후불교통 리스트를 반환한다.
	 *   
	 * @return 후불교통 AID List, 조회 실패 시 null 반환
	 */
	public String[] getPostPayTransList() {
		LOG.info(">> getPostPayTransList()");
		
		// Collects AIDs as hex strings; converted to an array only if at least one is found.
		ArrayList<String> listRet = new ArrayList<String>();
		String[] ret = null;
		
		try {
			if (serviceId == null
					|| serviceId.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
			
			checkComponentState();
			
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}
			
			if(smartcard.connect() < 0) {
				throw new Exception("[ smartCard.connect() failed ]");
			}
			
			byte[] sRet = smartcard.cmdSELECT(postPayAid);
			if(!smartcard.isResponseSuccess(sRet)) {
				throw new Exception("[ select failed ]");
			}
			
			// The first attempt sends the four header bytes without a length byte. A null reply
			// skips parsing entirely and leaves the result null.
			sRet = smartcard.transmit(new byte[] {(byte)0x80, (byte)0x42, (byte)0x00, (byte)0x01});
			if(sRet != null) {
				byte[] btInfo = new byte[] {(byte)0x80, (byte)0x42, (byte)0x00, (byte)0x01, (byte)0x00};
				// 0x6C: wrong length, resend with the length reported by the card
				if(sRet[0] == 0x6C) {
					// Copies the length the card reported into the fifth byte. For example, a
					// reply starting 6C 20 causes the command to be resent as 80 42 00 01 20.
					btInfo[4] = sRet[1];
					LOG.info("++ lenRes : [%s]", (int) btInfo[4]);
					sRet = smartcard.transmit(btInfo);
				}
				if(!smartcard.isResponseSuccess(sRet)) {
					throw new Exception("[ read failed ]");
				}
				// walk the TLV entries and collect the values of tag 0x4F (AID)
				int nPos = 0; 
				// Stops two bytes short of the end so that the trailing status word is never read
				// as an entry. Trace for 4F 07 followed by seven value bytes: index 0 matches 4F
				// and nPos becomes 1, seven bytes are read from index 2, then nPos += 7 gives 8
				// and nPos++ gives 9, the start of the next entry.
				while(nPos < (sRet.length - 2)) {
					if(sRet[nPos++] == 0x4F) {
						String temp = BinaryUtil.toHexString(sRet, nPos + 1, sRet[nPos]);
						LOG.info("++ aid : [%s]", temp);
						listRet.add(temp);
					}
					nPos += sRet[nPos];
					nPos++;
				}
				// An empty scan leaves ret null rather than producing an empty array.
				if(listRet.size() > 0) ret = listRet.toArray(new String[listRet.size()]);
			}
		} catch(Exception e) {
			LOG.error(e);
		} finally {
			if(smartcard != null) {
				smartcard.disconnect();
			}
		}
		
		return ret;
	}
	
	/**
	 * 티머니와 캐쉬비 중 하나만 사용 가능한지 여부를 리턴한다.
	 * 
	 * @return 
	 * true : 둘 중 하나만 사용 가능, <br> false : 둘 다 사용 가능하거나 둘 다 불가능, 또는 오류 발생
	 */
	public boolean getTranitpassYn() {
		LOG.info(">> getTranitpassYn()");
		// Starts true and is set to false only in the catch, so every error path, including the
		// "both equal" case thrown below, yields false.
		boolean ret = true;
		
		try {
			if (serviceId == null
					|| serviceId.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
			
			checkComponentState();
			
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}
			
			// The two probes run one after another, each connecting and disconnecting on its own.
			// For example, tmoney selects and cashbee fails gives true == false, which is false,
			// so no exception is thrown and the method returns true. Two successes or two failures
			// compare equal, throw, and the method returns false.
			boolean result = isTmoneyAvailable() == isCashbeeAvailable();
			
			if(result) {
				throw new Exception("[ isAvailableTMoney() == isAvailableCashbee() ]");
			}
		} catch (Exception e) {
			LOG.error(e);
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * {@link WorkerPoolExecutor} 에서 수행중 인 작업에 대한 결과를 register한 callback 객체로 dispatch 한다.<br />
	 * 수행한 작업은 {@link APITypeCode} 형태로 정의된다.
	 * 
	 * @param api {@link WorkerPoolExecutor} 에서 수행 중인 worker의 작업 {@link APITypeCode}
	 * @param status {@link WorkerPoolExecutor} 에서 수행 중 인 작업의 현재 상태
	 * @param message {@link WorkerPoolExecutor} 에서 수행 중 인 작업의 현재 상태에 대한 상세 메시지 
	 */
	@Override
	public void onDispatchFromWorker(APITypeCode api, String status, String message) {
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);
		
		// Nothing is forwarded when no connection is registered. Otherwise the callback is posted
		// to handler, so connection.onDispatchAPI runs on the handler's thread, not the worker's.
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
	
	/**
	 * {@link WorkerPoolExecutor} 에서 수행 완료된 작업에 대한 결과를 register한 callback 객체로 return한다.<br />
	 * 수행한 작업은 {@link APITypeCode} 형태로 정의된다.<br />
	 * 작업의 결과는 {@link APIResultCode} 형태로 정의되고, 전달하고자 하는 데이터 객체는 {@link Object} 형태로 전달된다.
	 * 
	 * @param api {@link WorkerPoolExecutor} 에 의해 수행 완료 된  {@link APITypeCode}
	 * @param result {@link WorkerPoolExecutor} 에 의해 수행 완료 된 작업의 {@link APIResultCode}
	 * @param resultData {@link WorkerPoolExecutor} 에 의해 수행 완료 된 작업의 결과 데이터 {@link Object}
	 */
	@Override
	public void onTerminateFromWorker(final APITypeCode api, final APIResultCode result,
			final Object resultData) {
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);
		
		// Each branch only casts resultData to String and logs it. If a listed api delivers a
		// non-String value, the ClassCastException is caught and logged, and the finally block
		// still forwards the original data. Api codes not listed, such as the transportation list,
		// pass straight to the finally block.
		try {
			if (APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_ENABLE.equals(api)) {
				String tid = (String)resultData;
				LOG.info("++ tid : [%s]", tid);
				
			} else if (APITypeCode.STD_TRP_REQUEST_LOCK_TMONEY.equals(api)) {
				String tid = (String)resultData;
				LOG.info("++ tid : [%s]", tid);
				
			} else if (APITypeCode.STD_TRP_REQUEST_LOCK_CASHBEE.equals(api)) {
				String tid = (String)resultData;
				LOG.info("++ tid : [%s]", tid);
				
			} else if (APITypeCode.STD_TRP_REQUEST_IS_TRANS_ISSUED.equals(api)) {
				LOG.info("++ STD_TRP_REQUEST_IS_TRANS_ISSUED");
				String tid = (String)resultData;
				LOG.info("++ tid : [%s]", tid);
				
			} else if (APITypeCode.STD_TRP_REQUEST_ISSUE_TRANSPORTATION.equals(api)) {
				LOG.info("++ STD_TRP_REQUEST_ISSUE_TRANSPORTATION");
				String tid = (String)resultData;
				LOG.info("++ tid : [%s]", tid);
				
			} else if (APITypeCode.STD_TRP_REQUEST_LOCK_TRANSPORTATION.equals(api)) {
				LOG.info("++ STD_TRP_REQUEST_LOCK_TRANSPORTATION");
				String tid = (String)resultData;
				LOG.info("++ tid : [%s]", tid);
				
			} else if (APITypeCode.STD_TRP_REQUEST_ENABLE_TRANSPORTATION.equals(api)) {
				LOG.info("++ STD_TRP_REQUEST_ENABLE_TRANSPORTATION");
				String tid = (String)resultData;
				LOG.info("++ tid : [%s]", tid);
				
			} else if (APITypeCode.STD_TRP_REQUEST_DELETE_POST_PAY.equals(api)) {
				LOG.info("++ STD_TRP_REQUEST_DELETE_POST_PAY");
				String tid = (String)resultData;
				LOG.info("++ tid : [%s]", tid);
				
			} else if (APITypeCode.STD_TRP_REQUEST_SET_CONFIGDF.equals(api)) {
				LOG.info("++ STD_TRP_REQUEST_SET_CONFIGDF");
				String tid = (String)resultData;
				LOG.info("++ tid : [%s]", tid);
				
			}
			
		} catch (Exception e) {
			LOG.error(e);
			
		} finally {
			// Runs whether or not the logging above failed, so every completed worker reaches
			// connection.onResultAPI on the handler thread with its own api, result and
			// resultData.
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
	 * 삭제 전 후불교통 ADF의 AID를 통해 후불카드 삭제요청을 한다. (메인 교통)
	 * 
	 * @param aid 메인 교통 ADF AID 
	 * @see #getMainPostPayTrans()
	 */
	public void requestDeletePostPay(String aid) {
		// Validates in the order aid, appKey, serviceId, then component state; the first failure
		// decides the error code. On successful submission nothing is reported here, and the
		// outcome arrives later through onTerminateFromWorker.
		LOG.info(">> requestBlockingApplet()");
		LOG.info("++ aid : [%s]", aid);
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try {
			// Input Parameter Check
			
			if (aid == null
					|| aid.length() < 1) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			} else if (appKey == null
					|| appKey.length() < 1) {
				throw new STIllegarAppKeyException("***** invalid appkey");
			} else if (serviceId == null
					|| serviceId.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
			
			checkComponentState();
			
			// Looks up the host app info by COMPONENT_ID; its package name, readIccid(), the keys,
			// the smartcard and this listener are all passed into the worker.
			SEMAppInfo appInfo = repository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor.getInstance().execute(
					new WorkerToRequestDeletePostPay(context, smartcard, appKey, serviceId, readIccid(),
							appInfo.getPkgName(), COMPONENT_ID, aid, "", this)
			);
			
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarAppKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_APPKEY;
		} catch (STIllegarNopKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		}  catch (STIllegarAidPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			// SUCCESS here only means the worker was submitted, so the immediate callback is sent
			// only for failures and only when a connection is registered.
			if (!APIResultCode.SUCCESS.equals(resultCode) && connection != null) {
				final SEMResultData data = 
						SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_DELETE_POST_PAY, resultCode, null);
				handler.post(new Runnable() {
					
					public void run() {
						connection.onResultAPI(data);
					}
				});
			}
		}
	}	
	
	/** 
	 * 후불교통 ADF의 AID를 통해 카드 발급 요청을 한다.
	 * @param aid 교통카드 발급을 위한 AID 정보
	 */
	public void requestEnableTransportation(String aid) {
		LOG.info(">> requestEnableTransportation()");
		LOG.info("++ aid : [%s]", aid);
		// Only appKey and serviceId are checked; aid is passed to the worker as given.
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try {
			// Input Parameter Check
			if (appKey == null
					|| appKey.length() < 1) {
				throw new STIllegarAppKeyException("***** invalid appkey");
			} else if (serviceId == null
					|| serviceId.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
			
			checkComponentState();
			
			// A busy pool throws a plain Exception, which the final catch maps to ERROR_UNKNOWN.
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}
			
			SEMAppInfo appInfo = repository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor.getInstance().execute(
					new WorkerToRequestEnableTransportation(context, smartcard, appKey, serviceId, 
							readIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, this)
			);
			
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarAppKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_APPKEY;
		} catch (STIllegarNopKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		}  catch (STIllegarPackageNameException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PACKAGE;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(resultCode) && connection != null) {
				final SEMResultData data = 
						SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_ENABLE_TRANSPORTATION, resultCode, null);
				handler.post(new Runnable() {
					
					public void run() {
						connection.onResultAPI(data);
					}
				});
			}
		}
	}
	
	/**
	 * 교통카드 발급상태 요청을 한다.
	 * @param aid AID 정보
	 */
	public void requestIsTransIssued(String aid) {
		LOG.info(">> requestIsTransIssued()");
		LOG.info("++ aid : [%s]", aid);
		
		APIResultCode resultCode = APIResultCode.SUCCESS;
		// Sent as the data of an early error result, so callers receive Boolean false rather than
		// null when this request fails before submission.
		Boolean isIssued = false;
		
		try {
			// Input Parameter Check
			if (aid == null
					|| aid.length() < 1) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			} else if (appKey == null
					|| appKey.length() < 1) {
				throw new STIllegarAppKeyException("***** invalid appkey");
			} else if (serviceId == null
					|| serviceId.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
			
			checkComponentState();

			SEMAppInfo appInfo = repository.getAppInfo(COMPONENT_ID);
			// This worker is built without the smartcard object, unlike the delete, issue, lock
			// and ConfigDF workers.
			WorkerPoolExecutor.getInstance().execute(
					new WorkerToRequestIsTransIssued(context, appKey, serviceId, 
							readIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, this)
			);
			
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarAppKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_APPKEY;
		} catch (STIllegarNopKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		}  catch (STIllegarAidPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(resultCode) && connection != null) {
				final SEMResultData data = 
						SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_IS_TRANS_ISSUED, resultCode, isIssued);
				handler.post(new Runnable() {
					
					public void run() {
						connection.onResultAPI(data);
					}
				});
			}
		}
	}
	
	/** 
	 * 교통카드 발급 요청을 한다.
	 * @param aid AID 정보
	 */
	public void requestIssueTransportation(String aid) {
		// Uses the same validation order as requestDeletePostPay and submits
		// WorkerToRequestIssueTransportation with an empty string in the slot after aid; early
		// failures are reported as STD_TRP_REQUEST_ISSUE_TRANSPORTATION.
		LOG.info(">> requestIssueMCard()");
		LOG.info("++ aid : [%s]", aid);
		
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try {
			// Input Parameter Check
			if (aid == null
					|| aid.length() < 1) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			} else if (appKey == null
					|| appKey.length() < 1) {
				throw new STIllegarAppKeyException("***** invalid appkey");
			} else if (serviceId == null
					|| serviceId.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
			
			checkComponentState();
			
			SEMAppInfo appInfo = repository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor.getInstance().execute(
					new WorkerToRequestIssueTransportation(context, smartcard, appKey, serviceId, 
							readIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, "", this)
			);
			
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarAppKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_APPKEY;
		} catch (STIllegarNopKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		}  catch (STIllegarAidPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(resultCode) && connection != null) {
				final SEMResultData data = 
						SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_ISSUE_TRANSPORTATION, resultCode, null);
				handler.post(new Runnable() {
					
					public void run() {
						connection.onResultAPI(data);
					}
				});
			}
		}
	}
	
	/** 
	 * 티머니 Applet을 Lock 하도록 요청한다.
	 */
	public void requestLockTmoney() {
		LOG.info(">> requestLockTmoney()");
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try {
			// Input Parameter Check
			if (appKey == null
					|| appKey.length() < 1) {
				throw new STIllegarAppKeyException("***** invalid appkey");
			} else if (serviceId == null
					|| serviceId.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
			
			// Uses checkPackage rather than checkComponentState alone, so a host with a different
			// package name gets ERROR_INVALID_PACKAGE.
			checkPackage();
			
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}
			
			// The applet to lock is always tmoneyAid in hex; the caller cannot choose another AID.
			String aid = BinaryUtil.toHexString(tmoneyAid);			
			SEMAppInfo appInfo = repository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor.getInstance().execute(
					new WorkerToRequestLockAppletForTmoney(context, smartcard, appKey, serviceId, readIccid(),
							appInfo.getPkgName(), COMPONENT_ID, aid, this)
			);
			
		} catch (STIllegarAppKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_APPKEY;
		} catch (STIllegarNopKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		}  catch (STIllegarPackageNameException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PACKAGE;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(resultCode) && connection != null) {
				final SEMResultData data = 
						SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_LOCK_TMONEY, resultCode, null);
				handler.post(new Runnable() {
					
					public void run() {
						connection.onResultAPI(data);
					}
				});
			}
		}
	}
	
	/** 
	 * Smartcard에 해당 AID에 대한 Applet을 Lock 하도록 요청한다.<br>
	 * 
	 * @param aid AID 정보
	 */
	public void requestLockTransportation(String aid) {
		LOG.info(">> requestLockTransportation()");
		LOG.info("++ aid : [%s]", aid);
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try {
			// Input Parameter Check
			if (appKey == null
					|| appKey.length() < 1) {
				throw new STIllegarAppKeyException("***** invalid appkey");
			} else if (serviceId == null
					|| serviceId.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
			
			// Only the component checks run here; the package-name restriction applies just to
			// requestLockTmoney.
			checkComponentState();
			
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}
			
			SEMAppInfo appInfo = repository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor.getInstance().execute(
					new WorkerToRequestLockTransporatation(context, smartcard, appKey, serviceId, 
							readIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, this)
			);
			
		} catch (STIllegarAppKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_APPKEY;
		} catch (STIllegarNopKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		}  catch (STIllegarPackageNameException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PACKAGE;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(resultCode) && connection != null) {
				final SEMResultData data = 
						SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_LOCK_TRANSPORTATION, resultCode, null);
				handler.post(new Runnable() {
					
					public void run() {
						connection.onResultAPI(data);
					}
				});
			}
		}
	}
	
	/** 
	 * ConfigDF 설정 요청을 한다.
	 * @param data ConfigDF 설정 정보 (ADF AID 포함)
	 */
	public void requestSetConfigDF(final ConfigDFParamData data) {
		LOG.info(">> requestSetConfigDF()");
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try {
			// Input Parameter Check
			if (data == null) {
				// Only the container's presence is checked; the ADF AID read from it below is not
				// checked for null or emptiness.
				throw new IllegalArgumentException("***** aid is invalid !!");
			} else if (appKey == null
					|| appKey.length() < 1) {
				throw new STIllegarAppKeyException("***** invalid appkey");
			} else if (serviceId == null
					|| serviceId.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
			
			// Read after validation and handed to the worker together with the whole data object.
			String aid = data.getADFAID();
			LOG.info("++ aid : [%s]", aid);
			
			checkComponentState();
			
			SEMAppInfo appInfo = repository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor.getInstance().execute(
					new WorkerToRequestSetConfigDF(context, smartcard, appKey, serviceId, 
							readIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, "", data, this)
			);
			
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarAppKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_APPKEY;
		} catch (STIllegarNopKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		}  catch (STIllegarAidPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(resultCode) && connection != null) {
				// Named returnData because the parameter name data is already taken by the
				// ConfigDFParamData argument.
				final SEMResultData returnData = 
						SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_SET_CONFIGDF, resultCode, null);
				handler.post(new Runnable() {
					
					public void run() {
						connection.onResultAPI(returnData);
					}
				});
			}
		}
	}
	 
	/**
	 * Smartcard에 해당 Applet을 Enable 하기 위한 요청을 한다.<br>
	 * 
	 * @param type 교통 사업자 ({@link #TYPE_OF_TMONEY} 또는 {@link #TYPE_OF_CACHBEE})
	 */
	public void requestTransportationEnable(final int type) {
		// Validates type before the keys, so an unknown type is reported as ERROR_INVALID_PARAM
		// even when the keys are also missing.
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try {
			// Input Parameter Check
			if (type != TYPE_OF_TMONEY
					&& type != TYPE_OF_CACHBEE) {
				throw new IllegalArgumentException("***** invalid type");
			} else if (appKey == null
					|| appKey.length() < 1) {
				throw new STIllegarAppKeyException("***** invalid appkey");
			} else if (serviceId == null
					|| serviceId.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
			
			checkComponentState();
			
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}
			
			SEMAppInfo appInfo = repository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor.getInstance().execute(
					new WorkerToRequestEnableAppletForTrans(context, smartcard, appKey, serviceId, readIccid(), 
							appInfo.getPkgName(), COMPONENT_ID, 
							(type == TYPE_OF_TMONEY) ? BinaryUtil.toHexString(tmoneyAid) : BinaryUtil.toHexString(cashbeeAid), this));
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarAppKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_APPKEY;
		} catch (STIllegarNopKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		}  catch (STIllegarPackageNameException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PACKAGE;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(resultCode) && connection != null) {
				final SEMResultData data = 
						SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_ENABLE, resultCode, null);
				handler.post(new Runnable() {
					
					public void run() {
						connection.onResultAPI(data);
					}
				});
			}
		}
	}
	
	/**
	 * 교통카드 리스트를 요청한다. 
	 */
	public void requestTransportationList() {
		LOG.info(">> requestTransportationList()");
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try {
			// Input Parameter Check
			if (appKey == null
					|| appKey.length() < 1) {
				throw new STIllegarAppKeyException("***** invalid appkey");
			} else if (serviceId == null
					|| serviceId.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
			
			checkComponentState();
			
			// Keyed by getCompID() where the other methods use COMPONENT_ID directly.
			SEMAppInfo appInfo = repository.getAppInfo(getCompID());
			// This worker receives no smartcard and no AID; its result arrives through
			// onTerminateFromWorker as STD_TRP_REQUEST_TRANSPORTATION_LIST.
			WorkerPoolExecutor.getInstance().execute(
					new WorkerToRequestTransportationList(context, appKey, serviceId, 
							readIccid(), appInfo.getPkgName(), COMPONENT_ID, this)
			);
			
		} catch (STIllegarAppKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_APPKEY;
		} catch (STIllegarNopKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(resultCode) && connection != null) {
				final SEMResultData data = 
						SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_LIST, resultCode, null);
				handler.post(new Runnable() {
					
					public void run() {
						connection.onResultAPI(data);
					}
				});
			}
		}
	}
	
	/**
	 * 후불교통 작업에 필요한 명령 정보를 카드에 전달한다.<br>
	 * 응답이 성공일 경우엔 true, 실패일 경우엔 false를 반환한다.<br>
	 *  
	 * @param data 카드에 전달하고자 하는 정보
	 * @return Smartcard 응답 성공시 true, 실패시 false
	 */
	public boolean setPostPayTransportation(String data) {
		// The data string is parsed as hex and sent to the post-pay applet after selecting
		// postPayAid. Returns true only when both the SELECT and the command reply succeed. The
		// card is disconnected in finally.
		LOG.info(">> setPostPayTransportation()");
		LOG.info("++ aid : [%s]", data);
		
		boolean ret = false;
		
		try {
			if (serviceId == null
					|| serviceId.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
			
			checkComponentState();
			
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}
			
			if(smartcard.connect() < 0) {
				throw new Exception("[ smartCard.connect() failed ]");
			}
			
			byte[] sRet = smartcard.cmdSELECT(postPayAid);
			if(!smartcard.isResponseSuccess(sRet)) {
				throw new Exception("[ select failed ]");
			}
			
			byte[] response = BinaryUtil.parseHexString(data);
			// Builds header 80 48 00 00, then a length byte, then the payload. For example,
			// "0A0B0C" becomes 80 48 00 00 03 0A 0B 0C.
			byte[] sInfo = new byte[5+response.length];
			sInfo[0] = (byte)0x80;
			sInfo[1] = (byte)0x48;
			sInfo[2] = (byte)0x00;
			sInfo[3] = (byte)0x00;
			// The length is cast to a byte, so a payload of 256 bytes is announced as 0 and longer
			// ones wrap modulo 256.
			sInfo[4] = (byte)response.length;
			for(int i = 0; i < response.length; i++) sInfo[5+i] = response[i];
			sRet = smartcard.transmit(sInfo);
			if(!smartcard.isResponseSuccess(sRet)) {
				throw new Exception("[ read failed ]");
			}
			// Reached only after both card responses succeed; every exception leaves ret false.
			ret = true;
		} catch(Exception e) {
			LOG.error(e);
		} finally {
			if(smartcard != null) {
				smartcard.disconnect();
			}
		}
		
		return ret;
	}
}
