package com.cysanix.smarttouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.cysanix.seio.aidl.ISEIOAgentService;
import com.cysanix.seio.aidl.ISEIOService;
import com.cysanix.smarttouch.sem.GlobalRepository;
import com.cysanix.smarttouch.sem.SEManagerConnection;
import com.cysanix.smarttouch.sem.applet.SEIO;
import com.cysanix.smarttouch.sem.std.Transportation;
import com.cysanix.smarttouch.sem.std.TransportationWithoutRight;
import com.cysanix.smarttouch.sem.telco.Auth;
import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.dao.CouponIssueData;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.STAppletInfo;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchCoupon;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchMembership;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToAuthTelcoUser;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestDeleteCoupon;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestIssueCoupon;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestIssueTransportation;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestLockTransporatation;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestTransportationList;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.cymetor.utils.BinaryUtil;
import stubs.smarttouch.SeioAgent;
import stubs.smarttouch.SmartTouchServer;
import stubs.smarttouch.UsimCard;

/**
 * The short example of the README (a host that connects, reads a balance and lists the transit
 * applets through the stand-ins), then the jobs behind the refused rights list, driven as the
 * components queue them.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartTouchHostTest {
	static final String ICCID = "8982050000123456789F";
	static SmartTouchServer server;
	static SeioAgent agent;

	/** The host's side: connection state and results as they come. */
	static class Host implements SEManagerConnection, AbstractWorker.OnWorkerListener {
		final List<String> states = new ArrayList<String>();
		final LinkedBlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();
		public void onServiceConnected(String compId) { states.add(compId + " 50"); }
		public void onServiceDisconnected(String compId, int state) { states.add(compId + " " + state); }
		public void onDispatchAPI(SEMDispatchData data) { }
		public void onResultAPI(SEMResultData data) { results.add(new Object[] { data.getResultCode(), data.getData() }); }
		public void onDispatchFromWorker(com.cysanix.smarttouch.sem.tools.common.APITypeCode api, String status, String message) { }
		public void onTerminateFromWorker(com.cysanix.smarttouch.sem.tools.common.APITypeCode api, APIResultCode result, Object data) {
			results.add(new Object[] { result, data });
		}

		void waitFor(int count) throws InterruptedException {
			for (int i = 0; i < 500 && states.size() < count; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		}

		/** The next result of a queued worker, once the worker has ended. */
		Object[] next() throws InterruptedException {
			Object[] r = results.poll(20, TimeUnit.SECONDS);
			assertNotNull("no result", r);
			for (int i = 0; i < 500 && WorkerPoolExecutor.getInstance().isWorking(); i++)
				Thread.sleep(10);
			return r;
		}
	}

	private final Host host = new Host();
	private Application app;

	@BeforeClass
	public static void startStandIns() throws Exception {
		server = new SmartTouchServer(0);
		server.start();
		System.setProperty("smarttouch.server", "http://127.0.0.1:" + server.getPort());
		agent = new SeioAgent(new UsimCard(ICCID, 15000));
	}

	@AfterClass
	public static void stopStandIns() {
		server.stop();
	}

	/** The agent app is "installed": its two services answer the SDK's bind intents. */
	@Before
	public void installAgent() {
		app = RuntimeEnvironment.getApplication();
		ComponentName name = new ComponentName("com.cysanix.seio", "com.cysanix.seio.SEIOAgentService");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(ISEIOAgentService.class.getName()).setPackage("com.cysanix.seio"), name, agent.agent);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(ISEIOService.class.getName()).setPackage("com.cysanix.seio"), name, agent.seio);
	}

	private AbstractSmartcard connectWithoutRight() throws InterruptedException {
		TransportationWithoutRight twr = TransportationWithoutRight.getInstance(app);
		twr.initialize("app-key", "service-1", host);
		host.waitFor(1);
		assertEquals(Arrays.asList("STD_TWR 50"), host.states);
		return GlobalRepository.getInstance(app).getISmartcard();
	}

	@Test
	public void hostConnectsReadsBalanceAndListsApplets() throws Exception {
		connectWithoutRight();
		TransportationWithoutRight twr = TransportationWithoutRight.getInstance(app);
		assertEquals(15000, twr.getBalance(TransportationWithoutRight.TYPE_OF_TMONEY));
		assertEquals(-1, twr.getBalance(TransportationWithoutRight.TYPE_OF_CACHBEE));
		byte[] purse = twr.readRecordPurse(1);
		assertEquals("02" + "00003A98" + "00003A98", BinaryUtil.toHexString(purse, 0, 9));

		WorkerPoolExecutor.getInstance().execute(new WorkerToRequestTransportationList(app, "app-key", "service-1", ICCID,
				app.getPackageName(), Transportation.COMPONENT_ID, host));
		Object[] r = host.next();
		assertEquals(APIResultCode.SUCCESS, r[0]);
		StringBuilder list = new StringBuilder();
		for (Object o : (List<?>) r[1])
			list.append(((STAppletInfo) o).getAppletName()).append('=').append(((STAppletInfo) o).getAppletLifeCycleCd()).append(' ');
		assertEquals("T-money=0F Cashbee=00 Post-pay transit=0F ", list.toString());
	}

	/** The rights list refuses every host: the component reports -10 and reads nothing. */
	@Test
	public void refusedRightsEndTheConnection() throws Exception {
		Transportation trp = Transportation.getInstance(app);
		trp.initialize("app-key", "service-1", host);
		host.waitFor(1);
		assertEquals(Arrays.asList("STD_TRP -10"), host.states);
		assertEquals(-1, trp.getBalance(Transportation.TYPE_OF_TMONEY));
		trp.requestTransportationList();
		host.waitFor(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(APIResultCode.ERROR_INVALID_COMPONENT_STATE, host.next()[0]);
	}

	/** Issue through SEMS then OTA to the card; a second issue is refused by SEMS. */
	@Test
	public void issueTransitAppletThroughSemsAndOta() throws Exception {
		AbstractSmartcard card = connectWithoutRight();
		WorkerPoolExecutor.getInstance().execute(new WorkerToRequestIssueTransportation(app, card, "app-key", "service-1", ICCID,
				app.getPackageName(), Transportation.COMPONENT_ID, UsimCard.CASHBEE, "", host));
		Object[] r = host.next();
		assertEquals(APIResultCode.SUCCESS, r[0]);
		assertNotNull(r[1]);
		assertTrue(agent.card.isInstalled(UsimCard.CASHBEE));
		assertEquals("07", server.usim(ICCID).get(UsimCard.CASHBEE));
		assertEquals(0, TransportationWithoutRight.getInstance(app).getBalance(TransportationWithoutRight.TYPE_OF_CACHBEE));

		WorkerPoolExecutor.getInstance().execute(new WorkerToRequestIssueTransportation(app, card, "app-key", "service-1", ICCID,
				app.getPackageName(), Transportation.COMPONENT_ID, UsimCard.CASHBEE, "", host));
		r = host.next();
		assertEquals(APIResultCode.ERROR_SEMS_INTERACTION_FAIL, r[0]);
		assertEquals("E203", ((APIResultCode) r[0]).getMessage());

		WorkerPoolExecutor.getInstance().execute(new WorkerToRequestLockTransporatation(app, card, "app-key", "service-1", ICCID,
				app.getPackageName(), Transportation.COMPONENT_ID, UsimCard.CASHBEE, host));
		assertEquals(APIResultCode.SUCCESS, host.next()[0]);
		assertEquals("83", server.usim(ICCID).get(UsimCard.CASHBEE));
		assertEquals(-1, TransportationWithoutRight.getInstance(app).getBalance(TransportationWithoutRight.TYPE_OF_CACHBEE));
	}

	/** SEIO hands the card's raw answers to the certificate token, which fetches 61xx remainders itself. */
	@Test
	public void seioPassesRawAnswers() throws Exception {
		SEIO seio = SEIO.getInstance(app);
		GlobalRepository.getInstance(app).requestBindWithoutRight(seio, "service-1", host);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(50, seio.getState());
		assertTrue(seio.connect() > 0);
		byte[] buf = new byte[260];
		byte[] select = BinaryUtil.parseHexString("00A4040007" + UsimCard.TMONEY + "00");
		assertEquals(2, seio.transmit(select, buf));
		assertEquals(0x61, buf[0] & 0xFF);
		byte le = buf[1];
		int n = seio.transmit(new byte[] { 0, (byte) 0xC0, 0, 0, le }, buf);
		assertEquals((le & 0xFF) + 2, n);
		assertEquals("9000", BinaryUtil.toHexString(buf, n - 2, 2));
		assertEquals(-5, seio.transmit(select, new byte[1]));
		seio.disconnect();
		assertEquals(-3, seio.transmit(select, buf));
	}

	/** A coupon goes onto the card through the coupon server, is read back as the SDK parses it, and deleted. */
	@Test
	public void couponIssuedReadAndDeleted() throws Exception {
		AbstractSmartcard card = connectWithoutRight();
		CouponIssueData coupon = new CouponIssueData();
		coupon.setPtcode("1A");
		coupon.setFsercode("FS01");
		coupon.setCpid("1234567890");
		coupon.setValiddate("20301231235959");
		coupon.setCpname("Coffee 10%");
		coupon.setDcamount(1500);
		coupon.setVerifycode("123456");
		WorkerPoolExecutor.getInstance().execute(new WorkerToRequestIssueCoupon(app, card, null, "service-1", ICCID,
				app.getPackageName(), "STD_CPN", coupon, host));
		assertEquals(APIResultCode.SUCCESS, host.next()[0]);

		card.connect();
		assertTrue(card.isResponseSuccess(card.cmdSELECT(AppletFeatures.AID_MOBILETOUCH_SMARTPAY)));
		byte[] found = card.transmit(new byte[] { (byte) 0xA0, (byte) 0xA2, 2, 3, 2, 0x1A, 0 });
		assertEquals("019000", BinaryUtil.toHexString(found));
		byte[] record = card.transmit(new byte[] { 0, (byte) 0xB2, 1, 0x14, 0x45 });
		card.disconnect();
		MobileTouchCoupon read = MobileTouchCoupon.getParsingCouponObject(Arrays.copyOf(record, record.length - 2));
		assertEquals("00000000001234567890", read.getCouponID());
		assertEquals("Coffee 10%", read.getCouponName());
		assertEquals("001500", read.getDiscountInfo());

		WorkerPoolExecutor.getInstance().execute(new WorkerToRequestDeleteCoupon(app, card, null, "service-1", ICCID,
				app.getPackageName(), "STD_CPN", read.getCouponID(), (byte) 1, host));
		assertEquals(APIResultCode.SUCCESS, host.next()[0]);
		card.connect();
		card.cmdSELECT(AppletFeatures.AID_MOBILETOUCH_SMARTPAY);
		assertEquals("9000", BinaryUtil.toHexString(card.transmit(new byte[] { (byte) 0xA0, (byte) 0xA2, 2, 3, 2, 0x1A, 0 })));
		card.disconnect();
	}

	/** A membership record: partner, affiliate, track 2 (number d yyMM CVC), status, name. */
	@Test
	public void membershipRecordParsed() {
		byte[] record = BinaryUtil.parseHexString("1A00" + "1234567890123456D3012123" + "0000000000000000" + "01"
				+ "476F6C64" + "20202020202020202020202020202020" + "00");
		MobileTouchMembership m = MobileTouchMembership.getParsingMembershipObject(record);
		assertEquals("1234567890123456", m.getMemNumber());
		assertEquals(1, m.getMembershipStatus());
		assertEquals("Gold", m.getMemebershipName());
	}

	/** A record whose expiry does not parse goes through a parcel (and the log) without an expiry date. */
	@Test
	public void membershipWithoutExpiryParcelled() {
		byte[] record = BinaryUtil.parseHexString("1A00" + "1234567890123456DFFFF123" + "0000000000000000" + "01"
				+ "476F6C64" + "20202020202020202020202020202020" + "00");
		MobileTouchMembership m = MobileTouchMembership.getParsingMembershipObject(record);
		m.dumpToLogcat();
		Parcel parcel = Parcel.obtain();
		m.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		MobileTouchMembership back = MobileTouchMembership.CREATOR.createFromParcel(parcel);
		assertNull(back.getExpireDate());
		assertEquals("1234567890123456", back.getMemNumber());
		assertEquals("123", back.getMemCVC());
	}

	/** A request refused before the host has connected (no listener yet) is dropped, not posted to null. */
	@Test
	public void refusedRequestWithoutListener() {
		Auth.getInstance(app).authTelcoUser("8001011234560");
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The subscriber check answers from the resident number's check digit. */
	@Test
	public void telcoUserCheck() throws Exception {
		WorkerPoolExecutor.getInstance().execute(new WorkerToAuthTelcoUser(app, "app-key", "service-1", ICCID,
				app.getPackageName(), "TELCO_AUTH", "8001011234560", host));
		Object[] r = host.next();
		assertEquals(APIResultCode.SUCCESS, r[0]);
		assertEquals(Boolean.TRUE, r[1]);
		WorkerPoolExecutor.getInstance().execute(new WorkerToAuthTelcoUser(app, "app-key", "service-1", ICCID,
				app.getPackageName(), "TELCO_AUTH", "8001011234567", host));
		assertEquals(Boolean.FALSE, host.next()[1]);
	}
}
