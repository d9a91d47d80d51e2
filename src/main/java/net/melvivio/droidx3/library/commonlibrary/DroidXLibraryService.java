package net.melvivio.droidx3.library.commonlibrary;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.lordara.moasign.client.R;

import java.util.HashMap;
import java.util.Map;

import net.melvivio.d3o.library.HandlerAccess;
import net.melvivio.d3o.library.LibraryBinder;
import net.melvivio.d3o.library.LibraryHandler;
import net.melvivio.d3o.library.ListenerBridge;
import net.melvivio.d3o.library.ResultForwarder;
import net.melvivio.d3o.library.ResultListener;
import net.melvivio.d3o.library.ScanController;
import net.melvivio.droidx3.common.Constants;
import net.melvivio.droidx3.common.GlobalValues;
import net.melvivio.droidx3.engine.ScanResult;
import net.melvivio.droidx3.manager.DroidXCallbackListenerV2;
import net.melvivio.droidx3.moduleinterface.ServiceCallbackController;
import net.melvivio.droidx3.policy.Policy;
import net.melvivio.droidx3.policy.PolicyManager;
import net.melvivio.droidx3.receiver.PackageInstallReceiver;
import net.melvivio.droidx3.sharedpreferences.PolicySP;

/**
 * The library's in-process service: the manager binds it, sends it actions (see {@link LibraryHandler}) and gets the
 * results through the program's {@link DroidXCallbackListenerV2}.
 */
public class DroidXLibraryService extends Service implements ListenerBridge, ServiceCallbackController.ServiceCallback {
	private static final String TAG = DroidXLibraryService.class.getSimpleName();
	private static Context appContext;

	public ResultListener initResultListener;

	private LibraryHandler handler;
	private DroidXCallbackListenerV2 callbackListener;
	private PolicyManager policyManager;
	private ScanController scanController;
	private boolean updating = false;
	private int callbackType = 1;
	private PackageInstallReceiver packageInstallReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		handler = new LibraryHandler(this, new HandlerAccess());
		initResultListener = new ResultForwarder(this);
		policyManager = new PolicyManager(this);
		scanController = new ScanController(this, 1);
		ServiceCallbackController.setServiceCallback(this);
		Bundle bundle = new Bundle();
		bundle.putInt(Constants.DX_ACTION, 0);
		sendMessage(bundle);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LibraryBinder(this);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		scanController.stop();
		if (packageInstallReceiver != null) {
			unregisterReceiver(packageInstallReceiver);
			packageInstallReceiver = null;
		}
		if (ServiceCallbackController.getServiceCallback() == this) {
			ServiceCallbackController.setServiceCallback(null);
		}
		super.onDestroy();
	}

	@Override
	public void setDXCallbackListener(DroidXCallbackListenerV2 listener) {
		callbackListener = listener;
	}

	@Override
	public void sendMessage(Bundle bundle) {
		Message msg = handler.obtainMessage();
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Registers the package install receiver at run time: from API 26 on, the one in the manifest gets no
	 * PACKAGE_ADDED. The storage mount broadcast still reaches the manifest's receiver.
	 */
	public void receiverInit() {
		if (packageInstallReceiver != null || Build.VERSION.SDK_INT < 26) {
			return;
		}
		packageInstallReceiver = new PackageInstallReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addDataScheme("package");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(packageInstallReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(packageInstallReceiver, filter);
		}
	}

	/* ServiceCallbackController: the receivers' requests become scan actions */
	@Override
	public void onPackageInstallReceiverOnReceive(Context context, Bundle extras) {
		Bundle bundle = new Bundle();
		bundle.putInt(Constants.DX_ACTION, 64);
		bundle.putString(Constants.DX_PACKAGE_NAME, extras.getString(PolicySP.decode("")));
		sendMessage(bundle);
	}

	@Override
	public void onSDCardMountedReceiverOnReceive(Context context, Bundle extras, String path) {
		Bundle bundle = new Bundle();
		bundle.putInt(Constants.DX_ACTION, 65);
		bundle.putString(Constants.DX_FILE_PATH, path);
		sendMessage(bundle);
	}

	/** The engine keeps its own update server. */
	@Override
	public String[] onBEngineHelperInitializeSetUrl() {
		return null;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static String getLogTag(DroidXLibraryService service) {
		return TAG;
	}

	public static void showIntroView(DroidXLibraryService service) {
		Toast.makeText(service, R.string.droidx_intro, Toast.LENGTH_SHORT).show();
	}

	public static boolean isUpdating(DroidXLibraryService service) {
		return service.updating;
	}

	public static void setUpdating(DroidXLibraryService service, boolean updating) {
		service.updating = updating;
	}

	public static DroidXCallbackListenerV2 getCallbackListener(DroidXLibraryService service) {
		return service.callbackListener;
	}

	public static DroidXCallbackListenerV2 getCallback(DroidXLibraryService service) {
		return service.callbackListener;
	}

	public static PolicyManager getPolicyManager(DroidXLibraryService service) {
		return service.policyManager;
	}

	public static Policy getPolicy(DroidXLibraryService service) {
		return service.policyManager.getPolicy();
	}

	public static ScanController getEngine(DroidXLibraryService service) {
		return service.scanController;
	}

	public static ScanController getScanController(DroidXLibraryService service) {
		return service.scanController;
	}

	/** The service's own part of the init result: it has no step that can fail. */
	public static int getInitResult(DroidXLibraryService service) {
		return 0;
	}

	public static int getCallbackType(DroidXLibraryService service) {
		return service.callbackType;
	}

	public static void setCallbackType(DroidXLibraryService service, int type) {
		service.callbackType = type;
	}

	/** 1 normal, 2 real-time, 3 detail scan: the kind of the last scan's report */
	public static int getScanMode(DroidXLibraryService service) {
		return service.callbackType;
	}

	public static void sendAction(DroidXLibraryService service, Bundle bundle) {
		service.sendMessage(bundle);
	}

	/** Ends a normal scan: the real-time scans queued meanwhile run now. */
	public static void finishNormalScan(DroidXLibraryService service) {
		finishScan(service);
	}

	public static void finishScan(DroidXLibraryService service) {
		service.scanController.processQueue();
	}

	/**
	 * Default remove mode: offers the removal of each malware package in the store (1 full scan, 3 one package),
	 * then reports the count (action 48).
	 */
	public static void restoreMalwareFromrmlst(DroidXLibraryService service, boolean fullScan) {
		for (ScanResult result : GlobalValues.getMalwareStore(fullScan ? 1 : 3).values()) {
			if (result.getPackageName() != null && result.getPackageName().length() > 0) {
				Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + result.getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				service.startActivity(intent);
			}
		}
		Bundle bundle = new Bundle();
		bundle.putInt(Constants.DX_ACTION, 48);
		bundle.putBoolean(Constants.DX_MALWARE_REMOVE_TYPE, fullScan);
		sendAction(service, bundle);
	}

	/** Moves the findings of a file scan (store 2) or storage scan (store 4) into the removal list (1 or 3), then as above. */
	public static void rmlsttoRestoreMalware(DroidXLibraryService service, boolean fullScan) {
		HashMap<String, ScanResult> found = GlobalValues.getMalwareStore(fullScan ? 2 : 4);
		GlobalValues.getMalwareStore(fullScan ? 1 : 3).putAll(found);
		found.clear();
		restoreMalwareFromrmlst(service, fullScan);
	}

	/** Non-default mode: hands the findings (stores 1 and 2, or 3 and 4) to the program with the scan's count or error. */
	public static void requestFileCheck(DroidXLibraryService service, boolean fullScan, int msgId, int scanMode) {
		Map<String, Object> malwares = new HashMap<String, Object>(GlobalValues.getMalwareStore(fullScan ? 1 : 3));
		malwares.putAll(GlobalValues.getMalwareStore(fullScan ? 2 : 4));
		if (service.callbackListener != null) {
			service.callbackListener.callbackMalwareResult(1, msgId, malwares);
		}
	}

	/** Non-default mode, real-time scan: a finding is reported as a file check; errors the caller reports itself. */
	public static void reportScanResult(DroidXLibraryService service, boolean fullScan, int scanType, int code) {
		if (code >= 0) {
			requestFileCheck(service, fullScan, code, scanType);
		}
	}
}
