package net.melvivio.droidx3.manager.library;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.melvivio.d3o.library.LibraryConnection;
import net.melvivio.d3o.library.ListenerBridge;
import net.melvivio.droidx3.common.Constants;
import net.melvivio.droidx3.common.GlobalValues;
import net.melvivio.droidx3.library.commonlibrary.DroidXLibraryService;
import net.melvivio.droidx3.manager.DroidXCallbackListenerV2;

/**
 * The program's entry to the library: keeps the settings, binds {@link DroidXLibraryService} and sends it the
 * update, rooting check and malware scan requests.
 */
public class DroidXLibraryManager {
	public static final String TAG = DroidXLibraryManager.class.getSimpleName();

	private static DroidXLibraryManager instance;

	private final Context context;
	private LibraryConnection connection;

	public ListenerBridge listenerBridge;
	public DroidXCallbackListenerV2 callbackListener;

	private DroidXLibraryManager(Context context) {
		this.context = context;
	}

	public static synchronized DroidXLibraryManager getInstance(Context context) {
		if (instance == null) {
			instance = new DroidXLibraryManager(context.getApplicationContext());
		}
		return instance;
	}

	public static DroidXLibraryManager getInstance() {
		return instance;
	}

	public void setNotificationUse(boolean use) { GlobalValues.setNotificationUse(use); }
	public void setLogView(boolean view) { GlobalValues.setLogView(view); }
	public void setIntroView(boolean view) { GlobalValues.setIntroView(view); }
	public void setUpdateMaxTime(int millis) { GlobalValues.setUpdateMaxTime(millis); }
	public void setUpdateMode(int mode) { GlobalValues.setUpdateMode(mode); }
	public void setDefaultRemoveDialogMode(boolean mode) { GlobalValues.setbDefaultRemoveDialogMode(mode); }
	public void setUseStorage(boolean use) { GlobalValues.setUseStorage(use); }

	public void setDXCallbackListener(DroidXCallbackListenerV2 listener) {
		callbackListener = listener;
		if (listenerBridge != null) {
			listenerBridge.setDXCallbackListener(listener);
		}
	}

	/** @return whether the library's service runs */
	@SuppressWarnings("deprecation")
	public boolean chkProc() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (DroidXLibraryService.class.getName().equals(info.service.getClassName())) {
				return true;
			}
		}
		return connection != null;
	}

	/** Binds the service; once connected it initializes the engine and answers with callbackInit. */
	public boolean startService() {
		connection = new LibraryConnection(this);
		return context.bindService(new Intent(context, DroidXLibraryService.class), connection, Context.BIND_AUTO_CREATE);
	}

	public void stopService() {
		if (connection != null) {
			context.unbindService(connection);
			connection = null;
		}
		listenerBridge = null;
		context.stopService(new Intent(context, DroidXLibraryService.class));
	}

	public void runUpdate() {
		send(2);
	}

	public void runRootingCheck() {
		send(16);
	}

	public void runMalwareScan() {
		send(17);
	}

	private void send(int action) {
		if (listenerBridge != null) {
			Bundle bundle = new Bundle();
			bundle.putInt(Constants.DX_ACTION, action);
			listenerBridge.sendMessage(bundle);
		}
	}
}
