/*
 * Base for secure-element manager components. A subclass is built with a Context and a component
 * id. initialize() then checks the service id and asks the shared GlobalRepository for a rights
 * check, registering this object as the observer. The repository answers through update(), which
 * records the state, fetches the smartcard accessor on first use and posts the outcome to the
 * caller's SEManagerConnection on the Handler's thread. state is shared by initialize, update,
 * setState and finalize. readIccid needs smartcard to have been set, as update does; until then it
 * fails and returns null.
 */
package com.cysanix.smarttouch.sem;

import android.content.Context;
import android.os.Handler;

import com.cysanix.smarttouch.sem.tools.dao.TagInfo;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

/**
 * 실제적인 기능을 다루게되는 Object<br>
 * <p/>
 * 상태가 변경될경우(NOPObserver) Callback 처리하여 사용자가 설정한 callback으로 처리결과를 리턴한다.
 *
 */
public abstract class AbstractSEM implements NOPObserver, SEMConstants {
	/** 사용자의 Context */
	protected Context context = null;

	/** GlobalRepository의 Object */
	protected GlobalRepository repository = null;

	/** 스마트카드 접근 객체 */
	protected AbstractSmartcard smartcard = null;

	/** 사용자의 연결정보가 담긴 객체 */
	protected SEManagerConnection connection = null;

	/** 사용자의 키 */
	protected String appKey = null;
	
	/** 사용자의 서비스아이디 */
	protected String serviceId = null;
	
	/** 컴퍼넌트 아이디 */
	private String compId = null;
	
	/** 사용자 카드의 아이씨씨아이디 */
	private String iccid = null;

	/** callback 호출을 위한 핸들러 */
	protected Handler handler = new Handler() {
	};

	/** 현재의 상태정보 */
	private int state = 0;

	/** 생성자함수 */
	protected AbstractSEM(Context context, String compId) {
		this.context = context;
		state = 0;
		this.compId = compId;
		repository = GlobalRepository.getInstance(context);
	}

	@Override
	public void finalize() {
		LOG.info(">> finalize()");
		
		state = 0;

		// Exceptions from the callback, including the case where no connection was ever set, are
		// only logged, so the repository release below still runs.
		try {
			connection.onServiceDisconnected(getCompID(), state);
		} catch (Exception e) {
			LOG.error(e);
		}

		if (repository != null) {
			try {
				repository.finalize(this);
				// Clearing the reference makes a later initialize fetch the repository again.
				repository = null;
			} catch (Exception e) {
				LOG.error(e);
			}
		}
	}
	
	/** 컴퍼넌트 아이디를 리턴하는 함수 */
	public String getCompID() {
		LOG.info(">> getCompID()");
		return compId;
	}

	/** 현재의 상태정보값을 리턴한다. */
	public int getState() {
		LOG.info(">> getState()");
		return state;
	}

	/**
	 * 사용자의 어플리케이션에서 넘어온 serviceId를 기반으로
	 * GlobalRepository에 권한체크를 요청한다.<br> 권한체크에 대한 결과는
	 * Handler를 통해 callback 함수로 전달된다.
	 */
	public void initialize(String appKey, String serviceId, SEManagerConnection connection) {
		LOG.info(">> initialize()");
		LOG.info("++ appKey : [%s]", appKey != null ? "****" : null);
		LOG.info("++ stId : [%s]", serviceId);
		LOG.info("++ connection : [%s]", connection);
		
		try {
			LOG.setLogTag("SecureElementManager");
			LOG.setReleaseMode(true);
			
			// validate parameters
			if (serviceId == null || serviceId.length() < 1)
				throw new IllegalArgumentException("***** nopKey is invalid !!");

			this.appKey = appKey;
			this.serviceId = serviceId;
			state = 0;
			this.connection = connection;

			if (repository == null)
				repository = GlobalRepository.getInstance(context);

			// The result of the rights check is not returned here; it arrives later through
			// update(). The return skips the failure reporting below.
			repository.requestRightCheck(this, this.serviceId, connection);
			return;
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			// Only a null serviceId gives state -2. An empty one also throws above but falls
			// through to -99, and so does any other exception, including one from
			// requestRightCheck.
			if (serviceId == null) {
				state = -2;
				connection.onServiceDisconnected(getCompID(), state);
				return;
			}
		} catch (Exception e) {
			LOG.error(e);
		}
		state = -99;
		connection.onServiceDisconnected(getCompID(), state);
	}

	/** callback 함수에 대한 처리를 한다. */
	@Override
	public void update(int state) {
		LOG.info(">> update()");
		LOG.info("++ state : [%s]", state);
		this.state = state;

		if (smartcard == null) {
			// The smartcard accessor is fetched once, on the first update, whatever the reported
			// state.
			smartcard = repository.getISmartcard();
		}

		if (connection == null) {
			// Without a connection the state is still recorded, but nothing is notified.
			return;
		}

		// A Handler made with the no-argument constructor is bound to the Looper of the thread
		// that created this object, so the callbacks run on that thread.
		handler.post(new Runnable() {
			@Override
			public void run() {

				// Reads the field when the runnable runs, not the value passed in, so if a second
				// update lands first, both posts report the newer state. Only 50 leads to
				// onServiceConnected; every other value is passed to onServiceDisconnected.
				if (AbstractSEM.this.state == 50) {
					connection.onServiceConnected(getCompID());

				} else {
					connection.onServiceDisconnected(getCompID(), AbstractSEM.this.state);
				}
			}
		});
	}
	
	/** TLV tag, length, body 정보를 파싱 합니다. */
	protected TagInfo parseTagInfo(byte[] pbyData, int nOffset) {
		LOG.info(">> getTagInfo()");
		LOG.debug("offset[" + nOffset + "]");
		byte bTag1 = pbyData[nOffset];
		LOG.debug("tag1byte[" + BinaryUtil.toHexString(bTag1) + "]");
		// 2byte tag로 수신될 경우 처리에 대한 이해 필요
		byte[] tag2byte = new byte[2];
		// Example: data {6F 03 01 02 03}, offset 0. 0x6F & 0x20 is set, so hasTag is true. 0x6F &
		// 0x1F is 0x0F, so the tag is one byte and the offset moves to 1. 0x03 has a clear high
		// bit, so the length is 3 and the body {01 02 03} is copied from offset 2.
		TagInfo tag = new TagInfo();

		// Set tag Constructed or Primitive
		if ((bTag1 & 0x20) == 0x20) {
			tag.setHasTag(true);
		} else {
			tag.setHasTag(false);
		}

		// Set tag byte
		if ((bTag1 & 0x1f) == 0x1f) {
			// A two-byte tag copies the tag byte and the byte after it, then advances the offset
			// by 2.
			System.arraycopy(pbyData, nOffset, tag2byte, 0, tag2byte.length);
			nOffset += tag2byte.length;
			tag.setTag2Byte(tag2byte);
		} else {
			nOffset += 1;
			tag.setTag1Byte(bTag1);
		}

		// Set length byte
		if ((pbyData[nOffset]&0x80) == 0x80) {
			// With the high bit set, this byte is skipped and the next byte supplies the length.
			// Only one length byte is ever read.
			nOffset += 1;
			tag.setSkipLen(true);
		} else {
			tag.setSkipLen(false);
		}
		int nDataLen = Util.BytesToInt(pbyData, nOffset, 1);
		LOG.debug("dataLen[" + nDataLen + "]");
		byte[] pbyDataBuf = new byte[nDataLen];
		// The body starts just after the length byte; if fewer than nDataLen bytes remain,
		// arraycopy throws.
		System.arraycopy(pbyData, (nOffset + 1), pbyDataBuf, 0, nDataLen);
		Util.DumpPacket("getTagInfo", pbyDataBuf, nDataLen);
		tag.setLen(nDataLen);
		tag.setBody(pbyDataBuf);
		LOG.debug("getTagInfo");
		return tag;
	}
	
	/** ICCID를 읽어오는 함수 */
	protected String readIccid() {
		LOG.info(">> generateIccid()");
		LOG.info("++ iccid(Stroed) : [%s]", iccid);

		// After one successful read, the cached value is returned without touching the card.
		if (iccid != null) {
			return iccid;
		}

		try {

			// A connect result of zero or below counts as failure.
			if (smartcard.connect() <= 0)
				throw new Exception("[connect] failed");

			byte[] baRPDU = smartcard.transmit(BinaryUtil.parseHexString("00A4000C022FE2"));
			LOG.info("++ baRPDU : [%s]", BinaryUtil.toHexString(baRPDU));

			if (smartcard.isResponseSuccess(baRPDU) == false)
				throw new Exception("***** File select failed");

			baRPDU = smartcard.transmit(BinaryUtil.parseHexString("00B000000A"));
			LOG.info("++ baRPDU : [%s]", BinaryUtil.toHexString(baRPDU));
			String tmpIccid;
			if (smartcard.isResponseSuccess(baRPDU) == false)
				throw new Exception("***** ICCID read faild");
			else {
				// 응답의 상태 바이트(마지막 2바이트)를 제외한다
				byte[] data = new byte[baRPDU.length - 2];
				System.arraycopy(baRPDU, 0, data, 0, data.length);
				tmpIccid = BinaryUtil.toHexString(data);
			}

			// The hex string is split into two-character pairs, one per response byte.
			String[][] list = new String[tmpIccid.length() / 2][2];

			int k = 0;
			for (int i = 0; i < list.length; i++) {
				for (int j = 0; j < 2; j++) {
					list[i][j] = String.format("%c", tmpIccid.charAt(k++));
				}
			}

			// 각 바이트의 니블 순서를 뒤집는다
			iccid = "";
			// Example: pairs "10","32" become "0123".
			for (int i = 0; i < list.length; i++) {
				for (int j = list[i].length - 1; j >= 0; j--) {
					iccid += list[i][j];
				}
			}

			LOG.info("++ tmpIccid : [%s]", tmpIccid);
			LOG.info("++ iccid : [%s]", iccid);
		} catch (Exception e) {
			// On failure iccid stays null, so the next call tries the card again.
			LOG.error(e);
		} finally {
			if (smartcard != null) {
				// The card is disconnected on both success and failure.
				smartcard.disconnect();
			}
		}
		return iccid;
	}
	
	/** 현재의 상태값을 설정하는 함수 */
	protected void setState(int state) {
		LOG.info(">> setState : " + state);
		// Unlike update, this changes the state without notifying the connection.
		this.state = state;
	}

}
