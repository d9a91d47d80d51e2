package com.dalleria.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.dalleria.service.GetCertList;
import com.dalleria.service.IRemoteInterface;
import com.dalleria.service.KSCertificate;
import com.priretec.TestCerts;

import java.security.MessageDigest;
import java.security.Signature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.raon.RaonServer;
import stubs.raon.TokenApp;

/** The token app's calls through its service (across a Parcel, as from another process) and the line server. */
@RunWith(RobolectricTestRunner.class)
public class RaonUsimApiTest {
	private Application app;
	private TelephonyManager phone;

	@Before
	public void skPhone() {
		app = RuntimeEnvironment.getApplication();
		phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSimOperator("45005");
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(phone).setLine1Number("+821012345678");
	}

	private void installTokenApp() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.dalleria.mobiletoken";
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** The service as another process sees it: every call goes through a Parcel. */
	private static IRemoteInterface remote(final TokenApp tokenApp) {
		return IRemoteInterface.Stub.asInterface(new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return tokenApp.service.transact(code, data, reply, flags);
			}
		});
	}

	@Test
	public void listsSignsAndChecksThePin() throws Exception {
		installTokenApp();
		TestCerts user = new TestCerts(1024, "CN=park,OU=personal4IB,O=yessign,C=kr");
		TokenApp tokenApp = new TokenApp("12345678");
		tokenApp.load(1, user.cert, user.keys.getPrivate(), new byte[20], "8001011234567");
		IRemoteInterface token = remote(tokenApp);

		GetCertList list = Raon_Usim_Api.Raon_GetCertlist(app, token);
		assertEquals(1, list.certlist.size());
		KSCertificate listed = new KSCertificate(list.certlist.get(0).cert, list.certlist.get(0).certpath);
		assertEquals("yessign", listed.getIssuerName());
		assertEquals("a name without \"(\" ends with no NUL", "park", listed.getSubjectName());
		assertEquals(1, Raon_Usim_Api.Raon_GetCertlist_Filter_OID(app, token, "1.2.410.200005.1.1.1").certlist.size());
		assertEquals(2, Raon_Usim_Api.Raon_GetEmptyRoom(app, token));

		String sig = Raon_Usim_Api.Raon_Sign_P1(app, token, "login nonce".getBytes(), 1, "12345678");
		Signature v = Signature.getInstance("SHA256withRSA");
		v.initVerify(user.keys.getPublic());
		v.update("login nonce".getBytes());
		assertTrue(v.verify(Base64.decode(sig, Base64.DEFAULT)));

		try {
			Raon_Usim_Api.Raon_CheckPin(app, token, "00000000");
			fail();
		} catch (RaonException e) {
			assertEquals("a wrong PIN reports the tries left", 4, e.getCode());
		}
	}

	@Test
	public void refusesWithoutTheCarriersTokenApp() {
		try {
			Raon_Usim_Api.Raon_GetCertlist(app, remote(new TokenApp("12345678")));
			fail();
		} catch (RaonException e) {
			assertEquals(-100, e.getCode());
		}
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals(-301, Raon_Usim_Api.CheckPackage(app));
	}

	@Test
	public void asksTheLineServer() throws Exception {
		installTokenApp();
		RaonServer server = new RaonServer(0);
		server.addLine("01012345678", "2", "8982050000111122223");
		server.start();
		System.setProperty("raon.server", "http://127.0.0.1:" + server.getPort());
		try {
			assertTrue(Raon_Usim_Api.Raon_Check_User_NoneApp(app, "com.example.bank"));
			byte[] sha1 = MessageDigest.getInstance("SHA-1").digest("8982050000111122223".getBytes());
			assertEquals(Base64.encodeToString(sha1, Base64.NO_WRAP).substring(0, 16), Raon_Usim_Api.Raon_GetToken(app));
			shadowOf(phone).setLine1Number("01099998888");
			assertFalse(Raon_Usim_Api.Raon_Check_User_NoneApp(app, "com.example.bank"));
			server.stop();
			try {
				Raon_Usim_Api.Raon_Check_User_NoneApp(app, "com.example.bank");
				fail();
			} catch (RaonException e) {
				assertEquals(-226, e.getCode());
			}
		} finally {
			server.stop();
			System.clearProperty("raon.server");
		}
	}
}
