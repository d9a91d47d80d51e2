package com.lordara.ssonapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.lordara.moasign.client.R;
import com.lordara.moasign.client.page.LocalMainActivity;
import com.lordara.ssonapps.android.config.ConfigManager;
import com.lordara.ssonapps.android.controller.ApplicationController;
import com.lordara.ssonapps.android.crypto.CryptoManager;
import com.lordara.ssonapps.android.crypto.StringCipher;
import com.lordara.ssonapps.android.device.DeviceManager;
import com.lordara.ssonapps.android.session.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stubs.sso.SsoServer;

/**
 * The SSO library through its example host, as the manifest resolves the settings' scheme, against the
 * stand-in SSO server on a free port (the settings' URLs, loaded from the asset, pointed at it).
 */
@RunWith(RobolectricTestRunner.class)
public class SsonAppsExampleTest {
	private static final String BROWSER = "com.android.browser";

	private final Application app = RuntimeEnvironment.getApplication();
	private SsoServer server;
	private String base;
	private String scheme;

	@Before
	public void setUp() throws Exception {
		server = new SsoServer(0, app.getPackageName(), BROWSER, "com.example.absent");
		server.start();
		base = "http://localhost:" + server.getPort();
		scheme = ConfigManager.getInstance(app).getScheme();
		for (String name : new String[] { "cookieUrl", "appNameUrl", "sessionUpdateUrl", "applistUrl" }) {
			Field f = ConfigManager.class.getDeclaredField(name);
			f.setAccessible(true);
			String url = (String) f.get(null);
			f.set(null, url.replace(":" + new URL(url).getPort() + "/", ":" + server.getPort() + "/"));
		}
		// the library's state as in a fresh process
		SessionManager.setCookie(null);
		SessionManager.setLogin(false);
		ApplicationController.getInstance().setEnabled(true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void appToApp() throws Exception {
		running(app.getPackageName());
		assertEquals("no session", shown(open(scheme + "://sso?api=AppToApp")));

		// the browser runs and no cookie is held: the app name goes to the server, the cookie page to the browser
		running(app.getPackageName(), BROWSER);
		String cookiePage = started(open(scheme + "://sso?api=AppToApp")).getDataString();
		assertTrue(cookiePage, cookiePage.startsWith(base + "/sso/cookie?a=1&deviceId=" + DeviceManager.getUniqueId(app) + "#"));
		String putCookie = browse(cookiePage);
		assertFalse(SessionManager.isLogin());

		Activity put = open(putCookie);
		assertEquals(LocalMainActivity.class.getName(), shadowOf(put).getNextStartedActivity().getComponent().getClassName());
		assertTrue(put.isFinishing());
		String page = base + "/page";
		assertEquals("session", shown(open(scheme + "://sso?api=AppToApp&uurl=" + page)));
		assertTrue(SessionManager.isLogin());
		assertTrue(CookieManager.getInstance().getCookie(page).contains("LordaraEamHMAC="));

		// a newer cookie issued to the device: the one held goes stale
		browse(cookiePage);
		open(putCookie);
		assertEquals("no session", shown(open(scheme + "://sso?api=AppToApp")));
	}

	/** No process list from the system: the session check still answers. */
	@Test
	public void appToAppWithoutAProcessList() throws Exception {
		running();
		assertEquals("no session", shown(open(scheme + "://sso?api=AppToApp")));
	}

	@Test
	public void getDeviceIdOpensTheLoginFormAfterTheAppList() throws Exception {
		running(app.getPackageName(), BROWSER);
		String back = scheme + "://sso";
		String form = started(open(back + "?api=getDeviceId&loginform=" + base + "/sso/loginform&uurl=" + back)).getDataString();
		// two of the server's three packages run; one less while not logged in
		assertEquals(base + "/sso/loginform?deviceId=" + DeviceManager.getUniqueId(app) + "&appProcessCount=1&uurl=" + back, form);

		open(browse(form));
		assertEquals("session", shown(open(back + "?api=AppToApp")));
	}

	/** With a session, the page's SSO cookies are written; neither the cookie held nor their digest goes to the log. */
	@Test
	public void sessionCookiesStayOutOfTheLog() throws Exception {
		running(app.getPackageName(), BROWSER);
		String back = scheme + "://sso";
		String putCookie = browse(base + "/sso/loginform?deviceId=" + DeviceManager.getUniqueId(app) + "&uurl=" + back);
		open(putCookie);
		ShadowLog.clear();
		String page = base + "/page";
		assertEquals("session", shown(open(back + "?api=AppToApp&uurl=" + page)));
		String cookie = Uri.parse(putCookie).getQueryParameter("cookie");
		String hmac = CookieManager.getInstance().getCookie(page).replaceAll(".*LordaraEamHMAC=([^;]*).*", "$1");
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.msg, String.valueOf(item.msg).contains(cookie) || String.valueOf(item.msg).contains(hmac));
	}

	/** The library's SEED cookie cipher: a round trip, and null (not garbage) for text that does not decrypt. */
	@Test
	public void seedCipherRefusesWhatDoesNotDecrypt() {
		StringCipher seed = CryptoManager.getInstance().newCipher("SEED128");
		String hex = seed.encrypt("LordaraEamUID=user1");
		assertEquals("LordaraEamUID=user1", seed.decrypt(hex));
		assertNull("a cut cipher text", seed.decrypt(hex.substring(0, hex.length() - 2)));
	}

	private void running(String... names) {
		List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
		for (int i = 0; i < names.length; i++)
			processes.add(new RunningAppProcessInfo(names[i], 100 + i, new String[] { names[i] }));
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
	}

	/** The activity the manifest resolves for a VIEW of the URI, started with it. */
	private Activity open(String uri) throws Exception {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)
				.setPackage(app.getPackageName());
		String name = app.getPackageManager().resolveActivity(view, 0).activityInfo.name;
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), view).setup().get();
	}

	/** The result the example shows, once its command thread has given it. */
	private static String shown(Activity example) throws Exception {
		TextView result = (TextView) example.findViewById(R.id.ssonapps_example_result);
		for (int i = 0; i < 200 && result.getText().length() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result.getText().toString();
	}

	/** The next activity the example starts from its command threads. */
	private static Intent started(Activity example) throws Exception {
		Intent next = null;
		for (int i = 0; i < 200 && (next = shadowOf(example).getNextStartedActivity()) == null; i++)
			Thread.sleep(50);
		assertNotNull(next);
		return next;
	}

	/** The browser: opens the page and returns where it sends the browser on (the app's URI). */
	private static String browse(String url) throws Exception {
		for (int i = 0; i < 100; i++) {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setInstanceFollowRedirects(false);
			if (c.getResponseCode() == 302)
				return c.getHeaderField("Location");
			Thread.sleep(50); // the app name is put on a thread of its own
		}
		throw new AssertionError("no answer from " + url);
	}
}
