package com.lordara.moasign.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the part of the Android system for the program under Robolectric: starts the activity
 * the manifest resolves, starts the activities it asks for, hands results back, answers
 * permission requests (granted, as a user tapping "allow"), and reports what the screen shows.
 */
public class ProgramHost {

	private static class Entry {
		ActivityController<? extends Activity> controller;
		int requestCode;
		ShadowActivity.PermissionsRequest answered;
	}

	private final List<Entry> stack = new ArrayList<Entry>();
	private final List<String> external = new ArrayList<String>();

	/** Starts the launcher activity, or the activity that takes a VIEW of the given URI. */
	public Activity launch(String uri) throws Exception {
		reportDevice();
		bindServices();
		Intent intent = uri == null
				? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		if (!push(intent, -1))
			throw new IllegalStateException("no activity in the manifest takes " + intent);
		return top();
	}

	/**
	 * What a device reports: its runtime name (the libraries pick their Android paths by it),
	 * mounted external storage, and the Wi-Fi's DHCP data (this machine's loopback network).
	 */
	public static void reportDevice() {
		System.setProperty("java.runtime.name", "Android Runtime");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int loopback = 0x0100007f; // 127.0.0.1, first octet in the low byte as Android keeps it
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = loopback;
		dhcp.gateway = loopback;
		dhcp.serverAddress = loopback;
		dhcp.dns1 = loopback;
		dhcp.netmask = 0x000000ff; // 255.0.0.0
		dhcp.leaseDuration = 86400;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
	}

	/** The manifest's services, created as the system does when the program binds them. */
	private void bindServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ServiceInfo[] services = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_SERVICES).services;
		for (int i = 0; services != null && i < services.length; i++) {
			Class<? extends Service> cls;
			try {
				cls = Class.forName(services[i].name).asSubclass(Service.class);
			} catch (ClassNotFoundException e) {
				continue;
			}
			Intent bind = new Intent().setComponent(new ComponentName(app, cls));
			Service service = Robolectric.buildService(cls).create().get();
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
		}
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** Intents the program sent outside itself (browser, uninstaller, ...). */
	public List<String> external() {
		return external;
	}

	/** Runs the program (main looper, its clock, background threads) for up to maxMillis of its time, in step with the real clock. */
	public void settle(long maxMillis) throws Exception {
		for (long t = 0; t < maxMillis && !stack.isEmpty(); t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
			step();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void step() throws Exception {
		Entry entry = stack.get(stack.size() - 1);
		Activity activity = entry.controller.get();
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		if (request != null && request != entry.answered) {
			entry.answered = request;
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
			int[] granted = new int[request.requestedPermissions.length];
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
		}
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		// a permission request is answered above, as the system's dialog would
		if (started != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
			if ((started.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0)
				for (Entry e : stack)
					e.controller.get().finish();
			else
				entry.controller.pause();
			if (!push(started.intent, started.requestCode) && started.requestCode >= 0)
				shadow.callOnActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (!e.controller.get().isFinishing())
				continue;
			stack.remove(i);
			ShadowActivity finished = shadowOf(e.controller.get());
			e.controller.pause().stop().destroy();
			if (i > 0 && i == stack.size()) {
				Entry parent = stack.get(i - 1);
				if (e.requestCode >= 0)
					shadowOf(parent.controller.get()).callOnActivityResult(e.requestCode, finished.getResultCode(),
							finished.getResultIntent());
				if (!parent.controller.get().isFinishing())
					parent.controller.resume();
			}
		}
	}

	private boolean push(Intent intent, int requestCode) throws Exception {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		String name = intent.getComponent() != null ? intent.getComponent().getClassName()
				: info != null ? info.activityInfo.name : null;
		Class<?> cls;
		try {
			cls = name == null ? null : Class.forName(name);
		} catch (ClassNotFoundException e) {
			cls = null;
		}
		if (cls == null) {
			external.add(intent.toUri(0));
			return false;
		}
		Entry entry = new Entry();
		entry.requestCode = requestCode;
		entry.controller = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup();
		stack.add(entry);
		return true;
	}

	/** The dialogs on the screen, latest last. */
	public List<Dialog> dialogs() {
		List<Dialog> shown = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing())
				shown.add(d);
		return shown;
	}

	/** Taps a button of the latest dialog (DialogInterface.BUTTON_POSITIVE, ...). */
	public void tapDialog(int which) throws Exception {
		List<Dialog> shown = dialogs();
		((AlertDialog) shown.get(shown.size() - 1)).getButton(which).performClick();
		settle(1000);
	}

	/** What the screen shows: the activity, its visible texts, the dialogs, the latest toast. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		Activity activity = top();
		if (activity == null)
			return "(the program has ended)\n";
		out.append("[").append(activity.getClass().getSimpleName()).append("]\n");
		texts(activity.getWindow().getDecorView(), out, "  ");
		for (Dialog d : dialogs()) {
			out.append("[dialog]\n");
			texts(d.getWindow().getDecorView(), out, "  ");
		}
		if (ShadowToast.getTextOfLatestToast() != null)
			out.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		return out.toString();
	}

	private static void texts(View view, StringBuilder out, String indent) {
		if (!view.isShown())
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0)
				out.append(indent).append(view instanceof android.widget.Button ? "(" + text + ")" : text).append('\n');
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out, indent);
	}

	/** Draws the activity and the dialogs over it into a PNG file. */
	public void screenshot(File file) throws Exception {
		View root = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		for (Dialog d : dialogs()) {
			View v = d.getWindow().getDecorView();
			canvas.save();
			canvas.translate((root.getWidth() - v.getWidth()) / 2f, (root.getHeight() - v.getHeight()) / 2f);
			v.draw(canvas);
			canvas.restore();
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
