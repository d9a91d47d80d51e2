package com.soltato.usim.smartcert3rd.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.soltato.usim.smartcert3rd.SmartCertSignOption;
import com.soltato.usim.smartcert3rd.SmartCertSignType;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The signing screen of the smart-cert app is asked for with the data, sign type and attributes, all of which survive a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class SmartCertActivityTest {

	@Test
	public void asksTheAppToSign() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		SmartCertActivity screens = new SmartCertActivity(host, "user1", 1);
		screens.addUnSignedAttribute("1.2.410.200005.1.1.4", new byte[] { 4, 1, 7 });
		screens.startSignData(7, SmartCertSignType.PKCS7, SmartCertSignOption.WITH_CONTENT, "pay 500".getBytes(), "payment");

		ShadowActivity.IntentForResult sent = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(7, sent.requestCode);
		assertNotNull(sent.intent.getAction());
		Parcel p = Parcel.obtain();
		sent.intent.getExtras().writeToParcel(p, 0);
		p.setDataPosition(0);
		Bundle extras = p.readBundle(getClass().getClassLoader());
		boolean data = false, type = false, attrs = false;
		for (String key : extras.keySet()) {
			Object v = extras.get(key);
			data |= v instanceof byte[] && Arrays.equals((byte[]) v, "pay 500".getBytes());
			type |= v == SmartCertSignType.PKCS7;
			attrs |= v instanceof ArrayList && ((unSignedAttrList) ((ArrayList<?>) v).get(0)).oid.equals("1.2.410.200005.1.1.4");
		}
		assertTrue(data && type && attrs);
	}
}
