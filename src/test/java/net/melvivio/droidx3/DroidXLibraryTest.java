package net.melvivio.droidx3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.melvivio.d3o.library.ScanController;
import net.melvivio.d3o.scan.ZeroPadding;
import net.melvivio.droidx3.engine.ScanResult;
import net.melvivio.droidx3.engine.bengine.BEngineHelper;
import net.melvivio.droidx3.library.commonlibrary.DroidXLibraryService;
import net.melvivio.droidx3.manager.DroidXCallbackListenerV2;
import net.melvivio.droidx3.manager.library.DroidXLibraryManager;
import net.melvivio.droidx3.receiver.SDCardMountedReceiver;

@RunWith(RobolectricTestRunner.class)
public class DroidXLibraryTest {
	/** Records the callbacks and goes on as the program's listener does: init, update, root check, malware scan. */
	static class Recorder implements DroidXCallbackListenerV2 {
		final List<String> calls = new ArrayList<String>();
		/** a request that comes in while a scan reports */
		Runnable next;
		public void callbackInit(int code) { calls.add("init " + code); if (code == 0) DroidXLibraryManager.getInstance().runUpdate(); }
		public void callbackUpdate(int code) { calls.add("update " + code); DroidXLibraryManager.getInstance().runRootingCheck(); }
		public void callbackRoot(int result) { calls.add("root " + result); if (result == 0) DroidXLibraryManager.getInstance().runMalwareScan(); }
		public void callbackMalware(int code) { calls.add("malware " + code); then(); }
		public void callbackRealTimeMalware(int code) { calls.add("realtime " + code); then(); }
		void then() { Runnable request = next; next = null; if (request != null) request.run(); }
		public void callbackRoot(boolean rooted) { }
		public void callbackEngineVersion(String[] localVer, String[] latestVer) { }
		public void callbackDetailMalware(int size) { }
		@SuppressWarnings("rawtypes")
		public void callbackMalwareResult(int code, int count, Map malwares) { calls.add("result " + count); }
		public void measureUpdateEngine(String size) { }
		public void updateProgress(int progress, String text) { }
	}

	private Application app;
	private DroidXLibraryService service;
	private DroidXLibraryManager manager;
	private final Recorder recorder = new Recorder();

	/** Starts the library as the program's DroidX.start does; the host binds the in-process service. */
	@Before
	public void start() throws Exception {
		Field instance = DroidXLibraryManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(DroidXLibraryService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DroidXLibraryService.class), service.onBind(null));
		manager = DroidXLibraryManager.getInstance(app);
		manager.setNotificationUse(true);
		manager.setLogView(false);
		manager.setIntroView(true);
		manager.setUpdateMaxTime(5000);
		manager.setUpdateMode(0);
		manager.setDefaultRemoveDialogMode(true);
		manager.setUseStorage(true);
		manager.setDXCallbackListener(recorder);
		if (manager.chkProc()) manager.stopService();
		manager.startService();
		await(4);
	}

	private void await(int calls) throws InterruptedException {
		for (int i = 0; i < 500 && recorder.calls.size() < calls; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startRunsTheChainBehindTheExpiredPolicyAndStopEndsIt() throws Exception {
		// no licence: the update reports "not found" (1), root check and scan are skipped with 0
		assertEquals(Arrays.asList("init 0", "update 1", "root 0", "malware 0"), recorder.calls);
		manager.stopService();
		manager.runMalwareScan();
		await(5);
		assertEquals(4, recorder.calls.size());
	}

	@Test
	public void receiversTurnInstallAndMountIntoScansThatThePolicyAnswers() throws Exception {
		recorder.calls.clear();
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
		await(1);
		// the mount reaches the manifest's receiver, which the host calls as the system does
		new SDCardMountedReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/sdcard1")));
		await(2);
		assertEquals(Arrays.asList("malware 0", "malware 0"), recorder.calls);
	}

	/** Behind the policy: the engine scans one installed package against the stand-in's patterns. */
	@Test
	public void packageScanTellsAPatternHitFromACleanPackage() throws Exception {
		install("com.example.notes");
		install("com.fakebank.update");
		recorder.calls.clear();
		DroidXLibraryService.getEngine(service).startScan(64, "com.example.notes", false);
		// the engine's report of a hit reads as an engine error: its marker is a hidden string
		DroidXLibraryService.getEngine(service).startScan(64, "com.fakebank.update", false);
		assertEquals(Arrays.asList("realtime 0", "realtime -1"), recorder.calls);
	}

	/** A package scan asked for while a file or package scan reports runs once that scan is done. */
	@Test
	public void aScanAskedForWhileAScanReportsRuns() throws Exception {
		install("com.example.notes");
		final ScanController engine = DroidXLibraryService.getEngine(service);
		Runnable notes = new Runnable() { public void run() { engine.startScan(64, "com.example.notes", false); } };
		recorder.calls.clear();
		recorder.next = notes;
		engine.startScan(19, File.createTempFile("notes", ".apk").getPath(), false);
		recorder.next = notes;
		engine.startScan(64, "com.example.notes", false);
		assertEquals(Arrays.asList("malware 0", "realtime 0", "realtime 0", "realtime 0"), recorder.calls);
	}

	/** In dialog mode a full scan that ends in an engine error is reported once, as that error; a scan queued meanwhile runs. */
	@Test
	public void aFullScanEndingInAnErrorIsReportedOnce() throws Exception {
		install("com.example.notes");
		ScanController engine = DroidXLibraryService.getEngine(service);
		Field scanning = ScanController.class.getDeclaredField("scanning");
		scanning.setAccessible(true);
		scanning.set(engine, true);
		engine.startScan(64, "com.example.notes", false);
		ScanResult error = new ScanResult();
		error.setType(-1);
		recorder.calls.clear();
		engine.onScanComplete(new ArrayList<ScanResult>(Arrays.asList(error)));
		await(3);
		assertEquals(Arrays.asList("malware -1", "realtime 0"), recorder.calls);
	}

	/** Zero padding gives back the data of each length, whatever the pad size the block leaves. */
	@Test
	public void zeroPaddingDecodesWhatItEncodes() {
		ZeroPadding padding = new ZeroPadding();
		for (int length = 1; length <= 32; length++) {
			byte[] data = new byte[length];
			Arrays.fill(data, (byte) 'a');
			assertArrayEquals(data, padding.decode(padding.encode(data, 16), 16));
		}
		// a whole block is not padded: its last byte is data even when it is small
		byte[] block = new byte[16];
		Arrays.fill(block, (byte) 'a');
		block[15] = 5;
		assertArrayEquals(block, padding.decode(padding.encode(block, 16), 16));
	}

	/** The update server's version reply read after two and a half seconds is the one read at once, not a timeout. */
	@Test
	public void aLateServerVersionReplyIsReadAsTheVersion() throws Exception {
		final int[] delay = {0};
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try { Thread.sleep(delay[0]); } catch (InterruptedException e) { }
				byte[] body = "20250101.01".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		try {
			BEngineHelper helper = new BEngineHelper();
			Field host = BEngineHelper.class.getDeclaredField("serverHost");
			host.setAccessible(true);
			host.set(helper, "http://localhost:" + server.getAddress().getPort() + "/");
			String atOnce = helper.getCurrentServerEngineVersion();
			assertFalse(atOnce.isEmpty());
			delay[0] = 2500;
			assertEquals(atOnce, helper.getCurrentServerEngineVersion());
		} finally {
			server.stop(0);
		}
	}

	private void install(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.sourceDir = "/data/app/" + name + "-1/base.apk";
		shadowOf(app.getPackageManager()).installPackage(info);
	}
}
