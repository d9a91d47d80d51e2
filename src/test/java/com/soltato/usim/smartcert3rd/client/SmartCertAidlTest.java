package com.soltato.usim.smartcert3rd.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.priretec.TestCerts;
import com.soltato.usim.smartcert3rd.SmartCertResult;
import com.soltato.usim.smartcert3rd.SmartCertSignOption;
import com.soltato.usim.smartcert3rd.SmartCertSignType;

import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.smartcert.SmartCertApp;

/** A host binds the smart-cert app's service (calls cross a Parcel, as from another process), logs in and signs. */
@RunWith(RobolectricTestRunner.class)
public class SmartCertAidlTest {

	@Test
	public void bindsLogsInAndSigns() throws Exception {
		TestCerts user = new TestCerts(1024, "CN=choi,OU=personal4IB,O=yessign,C=kr");
		final SmartCertApp smartCert = new SmartCertApp("123456");
		smartCert.load(user.cert, user.keys.getPrivate().getEncoded(), new byte[20], "8001011234567");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(host.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("smartcert", "Service"), new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return smartCert.service.transact(code, data, reply, flags);
			}
		});
		final List<SmartCertResult> bound = new ArrayList<SmartCertResult>();
		SmartCertAidl aidl = new SmartCertAidl(host, new SmartCertListener() {
			public void onSmartCertBind(SmartCertResult r) {
				bound.add(r);
			}

			public void onSmartCertIntalled(SmartCertResult r) {
			}
		});
		try {
			aidl.getCertCount();
			fail("a call before the bind");
		} catch (RemoteException expected) {
		}
		aidl.bindSmartCert(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SmartCertResult.SUCCESS, bound.get(0).getResultCode());

		assertEquals(SmartCertResult.SUCCESS, aidl.isServiceValid().getResultCode());
		assertEquals(SmartCertResult.PASSWORD_INCORRECT_PIN_NUMBER, aidl.login("654321".getBytes()).getResultCode());
		assertEquals(4, aidl.getRetryPinCount());
		assertEquals(SmartCertResult.SUCCESS, aidl.login("123456".getBytes()).getResultCode());
		assertEquals(1, aidl.getCertCount());
		assertTrue(aidl.getSubjectDN(0).contains("CN=choi"));
		assertEquals("1.2.410.200005.1.1.1", aidl.getCertificatePolicy(0, false));

		byte[] sig = aidl.getSignedData(0, SmartCertSignType.PKCS1, SmartCertSignOption.NONE, "pay 500".getBytes(), null);
		assertNotNull(sig);
		Signature v = Signature.getInstance("SHA256withRSA");
		v.initVerify(user.keys.getPublic());
		v.update("pay 500".getBytes());
		assertTrue(v.verify(sig));
		aidl.unbindSmartCert();
	}
}
